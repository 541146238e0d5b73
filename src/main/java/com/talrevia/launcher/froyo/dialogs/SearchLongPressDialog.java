/*
 * Settings dialog whose search-long-press option opens a ChangeDefaultDialog for the
 * ACTION_SEARCH_LONG_PRESS intent. Its status-bar choices come from the platform-specific
 * AppDetailsOpener.
 */
package com.talrevia.launcher.froyo.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.froyo.defaultapp.ChangeDefaultDialog;
import com.talrevia.launcher.lib.commons.VibrationFeedback;
import com.talrevia.launcher.lib.dialogs.ChangeCallback;
import com.talrevia.launcher.lib.dialogs.SettingsDialog;
import com.talrevia.launcher.settings.AppDetailsOpener;

public final class SearchLongPressDialog extends SettingsDialog {

	private AppDetailsOpener opener;

	public SearchLongPressDialog(Activity activity, VibrationFeedback clickFeedback,
			ChangeCallback callback) {
		super(activity, clickFeedback, callback);
	}

	@Override
	protected final void onSearchLongTapped() {

		// Behavior of search long tap
		final Intent intent = new Intent(Intent.ACTION_SEARCH_LONG_PRESS);
		(new ChangeDefaultDialog(this.activity, this.clickFeedback,
				R.drawable.change_default_default,
				R.string.change_default_title_search_long_press,
				R.string.change_default_search_long_press_description, intent))
				.show();
	}

	@Override
	protected final String[] loadChoiceNames(Resources res) {
		// Either loader may run first, so each one fetches the singleton if the field is still
		// unset.
		if (opener == null) {
			opener = AppDetailsOpener.getInstance();
		}

		// These names and the values below must be parallel arrays taken from the same opener.
		return opener.getStatusBarChoices(res);
	}

	@Override
	protected final int[] loadChoiceValues() {
		if (opener == null) {
			opener = AppDetailsOpener.getInstance();
		}

		return opener.getStatusBarValues();
	}

}
