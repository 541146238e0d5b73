/*
 * Menu shown when an app is long-pressed, offering app details, category editing and close. Each
 * choice vibrates and dismisses the dialog. The first two also call the AppLongClickListener with
 * the stored component. The category row appears only when the component has an entry in the app
 * database.
 */
package com.talrevia.launcher.froyo.dialogs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.AppDataQuery;
import com.talrevia.launcher.lib.commons.VibrationFeedback;
import com.talrevia.launcher.lib.dialogs.BaseDialog;

public final class AppLongClickDialog extends BaseDialog implements
		View.OnClickListener {

	private final Context context;

	private final VibrationFeedback clickFeedback;
	private final Drawable icon;
	private final CharSequence label;
	private final ComponentName component;
	private final AppLongClickListener listener;

	public AppLongClickDialog(Activity activity, VibrationFeedback clickFeedback,
			Drawable icon, CharSequence label, ComponentName component,
			AppLongClickListener listener) {
		super(activity, false);

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		super.setContentView(R.layout.long_click_app_dialog);

		// The application context outlives the activity and is enough for the database lookup in
		// onCreate.
		this.context = activity.getApplicationContext();
		this.clickFeedback = clickFeedback;
		this.icon = icon;
		this.label = label;
		this.component = component;
		this.listener = listener;
	}

	@Override
	public final void onClick(View view) {
		clickFeedback.vibrate();

		// These view fields are set in onCreate, so clicks are matched against the views it wired
		// up.
		if (view == closeButton) {
			dismiss();
		} else if (view == processDetailsLayout) {

			// Dismissed before the callback so the dialog is closed before the next screen or
			// dialog opens.
			dismiss();
			listener.showAppDetails(component);

		} else if (view == editCategoryLayout) {
			dismiss();
			listener.editCategory(component, icon);
		}
	}

	private Button closeButton;
	private LinearLayout processDetailsLayout;
	private LinearLayout editCategoryLayout;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((ImageView) findViewById(R.id.img_icon)).setImageDrawable(icon);
		((TextView) findViewById(R.id.txt_label)).setText(label);

		final String packageName = component.getPackageName();

		// Details of process
		processDetailsLayout = (LinearLayout) findViewById(R.id.ll_details_process);
		processDetailsLayout.setOnClickListener(this);

		// Edit category
		editCategoryLayout = (LinearLayout) findViewById(R.id.ll_edit_category);
		// If this component has no app-data row, the row and its border are hidden and get no
		// listener.
		if (AppDataQuery.exists(context, packageName, component.getClassName())) {
			editCategoryLayout.setOnClickListener(this);
		} else {
			editCategoryLayout.setVisibility(View.GONE);
			findViewById(R.id.border3).setVisibility(View.GONE);
		}

		this.closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
	}

}
