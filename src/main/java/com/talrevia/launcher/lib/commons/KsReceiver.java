package com.talrevia.launcher.lib.commons;

import android.content.BroadcastReceiver;

/**
 * アプリケーションのReceiverの基底クラス
 *
 */
public abstract class KsReceiver extends BroadcastReceiver {
}
