/*
 * Called by EditCategoriesDialog after it saves the new category order and closes.
 */
package com.talrevia.launcher.lib.dialogs;

public interface SavedListener {
	public void onSaved();
}
