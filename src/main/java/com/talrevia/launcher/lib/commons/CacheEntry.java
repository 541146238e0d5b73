package com.talrevia.launcher.lib.commons;

import android.graphics.drawable.Drawable;

/**
 * IconCache用のエントリ。
 *
 */
final class CacheEntry {
	
	/**
	 * キー
	 */
	int key;
	
	/**
	 * アイコン
	 */
	Drawable icon;
}
