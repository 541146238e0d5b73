/*
 * Generic confirm dialog showing an icon, title and message with yes and no buttons. Yes vibrates,
 * calls the ConfirmListener with position, then closes; no only vibrates and closes. Subclasses
 * can override onClick and compare against yesButton, which exists only after onCreate.
 */
package com.talrevia.launcher.lib.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.CommonUtils;
import com.talrevia.launcher.lib.commons.VibrationFeedback;

public class YesNoDialog extends Dialog implements View.OnClickListener {
	private final Context context;
	protected final VibrationFeedback clickFeedback;
	/**
	 * Opaque int handed back to onConfirm so one listener can tell which dialog confirmed.
	 */
	private final int position;
	private final Drawable icon;
	private final String title;
	private final String message;
	protected final ConfirmListener confirmListener;

	/**
	 * Protected and set in onCreate, so it is null until the dialog is first created.
	 */
	protected Button yesButton;
	private Button noButton;

	public YesNoDialog(final Activity activity, final VibrationFeedback clickFeedback,
	                   final int position, final Drawable icon, final String title, final String message,
	                   final ConfirmListener confirmListener) {
		super(activity, R.style.Theme_Dialog_Default);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yes_no_dialog);

		this.context = activity.getApplicationContext();
		this.clickFeedback = clickFeedback;
		this.position = position;
		this.icon = icon;
		this.title = title;
		this.message = message;
		this.confirmListener = confirmListener;

	}

	@Override
	public void onClick(View view) {
		clickFeedback.vibrate();
		if (view == yesButton) {
			// The listener runs before this dialog closes, so a listener that dismisses another
			// dialog does so while this one is still showing.
			confirmListener.onConfirm(position);
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Icon
		final ImageView icon = (ImageView)findViewById(R.id.img_icon);
		// A null icon falls back to the app icon.
		if (this.icon != null) {
		 	icon.setImageDrawable(this.icon);
		} else {
			icon.setImageDrawable(CommonUtils.getAppIcon(context));
		}
		
		//label
		final TextView label = (TextView)findViewById(R.id.txt_label);
		label.setText(title);
		
		//description
		final TextView description = (TextView)findViewById(R.id.txt_description);
		description.setText(message);
		
		//"yes" button
		yesButton = (Button)findViewById(R.id.btn_yes);
		yesButton.setOnClickListener(this);
		
		//"no" button
		noButton = (Button)findViewById(R.id.btn_no);
		noButton.setOnClickListener(this);
	}

}
