/*
 * Marks apps available or unavailable in the launcher's database when external-storage broadcasts
 * arrive. Each start command runs a PackageChangeTask on its own thread.
 */
package com.talrevia.launcher.froyo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.talrevia.launcher.lib.category.AppDataQuery;
import com.talrevia.launcher.lib.commons.DatabaseHelper;

public class A2SdService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		final PackageChangeTask task = new PackageChangeTask(this, intent);
		(new Thread(task)).start();

		// The system redelivers the intent if the process dies before stopSelf runs.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Synchronized so that overlapping tasks write to the database one at a time.
	 */
	final synchronized void updatePackages(Context context, String[] packageNames,
			boolean available) {

		final int trial = 10;
		// Makes up to 10 attempts, 100 ms apart. A committed transaction breaks out of the loop,
		// and if every attempt fails the rows stay unchanged.
		for (int i = 0; i < trial; i++) {
			try {
				final SQLiteDatabase db = DatabaseHelper.getInstance(context);
				db.beginTransaction();
				try {
					for (String pkg : packageNames) {
						AppDataQuery.setAvailableByPackage(db, pkg, available);
					}
					db.setTransactionSuccessful();
					break;
				} finally {
					db.endTransaction();
				}

			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e2) {
					// Do nothing.
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

}
