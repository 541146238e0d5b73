/*
 * Picks, once per process, the opener for app details and status-bar settings that suits the
 * running platform.
 */
package com.talrevia.launcher.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public abstract class AppDetailsOpener {

	private static AppDetailsOpener instance = null;
	
	public static synchronized AppDetailsOpener getInstance() {
		
		if (instance == null) {
			// API 9 (Gingerbread) and later get AppDetailsOpenerApi9; older releases get the
			// legacy opener.
			if (Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT) {
				instance = new AppDetailsOpenerApi9();
			} else {
				instance = new AppDetailsOpenerLegacy();
			}
		}
		
		return instance;
	}
	
	public abstract void openAppDetails(Context context, String packageName);
	
	public abstract String[] getStatusBarChoices(Resources res);
	
	public abstract int[] getStatusBarValues();
}
