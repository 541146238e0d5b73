/*
 * Builds old-style databases with plain SQL before the first start, then starts the launcher and
 * checks what the import kept. legacyDatabase creates db1 with the tables of an older version and
 * insertDefaults fills in the seven built-in categories; the tests then add their own rows. The
 * checks cover category ids, order and visibility, app links, launch counts, shortcuts, and that
 * db1 is deleted afterwards. The third test instead writes db2 at version 1 to check that its
 * categories table gains the visibility column.
 */
package com.talrevia.launcher.froyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevia.launcher.lib.category.AppDataQuery;
import com.talrevia.launcher.lib.dialogs.hint.HintDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The import of the legacy database "db1" at the first start (job 2, DatabaseMigration).
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest extends LauncherTestBase {

	/**
	 * Assigned by start(); every test reads the category and app lists through it.
	 */
	private Activity launcher;

	@Before
	public void installApps() throws Exception {
		installApp("org.example.clock", "Clock", "org.example.clock.Main");
		installApp("org.example.mail", "Mail", "org.example.mail.Inbox");
		installApp("org.example.contacts", "Contacts", "org.example.contacts.Main");
	}

	@Test
	public void version1DatabaseIsImportedThenDeleted() {
		// Version 1's categories table has only the five base columns, with no visibility column.
		SQLiteDatabase old = legacyDatabase(1, "");
		insertDefaults(old, "");
		// The colour is written as a signed int literal; _order 7 places Games right after the
		// seven built-ins, whose orders are 0 to 6.
		old.execSQL("insert into categories values (100, 'Games', " + 0xFF00FF00 + ", 0, 7)");
		old.execSQL("insert into apps_categories values ("
				+ AppDataQuery.pairHash("org.example.clock", "org.example.clock.Main") + ", 100)");
		old.execSQL("insert into apps values ("
				+ AppDataQuery.pairHash("org.example.mail", "org.example.mail.Inbox") + ", 5)");
		Intent call = new Intent(Intent.ACTION_MAIN).setClassName("org.example.contacts",
				"org.example.contacts.Main");
		// The shortcut's intent is stored in its toUri(0) form, and the row belongs to category
		// 100.
		old.execSQL("insert into shortcuts values (100, 'Call Bob', 'org.example.contacts', '"
				+ call.toUri(0) + "', null, 1234)");
		old.close();

		start();

		Dialog notes = latestDialog();
		// After an import the first dialog is a HintDialog carrying the release-note label.
		assertTrue(notes instanceof HintDialog);
		assertEquals(app.getString(R.string.menu_release_note),
				((TextView) notes.findViewById(R.id.txt_label)).getText().toString());
		notes.dismiss();
		assertFalse(app.getDatabasePath("db1").exists());
		// Built-ins keep their stored order, Games follows, and "Uncategorized" is added last
		// since the old database had no such row.
		assertEquals(Arrays.asList("Recently used", "Running", "Services", "Most used",
				"Recently installed", "By initial", "All apps", "Games", "Uncategorized"), categoryNames(launcher));
		// The imported category keeps its old rowid.
		assertEquals(1, count("select * from categories where rowid = 100 and name = 'Games'"));
		tapCategory(launcher, "Games");
		// Games shows the imported shortcut as well as its linked app.
		assertEquals(Arrays.asList("Call Bob", "Clock"), appLabels(launcher));
		tapCategory(launcher, "Most used");
		assertEquals(Arrays.asList("Mail"), appLabels(launcher));
	}

	@Test
	public void version2DatabaseKeepsHiddenCategoriesHidden() {
		SQLiteDatabase old = legacyDatabase(2, ", is_shown integer");
		// Appends is_shown = 1 to every built-in row.
		insertDefaults(old, ", 1");
		old.execSQL("insert into categories values (8, 'Uncategorized', 0, 1, 7, 1)");
		old.execSQL("insert into categories values (100, 'Games', 0, 0, 8, 1)");
		// Old is stored with is_shown 0, so it must stay hidden after the import.
		old.execSQL("insert into categories values (101, 'Old', 0, 0, 9, 0)");
		old.close();

		start();
		latestDialog().dismiss();

		assertTrue(categoryNames(launcher).contains("Games"));
		assertFalse(categoryNames(launcher).contains("Old"));
		// The hidden category is still imported, only not listed.
		assertEquals(1, count("select * from categories where rowid = 101 and is_shown = 0"));
		// Seven built-ins plus the three rows above give 10; no extra "Uncategorized" is added
		// because one is already present.
		assertEquals(10, count("select * from categories"));
	}

	@Test
	public void version1DatabaseGainsTheVisibilityColumn() {
		// db2 rather than db1, at version 1, with a categories table lacking is_shown and only one
		// category.
		SQLiteDatabase old = app.openOrCreateDatabase("db2", 0, null);
		old.setVersion(1);
		old.execSQL("create table categories(rowid integer primary key, name text not null,"
				+ " color integer not null, is_default integer not null, _order integer not null)");
		old.execSQL("create table apps(hash integer primary key, pakage_name text not null,"
				+ " class_name text, label text not null, initial integer,"
				+ " launched_count integer not null default 0, src_dir text,"
				+ " updated_at integer not null default 0, version integer,"
				+ " is_shortcut integer not null, icon blob, intent text, category_id integer,"
				+ " is_available integer not null)");
		old.execSQL("create table apps_categories(app_hash integer not null, category_id integer not null)");
		old.execSQL("insert into categories values (100, 'Games', 0, 0, 0)");
		old.close();

		start();

		assertEquals(Arrays.asList("Games"), categoryNames(launcher));
		// The upgrade adds is_shown and leaves the existing category shown.
		assertEquals(1, count("select * from categories where rowid = 100 and is_shown = 1"));
	}

	/** Opens db1 with the tables of the given version, categories with the extra columns. */
	private SQLiteDatabase legacyDatabase(int version, String categoryColumns) {
		// Mode 0 is the private mode; the version set here decides which import path the launcher
		// takes.
		SQLiteDatabase old = app.openOrCreateDatabase("db1", 0, null);
		old.setVersion(version);
		old.execSQL("create table categories(rowid integer primary key, name text, color integer,"
				+ " is_default integer, _order integer" + categoryColumns + ")");
		old.execSQL("create table apps_categories(app_hash integer, category_id integer)");
		old.execSQL("create table apps(hash integer, launched_count integer)");
		old.execSQL("create table shortcuts(category_id integer, label text, package_name text,"
				+ " intent text, icon blob, created_at integer)");
		return old;
	}

	/** The seven built-in categories of the old versions, in their first display order. */
	private static void insertDefaults(SQLiteDatabase old, String shown) {
		String[] names = { "Recently used", "Running", "Services", "Most used", "Recently installed",
				"By initial", "All apps" };
		// Ids are not in display order: row i gets _order i, so "Most used", id 1, is listed
		// fourth.
		int[] ids = { 3, 4, 5, 1, 2, 6, 7 };
		for (int i = 0; i < ids.length; i++) {
			old.execSQL("insert into categories values (" + ids[i] + ", '" + names[i] + "', 0, 1, "
					+ i + shown + ")");
		}
	}

	private void start() {
		launcher = startLauncher();
	}

	private ListView categoryList() {
		return launcher.findViewById(R.id.list_category);
	}

	private ListView appList() {
		return launcher.findViewById(R.id.list_app);
	}
}
