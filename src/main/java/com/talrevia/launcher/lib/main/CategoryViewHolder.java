package com.talrevia.launcher.lib.main;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one categories row.
 * 
 */
final class CategoryViewHolder {

	/**
	 * Colored label.
	 */
	LinearLayout layout;

	/**
	 * Category name.
	 */
	TextView nameText;
}
