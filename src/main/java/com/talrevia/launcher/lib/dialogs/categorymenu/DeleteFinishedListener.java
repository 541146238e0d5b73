/*
 * Notified on the main thread when a category deletion completes.
 */
package com.talrevia.launcher.lib.dialogs.categorymenu;

public interface DeleteFinishedListener
{
	void onDeleteFinished();
}
