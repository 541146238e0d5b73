/*
 * Robolectric tests of the launcher's buttons, its options menu and its camera-button receiver.
 * Each test starts the launcher, often after shaping the package manager, system services or
 * preferences. It then clicks a view or selects a menu item and checks the dialog shown, the
 * intent started or the toast. The tests supply system parts themselves: a status bar object, a
 * search service proxy and a competing camera receiver.
 */
package com.talrevia.launcher.froyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevia.launcher.froyo.defaultapp.ChangeDefaultDialog;
import com.talrevia.launcher.lib.category.AppPreferences;
import com.talrevia.launcher.lib.dialogs.PromotingDialog;
import com.talrevia.launcher.lib.dialogs.hint.HintDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 10, 11, 12 and 15: the home, notification and search buttons, the options menu and the
 * camera button.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonsTest extends LauncherTestBase {

	/**
	 * Label of the launcher itself, which is listed among the home apps.
	 */
	private static final String LAUNCHER = "Category Launcher";

	@Test
	public void homeButtonListsTheHomeAppsWithTheDefaultMarked() throws Exception {
		addHomeApp("org.example.zeta", "Zeta Home");
		addHomeApp("org.example.alpha", "Alpha Home");
		// Zeta is made the preferred home activity, so its row alone is marked.
		app.getPackageManager().addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null,
				new ComponentName("org.example.zeta", "org.example.zeta.Home"));
		Activity launcher = startLauncher();

		click(launcher, R.id.btn_change_home);
		Dialog dialog = latestDialog();
		assertTrue(dialog instanceof ChangeDefaultDialog);
		ListView list = dialog.findViewById(R.id.list_apps);
		// Rows sort by label, with the launcher's own entry among them: Alpha Home, Category
		// Launcher, Zeta Home.
		assertEquals(Arrays.asList("Alpha Home", LAUNCHER, "Zeta Home"), rowLabels(list, R.id.txt_name));
		assertEquals(Arrays.asList(false, false, true), marks(list));

		// Earlier starts are cleared so the next started activity is the one the click caused.
		shadowOf(app).clearNextStartedActivities();
		list.getChildAt(0).findViewById(R.id.ll_left).performClick();
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("org.example.alpha", "org.example.alpha.Home"),
				started.getComponent());
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void homeDialogWithoutDefaultMarksNothingAndItsRowsOpenDetailsOrClose() throws Exception {
		addHomeApp("org.example.alpha", "Alpha Home");
		// No default: the system would ask, so resolving gives the chooser and no row is marked.
		shadowOf(app.getPackageManager()).setShouldShowActivityChooser(true);
		Activity launcher = startLauncher();
		click(launcher, R.id.btn_change_home);
		Dialog dialog = latestDialog();
		ListView list = dialog.findViewById(R.id.list_apps);
		assertEquals(Arrays.asList("Alpha Home", LAUNCHER), rowLabels(list, R.id.txt_name));
		assertEquals(Arrays.asList(false, false), marks(list));

		shadowOf(app).clearNextStartedActivities();
		// The details area opens the system app-details screen for the row's package and leaves
		// the dialog open.
		list.getChildAt(0).findViewById(R.id.ll_details).performClick();
		idle();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals(Uri.parse("package:org.example.alpha"), details.getData());
		assertTrue(dialog.isShowing());

		// The launcher's own row is not started again; the dialog just closes.
		list.getChildAt(1).findViewById(R.id.ll_left).performClick();
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void notificationButtonWarnsWhereExpandIsMissing() {
		Activity launcher = startLauncher();
		click(launcher, R.id.btn_open_notification);
		// With no status bar service registered, the click only shows the warning toast.
		assertEquals(app.getString(R.string.warning_not_work_this_function),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationButtonExpandsThroughTheServiceOrWarnsWithoutOne() {
		Activity launcher = startLauncher();
		StatusBar statusBar = new StatusBar();
		ShadowContextImpl context = Shadow.extract(app.getBaseContext());
		// Registered under the service name "statusbar"; one click calls its expand() once and
		// shows no toast.
		context.setSystemService("statusbar", statusBar);
		click(launcher, R.id.btn_open_notification);
		assertEquals(1, statusBar.expanded);
		assertNull(ShadowToast.getLatestToast());

		// Removing the service brings back the warning.
		context.removeSystemService("statusbar");
		click(launcher, R.id.btn_open_notification);
		assertEquals(app.getString(R.string.warning_not_work_this_function),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchButtonStartsTheGlobalSearch() {
		Activity launcher = startLauncher();
		ComponentName global = new ComponentName("org.example.search", "org.example.search.Global");
		// Without this, the search service would report no global search activity.
		giveGlobalSearchActivity(launcher, global);
		shadowOf(app).clearNextStartedActivities();
		click(launcher, R.id.btn_search);
		Intent search = shadowOf(launcher).getNextStartedActivity();
		assertEquals("android.search.action.GLOBAL_SEARCH", search.getAction());
		assertEquals(global, search.getComponent());
		// The search intent carries an app-data bundle that names this package as its source.
		assertEquals(app.getPackageName(),
				search.getBundleExtra(SearchManager.APP_DATA).getString("source"));
	}

	@Test
	public void optionsMenuOffersTheLicenceAndLeadsToTheMarket() {
		Activity launcher = startLauncher();
		Menu menu = optionsMenu(launcher);
		// Three items: the licence item has id 3, and the hint and release notes use ids 1 and 2.
		assertEquals(3, menu.size());
		assertEquals(app.getString(R.string.menu_buy_license), menu.findItem(3).getTitle().toString());

		select(launcher, menu.findItem(3));
		Dialog promo = latestDialog();
		assertTrue(promo instanceof PromotingDialog);
		shadowOf(app).clearNextStartedActivities();
		// The market button closes the promotion dialog and opens the licence's market page.
		click(promo, R.id.btn_go_to_market);
		assertFalse(promo.isShowing());
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.talrevia.kslicense"), market.getData());
	}

	@Test
	public void hintShowsTheHelpTopicsInReverseOrderAllCollapsed() {
		Activity launcher = startLauncher();
		Dialog firstRunHint = latestDialog();
		// The hint shown on first start is closed so the menu's hint can be told apart from it.
		firstRunHint.dismiss();
		select(launcher, optionsMenu(launcher).findItem(1));
		Dialog hint = latestDialog();
		assertTrue(hint instanceof HintDialog);
		assertNotSame(firstRunHint, hint);
		assertEquals(app.getString(R.string.menu_hint),
				((TextView) hint.findViewById(R.id.txt_label)).getText().toString());
		ListView topics = hint.findViewById(R.id.lst_topics);
		// The topics appear in the reverse of the help_titles array order.
		List<String> titles = reversed(app.getResources().getStringArray(R.array.help_titles));
		assertEquals(titles, rowLabels(topics, R.id.txt_title));
		assertFalse(expanded(topics).contains(true));
	}

	@Test
	public void releaseNotesShowTheNewestEntryFirstAndExpanded() {
		Activity launcher = startLauncher();
		latestDialog().dismiss();
		select(launcher, optionsMenu(launcher).findItem(2));
		Dialog notes = latestDialog();
		assertTrue(notes instanceof HintDialog);
		assertEquals(app.getString(R.string.menu_release_note),
				((TextView) notes.findViewById(R.id.txt_label)).getText().toString());
		ListView topics = notes.findViewById(R.id.lst_topics);
		// Versions run newest first, and only the newest is expanded.
		assertEquals(Arrays.asList("1.3", "1.2", "1.1", "1.0"), rowLabels(topics, R.id.txt_title));
		assertEquals(Arrays.asList(true, false, false, false), expanded(topics));
		// Row 0 shows history_descriptions[3], the last of four entries, so the newest entry sits
		// at the end of that array.
		assertEquals(app.getResources().getStringArray(R.array.history_descriptions)[3],
				((TextView) topics.getChildAt(0).findViewById(R.id.txt_description)).getText().toString());
	}

	@Test
	public void cameraButtonOpensTheLauncherAndStopsTheBroadcast() {
		new AppPreferences(app).setLaunchFromCamera(true);
		// The manifest gives the receiver a high priority so it comes before the camera app.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
				new Intent(Intent.ACTION_CAMERA_BUTTON), PackageManager.GET_RESOLVED_FILTER);
		assertEquals(1, receivers.size());
		assertEquals(1000, receivers.get(0).priority);

		List<Intent> camera = cameraApp();
		// In an ordered broadcast, the receiver with priority 1000 runs before the test receiver's
		// default priority. With the preference on, it starts the launcher and stops the
		// broadcast, so the camera list stays empty.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON), null);
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				.getComponent(), started.getComponent());
		assertTrue(camera.isEmpty());
	}

	@Test
	public void cameraButtonDoesNothingWhenDisabled() {
		// With the preference left off, the broadcast reaches the camera receiver and nothing
		// starts.
		List<Intent> camera = cameraApp();
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON), null);
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, camera.size());
	}

	/** A status bar service of the Froyo era, with a public expand(). */
	public static final class StatusBar {
		/**
		 * Counts expand() calls so the test can see that the button reached this object.
		 */
		int expanded;

		public void expand() {
			expanded++;
		}
	}

	/** Installs a package whose activity .Home answers the home intent. */
	private void addHomeApp(String packageName, String label) throws Exception {
		// The activity is named packageName + ".Home", the same component that the filter and the
		// preferred-activity call use.
		installApp(packageName, label, packageName + ".Home");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(
				new ComponentName(packageName, packageName + ".Home"), homeFilter());
	}

	private static IntentFilter homeFilter() {
		// MAIN with HOME and DEFAULT, the filter a home app declares. The same filter is used for
		// the preferred activity so the preference matches.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}

	/** Whether each shown row carries the default mark. */
	private static List<Boolean> marks(ListView list) {
		// Laying the list out first creates the child rows that are read.
		layout(list);
		List<Boolean> marks = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			marks.add(list.getChildAt(i).findViewById(R.id.img_mark).getVisibility() == View.VISIBLE);
		}
		return marks;
	}

	/** Whether each shown topic shows its description. */
	private static List<Boolean> expanded(ListView topics) {
		layout(topics);
		List<Boolean> expanded = new ArrayList<>();
		for (int i = 0; i < topics.getChildCount(); i++) {
			expanded.add(topics.getChildAt(i).findViewById(R.id.txt_description).getVisibility()
					== View.VISIBLE);
		}
		return expanded;
	}

	/**
	 * Copies before reversing, since Arrays.asList is backed by the array.
	 */
	private static List<String> reversed(String[] values) {
		List<String> list = new ArrayList<>(Arrays.asList(values));
		Collections.reverse(list);
		return list;
	}

	/** The options menu as the activity creates it. */
	private static Menu optionsMenu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// Fails the test if the activity declines to show a menu.
		assertTrue(activity.onCreateOptionsMenu(menu));
		return menu;
	}

	/** Selects the item as the options panel does, then idles. */
	private static void select(Activity activity, MenuItem item) {
		assertNotNull(item);
		// Goes through onMenuItemSelected with the options panel feature, as a real menu tap
		// would.
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
		idle();
	}

	/** Registers a receiver for the camera button with the default priority; returns what it gets. */
	private List<Intent> cameraApp() {
		final List<Intent> received = new ArrayList<>();
		// Registered with the default priority 0, below the launcher's receiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_CAMERA_BUTTON);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		return received;
	}

	/**
	 * Robolectric's search service knows no global search activity; this answers with one, the
	 * way the system's search service would.
	 */
	private static void giveGlobalSearchActivity(Activity activity, ComponentName component) {
		SearchManager manager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
		Class<?> service = ReflectionHelpers.loadClass(
				ButtonsTest.class.getClassLoader(), "android.app.ISearchManager");
		// The proxy answers getGlobalSearchActivity with the given component and returns null for
		// every other method.
		Object answer = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
				(proxy, method, args) -> "getGlobalSearchActivity".equals(method.getName())
						? component : null);
		// Replaces the manager's mService field so the manager calls the proxy.
		ReflectionHelpers.setField(manager, "mService", answer);
	}
}
