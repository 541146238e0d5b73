package com.talrevia.launcher.lib.dialogs.selectcategories;

import java.util.List;

/**
 * ロード完了リスナ
 */
public interface CategoriesLoadedListener {

    /**
     * カテゴリリストのロード終了時に呼び出されます
     * @param categories カテゴリリスト
     */
    void onCategoriesLoaded (final List categories);
}
