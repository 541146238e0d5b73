/*
 * Receives the id of the radio button picked in ChoiceDialog.
 */
package com.talrevia.launcher.lib.dialogs;

public interface ChoiceListener {
    void onChoiceSelected(int resultId);
}
