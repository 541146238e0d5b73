/*
 * Opens an app's details screen by naming the settings activity class directly and passing the
 * package as an extra. It also supplies the status-bar choices from a resource array, with the
 * values 0, 1 and 2.
 */
package com.talrevia.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.talrevia.launcher.froyo.R;

/**
 * Opener below API 9. It opens the installed-app details screen of the Froyo era and offers all
 * three status-bar choices.
 */
class AppDetailsOpenerLegacy extends AppDetailsOpener {

	/**
	 * 0 the standard icon, 1 the custom layout with the transparent icon, 2 none.
	 */
	private static final int[] statusBarValues = {0, 1, 2};

	@Override
	public void openAppDetails(Context context, String packageName) {
		// Froyo's details screen reads the package from the "pkg" extra.
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		intent.putExtra("pkg", packageName);
		// FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	@Override
	public String[] getStatusBarChoices(Resources res) {
		return res.getStringArray(R.array.status_bar_choices);
	}

	@Override
	public int[] getStatusBarValues() {
		return statusBarValues;
	}
}
