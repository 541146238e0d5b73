/*
 * Robolectric tests of the start through BootActivity and the language check made at start. The
 * launcher activity chosen depends on the transparency preference. On a first run the apps table
 * is filled while a WelcomeDialog shows progress, and then a HintDialog is shown. A stored
 * language that differs from the device's relabels apps and built-in categories. Tests seed
 * installed apps, preferences or database rows before startLauncher, then inspect the launcher
 * views, the shown dialogs and the database.
 */
package com.talrevia.launcher.froyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevia.launcher.lib.category.AppDataQuery;
import com.talrevia.launcher.lib.category.AppPreferences;
import com.talrevia.launcher.lib.commons.DatabaseHelper;
import com.talrevia.launcher.lib.dialogs.WelcomeDialog;
import com.talrevia.launcher.lib.dialogs.hint.HintDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Jobs 1 and 2: the start from BootActivity, the first run and a change of language.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends LauncherTestBase {

	@Test
	public void bootOpensTheLauncherWithCategoriesHeaderAndButtons() throws Exception {
		installApp("org.example.clock", "Clock", "org.example.clock.Main");
		Activity launcher = startLauncher();

		// Default preferences open the transparent launcher. A fresh start selects "Recently
		// used". texts collects every text in the window so that the six button labels can be
		// checked together.
		assertTrue(launcher instanceof TransparentLauncherActivity);
		ListView categories = launcher.findViewById(R.id.list_category);
		// Eight built-in categories and the add-category footer.
		assertEquals(9, categories.getAdapter().getCount());
		assertEquals("Recently used",
				((TextView) launcher.findViewById(R.id.txt_selected_category_name)).getText().toString());
		assertTrue(texts(launcher.getWindow().getDecorView()).containsAll(
				Arrays.asList("Home", "Notify", "Search", "Settings", "Memory", "Battery")));
	}

	@Test
	public void bootOpensTheOpaqueLauncherWhenTransparencyIsOff() {
		new AppPreferences(app).setUseTransparent(false);
		assertTrue(startLauncher() instanceof NonTransparentLauncherActivity);
	}

	@Test
	public void firstRunBuildsTheAppsTableWithProgressThenShowsTheHint() throws Exception {
		installApp("org.example.clock", "Clock", "org.example.clock.Main");
		installApp("org.example.mail", "Mail", "org.example.mail.Inbox", "org.example.mail.Compose");
		// The apps table is empty before the start, which is what makes this start a first run.
		assertTrue(AppDataQuery.isEmpty(DatabaseHelper.getInstance(app)));

		startLauncher();

		// The progress dialog may be gone by the time the start returns, so all dialogs shown so
		// far are scanned for it. The hint must be the latest dialog.
		boolean progressShown = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			progressShown |= dialog instanceof WelcomeDialog;
		}
		assertTrue(progressShown);
		assertTrue(latestDialog() instanceof HintDialog);
		assertEquals("Help", ((TextView) latestDialog().findViewById(R.id.txt_label)).getText().toString());
		SQLiteDatabase db = DatabaseHelper.getInstance(app);
		// Mail has two activities and its Compose activity gets its own row, so rows are kept per
		// package and activity pair.
		assertTrue(AppDataQuery.exists(app, "org.example.mail", "org.example.mail.Compose"));
		assertTrue(AppDataQuery.exists(app, "org.example.clock", "org.example.clock.Main"));
		// The launcher's own activity is left out.
		assertFalse(AppDataQuery.exists(app, app.getPackageName(), BootActivity.class.getName()));
		assertFalse(AppDataQuery.isEmpty(db));
	}

	@Test
	public void welcomeDialogReadsDoneOfTotal() throws Exception {
		installApp("org.example.clock", "Clock", "org.example.clock.Main");
		Activity launcher = startLauncher();
		// The progress text puts the done count first and the total second: updateProgress(3, 40)
		// reads "3 of 40 apps".
		WelcomeDialog dialog = new WelcomeDialog(launcher, 1);
		dialog.show();
		dialog.updateProgress(3, 40);
		assertEquals("3 of 40 apps",
				((TextView) dialog.findViewById(R.id.txt_progress)).getText().toString());
	}

	@Test
	public void changedLanguageRelabelsAppsAndBuiltInCategories() throws Exception {
		installApp("org.example.clock", "Clock", "org.example.clock.Main");
		startLauncher();
		SQLiteDatabase db = DatabaseHelper.getInstance(app);
		// Foreign labels are written into the apps table and into categories row 3, the row that
		// reads "Recently used". This makes the stored data look as if it was made under another
		// language.
		ContentValues values = new ContentValues();
		values.put("label", "Horloge");
		db.update("apps", values, null, null);
		values = new ContentValues();
		values.put("name", "Historique");
		db.update("categories", values, "rowid = 3", null);
		// The stored language is not the device's.
		app.getSharedPreferences(AppPreferences.class.getName(), Context.MODE_PRIVATE)
				.edit().putString("launguage", "fr").commit();
		// Dialogs from the first start are cleared, so the scan below sees only what the second
		// start shows.
		ShadowDialog.reset();

		// The second start sees that the stored language differs from the device's. It shows a
		// WelcomeDialog titled "Language changed" and rewrites both labels, which the header then
		// shows.
		Activity launcher = startLauncher();

		boolean relabelShown = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			relabelShown |= dialog instanceof WelcomeDialog && "Language changed".equals(
					((TextView) dialog.findViewById(R.id.txt_label)).getText().toString());
		}
		assertTrue(relabelShown);
		db = DatabaseHelper.getInstance(app);
		assertEquals("Clock", label(db, "SELECT label FROM apps"));
		assertEquals("Recently used", label(db, "SELECT name FROM categories WHERE rowid = 3"));
		assertEquals("Recently used",
				((TextView) launcher.findViewById(R.id.txt_selected_category_name)).getText().toString());
	}

	private static String label(SQLiteDatabase db, String sql) {
		// The query is expected to return at least one row; the helper returns the first column of
		// the first row and always closes the cursor.
		Cursor c = db.rawQuery(sql, null);
		try {
			c.moveToFirst();
			return c.getString(0);
		} finally {
			c.close();
		}
	}
}
