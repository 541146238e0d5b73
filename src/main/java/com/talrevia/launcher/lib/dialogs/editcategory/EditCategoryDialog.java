/*
 * Shows a modal dialog for creating or editing a category: its name, label color, member apps and
 * added shortcuts. The constructor loads the app list for an existing category. onCreate binds the
 * views and, for a default category, hides the name, apps and shortcut controls. onClick routes
 * each button either to a child dialog or to a save, and the child dialogs report back through the
 * listener methods here, which update apps, color or shortcuts. Saving a default category writes
 * only its color on the calling thread; any other category is saved by SaveCategoryTask, whose
 * callback dismisses this dialog and passes the category on.
 */
package com.talrevia.launcher.lib.dialogs.editcategory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.AppCategoryTable;
import com.talrevia.launcher.lib.category.Category;
import com.talrevia.launcher.lib.commons.CommonUtils;
import com.talrevia.launcher.lib.commons.DatabaseHelper;
import com.talrevia.launcher.lib.commons.VibrationFeedback;
import com.talrevia.launcher.lib.dialogs.BaseDialog;
import com.talrevia.launcher.lib.dialogs.ResultListener;
import com.talrevia.launcher.lib.dialogs.ColorPickerDialog;
import com.talrevia.launcher.lib.dialogs.apps.AppsDialog;
import com.talrevia.launcher.lib.dialogs.apps.AppsSelectionListener;
import com.talrevia.launcher.lib.dialogs.shortcut.ShortcutDialog;
import com.talrevia.launcher.lib.dialogs.shortcut.ShortcutPickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * カテゴリ編集ダイアログ
 */
public final class EditCategoryDialog extends BaseDialog implements View.OnClickListener,
                                                     ShortcutPickListener,
                                                     AppsSelectionListener,
                                                     CategorySaveListener,
                                                     ResultListener {

    /** アプリケーションコンテキスト */
    private final Context appContext;

    /** バイブレーション */
    private final VibrationFeedback clickFeedback;

    /** 画面の向き */
    private final int orientation;

    /** イベントリスナ */
    private final EditCategoryListener listener;

    /** アクティビティ */
    private final Activity activity;

    /** カテゴリ */
    private Category category;

    /** アプリ */
    private List apps;

    /** ショートカット */
    private final List shortcuts;

    /** 色 */
    private int color;

    //UI
    private EditText nameEdit;
    /**
     * Assigned in onCreate and compared by reference in onClick. For a default category the apps
     * and shortcut buttons get no click listener, so onClick never receives them.
     */
    private Button appsButton;
    private Button shortcutButton;
    private Button okButton;
    private Button cancelButton;
    private Button colorButton;

    /**
     * コンストラクタ
     */
    public EditCategoryDialog (final Activity activity,
                               final Category category,
                               final VibrationFeedback clickFeedback,
                               final int orientation,
                               final EditCategoryListener listener) {
        super(activity, true);
        // requestFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.edit_category_dialog);
        // Not cancelable, so the back key does not close it; only OK or Cancel dismiss it.
        this.setCancelable(false);
        this.activity = activity;
        appContext = this.activity.getApplicationContext();
        this.clickFeedback = clickFeedback;
        this.orientation = orientation;
        // A null category means a new one with an empty app list; an existing one starts with the
        // app hashes stored for its id.
        if (category == null) {
            this.category = new Category();
            apps = new ArrayList();
        } else {
            this.category = category;
            apps = AppCategoryTable.getAppHashes(DatabaseHelper.getInstance(appContext),
                                                 this.category.id);
        }
        // Shortcuts always start empty; in this class, entries are added only in shortcutCreated.
        shortcuts = new ArrayList();
        this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick (final View button) {
        clickFeedback.vibrate();
        if (button == colorButton) {
            // The picker reports the chosen color back through onResult.
            final ColorPickerDialog dialog = new ColorPickerDialog(activity, clickFeedback, this, orientation);
            dialog.show();
        } else if (button == appsButton) {
            // The current app list is handed over, and AppsDialog replies through onAppsSelected,
            // which replaces apps.
            final AppsDialog dialog = new AppsDialog(activity, clickFeedback, apps, this);
            dialog.show();
        } else if (button == shortcutButton) {
            final ShortcutDialog dialog = new ShortcutDialog(activity, clickFeedback, this);
            dialog.show();
        } else if (button == okButton) {
            // A default category keeps its name and apps. Only the chosen color is written,
            // synchronously, before the dialog is dismissed and the listener told.
            if (category.isDefault) {
                category.color = color;
                category.insertOrUpdate(DatabaseHelper.getInstance(appContext));
                dismiss();
                listener.categorySaved(category);
            } else {
                final CharSequence name = nameEdit.getEditableText();
                // An empty or missing name shows a toast and leaves the dialog open, so nothing is
                // saved.
                if (name != null && name.length() > 0) {
                    // The Category object passed in is changed in place, so the caller's reference
                    // sees the new name and color even before the task finishes.
                    category.name = name.toString();
                    category.color = color;
                    final SaveCategoryTask task = new SaveCategoryTask(category,
                                                                       appContext,
                                                                       apps,
                                                                       shortcuts,
                                                                       this, activity);
                    // The task saves off the UI thread and then calls categorySaved on this
                    // dialog, which dismisses it.
                    task.execute();
                } else {
                    CommonUtils.showToast(appContext, R.string.msg_enter_category_name);
                }
            }
        } else if (button == cancelButton) {
            // Cancel closes without saving anything and without calling the listener.
            dismiss();
        }
    }

    /**
     * ショートカット追加イベント
     */
    @Override
    public final void onShortcutPicked (final Intent shortcutIntent) {
        // The picked intent is forwarded to the outer listener instead of being stored here; it
        // reaches shortcuts only if something calls shortcutCreated.
        listener.shortcutCreated(shortcutIntent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAppsSelected (final List apps) {
        // Replaces the list reference outright, so the selection from AppsDialog is what
        // SaveCategoryTask later receives.
        this.apps = apps;
    }

    /**
     * ショートカット作成イベント
     */
    public final void shortcutCreated (final Intent intent) {
        // Collected intents are saved together with the category when OK is pressed on a
        // non-default category.
        shortcuts.add(intent);
        CommonUtils.showToast(appContext, R.string.msg_created_shortcut);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void categorySaved (final Category category) {
        // Called by SaveCategoryTask on the UI thread after the save; it dismisses first, then
        // forwards the same category.
        dismiss();
        listener.categorySaved(category);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResult (final int result) {
        // The picked color is held here and copied into the category only on OK, so Cancel leaves
        // the category's color unchanged.
        color = result;
        colorButton.setBackgroundColor(color);
    }

    @Override
    protected final void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView icon = (ImageView)findViewById(R.id.img_icon);
        final LinearLayout labelLayout = (LinearLayout)findViewById(R.id.ll_label_color);
        final TextView label = (TextView)findViewById(R.id.txt_label);
        colorButton = (Button)findViewById(R.id.btn_category_color);
        colorButton.setOnClickListener(this);
        // 新規カテゴリの場合
        if (category.id == Integer.MAX_VALUE) {
            labelLayout.setVisibility(View.GONE);
            label.setText(R.string.add_category);
        } else {
            icon.setVisibility(View.GONE);
            labelLayout.setBackgroundColor(category.color);
            label.setText(category.name);
        }
        // color starts as the stored color, so pressing OK without picking a new one keeps it.
        color = category.color;
        colorButton.setBackgroundColor(category.color);
        final LinearLayout nameLayout = (LinearLayout)findViewById(R.id.ll_name);
        nameEdit = (EditText)findViewById(R.id.edit_category_name);
        appsButton = (Button)findViewById(R.id.btn_edit_apps);
        shortcutButton = (Button)findViewById(R.id.btn_add_shortcut);
        // Default categories can only change color, so their name, apps and shortcut controls are
        // hidden.
        if (category.isDefault) {
            appsButton.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            shortcutButton.setVisibility(View.GONE);
        } else {
            nameEdit.setText(category.name);
            appsButton.setOnClickListener(this);
            shortcutButton.setOnClickListener(this);
        }
        okButton = (Button)findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        cancelButton = (Button)findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
    }
}
