package com.talrevia.launcher.lib.dialogs.categorymenu;

import com.talrevia.launcher.lib.category.Category;

/**
 * Choices from CategoryMenuDialog; each one is called after the menu dismisses.
 */
public interface CategoryMenuListener
{
	public abstract void onCategoryDeleted(final int id);
    public abstract void onEditCategory(final Category category);
    public abstract void onEditOrder();
    public abstract void onCheckShown();
}
