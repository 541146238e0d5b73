/*
 * Does the database work the loader state asks for on a background thread, then runs the query for
 * the selected category. It hands the results to the state's listener on the UI thread.
 * doInBackground only fills fields and onPostExecute reads them, so the list, the cursor and the
 * package names pass between threads through the task object. Progress goes out through
 * onRangeChanged while the apps table is being built.
 */
package com.talrevia.launcher.lib.main;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.talrevia.launcher.lib.category.AppDataQuery;
import com.talrevia.launcher.lib.category.Category;
import com.talrevia.launcher.lib.commons.DatabaseHelper;
import com.talrevia.launcher.lib.migration.DatabaseMigration;

import java.util.List;

/**
 * Loads the apps of the selected category in the background, after building, importing or
 * relabelling the apps table when the state asks for it. A cancelled task hands on nothing.
 * 
 */
final class LoadAppsTask extends AsyncTask<Object, Integer, Object> {

	private final LoaderState state;
	/**
	 * Written by doInBackground and read by onPostExecute or onCancelled. AsyncTask runs those
	 * only after the background work ends, so no lock guards them.
	 */
	private List categories;
	private Cursor cursor;
	private String[] packageNames;
	private AppDataQuery[] entries;

	/**
	 * Creates an instance of the {@link LoadAppsTask} class.
	 * 
	 * @param state Loading state.
	 */
	LoadAppsTask(LoaderState state) {
		this.state = state;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Context context = state.context;
		SQLiteDatabase db = DatabaseHelper.getInstance(context);
		PackageManager pm = context.getPackageManager();
		// A full load reports progress. An initial load only syncs with the package manager and
		// restores availability, with no progress. Any other load touches neither.
		if (state.loading) {
			List activities = AppDataQuery.queryLauncherActivities(pm);
			int total = activities.size();
			// Example: with 40 launcher activities, mode 3 reports (0,40), (1,40) and so on up to
			// (40,40), while the other modes report only (0,40) and (40,40).
			publishProgress(0, total);
			if (state.loadMode == 3) {
				// Relabels every launcher activity in the current language.
				Category.localizeDefaultNames(context);
				for (int i = 0; i < total; i++) {
					ActivityInfo info = ((ResolveInfo) activities.get(i)).activityInfo;
					CharSequence cs = info.loadLabel(pm);
					// An empty or missing label falls back to the package name, so the one-letter
					// initial taken below has a character to take.
					String label = (cs == null || cs.length() == 0) ? info.packageName : cs.toString();
					AppDataQuery.updateLabel(db, AppDataQuery.pairHash(info.packageName, info.name),
							label, label.substring(0, 1));
					publishProgress(i + 1, total);
				}
			} else {
				AppDataQuery.syncApps(context, db);
				// Mode 2 runs the legacy migration after the sync, on the freshly synced table.
				if (state.loadMode == 2) {
					DatabaseMigration.migrateLegacyDatabase(context, db);
				}
				publishProgress(total, total);
			}
		} else if (state.initialLoad) {
			// Packages may have changed while no receiver listened.
			AppDataQuery.syncApps(context, db);
			AppDataQuery.restoreAvailability(db, context);
		}
		if (state.loadCategories) {
			categories = Category.getCategories(context, db);
		}
		// Table-backed categories yield a cursor. History, running tasks and services yield an
		// entries array instead, and the cursor stays null.
		switch (state.categoryId) {
		case Category.FREQUENCY_ID:
			cursor = AppDataQuery.queryMostLaunched(context);
			break;
		case Category.UPDATED_ID:
			cursor = AppDataQuery.queryRecentlyUpdated(context);
			break;
		case Category.HISTORY_ID:
			entries = AppDataQuery.recentComponents(context);
			break;
		case Category.RUNNING_ID:
			entries = AppDataQuery.runningTaskComponents(context);
			break;
		case Category.SERVICES_ID:
			entries = AppDataQuery.runningServices(context);
			break;
		case Category.INITIAL_ID:
			cursor = AppDataQuery.queryByInitial(context, state.filter);
			break;
		case Category.ALL_APPS_ID:
			cursor = AppDataQuery.queryAvailable(context);
			break;
		case Category.NO_LABELS_ID:
			cursor = AppDataQuery.queryAllVisible(context);
			break;
		default:
			cursor = AppDataQuery.queryByCategory(context, state.categoryId);
			break;
		}
		// Running package names go only with a cursor, since onCursorLoaded is the only callback
		// that takes them.
		if (cursor != null) {
			packageNames = AppDataQuery.runningPackages(context);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Progress that arrives after a cancel is dropped.
		if (!isCancelled()) {
			state.listener.onRangeChanged(state.loadMode, values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (categories != null) {
			state.listener.onListLoaded(categories);
		}
		if (cursor != null) {
			state.listener.onCursorLoaded(cursor, packageNames);
		} else {
			// Handed on even when entries was never set, so the listener may receive null.
			state.listener.onAppsLoaded(entries);
		}
		state.listener.onLoadFinished();
	}

	@Override
	protected void onCancelled() {
		// onPostExecute does not run after a cancel, so a cursor opened before the cancel is
		// closed here instead of being handed on.
		if (cursor != null) {
			cursor.close();
		}
	}
}
