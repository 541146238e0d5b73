/*
 * Abstract settings panel drawn near full screen, where each row flips or picks a preference kept
 * in AppPreferences and updates its check box at once. Subclasses supply the status bar choice
 * names and values, and the action for the search long-press row. The status bar row opens a
 * ChoiceDialog that reports back through onChoiceSelected. The transparency row opens a
 * YesNoDialog that reports back through onConfirm, so this class is its own listener for both.
 * Views are looked up in onCreate, and the search icon is refreshed each time the window gains
 * focus.
 */
package com.talrevia.launcher.lib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.AppPreferences;
import com.talrevia.launcher.lib.commons.CommonUtils;
import com.talrevia.launcher.lib.commons.NotificationHelper;
import com.talrevia.launcher.lib.commons.SdkInfo;
import com.talrevia.launcher.lib.commons.VibrationFeedback;

import java.util.List;

public abstract class SettingsDialog extends BaseDialog implements View.OnClickListener, ConfirmListener, ChoiceListener {
	private final Context context;
	private final AppPreferences preferences;

	protected final Activity activity;
	protected final VibrationFeedback clickFeedback;
	private final ChangeCallback callback;

	private final PackageManager packageManager;

	/**
	 * Parallel arrays handed to ChoiceDialog as labels and radio ids. The values must be at least
	 * as long as the names, and the ids they hold are what reach onChoiceSelected.
	 */
	private final String[] choiceNames;
	private final int[] choiceValues;

    private View statusBarRow;
    private CheckBox statusBarCheck;
    private View vibRow;
    private CheckBox vibCheck;
    private View cameraRow;
    private CheckBox cameraCheck;
    private View searchRow;
    private Intent searchIntent;
    private ImageView searchIcon;
    private View transparentRow;
    private CheckBox transparentCheck;
    private Button closeButton;


    public SettingsDialog(final Activity activity, final VibrationFeedback clickFeedback,
						  final ChangeCallback callback) {
        super(activity, true);
		
		//Disable title bar.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.my_settings_dialog);

		this.activity = activity;
		this.context = this.activity.getApplicationContext();
		this.clickFeedback = clickFeedback;
		this.preferences = new AppPreferences(this.context);
		this.callback = callback;
		this.packageManager = context.getPackageManager();

        final Resources resources = context.getResources();
        // These abstract calls run inside the base constructor, before any subclass field
        // initializers, so implementations must not depend on their own instance fields.
        this.choiceNames = loadChoiceNames(resources);
        this.choiceValues = loadChoiceValues();
    }


	/**
	 * Only mode 2 clears the box; modes 0, 1 or any other value leave it checked.
	 */
	private void updateStatusCheck(final int mode) {
        // Mode 2 means no status bar.
        if (2 != mode) {
            this.statusBarCheck.setChecked(true);
        } else {
            this.statusBarCheck.setChecked(false);
        }
    }

	protected abstract void onSearchLongTapped();

	@Override
	public final void onConfirm(final int resultCode) {
        // The confirm dialog's result code, 0 here, is ignored, and a yes always toggles the
        // stored transparency flag. The check box is not updated, since this panel is dismissed
        // right after.
        final boolean isUseTransparent = !this.preferences.isUseTransparent();
        this.preferences.setUseTransparent(isUseTransparent);
		dismiss();
		
		//Notify callback.
		this.callback.onChanged();
	}

    protected abstract String[] loadChoiceNames(final Resources resources);

	@Override
	public final void onChoiceSelected(final int resultId) {
        // Saved and reflected in the check box first. Then 0 and 1 each show a notification in its
        // own way, and every other value, such as 2 for no status bar, cancels it.
        this.preferences.setStatusBarMode(resultId);
        this.updateStatusCheck(resultId);
        switch (resultId) {
            case 0:
                //Show notification
                NotificationHelper.showNotification(this.context);
                break;
            case 1:
                //Show notification
                NotificationHelper.showRemoteNotification(this.context);
                break;
            default:
                //Hide notification.
                NotificationHelper.cancelNotification(this.context);
                break;
        }
    }

    protected abstract int[] loadChoiceValues();

	@Override
	public void onClick(View view) {
        if (view == this.closeButton) {
            this.clickFeedback.vibrate();
            dismiss();
        } else if (view == this.statusBarRow) {
            this.clickFeedback.vibrate();
            // Passes the stored mode as currentValue so the matching radio starts checked, and
            // passes this as the ChoiceListener.
            new ChoiceDialog(this.activity, this.clickFeedback, this.choiceNames, this.choiceValues,
                    this.preferences.getStatusBarMode(), this).show();
        } else if (view == this.vibRow) {
            final boolean isVibrate = !this.preferences.isVibrate();
            this.preferences.setVibrate(isVibrate);
            this.vibCheck.setChecked(isVibrate);
            // setEnabled runs before vibrate, so this very tap is handled under the new setting.
            this.clickFeedback.setEnabled(isVibrate);
            this.clickFeedback.vibrate();
        } else if (view == this.cameraRow) {
            this.clickFeedback.vibrate();
            final boolean isLaunchFromCamera = !this.preferences.isLaunchFromCamera();
            this.preferences.setLaunchFromCamera(isLaunchFromCamera);
            this.cameraCheck.setChecked(isLaunchFromCamera);
        } else if (view == this.searchRow) {
            this.clickFeedback.vibrate();
            this.onSearchLongTapped();
        } else if (view == this.transparentRow) {
			this.clickFeedback.vibrate();
            final String title = this.context.getString(R.string.warning);
			final String message = this.context.getString(R.string.reboot_app_confirm);
			// Nothing changes yet: the flip happens in onConfirm, and only if yes is pressed.
			// Position 0 comes back as the result code, and the null icon makes YesNoDialog show
			// the app icon.
			new YesNoDialog(this.activity, this.clickFeedback, 0, null, title, message, this).show();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Icon
		final ImageView icon = (ImageView)findViewById(R.id.img_icon);
		icon.setImageDrawable(CommonUtils.getAppIcon(this.context));

        //Event init
		//Status bar.
		this.statusBarRow = findViewById(R.id.rl_status_bar);
		this.statusBarRow.setOnClickListener(this);
		this.statusBarCheck = (CheckBox)findViewById(R.id.chk_use_status_bar);
        this.updateStatusCheck(this.preferences.getStatusBarMode());

        //Vibration
		this.vibRow = findViewById(R.id.rl_use_vib);
		this.vibRow.setOnClickListener(this);
		this.vibCheck = (CheckBox)findViewById(R.id.chk_use_vib);
		this.vibCheck.setChecked(this.preferences.isVibrate());

        //Camera button.
		this.cameraRow = findViewById(R.id.rl_camera_button);
		this.cameraRow.setOnClickListener(this);
		this.cameraCheck = (CheckBox)findViewById(R.id.chk_camera_button);
		this.cameraCheck.setChecked(this.preferences.isLaunchFromCamera());

        //Search long pressed.
		this.searchRow = findViewById(R.id.rl_search_long);
		this.searchRow.setOnClickListener(this);
        // Built once here and used on every focus gain to find the long-press search handler.
        this.searchIntent = new Intent(Intent.ACTION_SEARCH_LONG_PRESS);
        this.searchIntent.addCategory(Intent.CATEGORY_DEFAULT);
        this.searchIcon = (ImageView)findViewById(R.id.img_search_long);

        //Transparent button.
		this.transparentRow = findViewById(R.id.rl_transparent_button);
		// Below DONUT the row and its border are hidden and never get a click listener, so
		// transparentCheck stays null.
		if (Build.VERSION_CODES.DONUT <= SdkInfo.sdkVersion) {
			//Enable the row.
			this.transparentRow.setOnClickListener(this);
			this.transparentCheck = (CheckBox)findViewById(R.id.chk_transparent_button);
			this.transparentCheck.setChecked(this.preferences.isUseTransparent());
		} else {
			this.transparentRow.setVisibility(View.GONE);
			final View transparentBorder = findViewById(R.id.border_transparent);
			transparentBorder.setVisibility(View.GONE);
		}

		//"Close" button
		this.closeButton = (Button)findViewById(R.id.btn_close);
		this.closeButton.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on every focus gain, such as the first show or after a window on top closes, so the
		// icon follows changes to the handler.
		if (hasFocus) {
            // resolveActivity gives the activity that would handle the intent, and its icon is
            // shown only when that class name is also among the matching activities. When nothing
            // resolves, className is null, no name equals it, and the question-mark icon is used.
            final ResolveInfo resolved = packageManager.resolveActivity(searchIntent, 0);
            final String className = resolved != null ? resolved.activityInfo.name : null;
            boolean isFound = false;
            final List<ResolveInfo> activities = packageManager.queryIntentActivities(searchIntent, 0);
            for (int i = 0, size = activities.size(); i < size; i++) {
                final ResolveInfo info = activities.get(i);
                if (info.activityInfo.name.equals(className)) {
                    isFound = true;
                    final Drawable drawable = info.loadIcon(packageManager);
                    searchIcon.setImageDrawable(drawable);
                    break;
                }
            }
            if (!isFound) {
                //Show question mark...
                searchIcon.setImageResource(R.drawable.question1);
            }
        }
	}
}
