/*
 * Loads the category list from the database off the UI thread and hands it to a listener.
 * doInBackground calls Category.loadCategories with false as its second argument. onPostExecute
 * runs on the UI thread, casts the result to a List and passes it on, so the listener may touch
 * views.
 */
package com.talrevia.launcher.lib.dialogs.selectcategories;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.talrevia.launcher.lib.category.Category;

import java.util.List;

/**
 * カテゴリリストを読み込むタスク
 */
public final class LoadCategoriesTask extends AsyncTask {

    /** データベース */
    private final SQLiteDatabase db;

    /** 完了リスナ */
    private final CategoriesLoadedListener listener;

    /**
     * コンストラクタ
     * @param db データベース
     * @param listener ロード完了後に呼び出されるリスナ
     */
    public LoadCategoriesTask (final SQLiteDatabase db,
                               final CategoriesLoadedListener listener) {
        this.db = db;
        this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object doInBackground (final Object[] args) {
        // Runs on the worker thread; the returned object reaches onPostExecute unchanged.
        return Category.loadCategories(db, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPostExecute (final Object result) {
        final List categories = (List)result;
        listener.onCategoriesLoaded(categories);
    }
}
