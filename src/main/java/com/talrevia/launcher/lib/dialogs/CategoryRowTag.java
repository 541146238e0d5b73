/*
 * Links a category to its row so up and down buttons reach both.
 */
package com.talrevia.launcher.lib.dialogs;

import android.view.View;

import com.talrevia.launcher.lib.category.Category;

final class CategoryRowTag {
	Category category;
	View rowView;
}
