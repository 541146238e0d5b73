package com.talrevia.launcher.lib.dialogs.settings;

import android.content.Intent;

/**
 * Requests from the settings that the launcher activity answers.
 */
public interface SettingsListener {

	/**
	 * Asks for the settings content to be shown again.
	 */
	void onRefreshRequested();

	/**
	 * Starts the intent from the launcher.
	 * 
	 * @param intent Intent.
	 */
	void launchIntent(Intent intent);
}
