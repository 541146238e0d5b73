package com.talrevia.launcher.lib.dialogs.shortcut;

import android.content.Intent;

/**
 * ショートカットピックコールバックのインターフェイス
 * 
 */
public interface ShortcutPickListener {

	/**
	 * ショートカットが選択された時を処理します。
	 * 
	 * @param intent
	 *            選択されたショートカットインテント
	 */
	void onShortcutPicked(final Intent intent);
}
