/*
 * Receives the initial letter text tapped in InitialDialog, after it closes.
 */
package com.talrevia.launcher.lib.dialogs;

public interface CharacterListener {
	public void onCharacterSelected(String character);
}
