/*
 * Base for the adapters behind the apps list. Callers read a row's component, whether it can be
 * selected and its icon cache key by position. The two shortcut methods have defaults that
 * subclasses with shortcut rows override.
 */
package com.talrevia.launcher.lib.main;

import android.content.ComponentName;
import android.widget.BaseAdapter;

/**
 * {@link BaseAdapter} for the apps list, whichever kind of rows it shows.
 * 
 */
public abstract class AppListAdapter extends BaseAdapter {

	/**
	 * Returns the component of a row.
	 * 
	 * @param position Position.
	 * @return Component.
	 */
	public abstract ComponentName getComponentName(int position);

	/**
	 * Returns whether a row is selectable.
	 * 
	 * @param position Position.
	 * @return {@code true} if selectable.
	 */
	public abstract boolean isSelectable(int position);

	/**
	 * Returns the icon cache key of a row.
	 * 
	 * @param position Position.
	 * @return Key.
	 */
	public abstract int getIconKey(int position);

	/**
	 * Returns whether a row is a shortcut.
	 * 
	 * @param position Position.
	 * @return {@code true} if the row is a shortcut.
	 */
	public boolean isShortcut(int position) {
		// Default for adapters that have no shortcut rows.
		return false;
	}

	/**
	 * Returns the hash of a shortcut row.
	 * 
	 * @param position Position.
	 * @return Hash.
	 */
	public int getShortcutId(int position) {
		// By default a shortcut is identified by the same value as its icon cache key.
		return getIconKey(position);
	}
}
