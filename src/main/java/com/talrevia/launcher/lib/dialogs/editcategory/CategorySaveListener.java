package com.talrevia.launcher.lib.dialogs.editcategory;

import com.talrevia.launcher.lib.category.Category;

/**
 * カテゴリ保存処理の結果を受け取るリスナ
 */
public interface CategorySaveListener {

    /**
     * カテゴリ保存後に呼び出されます
     * @param category カテゴリ
     */
    void categorySaved (Category category);
}
