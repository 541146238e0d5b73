/*
 * Shows a dialog listing the activities that can handle a given intent, with the icon, label and
 * description passed in at the top. onCreate fills the header and starts a QueryActivitiesTask.
 * When the task finishes, onActivitiesLoaded installs an AppListAdapter whose row clicks come back
 * here as launchApp or showAppInfo. Launching closes the dialog, while opening app details leaves
 * it open.
 */
package com.talrevia.launcher.froyo.defaultapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.VibrationFeedback;
import com.talrevia.launcher.lib.dialogs.BaseDialog;
import com.talrevia.launcher.settings.AppDetailsOpener;

import java.util.List;

public final class ChangeDefaultDialog extends BaseDialog implements
		View.OnClickListener, AppActionListener, ActivitiesListener {
	private QueryActivitiesTask adapterLoader;
	private Button closeButton;
	private final Context context;
	private final int descriptionRes;
	private final int iconRes;
	private final Intent intent;
	private final int labelRes;
	private final VibrationFeedback clickFeedback;

	public ChangeDefaultDialog(Activity activity,
			VibrationFeedback clickFeedback, int iconRes,
			int labelRes, int descriptionRes, Intent intent) {
		super(activity, true);
		// The no-title feature must be requested before setContentView, or the window throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_default_dialog);
		// The application context is used for all later package queries and launches.
		context = activity.getApplicationContext();
		this.clickFeedback = clickFeedback;
		this.iconRes = iconRes;
		this.labelRes = labelRes;
		this.descriptionRes = descriptionRes;
		this.intent = intent;
	}

	public final void launchApp(ResolveInfo resolveInfo) {
		clickFeedback.vibrate();
		String packageName = resolveInfo.activityInfo.packageName;
		// The launcher itself is not started again, the dialog just closes.
		if (!context.getPackageName().equals(packageName)) {
			String className = resolveInfo.activityInfo.name;
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			// NEW_TASK is required because the start goes through the application context rather
			// than an activity.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			launchIntent.setClassName(packageName, className);
			context.startActivity(launchIntent);
		}
		dismiss();
	}

	public final void onActivitiesLoaded(ResolveInfo defaultActivity,
			List activities) {
		// A new adapter is built with this dialog as the action listener, so row clicks return to
		// launchApp and showAppInfo.
		AppListAdapter appListAdapter = new AppListAdapter(context,
				defaultActivity, activities, this);
		((ListView) findViewById(R.id.list_apps)).setAdapter(appListAdapter);
	}

	public final void showAppInfo(ResolveInfo resolveInfo) {
		clickFeedback.vibrate();
		String packageName = resolveInfo.activityInfo.packageName;
		// The dialog stays open here.
		AppDetailsOpener.getInstance().openAppDetails(context, packageName);
	}

	/**
	 * Every click vibrates, but only the close button dismisses.
	 */
	public final void onClick(View view) {
		clickFeedback.vibrate();
		if (view == closeButton) {
			dismiss();
		}
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ImageView) findViewById(R.id.img_icon)).setImageResource(iconRes);
		((TextView) findViewById(R.id.txt_label)).setText(labelRes);
		((TextView) findViewById(R.id.txt_description))
				.setText(descriptionRes);
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
		// The query runs off the UI thread; the list shows nothing until onActivitiesLoaded sets
		// its adapter.
		adapterLoader = new QueryActivitiesTask(context, intent, this);
		adapterLoader.execute();
	}
}
