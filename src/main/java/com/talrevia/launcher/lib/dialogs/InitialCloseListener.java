package com.talrevia.launcher.lib.dialogs;

import android.view.View;

/**
 * Close handler for InitialDialog. It vibrates through the dialog's package-private clickFeedback,
 * then dismisses it.
 */
final class InitialCloseListener implements View.OnClickListener {
	private InitialDialog dialog;

	InitialCloseListener(final InitialDialog dialog) {
        super();
		
        this.dialog = dialog;
    }

	@Override
	public final void onClick(View view) {
		this.dialog.clickFeedback.vibrate();
		this.dialog.dismiss();
    }
}
