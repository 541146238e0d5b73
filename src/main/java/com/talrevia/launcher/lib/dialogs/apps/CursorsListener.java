package com.talrevia.launcher.lib.dialogs.apps;

import android.database.Cursor;

/**
 * アプリ情報読み込み完了コールバックインターフェイス
 * 
 */
public interface CursorsListener {

	/**
	 * アプリ情報読み込みコールバックの処理
	 * 
	 * @param appsCursor
	 *            アプリケーション一覧カーソル
	 * @param extraCursor
	 *            カテゴリ以外アプリケーションカーソル
	 */
	void onCursorsLoaded(final Cursor appsCursor, final Cursor extraCursor);
}
