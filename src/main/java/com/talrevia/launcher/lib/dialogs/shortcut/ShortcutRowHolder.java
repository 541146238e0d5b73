package com.talrevia.launcher.lib.dialogs.shortcut;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ショートカットリストの各行レイアウト
 * 
 */
final class ShortcutRowHolder {

	/** アイコン */
	ImageView icon;

	/** ラベル */
	TextView label;
}
