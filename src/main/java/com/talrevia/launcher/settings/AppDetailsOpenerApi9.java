/*
 * Opens an app's system details screen on API 9 and later, and narrows the legacy status-bar
 * choices to two.
 */
package com.talrevia.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;

final class AppDetailsOpenerApi9 extends AppDetailsOpenerLegacy {

	/**
	 * Must stay parallel to getStatusBarChoices: value 0 pairs with name 0, value 2 with name 1.
	 */
	private static final int[] statusBarValues = {0, 2};
	
	@Override
	public final void openAppDetails(Context context, String packageName) {
		final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// NEW_TASK is required because the caller may pass an application context rather than an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setData(Uri.parse("package:" + packageName));
		context.startActivity(intent);
	}

	@Override
	public final String[] getStatusBarChoices(Resources res) {
		// Requires the legacy list to have at least three names, because index 2 is read.
		final String[] allChoices = super.getStatusBarChoices(res);

		final String[] choices = new String[2];

		choices[0] = allChoices[0];
		choices[1] = allChoices[2];

		return choices;
	}

	@Override
	public final int[] getStatusBarValues() {
		return statusBarValues;
	}

}
