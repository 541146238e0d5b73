/*
 * Base for the launcher's bottom-anchored dialogs. The constructor picks a window size from the
 * display, either nearly full screen or a shorter portrait size, and onCreate applies that size.
 * The constructor also locks the orientation, and dismiss resets it. Subclasses call super first,
 * then add their own content.
 */
package com.talrevia.launcher.lib.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.CommonUtils;

public abstract class BaseDialog extends Dialog {
	/**
	 * Pixel size worked out in the constructor and applied to the window only in onCreate.
	 */
	private int width;
	private int height;
	private Activity activity;

    public BaseDialog(final Activity activity, final boolean isMaximum) {
        super(activity, R.style.Theme_Dialog_Default);

        getWindow().setGravity(Gravity.BOTTOM);

		// Must be stored before the size methods run, since both read the display through this
		// activity.
		this.activity = activity;

        if (isMaximum) {
            this.setDialogMaximum();
        } else {
            this.setDialogMinimum();
        }

		//Fix orientation.
		CommonUtils.lockCurrentOrientation(this.activity);
    }

    @Override
    public void dismiss() {
        //Reset orientation configuration.
        CommonUtils.resetOrientation(this.activity);

        this.activity = null;

        if (isShowing()) {
            super.dismiss();
        }
    }

    private void setDialogMaximum() {
        //In any case, maximum size.
        final Display display = this.activity.getWindowManager().getDefaultDisplay();
        this.width = display.getWidth();
        this.height = display.getHeight() - 20;
    }

    private void setDialogMinimum() {
        final int orientation = this.activity.getResources().getConfiguration().orientation;
        final Display display = this.activity.getWindowManager().getDefaultDisplay();
        this.width = display.getWidth();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            final int screenHeight = display.getHeight();
            if (screenHeight <= 320) {
                this.height = screenHeight - 20;
            } else {
                // Integer division comes first: a 480-pixel screen gives 480 / 4 * 3 = 360, while
                // a 320-pixel one takes the branch above and gets 300.
                this.height = screenHeight / 4 * 3;
            }
        } else {
            this.height = display.getHeight() - 20;
        }
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setLayout(this.width, this.height);
    }
}
