package com.talrevia.launcher.lib.dialogs.apps;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 選択肢表示リストの設定用クラス
 * 
 */
final class AppRowHolder {

	/** ラベル */
	TextView label;

	/** アイコン */
	ImageView icon;

	/** 選択アイコン */
	CheckBox selectedBox;
}
