/*
 * Callbacks that AppLongClickDialog uses to show an app's details or edit its category.
 */
package com.talrevia.launcher.froyo.dialogs;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

public interface AppLongClickListener {
	
	void showAppDetails(ComponentName component);
	
	void editCategory(ComponentName comp, Drawable icon);
}
