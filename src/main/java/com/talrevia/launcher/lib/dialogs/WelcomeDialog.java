/*
 * Non-cancelable loading dialog: mode picks its title and description, an icon plays the progress1
 * animation over and over, and updateProgress writes a formatted count into a text view. The
 * caller must dismiss it, since the back key cannot.
 */
package com.talrevia.launcher.lib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.CommonUtils;

public final class WelcomeDialog extends BaseDialog {
	private final Context context;
	private final int mode;

    private TextView progressText;

    public WelcomeDialog(final Activity activity, final int mode) {
        super(activity, false);
		
		//Disable title bar.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.welcome_dialog);
		
		//this dialog cannot cancel.
		setCancelable(false);

		// Application context, used for strings, the icon and the animation.
		this.context = activity.getApplicationContext();

        this.mode = mode;
    }
	
	/**
	 * progressText is only assigned in onCreate, so this must not be called before the dialog has
	 * been shown. Progress 5 and count 40 fill the loading_apps_num format with 5 and 40.
	 */
	public final void updateProgress(final int progress, final int count) {
        final String message = context.getString(R.string.loading_apps_num, progress, count);
		//Show it.
		progressText.setText(message);
	}
	
    @Override
	protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		//Icon
		final ImageView icon = (ImageView)findViewById(R.id.img_icon);
		icon.setImageDrawable(CommonUtils.getAppIcon(context));
		
		//label
		final TextView label = (TextView)findViewById(R.id.txt_label);
		//description
		final TextView description = (TextView)findViewById(R.id.txt_description);

        // 3: locale changed, 2: migration, otherwise: first start
        if (mode == 3) {
            label.setText(R.string.locale_change_title);
            description.setText(R.string.locale_change_description);
        } else if (mode == 2) {
            label.setText(R.string.migrate_title);
            description.setText(R.string.migrate_description);
        } else {
            label.setText(R.string.welcome_title);
            description.setText(R.string.welcome_description);
        }

		//Animation on the icon
		final Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress1);
		animation.setRepeatMode(Animation.RESTART);
		// With RESTART and a repeat count of 1000, the animation plays 1001 times in all, at a
		// constant rate from the linear interpolator.
		animation.setRepeatCount(1000);
		animation.setInterpolator(new LinearInterpolator());
		final ImageView progressIcon = (ImageView)findViewById(R.id.img_progress);
		progressIcon.startAnimation(animation);
		
		//Progress text
		progressText = (TextView)findViewById(R.id.txt_progress);
	}
}
