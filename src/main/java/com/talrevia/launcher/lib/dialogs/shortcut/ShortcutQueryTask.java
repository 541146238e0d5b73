/*
 * Asks PackageManager on a background thread for the activities that handle ACTION_CREATE_SHORTCUT
 * and delivers that list to the listener on the main thread.
 */
package com.talrevia.launcher.lib.dialogs.shortcut;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.List;

/**
 * ショートカットリスト取得クラス
 * 
 */
public final class ShortcutQueryTask extends AsyncTask<Object, Object, Object> {

	/** パッケージマネージャ */
	private final PackageManager packageManager;

	/** コールバック */
	private final ShortcutsListener listener;

	/**
	 * コンストラクタ
	 * 
	 * @param packageManager
	 *            パッケージマネージャ
	 * @param listener
	 *            コールバック
	 */
	public ShortcutQueryTask(final PackageManager packageManager,
			final ShortcutsListener listener) {
		this.packageManager = packageManager;
		this.listener = listener;
	}

	/**
	 * ショートカットリストを取得する。
	 * 
	 * @see
	 * android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected final Object doInBackground(final Object... params) {
		final Intent shortcutIntent = new Intent(
				Intent.ACTION_CREATE_SHORTCUT);
		// A flags value of 0 adds no extra matching filter; if no activity matches, the empty list
		// still reaches the listener.
		final List<?> activityList = packageManager.queryIntentActivities(
				shortcutIntent, 0);

		return activityList;
	}

	/**
	 * バックグランド処理終了後のコールバック
	 * 
	 * @see
	 * android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(final Object result) {
		// The cast holds because the result is the list that queryIntentActivities returned in
		// doInBackground.
		@SuppressWarnings("unchecked")
		final List<ResolveInfo> shortcutInfoList = (List<ResolveInfo>) result;

		listener.onShortcutsLoaded(shortcutInfoList);
	}
}
