/*
 * Receives the int a confirm dialog passes back when its yes button is tapped.
 */
package com.talrevia.launcher.lib.dialogs;

public interface ConfirmListener {
    void onConfirm(int resultCode);
}
