/*
 * Receives the category menu's chosen actions, including the deleted category's id.
 */
package com.talrevia.launcher.lib.dialogs.categorymenu;

import com.talrevia.launcher.lib.category.Category;

public interface CategoryMenuListener
{
	public void onCategoryDeleted(final int id);
    public void onEditCategory(final Category category);
    public void onEditOrder();
    public void onCheckShown();
}
