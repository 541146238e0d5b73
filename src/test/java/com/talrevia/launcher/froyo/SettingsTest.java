/*
 * Robolectric tests drive the settings dialog that the launcher's settings button opens, and check
 * what each row changes. The rows cover the status bar mode, vibration, the camera button, the
 * search long-press handler and transparency. Each test starts the launcher with startLauncher,
 * opens the dialog through openSettings, and clicks rows with click. It then takes any follow-up
 * dialog from latestDialog and calls idle before checking results. Results are read back through a
 * fresh AppPreferences, the dialog's checkboxes and icons, and the shadowed notification manager
 * and vibrator. Some tests also read activities started on the shadowed application or launcher.
 */
package com.talrevia.launcher.froyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrevia.launcher.froyo.defaultapp.ChangeDefaultDialog;
import com.talrevia.launcher.froyo.dialogs.SearchLongPressDialog;
import com.talrevia.launcher.lib.category.AppPreferences;
import com.talrevia.launcher.lib.dialogs.ChoiceDialog;
import com.talrevia.launcher.lib.dialogs.YesNoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.Arrays;

/**
 * Job 9: the settings dialog behind the settings button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends LauncherTestBase {

	@Test
	public void statusBarChoiceIsSavedAndShowsOrCancelsTheNotification() {
		Activity launcher = startLauncher();
		Dialog settings = openSettings(launcher);
		assertFalse(((CheckBox) settings.findViewById(R.id.chk_use_status_bar)).isChecked());

		// The status bar row opens a ChoiceDialog whose radio button ids are the mode values
		// themselves, 0 and 2. That is why the checked id can be compared directly with the stored
		// mode.
		click(settings, R.id.rl_status_bar);
		Dialog choice = latestDialog();
		assertTrue(choice instanceof ChoiceDialog);
		assertTrue(choice.isShowing());
		RadioGroup group = choice.findViewById(R.id.rg_choices);
		assertEquals(2, group.getChildCount());
		assertEquals(Arrays.asList("Status bar icon", "No status bar icon"),
				Arrays.asList(label(group, 0), label(group, 1)));
		assertEquals(Arrays.asList(0, 2), Arrays.asList(group.getChildAt(0).getId(),
				group.getChildAt(1).getId()));
		// The saved mode (2 by default) is the checked one.
		assertEquals(2, group.getCheckedRadioButtonId());

		// Choosing the first button saves mode 0, dismisses the choice, checks the settings
		// checkbox and posts notification id 1. That notification carries the standard icon and
		// the ongoing flag.
		group.getChildAt(0).performClick();
		idle();
		assertFalse(choice.isShowing());
		assertEquals(0, new AppPreferences(app).getStatusBarMode());
		assertTrue(((CheckBox) settings.findViewById(R.id.chk_use_status_bar)).isChecked());
		Notification shown = notifications().getNotification(1);
		assertNotNull(shown);
		assertEquals(R.drawable.status_bar_icon, shown.icon);
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// Choosing the second button, id 2, reverses every effect: mode 2 is saved, the checkbox
		// clears and notification 1 is cancelled, so the shadow returns null for it.
		click(settings, R.id.rl_status_bar);
		((RadioGroup) latestDialog().findViewById(R.id.rg_choices)).getChildAt(1).performClick();
		idle();
		assertEquals(2, new AppPreferences(app).getStatusBarMode());
		assertFalse(((CheckBox) settings.findViewById(R.id.chk_use_status_bar)).isChecked());
		assertNull(notifications().getNotification(1));
	}

	@Test
	public void savedModeOneShowsTheCustomNotificationAtStart() {
		// Mode 1 is not one of the two choices offered above, but a stored 1 is still acted on at
		// start. It posts the notification built on R.layout.notification with the trans5x5 icon,
		// and tapping it opens BootActivity.
		new AppPreferences(app).setStatusBarMode(1);
		startLauncher();
		Notification shown = notifications().getNotification(1);
		assertNotNull(shown);
		assertEquals(R.layout.notification, shown.contentView.getLayoutId());
		assertEquals(R.drawable.trans5x5, shown.icon);
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(BootActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void legacyStatusBarSwitchCountsAsModeZero() {
		// Only the old boolean is stored: true means the standard icon (mode 0).
		app.getSharedPreferences(AppPreferences.class.getName(), 0).edit()
				.putBoolean("use_status_bar", true).commit();
		// With only the legacy boolean stored, the notification is already posted at start. The
		// checkbox and the checked radio id, 0, both read it as mode 0.
		Activity launcher = startLauncher();
		assertNotNull(notifications().getNotification(1));
		Dialog settings = openSettings(launcher);
		assertTrue(((CheckBox) settings.findViewById(R.id.chk_use_status_bar)).isChecked());
		click(settings, R.id.rl_status_bar);
		assertEquals(0, ((RadioGroup) latestDialog().findViewById(R.id.rg_choices))
				.getCheckedRadioButtonId());
	}

	@Test
	public void vibrationAndCameraRowsToggleTheirSettings() {
		Activity launcher = startLauncher();
		Dialog settings = openSettings(launcher);
		CheckBox vib = settings.findViewById(R.id.chk_use_vib);
		CheckBox camera = settings.findViewById(R.id.chk_camera_button);
		// The defaults are vibration on and camera off. Each row click flips both the stored
		// preference and the checkbox. The second camera click shows that the row toggles rather
		// than only setting.
		assertTrue(vib.isChecked());
		assertFalse(camera.isChecked());

		click(settings, R.id.rl_use_vib);
		click(settings, R.id.rl_camera_button);
		AppPreferences prefs = new AppPreferences(app);
		assertFalse(prefs.isVibrate());
		assertFalse(vib.isChecked());
		assertTrue(prefs.isLaunchFromCamera());
		assertTrue(camera.isChecked());

		click(settings, R.id.rl_camera_button);
		assertFalse(new AppPreferences(app).isLaunchFromCamera());
		assertFalse(camera.isChecked());
	}

	@Test
	public void vibrationSwitchAppliesToTheLauncherAtOnce() {
		Activity launcher = startLauncher();
		// Resetting before openSettings means the 30 ms measured below comes from the click that
		// opened the dialog.
		ShadowVibrator.reset();
		Dialog settings = openSettings(launcher);
		assertEquals(30, vibrated());

		// A second reset ensures that the later 0 reflects only the home button click, not the
		// earlier 30 ms.
		ShadowVibrator.reset();
		click(settings, R.id.rl_use_vib);
		click(settings, R.id.btn_close);
		// The launcher shares the feedback with the dialog, so its buttons are silent now.
		click(launcher, R.id.btn_change_home);
		assertEquals(0, vibrated());
	}

	@Test
	public void searchRowOpensTheChooserAndTheIconShowsTheCurrentHandler() throws Exception {
		Activity launcher = startLauncher();
		Dialog settings = openSettings(launcher);
		// The handler icon is evaluated when the dialog window gains focus, so focus is given
		// before the icon is first read.
		gainFocus(settings);
		// The launcher itself is the only handler, so it is the default and its icon shows.
		ImageView icon = settings.findViewById(R.id.img_search_long);
		assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The chooser is a ChangeDefaultDialog that lists every handler of the long press. Here
		// its only row is the launcher, labelled "Category Launcher".
		click(settings, R.id.rl_search_long);
		Dialog chooser = latestDialog();
		assertTrue(chooser instanceof ChangeDefaultDialog);
		assertEquals("Search key long press",
				((TextView) chooser.findViewById(R.id.txt_label)).getText().toString());
		assertEquals(Arrays.asList("Category Launcher"),
				rowLabels((ListView) chooser.findViewById(R.id.list_apps), R.id.txt_name));

		// A second handler without a default: the question mark shows when the dialog regains
		// focus.
		installApp("org.example.voice", "Voice", "org.example.voice.Main");
		// A DEFAULT-category filter for ACTION_SEARCH_LONG_PRESS makes the new app a second match.
		// setShouldShowActivityChooser makes the shadow package manager resolve to the chooser, so
		// no default is reported.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEARCH_LONG_PRESS);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(
				new ComponentName("org.example.voice", "org.example.voice.Main"), filter);
		shadowOf(app.getPackageManager()).setShouldShowActivityChooser(true);
		// The chooser is dismissed and focus is given back to the settings dialog, which re-reads
		// the handler and shows question1.
		chooser.dismiss();
		gainFocus(settings);
		assertEquals(R.drawable.question1, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void transparencyYesRestartsInTheOtherLauncherActivity() {
		Activity launcher = startLauncher();
		// With default preferences the launcher is the transparent activity and the checkbox
		// starts checked. Confirming Yes saves false, closes the settings dialog and finishes the
		// launcher.
		assertTrue(launcher instanceof TransparentLauncherActivity);
		Dialog settings = openSettings(launcher);
		assertTrue(((CheckBox) settings.findViewById(R.id.chk_transparent_button)).isChecked());

		click(settings, R.id.rl_transparent_button);
		Dialog confirm = latestDialog();
		assertTrue(confirm instanceof YesNoDialog);
		click(confirm, R.id.btn_yes);
		assertFalse(new AppPreferences(app).isUseTransparent());
		assertFalse(settings.isShowing());
		assertTrue(launcher.isFinishing());

		// Clearing earlier starts makes the next started activity the one queued while the
		// finishing launcher is destroyed. That activity is BootActivity, which now chooses the
		// opaque launcher.
		shadowOf(app).clearNextStartedActivities();
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(launcher);
		Intent restart = shadowOf(launcher).getNextStartedActivity();
		assertEquals(BootActivity.class.getName(), restart.getComponent().getClassName());
		Activity boot = Robolectric.buildActivity(BootActivity.class, restart).setup().get();
		assertEquals(NonTransparentLauncherActivity.class.getName(),
				shadowOf(boot).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Asserting the type and visibility here makes every test fail at the opening step if the
	 * settings button shows a different dialog.
	 */
	private static Dialog openSettings(Activity launcher) {
		click(launcher, R.id.btn_settings);
		Dialog settings = latestDialog();
		assertTrue(settings instanceof SearchLongPressDialog);
		assertTrue(settings.isShowing());
		return settings;
	}

	/** Robolectric does not focus a shown dialog; this gives its window the focus. */
	private static void gainFocus(Dialog dialog) {
		// The focus change is delivered through the decor view's ViewRootImpl shadow, which calls
		// the window's onWindowFocusChanged(true).
		ShadowViewRootImpl root = Shadow.extract(dialog.getWindow().getDecorView().getViewRootImpl());
		root.callWindowFocusChanged(true);
		idle();
	}

	private static String label(RadioGroup group, int index) {
		// The child at index must be a RadioButton, otherwise the cast throws ClassCastException.
		return ((RadioButton) group.getChildAt(index)).getText().toString();
	}

	/** How long the last vibration since ShadowVibrator.reset() lasted, 0 for none. */
	private long vibrated() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private ShadowNotificationManager notifications() {
		// Tests look up posted notifications by id through this shadow. getNotification(1) is null
		// once that notification is cancelled.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
