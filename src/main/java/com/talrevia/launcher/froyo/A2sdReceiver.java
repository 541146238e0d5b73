/*
 * Forwards external-storage app broadcasts to A2SdService. It copies the action and the changed
 * package list into the "action" and "packages" extras that PackageChangeTask reads.
 */
package com.talrevia.launcher.froyo;

import android.content.Context;
import android.content.Intent;

import com.talrevia.launcher.lib.commons.KsReceiver;

public class A2sdReceiver extends KsReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Intent serviceIntent = new Intent(context, A2SdService.class);
		serviceIntent.putExtra("action", intent.getAction());

		final String[] packages = intent
				.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
		serviceIntent.putExtra("packages", packages);

		context.startService(serviceIntent);
	}
}
