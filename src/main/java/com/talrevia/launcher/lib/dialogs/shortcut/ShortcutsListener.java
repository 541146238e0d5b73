package com.talrevia.launcher.lib.dialogs.shortcut;

import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * ショートカットリスト取得コールバックのインターフェイス
 *
 */
public interface ShortcutsListener {

	/**
	 * ショートカットリスト取得完了イベント
	 * 
	 * @param shortcutInfo ショートカット情報リスト
	 */
	void onShortcutsLoaded(final List<ResolveInfo> shortcutInfo);
}
