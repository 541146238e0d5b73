/*
 * Saves a category with its app list and shortcuts on a background thread while a non-cancelable
 * progress dialog is shown. AsyncTask calls onPreExecute on the UI thread to show the dialog and
 * runs doInBackground on a worker thread. It then calls onPostExecute back on the UI thread, which
 * closes the dialog and notifies the listener with the same Category object.
 */
package com.talrevia.launcher.lib.dialogs.editcategory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talrevia.launcher.lib.category.Category;
import com.talrevia.launcher.lib.commons.DatabaseHelper;

import java.util.List;

/**
 * カテゴリを保存するタスク
 */
public final class SaveCategoryTask extends AsyncTask {

    /** コンテキスト */
    private final Context context;

    /** カテゴリ */
    private final Category category;

    /** アプリ */
    private final List apps;

    /** ショートカット */
    private final List shortcuts;

    /** 結果を受け取るリスナ */
    private final CategorySaveListener listener;

    /** プログレスダイアログ */
    private final ProgressDialog progressDialog;

    /**
     * コンストラクタ
     */
    public SaveCategoryTask (final Category category,
                             final Context context,
                             final List apps,
                             final List shortcuts,
                             final CategorySaveListener listener,
                             final Activity activity) {
        this.category = category;
        this.context = context;
        this.apps = apps;
        this.shortcuts = shortcuts;
        this.listener = listener;
        // Built from the Activity rather than the stored context, since a dialog window needs an
        // activity and an application context cannot host one.
        progressDialog = new ProgressDialog(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object doInBackground (final Object[] params) {
        // Runs on the worker thread. Nothing is returned, so onPostExecute notifies the listener
        // whenever this call returns.
        category.saveWithApps(context,
                              DatabaseHelper.getInstance(context),
                              apps,
                              shortcuts);
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPostExecute (final Object result) {
        // The check avoids dismissing a progress dialog that is no longer showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        listener.categorySaved(category);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPreExecute () {
        // Not cancelable, so the user cannot leave the progress dialog while the save runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
