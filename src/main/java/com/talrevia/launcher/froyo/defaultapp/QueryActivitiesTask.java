/*
 * Looks up the default activity for an intent and all activities matching it on a background
 * thread, sorting the matches by display label. Both results are then passed to an
 * ActivitiesListener on the UI thread.
 */
package com.talrevia.launcher.froyo.defaultapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;

public final class QueryActivitiesTask extends AsyncTask {

	/**
	 * Written by doInBackground and read by onPostExecute, which AsyncTask runs after it finishes.
	 */
	private List activities;
	private ResolveInfo defaultActivity;
	private final ActivitiesListener callback;
	private final Intent intent;
	private final Context context;

	public QueryActivitiesTask(Context context, Intent intent,
			ActivitiesListener listener) {
		this.context = context;
		this.intent = intent;
		callback = listener;
	}

	protected final Object doInBackground(Object... params) {
		PackageManager packageManager = context.getPackageManager();
		defaultActivity = packageManager.resolveActivity(intent, 0);
		activities = packageManager.queryIntentActivities(intent,
				PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);
		Collections.sort(activities, new ResolveInfo.DisplayNameComparator(
				packageManager));
		return null;
	}

	protected final void onPostExecute(Object result) {
		// A cancelled task delivers nothing.
		if (!isCancelled())
			callback.onActivitiesLoaded(defaultActivity, activities);
	}
}
