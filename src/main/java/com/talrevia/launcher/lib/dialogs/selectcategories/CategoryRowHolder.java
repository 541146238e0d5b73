package com.talrevia.launcher.lib.dialogs.selectcategories;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * カテゴリリストの行ホルダ
 */
final class CategoryRowHolder {

    /** ラベルレイアウト */
    LinearLayout labelLayout;

    /** 名前 */
    TextView nameView;

    /** チェックボックス */
    CheckBox checkBox;
}
