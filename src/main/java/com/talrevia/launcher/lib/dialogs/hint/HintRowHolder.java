package com.talrevia.launcher.lib.dialogs.hint;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ヒントトピックの行ホルダ
 */
final class HintRowHolder {

    /** マーク画像 */
    ImageView markView;

    /** 見出し */
    TextView titleView;

    /** 説明 */
    TextView descriptionView;
}
