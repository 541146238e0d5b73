/*
 * Gives short haptic feedback for UI actions and holds the vibrator service only while enabled.
 * The constructor and setEnabled fetch the service when enabling and drop it when disabling.
 * vibrate does nothing while disabled.
 */
package com.talrevia.launcher.lib.commons;

import android.content.Context;
import android.os.Vibrator;

/**
 * バイブレーションを提供するユーティリティ。
 *
 */
public final class VibrationFeedback {

    private final Context context;
    private boolean enabled;
    private Vibrator vibrator;

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     * @param enabled バイブレーションの有効状態
     */
    public VibrationFeedback(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
        if (this.enabled) {
            vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /**
     * バイブレーションのフィードバックを行う。
     *
     * バイブレーションが停止するまで、コンポーネントの処理を待機させる。
     */
    public final void vibrate() {
        if (enabled) {
            // Vibrates for 30 ms, then blocks the calling thread for the same 30 ms so the pulse
            // ends before the caller continues.
            vibrator.vibrate(30);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * バイブレーションの有効状態を設定する。
     *
     * @param enabled バイブレーションの有効状態
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if (this.enabled) {
            if (vibrator == null) {
                // Fetched lazily, so an instance created disabled obtains the service only when it
                // is first enabled.
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
        } else {
            vibrator = null;
        }
    }
}
