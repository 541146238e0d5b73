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

/**
 * Lists every activity that handles the given intent and marks the current default. Tapping a row
 * launches that activity, and tapping its details area opens the app's info screen.
 */
public final class ChangeDefaultDialog extends BaseDialog implements
		View.OnClickListener, AppActionListener, ActivitiesListener {
	private QueryActivitiesTask adapterLoader;
	private Button closeButton;
	private final Context context;
	private final int descriptionRes;
	private final int iconRes;
	private final Intent intent;
	private final int labelRes;
	private final VibrationFeedback tracker;

	public ChangeDefaultDialog(Activity paramActivity,
			VibrationFeedback paramVibrationFeedback, int paramInt1,
			int paramInt2, int paramInt3, Intent paramIntent) {
		super(paramActivity, true);
		Window localWindow = getWindow();
		// 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, or the window
		// throws.
		localWindow.requestFeature(1);
		setContentView(R.layout.change_default_dialog);
		// The application context is kept because the query task and the adapter both hold on to
		// it.
		context = paramActivity.getApplicationContext();
		tracker = paramVibrationFeedback;
		iconRes = paramInt1;
		labelRes = paramInt2;
		descriptionRes = paramInt3;
		intent = paramIntent;
	}

	/**
	 * The launcher's own entry only closes the dialog. Any other entry is started as a new task
	 * and then closes the dialog.
	 */
	public final void launchApp(ResolveInfo resolveInfo) {
		tracker.vibrate();
		String str1 = resolveInfo.activityInfo.packageName;
		// The launcher itself is not started again, the dialog just closes.
		if (!context.getPackageName().equals(str1)) {
			String str2 = resolveInfo.activityInfo.name;
			Intent localIntent = new Intent("android.intent.action.MAIN");
			// FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
			localIntent.setFlags(270532608);
			localIntent.setClassName(str1, str2);
			context.startActivity(localIntent);
		}
		dismiss();
	}

	public final void onActivitiesLoaded(ResolveInfo defaultActivity,
			List activities) {
		AppListAdapter appListAdapter = new AppListAdapter(context,
				defaultActivity, activities, this);
		((ListView) findViewById(R.id.list_apps)).setAdapter(appListAdapter);
	}

	public final void showAppInfo(ResolveInfo resolveInfo) {
		tracker.vibrate();
		String str = resolveInfo.activityInfo.packageName;
		AppDetailsOpener.getInstance().openAppDetails(context, str);
	}

	/**
	 * Only the close button dismisses. Every click still vibrates first.
	 */
	public final void onClick(View paramView) {
		tracker.vibrate();
		if (paramView == closeButton) {
			dismiss();
		}
	}

	protected final void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		((ImageView) findViewById(R.id.img_icon)).setImageResource(iconRes);
		((TextView) findViewById(R.id.txt_label)).setText(labelRes);
		((TextView) findViewById(R.id.txt_description))
				.setText(descriptionRes);
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
		// The query starts after the views exist, so onActivitiesLoaded can find the list.
		adapterLoader = new QueryActivitiesTask(context, intent, this);
		adapterLoader.execute(new Void[0]);
	}
}
