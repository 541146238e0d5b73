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
	 * @param paramAppsCursor
	 *            アプリケーション一覧カーソル
	 * @param paramExtraCursor
	 *            カテゴリ以外アプリケーションカーソル
	 */
	void onCursorsLoaded(final Cursor paramAppsCursor, final Cursor paramExtraCursor);
}
