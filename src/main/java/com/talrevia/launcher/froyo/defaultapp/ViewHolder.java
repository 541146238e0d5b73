/*
 * Caches a list row's child views so recycled rows skip repeated lookups.
 */
package com.talrevia.launcher.froyo.defaultapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	View row;
	ImageView markIcon;
	ImageView icon;
	TextView label;
	View details;
}
