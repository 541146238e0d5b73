package com.talrevia.launcher.lib.dialogs.apps;

import java.util.List;

/**
 * 対象アプリ選択コールバックのインターフェイス
 * 
 */
public interface AppsSelectionListener {

	/**
	 * 対象アプリが選択されたことを処理します。
	 * 
	 * @param selectedAppHashes 選択されたアプリケーションハッシュリスト
	 */
	void onAppsSelected(final List<Integer> selectedAppHashes);
}
