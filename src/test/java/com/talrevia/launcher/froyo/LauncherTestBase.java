/*
 * Shared setup for the launcher tests: it installs fake apps into Robolectric's package manager,
 * starts BootActivity and then the activity it launches, and offers helpers that click, tap and
 * read lists and the database. AsyncTask work runs inline on the calling thread, while results
 * posted to the main looper wait until idle(), so every helper that acts idles afterwards. List
 * helpers lay the list out 4000 pixels tall first, so every row of the short lists used here has a
 * child view to read or tap.
 */
package com.talrevia.launcher.froyo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevia.launcher.lib.category.Category;
import com.talrevia.launcher.lib.commons.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the launcher from BootActivity with test apps installed through Robolectric's package
 * manager. Background tasks run at once on the calling thread; their results arrive on idle().
 */
public abstract class LauncherTestBase {

	/**
	 * Set before each test and used for the package manager, strings, the data directory and the
	 * database.
	 */
	protected Application app;

	@Before
	public void setUpLauncher() {
		app = RuntimeEnvironment.getApplication();
		// Background work of AsyncTasks runs at once on the calling thread; what they post back to
		// the main thread stays queued until idle(), which lets a test act before a loader's
		// result lands.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDownLauncher() {
		// Closes the launcher's database and clears the executor override after each test, since
		// every test gets a new application.
		DatabaseHelper.closeDatabase();
		ShadowPausedAsyncTask.reset();
	}

	/** Installs a package whose classes are launcher activities. */
	protected void installApp(String packageName, String label, String... classNames) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 1;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// An empty temp file gives sourceDir and publicSourceDir a path that exists.
		File apk = File.createTempFile(packageName, ".apk");
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		for (String className : classNames) {
			ComponentName component = new ComponentName(packageName, className);
			ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
			// With one class the label stays as given, e.g. "Clock"; with classes "x.Main" and
			// "x.Prefs" they become "Clock Main" and "Clock Prefs".
			activity.nonLocalizedLabel = label + (classNames.length > 1
					? " " + className.substring(className.lastIndexOf('.') + 1) : "");
			activity.applicationInfo = info.applicationInfo;
			// A MAIN filter with the LAUNCHER category is what makes the activity show up as a
			// launchable app.
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
		}
	}

	/** Starts BootActivity and the launcher activity it opens, and lets the first load finish. */
	protected Activity startLauncher() {
		Activity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		// BootActivity decides which launcher activity to open; the class named in its started
		// intent is loaded and built with that same intent.
		Intent next = shadowOf(boot).getNextStartedActivity();
		Activity launcher = (Activity) Robolectric.buildActivity(
				launcherClass(next), next).setup().get();
		// Lets the first load's queued results reach the screen before the test looks at it.
		idle();
		return launcher;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> launcherClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// An unknown class name fails the test as an assertion rather than a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the view with the id in the dialog, then idles. */
	protected static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Lays the list out and taps the row, then idles. */
	protected static void tapRow(ListView list, int position) {
		layout(list);
		// getChildAt takes an index among the shown children, so the adapter position is shifted
		// by the first visible position; the position is also passed as the row id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()),
				position, position);
		idle();
	}

	/** Lays the list out and long-presses the row, then idles. */
	protected static boolean longPressRow(ListView list, int position) {
		layout(list);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Calls the long-click listener directly instead of simulating a touch, so the list must
		// have one set; its return value tells whether the launcher handled the press.
		boolean handled = list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		idle();
		return handled;
	}

	protected static void layout(View view) {
		// 4000 pixels is tall enough that every row of these short lists gets a child view; a row
		// left off screen would have no child to read or tap.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
	}

	/** The labels of the rows the list shows. */
	protected static List<String> rowLabels(ListView list, int labelId) {
		layout(list);
		List<String> labels = new ArrayList<>();
		// Only rows that have a view exist as children, which the tall layout ensures; rows whose
		// layout lacks the label id are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView label = row.findViewById(labelId);
			if (label != null) {
				labels.add(label.getText().toString());
			}
		}
		return labels;
	}

	/** The names in the launcher's category list. */
	protected static List<String> categoryNames(Activity launcher) {
		return rowLabels((ListView) launcher.findViewById(R.id.list_category), R.id.txt_name);
	}

	/** The labels in the launcher's app list. */
	protected static List<String> appLabels(Activity launcher) {
		return rowLabels((ListView) launcher.findViewById(R.id.list_app), R.id.txt_label);
	}

	/** The selected category's header. */
	protected static String header(Activity launcher) {
		return ((TextView) launcher.findViewById(R.id.txt_selected_category_name)).getText().toString();
	}

	/** Taps the category with the name in the launcher's category list. */
	protected static void tapCategory(Activity launcher, String name) {
		tapRow((ListView) launcher.findViewById(R.id.list_category), categoryNames(launcher).indexOf(name));
	}

	/** Taps the category with the id in the launcher's category list. */
	protected static void tapCategory(Activity launcher, int categoryId) {
		ListView categories = launcher.findViewById(R.id.list_category);
		// Stops before the last adapter item, the footer row, which is not a Category and would
		// fail the cast.
		for (int i = 0; i < categories.getAdapter().getCount() - 1; i++) {
			if (((Category) categories.getAdapter().getItem(i)).id == categoryId) {
				tapRow(categories, i);
				return;
			}
		}
		// Reached only when no listed category has the id.
		throw new AssertionError("no category " + categoryId);
	}

	/** The number of rows the query gives in the launcher's database. */
	protected int count(String sql) {
		// Runs the query on the launcher's own database; only the number of rows is used, and the
		// cursor is closed before returning.
		Cursor cursor = DatabaseHelper.getInstance(app).rawQuery(sql, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Every shown text below the view. */
	protected static List<String> texts(View view) {
		List<String> result = new ArrayList<>();
		collect(view, result);
		return result;
	}

	private static void collect(View view, List<String> result) {
		// A hidden or gone view is skipped with its whole subtree, so only texts the user can see
		// are gathered.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; the order is a depth-first walk of the tree.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			result.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), result);
			}
		}
	}
}
