/*
 * Runs two AppDataQuery queries on the same hash list off the main thread, then hands both
 * resulting cursors to the callback on the main thread. The fields carry the cursors from
 * doInBackground to onPostExecute.
 */
package com.talrevia.launcher.lib.dialogs.apps;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.talrevia.launcher.lib.category.AppDataQuery;

import java.util.List;

/**
 * アプリケーションカーソル取得タスク
 * 
 */
public final class AppsLoader extends AsyncTask<Object, Object, Object> {

	/** コンテキスト */
	private final Context context;

	/** 選択済みリスト */
	private final List<Integer> apps;

	/** コールバック */
	private final CursorsListener callback;

	/** アプリケーションカーソル */
	private Cursor appsCursor;

	/** カテゴリ以外のアプリケーションカーソル */
	private Cursor extraCursor;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param appsList
	 *            選択済みリスト
	 * @param callback
	 *            コールバック
	 */
	public AppsLoader(final Context context, final List<Integer> appsList,
			final CursorsListener callback) {
		this.context = context;
		this.apps = appsList;
		this.callback = callback;
	}

	/**
	 * アプリケーションカーソルを取得する。
	 * 
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected final Object doInBackground(final Object... params) {

		// The list is read on the background thread, so it should not be changed until the task
		// finishes.
		appsCursor = AppDataQuery.queryByHashes(context, apps);
		extraCursor = AppDataQuery.queryNotInHashes(context, apps);

		return null;
	}

	/**
	 * バックグランド処理終了後のコールバック
	 * 
	 * @see
	 * android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(final Object param) {

		// Runs on the main thread, so the callback may touch views; the loader never closes these
		// cursors, which leaves that to the receiver.
		callback.onCursorsLoaded(appsCursor, extraCursor);
	}
}
