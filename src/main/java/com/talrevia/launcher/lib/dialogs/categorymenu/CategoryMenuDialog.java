/*
 * Shows the long-press menu for one category: edit, delete, edit order, check shown, and close.
 * onCreate fills the header with the category's color and name and wires each option, hiding
 * delete for the default category. Delete asks first through a YesNoDialog with this as its
 * ConfirmListener. onConfirm then runs a DeleteCategoryTask, and its onDeleteFinished callback
 * dismisses the menu and reports the deleted id. The other options dismiss the menu and then
 * notify the CategoryMenuListener.
 */
package com.talrevia.launcher.lib.dialogs.categorymenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.Category;
import com.talrevia.launcher.lib.commons.VibrationFeedback;
import com.talrevia.launcher.lib.dialogs.BaseDialog;
import com.talrevia.launcher.lib.dialogs.ConfirmListener;
import com.talrevia.launcher.lib.dialogs.YesNoDialog;

public final class CategoryMenuDialog extends BaseDialog implements View.OnClickListener, DeleteFinishedListener, ConfirmListener
{
	private final Category category;
	private final VibrationFeedback clickFeedback;
	private final Activity activity;
	private final Context context;
	private Button closeButton;
	private LinearLayout editOrderLayout;
	private LinearLayout checkShownLayout;
	private LinearLayout deleteLayout;
	private LinearLayout editLayout;
	private final CategoryMenuListener listener;

	public CategoryMenuDialog(final Activity activity, final VibrationFeedback clickFeedback, final Category category,
       final CategoryMenuListener listener)
	{
        super(activity, false);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.long_click_category_dialog);
		this.activity = activity;
		context = activity.getApplicationContext();
		this.clickFeedback = clickFeedback;
		this.category = category;
		this.listener = listener;
	}

	public final void onDeleteFinished()
	{
		dismiss();
		listener.onCategoryDeleted(category.id);
	}

	/**
	 * The action code is not checked; the only YesNoDialog this class opens passes 1.
	 */
	public final void onConfirm(final int action)
	{
		// The application context is used for the database work, while the activity is passed so
		// the task can build its progress dialog.
		new DeleteCategoryTask(context, category, activity, this).execute();
	}

	public final void onClick(final View view)
	{
		clickFeedback.vibrate();
		if(closeButton == view)
		{
			dismiss();
		}
		else if(deleteLayout == view)
		{
			final String title = context.getString(R.string.warning);
			final String msg = context.getString(R.string.delete_category_description, category.name);
			new YesNoDialog(activity, clickFeedback, 1, null, title, msg, this).show();
		}
		else if(editLayout == view)
		{
			dismiss();
			listener.onEditCategory(category);
		}
		else if(editOrderLayout == view)
		{
			dismiss();
			listener.onEditOrder();
		}
		else if(checkShownLayout == view)
		{
			dismiss();
			listener.onCheckShown();
		}
	}

	protected final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		((LinearLayout)findViewById(R.id.ll_label_color)).setBackgroundColor(category.color);
		((TextView)findViewById(R.id.txt_label)).setText(category.name);

		editLayout = (LinearLayout)findViewById(R.id.ll_edit_category);
		editLayout.setOnClickListener(this);
		deleteLayout = (LinearLayout)findViewById(R.id.ll_delete_category);
		// Default categories get no delete option and no click listener, and the border above the
		// option is hidden with it.
		if(category.isDefault)
		{
			deleteLayout.setVisibility(View.GONE);
			findViewById(R.id.border3).setVisibility(View.GONE);
		}
		else
		{
			deleteLayout.setOnClickListener(this);
		}
		editOrderLayout = (LinearLayout)findViewById(R.id.ll_edit_categories_order);
		editOrderLayout.setOnClickListener(this);
		checkShownLayout = (LinearLayout)findViewById(R.id.ll_check_shown_categories);
		checkShownLayout.setOnClickListener(this);
		closeButton = (Button)findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
	}
}
