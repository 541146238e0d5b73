/*
 * Receives the categories dialog's add-category and close button actions.
 */
package com.talrevia.launcher.lib.dialogs.category;

public interface CategoryActionListener
{
	void onAddCategory();

    void onClose();
}
