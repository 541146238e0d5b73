/*
 * Robolectric tests of how package and SD card broadcasts reach the apps table and the list, and
 * of what the four gauges show. Each test seeds installed apps, preferences, memory or filesystem
 * stats, then starts the launcher. It sends broadcasts through the helpers, which call idle before
 * the visible result is read. For SD card changes the started A2SdService is run by hand until it
 * stops itself. Gauges are read back through their value text or their cell drawables. tapCategory
 * is used to reload the list and the gauges.
 */
package com.talrevia.launcher.froyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevia.launcher.lib.category.AppPreferences;
import com.talrevia.launcher.lib.category.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Package changes (job 13) and the gauges (job 14): installed, updated and removed packages and
 * the SD card reach the apps table and the list; the gauges show memory, storage, SD card and
 * battery.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest extends LauncherTestBase {

	/**
	 * These SD card actions are given as literal strings, and sdBroadcast attaches the package
	 * list under the changed_package_list extra.
	 */
	private static final String SD_UNAVAILABLE = "android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE";
	private static final String SD_AVAILABLE = "android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE";

	@Test
	public void installedAndRemovedPackagesUpdateTheList() throws Exception {
		installApp("org.example.clock", "Clock", "org.example.clock.Main");
		// Selecting the all-apps category makes the list show every row of the apps table.
		new AppPreferences(app).setLastCategoryId(Category.ALL_APPS_ID);
		Activity launcher = startLauncher();
		installApp("org.example.mail", "Mail", "org.example.mail.Inbox");
		// Added and removed broadcasts update the list of the running launcher without a restart.
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.mail", false);
		assertEquals(Arrays.asList("Clock", "Mail"), appLabels(launcher));
		shadowOf(app.getPackageManager()).removePackage("org.example.mail");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "org.example.mail", false);
		assertEquals(Arrays.asList("Clock"), appLabels(launcher));
	}

	@Test
	public void removalForAnUpdateKeepsTheRows() throws Exception {
		installApp("org.example.clock", "Clock", "org.example.clock.Main");
		installApp("org.example.mail", "Mail", "org.example.mail.Inbox");
		new AppPreferences(app).setLastCategoryId(Category.ALL_APPS_ID);
		Activity launcher = startLauncher();
		shadowOf(app.getPackageManager()).removePackage("org.example.mail");
		// EXTRA_REPLACING marks the removal as part of an update, so Mail's row stays even though
		// the package manager no longer has Mail.
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "org.example.mail", true);
		assertEquals(Arrays.asList("Clock", "Mail"), appLabels(launcher));
	}

	@Test
	public void appsOnTheSdCardGoAndComeBackWithIt() throws Exception {
		installApp("org.example.clock", "Clock", "org.example.clock.Main");
		installApp("org.example.mail", "Mail", "org.example.mail.Inbox");
		new AppPreferences(app).setLastCategoryId(Category.ALL_APPS_ID);
		Activity launcher = startLauncher();
		// Each SD broadcast runs A2SdService to its end. tapCategory then reloads the list, which
		// hides Mail and later shows it again.
		sdBroadcast(SD_UNAVAILABLE, "org.example.mail");
		tapCategory(launcher, Category.ALL_APPS_ID);
		assertEquals(Arrays.asList("Clock"), appLabels(launcher));
		sdBroadcast(SD_AVAILABLE, "org.example.mail");
		tapCategory(launcher, Category.ALL_APPS_ID);
		assertEquals(Arrays.asList("Clock", "Mail"), appLabels(launcher));
	}

	@Test
	public void gaugesShowMemoryStorageSdCardAndBattery() throws Exception {
		long totalMemory = totalMemory();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 75.5% used, clear of the float rounding at a whole percent.
		memory.availMem = totalMemory * 245 / 1000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ShadowStatFs.registerStats(Environment.getDataDirectory().getAbsolutePath(), 1000, 300, 400);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getAbsolutePath(), 200, 150, 150);
		Activity launcher = startLauncher();
		batteryBroadcast(30, 60);
		assertEquals("75%", gaugeValue(launcher, R.id.ll_memory_cells));
		assertEquals("60%", gaugeValue(launcher, R.id.ll_storage_cells));
		assertEquals("25%", gaugeValue(launcher, R.id.ll_sd_cells));
		assertEquals("50%", gaugeValue(launcher, R.id.ll_battery_cells));
	}

	@Test
	public void storageGaugesFollowEachLoad() throws Exception {
		String data = Environment.getDataDirectory().getAbsolutePath();
		ShadowStatFs.registerStats(data, 1000, 300, 400);
		Activity launcher = startLauncher();
		// After new stats of 1000 total and 100 available, reloading the category shows 90%.
		// Storage is therefore read again on each load, not once at start.
		ShadowStatFs.registerStats(data, 1000, 100, 100);
		tapCategory(launcher, Category.ALL_APPS_ID);
		assertEquals("90%", gaugeValue(launcher, R.id.ll_storage_cells));
	}

	@Test
	public void batteryCellsFollowTheLevel() throws Exception {
		Activity launcher = startLauncher();
		// With ten-percent cells, a level of 36 fills three full cells and one cell_battery_6. A
		// level of 26 fills two full cells and one 6. The cells above are free, and only the
		// lowest five are compared.
		batteryBroadcast(36, 100);
		assertEquals(Arrays.asList("cell_battery_10", "cell_battery_10", "cell_battery_10",
				"cell_battery_6", "cell_free_10"), cells(launcher, R.id.ll_battery_cells).subList(0, 5));
		batteryBroadcast(26, 100);
		assertEquals(Arrays.asList("cell_battery_10", "cell_battery_10", "cell_battery_6",
				"cell_free_10", "cell_free_10"), cells(launcher, R.id.ll_battery_cells).subList(0, 5));
	}

	/** Sends a package broadcast with the data Uri "package:NAME", then idles. */
	private void packageBroadcast(String action, String packageName, boolean replacing) {
		Intent intent = new Intent(action, Uri.parse("package:" + packageName));
		if (replacing) {
			intent.putExtra(Intent.EXTRA_REPLACING, true);
		}
		app.sendBroadcast(intent);
		idle();
	}

	/** Sends the SD card broadcast and runs the service it starts until the service stops itself. */
	private void sdBroadcast(String action, String... packages) throws InterruptedException {
		// Robolectric only records the startService call, so the service is built from the
		// recorded intent, created and started by hand.
		app.sendBroadcast(new Intent(action).putExtra("android.intent.extra.changed_package_list", packages));
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(A2SdService.class.getName(), started.getComponent().getClassName());
		A2SdService service = Robolectric.buildService(A2SdService.class, started).create().get();
		// Restarted after a kill, the service gets this intent again rather than a null one.
		assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(started, 0, 1));
		// The loop waits up to 100 × 20 ms, about two seconds, so that the service's work can
		// finish away from the test thread before stopSelf is checked.
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(20);
		}
		assertTrue("A2SdService did not stop itself", shadowOf(service).isStoppedBySelf());
	}

	private void batteryBroadcast(int level, int scale) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale));
		idle();
	}

	private static String gaugeValue(Activity launcher, int containerId) {
		ViewGroup container = launcher.findViewById(containerId);
		// The gauge view is the container's first child, and its txt_value holds the percentage
		// text.
		return ((TextView) container.getChildAt(0).findViewById(R.id.txt_value)).getText().toString();
	}

	/** The drawable names of the gauge's cells, lowest cell first. */
	private static List<String> cells(Activity launcher, int containerId) {
		ViewGroup container = launcher.findViewById(containerId);
		ViewGroup rows = container.getChildAt(0).findViewById(R.id.ll_rows);
		List<String> names = new ArrayList<>();
		// The rows are walked from the last child to the first, so index 0 of the result is the
		// bottom cell.
		for (int i = rows.getChildCount() - 1; i >= 0; i--) {
			int id = shadowOf(((ImageView) rows.getChildAt(i)).getDrawable()).getCreatedFromResId();
			names.add(launcher.getResources().getResourceEntryName(id));
		}
		return names;
	}

	/** The total memory the launcher reads from /proc/meminfo, in bytes. */
	private static long totalMemory() throws Exception {
		// The host's own /proc/meminfo is read. Its MemTotal is in kB: stripping every non-digit
		// from "MemTotal: 16384 kB" leaves 16384, and × 1024 gives 16777216 bytes.
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					return Long.parseLong(line.replaceAll("\\D", "")) * 1024L;
				}
			}
		}
		throw new AssertionError("no MemTotal in /proc/meminfo");
	}
}
