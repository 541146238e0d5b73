/*
 * Receives loaded categories together with the ids checked for one component.
 */
package com.talrevia.launcher.lib.dialogs.category;

import java.util.List;

public interface CategoriesUpdateListener
{
    void updateCategories(final List categories, final List checkedIds);
}
