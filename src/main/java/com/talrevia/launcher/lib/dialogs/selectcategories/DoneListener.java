package com.talrevia.launcher.lib.dialogs.selectcategories;

/**
 * 設定完了リスナ
 */
public interface DoneListener {

    /**
     * 設定が完了したことを通知します
     */
    void onDone ();
}
