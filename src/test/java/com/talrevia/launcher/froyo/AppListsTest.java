/*
 * Robolectric tests of the launcher's lists. Each test starts from three installed apps and a
 * running launcher whose first dialog is dismissed. It then changes the apps table, the activity
 * manager's task and service lists or the preferences, taps a category or row, and checks the
 * labels shown and the intents started. Columns are written straight into the apps table by hash,
 * the same key the app computes, so tests can shape sort orders without the UI.
 */
package com.talrevia.launcher.froyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevia.launcher.lib.category.AppCategoryTable;
import com.talrevia.launcher.lib.category.AppDataQuery;
import com.talrevia.launcher.lib.category.AppPreferences;
import com.talrevia.launcher.lib.category.Category;
import com.talrevia.launcher.lib.commons.DatabaseHelper;
import com.talrevia.launcher.lib.dialogs.InitialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 3 to 5: browsing the categories, launching from the lists and the live refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListsTest extends LauncherTestBase {

	/**
	 * Three apps whose labels sort as Clock, Mail, Notes, so an alphabetical list puts NOTES at
	 * row 2.
	 */
	private static final ComponentName CLOCK = new ComponentName("org.example.clock", "org.example.clock.Main");
	private static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Inbox");
	private static final ComponentName NOTES = new ComponentName("org.example.notes", "org.example.notes.Edit");

	private Activity launcher;
	private ListView apps;

	@Before
	public void startWithThreeApps() throws Exception {
		installApp(CLOCK.getPackageName(), "Clock", CLOCK.getClassName());
		installApp(MAIL.getPackageName(), "Mail", MAIL.getClassName());
		installApp(NOTES.getPackageName(), "Notes", NOTES.getClassName());
		launcher = startLauncher();
		// The dialog shown on start is closed before the list is used.
		latestDialog().dismiss();
		apps = launcher.findViewById(R.id.list_app);
	}

	private static int hash(ComponentName component) {
		// Uses the app's own pairHash so the key matches the hash column the launcher wrote.
		return AppDataQuery.pairHash(component.getPackageName(), component.getClassName());
	}

	private void setColumn(String column, long value, ComponentName component) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// Changes the row directly in the database; a later category tap reloads and sees the
		// change.
		DatabaseHelper.getInstance(app).update("apps", values,
				"hash = ?", new String[] { String.valueOf(hash(component)) });
	}

	private ActivityManager activityManager() {
		return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	}

	private void setRunningTasks(ComponentName... components) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		for (ComponentName component : components) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			// Base and top activity are both set to the component, so the task reads the same
			// whichever field is used.
			task.baseActivity = component;
			task.topActivity = component;
			tasks.add(task);
		}
		shadowOf(activityManager()).setTasks(tasks);
	}

	private void setRecentTasks(Intent... intents) {
		List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
		for (Intent intent : intents) {
			ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
			task.baseIntent = intent;
			task.id = 1;
			tasks.add(task);
		}
		shadowOf(activityManager()).setRecentTasks(tasks);
	}

	@Test
	public void tableCategoriesListTheirApps() {
		SQLiteDatabase db = DatabaseHelper.getInstance(app);
		// Only MAIL gets a launch count, so the frequency list holds Mail alone.
		setColumn("launched_count", 5, MAIL);
		setColumn("updated_at", 2000, NOTES);
		// Update times of 3000, 2000 and 1000 make the recently updated order Mail, Notes, Clock.
		setColumn("updated_at", 1000, CLOCK);
		setColumn("updated_at", 3000, MAIL);
		Category own = new Category();
		own.name = "Tools";
		own.insertOrUpdate(db);
		// Putting Clock in a user category takes it out of the no-labels list, which leaves Mail
		// and Notes.
		AppCategoryTable.addAppToCategory(db, own.id, hash(CLOCK));

		tapCategory(launcher, Category.ALL_APPS_ID);
		assertEquals("All apps", header(launcher));
		assertEquals(Arrays.asList("Clock", "Mail", "Notes"), appLabels(launcher));
		tapCategory(launcher, Category.NO_LABELS_ID);
		assertEquals(Arrays.asList("Mail", "Notes"), appLabels(launcher));
		tapCategory(launcher, Category.FREQUENCY_ID);
		assertEquals(Collections.singletonList("Mail"), appLabels(launcher));
		tapCategory(launcher, Category.UPDATED_ID);
		assertEquals(Arrays.asList("Mail", "Notes", "Clock"), appLabels(launcher));
	}

	@Test
	public void taskCategoriesFollowTheActivityManager() {
		setRecentTasks(new Intent(Intent.ACTION_MAIN).setComponent(NOTES));
		// The launcher's own BootActivity task is among the running tasks, to check that it is
		// filtered out.
		setRunningTasks(MAIL, new ComponentName(app.getPackageName(), BootActivity.class.getName()));
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		// The service belongs to Clock's package but names a class that is not in the apps table;
		// it still yields one row.
		service.service = new ComponentName(CLOCK.getPackageName(), "org.example.clock.Alarm");
		shadowOf(activityManager()).setServices(Collections.singletonList(service));

		tapCategory(launcher, Category.HISTORY_ID);
		assertEquals(Collections.singletonList("Notes"), appLabels(launcher));
		// The launcher's own task is left out.
		tapCategory(launcher, Category.RUNNING_ID);
		assertEquals(Collections.singletonList("Mail"), appLabels(launcher));
		tapCategory(launcher, Category.SERVICES_ID);
		assertEquals(1, apps.getAdapter().getCount());
	}

	@Test
	public void initialCategoryAsksForALetterAndIsRemembered() {
		tapCategory(launcher, Category.INITIAL_ID);
		InitialDialog dialog = (InitialDialog) latestDialog();
		Button letter = null;
		// Searches every Button under the characters layout for the one labelled M.
		for (View view : buttons(dialog.findViewById(R.id.characters_layout))) {
			if ("M".equals(((Button) view).getText().toString())) {
				letter = (Button) view;
			}
		}
		letter.performClick();
		idle();

		// Choosing M filters the list to Mail, and the header names the letter.
		assertEquals("By initial - M", header(launcher));
		assertEquals(Collections.singletonList("Mail"), appLabels(launcher));
		AppPreferences prefs = new AppPreferences(app);
		assertEquals(Category.INITIAL_ID, prefs.getLastCategoryId());
		assertEquals("M", prefs.getLastInitial());

		// A fresh launcher reopens the remembered initial category with the same letter.
		launcher = startLauncher();
		assertEquals("By initial - M", header(launcher));
	}

	/**
	 * Collects Buttons depth first and descends only into LinearLayouts; other view groups are not
	 * searched.
	 */
	private static List<View> buttons(View view) {
		List<View> result = new ArrayList<>();
		if (view instanceof Button) {
			result.add(view);
		} else if (view instanceof LinearLayout) {
			LinearLayout group = (LinearLayout) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				result.addAll(buttons(group.getChildAt(i)));
			}
		}
		return result;
	}

	@Test
	public void userCategoryListsItsAppsAndShortcutsAndAShortcutTapStartsItsIntent() {
		SQLiteDatabase db = DatabaseHelper.getInstance(app);
		Category own = new Category();
		own.name = "Work";
		own.color = 0xFF00FF00;
		Intent target = new Intent(Intent.ACTION_MAIN).setComponent(MAIL).putExtra("to", "a@example.org");
		Intent shortcut = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Write to A")
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
		// The NOTES app and one shortcut are saved into the new category, and the launcher is
		// restarted before the category is tapped.
		own.saveWithApps(app, db, new ArrayList<>(Collections.singletonList(hash(NOTES))),
				Collections.singletonList(shortcut));
		launcher = startLauncher();
		apps = launcher.findViewById(R.id.list_app);

		tapCategory(launcher, own.id);
		assertEquals("Work", header(launcher));
		assertEquals(Arrays.asList("Notes", "Write to A"), appLabels(launcher));
		// Row 1 is the shortcut, after Notes, and it carries the shortcut badge.
		View shortcutBadge = apps.getChildAt(1).findViewById(R.id.txt_shortcut);
		assertEquals(View.VISIBLE, shortcutBadge.getVisibility());

		tapRow(apps, 1);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		// The started intent is the shortcut's inner intent, with its extra intact.
		assertEquals(MAIL, started.getComponent());
		assertEquals("a@example.org", started.getStringExtra("to"));
	}

	@Test
	public void tappingAnAppStartsItAndMovesItUpTheFrequencyList() {
		tapCategory(launcher, Category.ALL_APPS_ID);
		// Row 2 of the alphabetical list is Notes.
		tapRow(apps, 2);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(NOTES, started.getComponent());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));

		// After a restart the frequency list holds only Notes, since the tap raised its launch
		// count.
		launcher = startLauncher();
		apps = launcher.findViewById(R.id.list_app);
		tapCategory(launcher, Category.FREQUENCY_ID);
		assertEquals(Collections.singletonList("Notes"), appLabels(launcher));
	}

	@Test
	public void aTappedTaskOutsideTheTableIsBroughtBack() throws Exception {
		// Compose is known to the package manager but was not installed as a launcher app, so it
		// has no row in the apps table.
		ComponentName compose = new ComponentName(MAIL.getPackageName(), "org.example.mail.Compose");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(compose);
		Intent base = new Intent(Intent.ACTION_SEND).setComponent(compose);
		setRecentTasks(base);

		tapCategory(launcher, Category.HISTORY_ID);
		tapRow(apps, 0);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(compose, started.getComponent());
		assertEquals(Intent.ACTION_SEND, started.getAction());
		// The base intent is replayed with its own action and marked as launched from history.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);
	}

	@Test
	public void tapsInTheServicesListStartNothing() {
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = MAIL;
		shadowOf(activityManager()).setServices(Collections.singletonList(service));
		tapCategory(launcher, Category.SERVICES_ID);
		tapRow(apps, 0);
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void runningListAndBadgesAreRefreshedByTheTimer() {
		tapCategory(launcher, Category.RUNNING_ID);
		// No running tasks have been set yet.
		assertEquals(0, apps.getAdapter().getCount());
		setRunningTasks(CLOCK);
		idleFor(5);
		// Clock appears without another tap, so the timer reloaded the running tasks.
		assertEquals(Collections.singletonList("Clock"), appLabels(launcher));

		tapCategory(launcher, Category.ALL_APPS_ID);
		// Row 1 of the all-apps list is Mail, which is not running yet.
		assertEquals(View.INVISIBLE, apps.getChildAt(1).findViewById(R.id.txt_running).getVisibility());
		setRunningTasks(MAIL);
		idleFor(5);
		// The list is laid out again so the rows rebind and show the refreshed badge.
		layout(apps);
		assertEquals(View.VISIBLE, apps.getChildAt(1).findViewById(R.id.txt_running).getVisibility());
	}
}
