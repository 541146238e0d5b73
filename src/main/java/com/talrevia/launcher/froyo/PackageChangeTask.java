/*
 * Runs one package-availability update off the main thread. It reads the extras set by
 * A2sdReceiver, treats any action other than AVAILABLE as unavailable, updates the database, then
 * stops the service.
 */
package com.talrevia.launcher.froyo;

import android.content.Intent;

final class PackageChangeTask implements Runnable {

	private final Intent intent;
	private A2SdService service;

	PackageChangeTask(A2SdService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public final void run() {
		final String action = intent.getStringExtra("action");
		final String[] packages = intent.getStringArrayExtra("packages");
		service.updatePackages(service.getApplicationContext(), packages,
				action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE));
		service.stopSelf();
	}

}
