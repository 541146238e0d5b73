package com.talrevia.launcher.lib.main;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one apps row, kept in the row tag by both app list adapters.
 * 
 */
final class ViewHolder {

	/**
	 * Icon.
	 */
	ImageView icon;

	/**
	 * Label.
	 */
	TextView label;

	/**
	 * Install or update date.
	 */
	TextView date;

	/**
	 * Running badge.
	 */
	TextView running;

	/**
	 * Shortcut badge.
	 */
	TextView shortcut;

	/**
	 * Hash of the app the row shows.
	 */
	int appId;
}
