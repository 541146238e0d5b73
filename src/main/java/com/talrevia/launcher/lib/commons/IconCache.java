package com.talrevia.launcher.lib.commons;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * アイコンのメモリ上キャッシュ。
 *
 */
public final class IconCache {
	
	/** キャッシュの最大数 */
	private static final int CAPACITY = 50;
	
	/** キャッシュのエントリ（データ保持）。 */
	private static List entries = new ArrayList();
	
	/**
	 * <code>key</code>のキャッシュを削除する（削除されなくても構わない）。
	 *
	 * @param key
	 */
	public static void remove(int key) {
		// Every access locks the list itself, so remove, put and get run one at a time.
		synchronized (entries) {
			final int count = entries.size();
			// Searches from the newest entry and removes every match, including older duplicates
			// from repeated put calls.
			for (int i = count - 1; i >= 0; i--) {
				final CacheEntry entry = (CacheEntry) entries.get(i);
				if (entry.key == key) {
					entries.remove(i);
				}
			}
		}
	}
	
	/**
	 * アイコンのキャッシュを追加する。
	 *
	 * 最大数に達している場合、最も古いエントリを再利用する。
	 *
	 * @param key
	 * @param icon
	 */
	public static void put(int key, Drawable icon) {
		synchronized (entries) {
			CacheEntry entry;
			// Index 0 is the least recently used entry and the end is the newest. At 50 entries,
			// the oldest CacheEntry object is reused instead of allocating a new one.
			if (entries.size() < CAPACITY) {
				entry = new CacheEntry();
			} else {
				// put never checks for an existing key, so a key can appear twice. get returns the
				// newer one.
				entry = (CacheEntry) entries.get(0);
				entries.remove(0);
			}
			
			entry.key = key;
			entry.icon = icon;
			
			entries.add(entry);
		}
	}
	
	/**
	 * <code>key</code>に対応するキャッシュを返す。
	 *
	 * 見つかったエントリは末尾（最新）へ移動する。
	 * 対応するキャッシュがない場合は<code>null</code>を返す。
	 *
	 * @param key
	 * @return
	 */
	public static Drawable get(int key) {
		synchronized (entries) {
			// 新しい順に検索する
			final int size = entries.size();
			for (int i = size - 1; i >= 0; i--) {
				final CacheEntry entry = (CacheEntry) entries.get(i);
				if (entry.key == key) {
					entries.remove(i);
					// Moving the hit to the end makes eviction least-recently-used rather than
					// first-in.
					entries.add(entry);
					return entry.icon;
				}
			}
			
			return null;
		}
	}
}
