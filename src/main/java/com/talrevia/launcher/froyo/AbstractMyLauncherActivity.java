/*
 * Shared base for both launcher activities that fills in the base launcher's hooks with this app's
 * dialogs and settings. Long-pressing an app opens an AppLongClickDialog, which calls back into
 * showAppDetails or editCategory here. The home button, settings menu, hints and release notes
 * each open their own dialog. onCreate registers an A2sdReceiver for external-storage app
 * broadcasts and fetches the AppDetailsOpener singleton, and onDestroy unregisters the receiver,
 * so package availability is tracked only between the two.
 */
package com.talrevia.launcher.froyo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.talrevia.launcher.froyo.dialogs.AppLongClickDialog;
import com.talrevia.launcher.froyo.dialogs.AppLongClickListener;
import com.talrevia.launcher.froyo.dialogs.SearchLongPressDialog;
import com.talrevia.launcher.froyo.defaultapp.ChangeDefaultDialog;
import com.talrevia.launcher.lib.commons.BaseLauncherComponent;
import com.talrevia.launcher.lib.dialogs.category.CategoriesDialog;
import com.talrevia.launcher.lib.dialogs.hint.HintDialog;
import com.talrevia.launcher.lib.main.AbstractLauncherActivity;
import com.talrevia.launcher.settings.AppDetailsOpener;

import java.util.Arrays;

public abstract class AbstractMyLauncherActivity extends AbstractLauncherActivity implements
		AppLongClickListener {

	// For "SD card ready" and "SD card away" broadcasts
	private A2sdReceiver sdReceiver = null;

	private AppDetailsOpener appDetailsOpener;

	/**
	 * Shows the details of the application associated with the specified
	 * component.
	 * 
	 * @param component
	 *            The component associated with an application.
	 */
	@Override
	public final void showAppDetails(ComponentName component) {

		// Only the package is needed, because the opener picks the details screen suited to the
		// running platform.
		final String packageName = component.getPackageName();
		appDetailsOpener.openAppDetails(appContext, packageName);
	}

	@Override
	public final void editCategory(ComponentName comp, Drawable icon) {
		(new CategoriesDialog(this, clickFeedback, comp, icon, this)).show();
	}

	@Override
	protected final void onAppLongPressed(Drawable icon, CharSequence label, ComponentName component) {
		(new AppLongClickDialog(this, clickFeedback, icon, label, component, this)).show();
	}

	@Override
	protected final void updateLayoutAfterLoad() {
		super.updateLayoutAfterLoad();
	}

	@Override
	protected final void showReleaseNotes() {
		final String title = this.getString(R.string.menu_release_note);

		final Resources res = this.getResources();
		final String[] titles = res.getStringArray(R.array.history_titles);
		final String[] descriptions = res.getStringArray(R.array.history_descriptions);
		final boolean[] expanded = new boolean[titles.length];
		Arrays.fill(expanded, false);
		// Opens only the first entry, which requires history_titles to hold at least one item.
		// Titles and descriptions are read as parallel arrays.
		expanded[0] = true;

		(new HintDialog(this, clickFeedback, title, titles, descriptions, expanded))
				.show();
	}

	@Override
	protected final void showHint() {
		final String title = this.getString(R.string.menu_hint);

		final Resources res = this.getResources();
		final String[] titles = res.getStringArray(R.array.help_titles);
		final String[] descriptions = res.getStringArray(R.array.help_descriptions);
		final boolean[] expanded = new boolean[titles.length];
		// Unlike the release notes, every help entry starts collapsed.
		Arrays.fill(expanded, false);

		(new HintDialog(this, clickFeedback, title, titles, descriptions, expanded)).show();
	}

	@Override
	protected final BaseLauncherComponent createContentHelper() {
		// LauncherSettings adds nothing to BaseLauncherComponent.
		return new LauncherSettings();
	}

	@Override
	protected final void initViews() {
		// Set background color
		final View background = findViewById(R.id.rl_wrap);
		// Alpha 152 of 255 makes the black backdrop about 60 percent opaque.
		background.setBackgroundColor( Color.argb( 152, 0, 0, 0 ) );
	}
	
	@Override
	protected final void onHomeButtonClicked() {
		
		// MAIN with the HOME category is the intent the system resolves to a home screen app. It
		// is handed to the dialog as the intent whose default handler it concerns.
		final Intent intent = new Intent( Intent.ACTION_MAIN );
		intent.addCategory( Intent.CATEGORY_HOME );
		
		(new ChangeDefaultDialog(this, this.clickFeedback,
				R.drawable.change_home, R.string.change_home_title, R.string.change_default_home_description, intent)).show();
	}

	@Override
	protected final void showSettings() {
		(new SearchLongPressDialog(this, clickFeedback, this)).show();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set up broadcast receiver
		if (sdReceiver == null) {
			sdReceiver = new A2sdReceiver();
			final IntentFilter filter = new IntentFilter();
			// Being registered in code, these arrive only while this activity lives.
			filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
			filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
			registerReceiver(sdReceiver, filter);
		}

		// Disable the scrollbar fading effect
		appList.setScrollbarFadingEnabled(false);
		categoryList.setScrollbarFadingEnabled(false);
		
		// Cached for showAppDetails, which fails if it is called before onCreate.
		appDetailsOpener = AppDetailsOpener.getInstance();
	}

	@Override
	protected void onDestroy() {

		// Stop broadcast receiver
		if (sdReceiver != null) {

			// Must run before the activity is destroyed, or Android reports a leaked receiver.
			unregisterReceiver(sdReceiver);

			// Set to null so the check above skips a second unregister.
			sdReceiver = null;
		}

		super.onDestroy();
	}
}
