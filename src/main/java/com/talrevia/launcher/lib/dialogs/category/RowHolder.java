/*
 * Caches a category row's child views so recycled rows skip repeated lookups.
 */
package com.talrevia.launcher.lib.dialogs.category;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

final class RowHolder
{
	TextView nameView;
    CheckBox checkBox;
	LinearLayout labelLayout;
}
