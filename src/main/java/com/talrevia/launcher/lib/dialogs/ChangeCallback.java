/*
 * Run by SettingsDialog after it flips the transparency preference and closes.
 */
package com.talrevia.launcher.lib.dialogs;

public interface ChangeCallback {
	public void onChanged();
}
