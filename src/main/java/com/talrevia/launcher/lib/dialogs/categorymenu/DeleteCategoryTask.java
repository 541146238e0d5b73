/*
 * Deletes one category off the main thread behind a non-cancelable progress dialog. onPreExecute
 * shows the dialog, doInBackground calls the category's delete on the shared database, and
 * onPostExecute closes the dialog and calls the listener's onDeleteFinished.
 */
package com.talrevia.launcher.lib.dialogs.categorymenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.talrevia.launcher.lib.category.Category;
import com.talrevia.launcher.lib.commons.DatabaseHelper;

public final class DeleteCategoryTask extends AsyncTask
{
	private final Context context;
	private final Category category;
	private final ProgressDialog progressDialog;
	private final DeleteFinishedListener listener;

	public DeleteCategoryTask(final Context context, final Category category, final Activity activity,
        final DeleteFinishedListener listener)
	{
		this.context = context;
		this.category = category;
		this.listener = listener;
		// Built from the activity rather than the application context, since a dialog needs an
		// activity window.
		progressDialog = new ProgressDialog(activity);
	}

	protected final Object doInBackground(final Object... params)
	{
		final SQLiteDatabase database = DatabaseHelper.getInstance(context);
		category.delete(database);
		return null;
	}

	protected final void onPostExecute(final Object result)
	{
		// Dismissed only if still showing, before the listener is told the deletion is done.
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		listener.onDeleteFinished();
	}

	protected final void onPreExecute()
	{
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
