/*
 * When the camera button broadcast arrives and the launch-from-camera preference is on, consumes
 * the broadcast and starts this app's own launch activity.
 */
package com.talrevia.launcher.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.talrevia.launcher.lib.category.AppPreferences;

/**
 * Receiver capturing the {@link Intent#ACTION_CAMERA_BUTTON} intent.
 * 
 */
public class ButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CAMERA_BUTTON.equals(intent.getAction())) {
			AppPreferences prefs = new AppPreferences(context);
			if (prefs.isLaunchFromCamera()) {
				// Stops lower-priority receivers of this ordered broadcast from also handling the
				// button press.
				abortBroadcast();
				String packageName = context.getPackageName();
				PackageManager manager = context.getPackageManager();
				Intent launcherIntent = manager.getLaunchIntentForPackage(packageName);
				context.startActivity(launcherIntent);
			}
		}
	}

}
