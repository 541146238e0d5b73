/*
 * Drives the launcher's category screens through Robolectric and checks both the lists on screen
 * and the rows of the categories, apps_categories and apps tables. Each test starts the launcher
 * over three installed apps, closes the first-run hint, then works dialogs by view id and list
 * position. The helpers newCategory, pickApps and createShortcut open the edit dialog, its apps
 * dialog and its shortcut-maker dialog in turn, so a test calls newCategory first and presses the
 * edit dialog's OK last. Every click and tap idles the main looper, so the dialog one step opens
 * is latestDialog() for the next step.
 */
package com.talrevia.launcher.froyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevia.launcher.lib.dialogs.PromotingDialog;
import com.talrevia.launcher.lib.dialogs.YesNoDialog;
import com.talrevia.launcher.lib.dialogs.category.CategoriesDialog;
import com.talrevia.launcher.lib.dialogs.editcategory.EditCategoryDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 6, 7 and 8: adding and editing categories, the category menu, and the long presses on app
 * and shortcut rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends LauncherTestBase {

	/**
	 * Installed both as a launcher app and as the owner of the shortcut-making activity, so the
	 * shortcut built in createShortcut targets an installed package.
	 */
	private static final String CONTACTS = "org.example.contacts";

	/**
	 * Assigned by start() in every test; categoryList, appList, headerColour and createShortcut
	 * read it, so they only work after start().
	 */
	private Activity launcher;

	@Before
	public void installApps() throws Exception {
		installApp("org.example.clock", "Clock", "org.example.clock.Main");
		installApp("org.example.mail", "Mail", "org.example.mail.Inbox");
		installApp(CONTACTS, "Contacts", CONTACTS + ".Main");
		// An activity that creates shortcuts, as the contacts app of the time had.
		ComponentName maker = new ComponentName(CONTACTS, CONTACTS + ".ShortcutMaker");
		// The maker is given the contacts package's ApplicationInfo so it resolves as part of that
		// package, and its ACTION_CREATE_SHORTCUT filter is what the shortcut dialog later lists
		// as "Direct dial".
		ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(maker);
		activity.nonLocalizedLabel = "Direct dial";
		activity.applicationInfo = app.getPackageManager().getPackageInfo(CONTACTS, 0).applicationInfo;
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(maker,
				new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
	}

	@Test
	public void addCategoryWithColourAppsAndShortcut() {
		start();
		Dialog edit = newCategory("Work");
		click(edit, R.id.btn_category_color);
		// Swatch 56 of the picker is #0000FF.
		click(latestDialog(), 56);
		// For a new category the apps dialog lists all three installed apps in label order, so
		// tapping row 2 selects only Mail.
		assertEquals(Arrays.asList("Clock", "Contacts", "Mail"), pickApps(edit, 2));
		createShortcut(edit, "Call Bob");
		click(edit, R.id.ok_btn);

		assertFalse(edit.isShowing());
		assertEquals("Work", header(launcher));
		// headerColour reads the header background's ColorDrawable, so this passes only if the
		// picked swatch reached the header view.
		assertEquals(Color.BLUE, headerColour());
		// The category shows the created shortcut and the one picked app and nothing else.
		assertEquals(Arrays.asList("Call Bob", "Mail"), appLabels(launcher));
		assertTrue(categoryNames(launcher).contains("Work"));
	}

	@Test
	public void okBeforeTheAppsAreLoadedClosesTheAppsDialog() {
		start();
		Dialog edit = newCategory("Work");
		edit.findViewById(R.id.btn_edit_apps).performClick();
		// The apps dialog is read right after the click, before any idle, while its list is still
		// empty.
		Dialog apps = latestDialog();
		// The loader's result is still queued on the main looper.
		click(apps, R.id.ok_btn);

		assertFalse(apps.isShowing());
		assertTrue(edit.isShowing());
	}

	@Test
	public void emptyNameIsRefusedWithAToast() {
		start();
		// An empty string, not null, so the name field is typed into but left blank.
		Dialog edit = newCategory("");
		click(edit, R.id.ok_btn);

		assertTrue(edit.isShowing());
		assertEquals(app.getString(R.string.msg_enter_category_name), ShadowToast.getTextOfLatestToast());
		// is_default = 0 selects user-made categories; zero rows means the refused name was not
		// stored.
		assertEquals(0, count("select * from categories where is_default = 0"));
	}

	@Test
	public void secondUserCategoryOpensThePromotionWithoutLicence() {
		start();
		// One user category is saved first; the second tap on the add row must then give the
		// promotion instead of the edit dialog.
		click(newCategory("Work"), R.id.ok_btn);
		// null skips typing a name, since the promotion dialog has no name field.
		Dialog promotion = newCategory(null);
		assertTrue(promotion instanceof PromotingDialog);
		click(promotion, R.id.btn_go_to_market);

		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.talrevia.kslicense"), market.getData());
		// The promotion path must not store a second user category, so the count stays at 1.
		assertEquals(1, count("select * from categories where is_default = 0"));
	}

	@Test
	public void defaultCategoryHasNoDeleteAndEditsOnlyItsColour() {
		start();
		// The built-in row is found by its label rather than a fixed position.
		longPressRow(categoryList(), categoryNames(launcher).indexOf("All apps"));
		Dialog menu = latestDialog();
		assertEquals(View.GONE, menu.findViewById(R.id.ll_delete_category).getVisibility());
		click(menu, R.id.ll_edit_category);
		Dialog edit = latestDialog();
		assertEquals(View.GONE, edit.findViewById(R.id.ll_name).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.btn_edit_apps).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.btn_add_shortcut).getVisibility());
		click(edit, R.id.btn_category_color);
		click(latestDialog(), 56);
		click(edit, R.id.ok_btn);

		assertEquals("All apps", header(launcher));
		assertEquals(Color.BLUE, headerColour());
		// Pins the built-in row after the edit: rowid 7, name unchanged, is_default still 1, and
		// only the colour updated to blue.
		assertEquals(1, count("select * from categories where rowid = 7 and name = 'All apps'"
				+ " and color = " + Color.BLUE + " and is_default = 1"));
	}

	@Test
	public void deleteAfterConfirmationRemovesCategoryLinksAndShortcuts() {
		start();
		Dialog edit = newCategory("Work");
		// Row 0 of the alphabetical list is Clock.
		pickApps(edit, 0);
		createShortcut(edit, "Call Bob");
		click(edit, R.id.ok_btn);
		assertEquals(Arrays.asList("Call Bob", "Clock"), appLabels(launcher));

		longPressRow(categoryList(), categoryNames(launcher).indexOf("Work"));
		Dialog menu = latestDialog();
		click(menu, R.id.ll_delete_category);
		// Answering No must leave the category in place; the test then presses the same menu's
		// delete row again to get a new confirmation.
		click(latestDialog(), R.id.btn_no);
		assertEquals(1, count("select * from categories where name = 'Work'"));
		click(menu, R.id.ll_delete_category);
		YesNoDialog confirm = (YesNoDialog) latestDialog();
		click(confirm, R.id.btn_yes);

		assertFalse(categoryNames(launcher).contains("Work"));
		assertEquals(0, count("select * from categories where name = 'Work'"));
		// Deleting the only user category must also drop its app links and its shortcut row from
		// apps.
		assertEquals(0, count("select * from apps_categories"));
		assertEquals(0, count("select * from apps where is_shortcut = 1"));
		// With the deleted category gone, the header falls back to whatever category now heads the
		// list.
		assertEquals(categoryNames(launcher).get(0), header(launcher));
	}

	@Test
	public void editFromTheMenuListsTheCategoryAppsFirstAndRenames() {
		start();
		Dialog edit = newCategory("Work");
		// Row 2 of the alphabetical list selects Mail for the category.
		pickApps(edit, 2);
		click(edit, R.id.ok_btn);

		longPressRow(categoryList(), categoryNames(launcher).indexOf("Work"));
		click(latestDialog(), R.id.ll_edit_category);
		edit = latestDialog();
		EditText name = edit.findViewById(R.id.edit_category_name);
		assertEquals("Work", name.getText().toString());
		// The category's apps come first, then the rest.
		assertEquals(Arrays.asList("Mail", "Clock", "Contacts"), pickApps(edit, 1));
		name.setText("Office");
		click(edit, R.id.ok_btn);

		assertEquals("Office", header(launcher));
		assertEquals(Arrays.asList("Clock", "Mail"), appLabels(launcher));
		// Renaming updates the existing row; the count of user categories stays at one.
		assertEquals(1, count("select * from categories where is_default = 0"));
	}

	@Test
	public void reorderMovesACategoryDown() {
		start();
		List<String> before = categoryNames(launcher);
		// Any category row opens the same menu; row 0 is used only to reach the reorder entry.
		longPressRow(categoryList(), 0);
		click(latestDialog(), R.id.ll_edit_categories_order);
		Dialog order = latestDialog();
		ViewGroup rows = order.findViewById(R.id.ll_selects);
		// Down on the first row swaps the first two categories.
		rows.getChildAt(0).findViewById(R.id.btn_down).performClick();
		// Up on what is now the first row does nothing.
		rows.getChildAt(0).findViewById(R.id.btn_up).performClick();
		click(order, R.id.btn_ok);

		// The expectation is built from the list read before the change, so the test does not
		// depend on the built-in order.
		List<String> expected = new ArrayList<>(before);
		Collections.swap(expected, 0, 1);
		assertEquals(expected, categoryNames(launcher));
	}

	@Test
	public void hiddenCategoryLeavesTheList() {
		start();
		longPressRow(categoryList(), 0);
		click(latestDialog(), R.id.ll_check_shown_categories);
		Dialog shown = latestDialog();
		ListView list = shown.findViewById(R.id.lst_categories);
		// "Running" is located by label inside the dialog's own list rather than by its launcher
		// position.
		int running = rowLabels(list, R.id.txt_category_name).indexOf("Running");
		tapRow(list, running);
		// Reading the child at the same index relies on tapRow's tall layout having given every
		// row a view, with the first visible position at 0.
		assertFalse(((CheckBox) list.getChildAt(running).findViewById(R.id.chk_shown)).isChecked());
		click(shown, R.id.btn_ok);

		assertFalse(categoryNames(launcher).contains("Running"));
		// Services stays listed, so only the unticked category is hidden.
		assertTrue(categoryNames(launcher).contains("Services"));
	}

	@Test
	public void appLongPressOpensTheAppDetails() {
		start();
		tapCategory(launcher, "All apps");
		longPressRow(appList(), appLabels(launcher).indexOf("Mail"));
		click(latestDialog(), R.id.ll_details_process);

		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		// The details screen is asked for by package URI, built from the long-pressed app's
		// package name.
		assertEquals(Uri.parse("package:org.example.mail"), details.getData());
	}

	@Test
	public void appCategoriesAreTickedAtOnceAndAddOpensTheAddFlow() {
		start();
		tapCategory(launcher, "All apps");
		longPressRow(appList(), appLabels(launcher).indexOf("Mail"));
		click(latestDialog(), R.id.ll_edit_category);
		Dialog categories = latestDialog();
		assertTrue(categories instanceof CategoriesDialog);
		// The categories dialog for an app offers adding a category, which opens the ordinary edit
		// dialog.
		click(categories, R.id.btn_add_category);
		Dialog edit = latestDialog();
		assertTrue(edit instanceof EditCategoryDialog);
		((EditText) edit.findViewById(R.id.edit_category_name)).setText("Work");
		click(edit, R.id.ok_btn);
		// A category created from this flow starts empty; Mail is not linked to it yet.
		assertEquals(Collections.emptyList(), appLabels(launcher));

		tapCategory(launcher, "All apps");
		longPressRow(appList(), appLabels(launcher).indexOf("Mail"));
		click(latestDialog(), R.id.ll_edit_category);
		ListView list = latestDialog().findViewById(R.id.lst_categories);
		// The app's categories dialog lists only user categories, here just Work.
		assertEquals(Collections.singletonList("Work"), rowLabels(list, R.id.txt_category_name));
		// Each tap writes to apps_categories at once, with no OK: the first links Mail, the second
		// unlinks it, the third links it again.
		tapRow(list, 0);
		assertEquals(1, count("select * from apps_categories"));
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.chk_category)).isChecked());
		tapRow(list, 0);
		assertEquals(0, count("select * from apps_categories"));
		tapRow(list, 0);
		click(latestDialog(), R.id.btn_close);

		tapCategory(launcher, "Work");
		// Work now lists Mail, proving the third tap's link was kept after the dialog closed.
		assertEquals(Collections.singletonList("Mail"), appLabels(launcher));
	}

	@Test
	public void appCategoriesAreOfferedOnlyForAppsInTheTable() {
		// A running service from the mail package is registered before the launcher starts, so the
		// Services category has a row to long-press.
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName("org.example.mail", "org.example.mail.SyncService");
		shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(service));
		start();
		tapCategory(launcher, "Services");
		longPressRow(appList(), 0);
		Dialog dialog = latestDialog();

		// For that service row the menu hides the edit-category entry but keeps the details entry.
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_edit_category).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_details_process).getVisibility());
	}

	@Test
	public void shortcutLongPressDeletesItAfterConfirmation() {
		start();
		Dialog edit = newCategory("Work");
		createShortcut(edit, "Call Bob");
		click(edit, R.id.ok_btn);
		assertEquals(Collections.singletonList("Call Bob"), appLabels(launcher));

		longPressRow(appList(), 0);
		Dialog confirm = latestDialog();
		// The confirmation text is the delete_shortcut_description string formatted with the
		// shortcut's label.
		assertTrue(texts(confirm.getWindow().getDecorView()).contains(
				app.getString(R.string.delete_shortcut_description, "Call Bob")));
		click(confirm, R.id.btn_yes);

		assertFalse(confirm.isShowing());
		assertEquals(Collections.emptyList(), appLabels(launcher));
		// Confirming removes the shortcut row from apps as well as from the shown list.
		assertEquals(0, count("select * from apps where is_shortcut = 1"));
	}

	private void start() {
		launcher = startLauncher();
		// The first run shows the hint over the launcher.
		latestDialog().dismiss();
	}

	private ListView categoryList() {
		return launcher.findViewById(R.id.list_category);
	}

	private ListView appList() {
		return launcher.findViewById(R.id.list_app);
	}

	/**
	 * Casts the header background to ColorDrawable, so it holds only while the header is painted
	 * with a plain colour.
	 */
	private int headerColour() {
		return ((ColorDrawable) launcher.findViewById(R.id.ll_selected_category_label).getBackground())
				.getColor();
	}

	/**
	 * Taps the footer row "+ Add category" and returns the dialog it opens, with the name typed
	 * unless it is null.
	 */
	private Dialog newCategory(String name) {
		// The adapter's last item is the footer row that adds a category, hence count minus one.
		tapRow(categoryList(), categoryList().getAdapter().getCount() - 1);
		Dialog dialog = latestDialog();
		if (name != null) {
			((EditText) dialog.findViewById(R.id.edit_category_name)).setText(name);
		}
		return dialog;
	}

	/**
	 * Opens the apps dialog from the edit dialog, toggles the rows and presses OK; returns the
	 * labels the dialog listed.
	 */
	private static List<String> pickApps(Dialog edit, int... rows) {
		click(edit, R.id.btn_edit_apps);
		Dialog apps = latestDialog();
		ListView list = apps.findViewById(R.id.apps_list);
		// Labels are read before any row is toggled, so they show the order the dialog first
		// listed.
		List<String> labels = rowLabels(list, R.id.txt_name);
		// Each index toggles one row; passing no indices just confirms the dialog unchanged.
		for (int row : rows) {
			tapRow(list, row);
		}
		click(apps, R.id.ok_btn);
		return labels;
	}

	/**
	 * Picks the shortcut maker in the shortcut dialog and answers the activity result it asks for
	 * with a shortcut that opens the contacts app.
	 */
	private void createShortcut(Dialog edit, String label) {
		click(edit, R.id.btn_add_shortcut);
		ListView makers = latestDialog().findViewById(R.id.lst_shortcut);
		assertEquals(Collections.singletonList("Direct dial"), rowLabels(makers, R.id.txt_name));
		tapRow(makers, 0);
		// Tapping the maker must start it for a result, with request code 1 and the
		// CREATE_SHORTCUT action aimed at the ShortcutMaker class.
		ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
		assertNotNull(request);
		assertEquals(1, request.requestCode);
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.intent.getAction());
		assertEquals(CONTACTS + ".ShortcutMaker", request.intent.getComponent().getClassName());
		// Robolectric resolves even an explicit intent through the target's filters, hence MAIN.
		Intent target = new Intent(Intent.ACTION_MAIN).setClassName(CONTACTS, CONTACTS + ".Main")
				.putExtra("contact", "Bob");
		Intent result = new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, label)
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
		// Hands the result to the launcher as if the maker had returned it; the idle then lets the
		// launcher store the shortcut before the test goes on.
		shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_OK, result);
		idle();
	}
}
