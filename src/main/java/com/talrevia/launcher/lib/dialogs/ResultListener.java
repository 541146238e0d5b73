/*
 * Single-method callback that receives one int id.
 */
package com.talrevia.launcher.lib.dialogs;

public interface ResultListener {
    void onResult(int id);
}
