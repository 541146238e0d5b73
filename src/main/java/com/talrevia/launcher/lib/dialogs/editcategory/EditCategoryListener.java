package com.talrevia.launcher.lib.dialogs.editcategory;

import android.content.Intent;

import com.talrevia.launcher.lib.category.Category;

/**
 * カテゴリ編集処理の結果を受け取るリスナ
 */
public interface EditCategoryListener {

    /**
     * ショートカット作成後に呼び出されます
     */
    void shortcutCreated (Intent intent);

    /**
     * カテゴリ保存後に呼び出されます
     * @param category カテゴリ
     */
    void categorySaved (Category category);
}
