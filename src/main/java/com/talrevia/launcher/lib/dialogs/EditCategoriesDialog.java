/*
 * Near full-screen dialog for reordering categories, where each category gets a row with its
 * color, name and up and down buttons. A tap on up or down moves the row and the category one
 * step, in both the layout and the list passed in, so the two orders stay equal. That list is
 * changed in place. OK saves the order through Category.saveOrder, closes, then notifies the
 * SavedListener. Closing any other way saves nothing but still leaves the caller's list reordered.
 */
package com.talrevia.launcher.lib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.Category;
import com.talrevia.launcher.lib.commons.VibrationFeedback;

import java.util.List;

public final class EditCategoriesDialog extends BaseDialog implements View.OnClickListener {
	private final Context context;
	private final VibrationFeedback clickFeedback;
	private final List categories;
	private final SavedListener onSavedListener;
	
	/**
	 * One shared params object for all rows: full width and a fixed 60-pixel height.
	 */
	private static final LinearLayout.LayoutParams ROW_PARAMS = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 60);
	private LinearLayout categoriesLayout;
	private Button okButton;
	
	public EditCategoriesDialog(final Activity activity, final VibrationFeedback clickFeedback,
								final List categories, final SavedListener onSavedListener) {
        super(activity, true);
		
		//Disable title bar.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.edit_categories_order_dialog);

		this.context = activity.getApplicationContext();
		this.clickFeedback = clickFeedback;
		this.categories = categories;
		this.onSavedListener = onSavedListener;
	}


	@Override
	public final void onClick(View view) {
		// Every click vibrates, including a move that cannot happen at the top or bottom.
		clickFeedback.vibrate();
        if (view == this.okButton) {
			//Save and finish.
			Category.saveOrder(this.context, this.categories);
			dismiss();
			this.onSavedListener.onSaved();
		} else {
			int id = view.getId();
            if (id == R.id.btn_up) {
				final CategoryRowTag tag = (CategoryRowTag)view.getTag();
                // The row's position comes from the list, and the same index is used as the child
                // index in categoriesLayout. That holds only when the layout's children are
                // exactly the rows, in list order. For index 2, the row and the category both go
                // to index 1.
                final int index = this.categories.indexOf(tag.category);
                if (0 < index) {
					//Not at top line
                    final int newIndex = index - 1;
                    this.categoriesLayout.removeView(tag.rowView);
                    this.categoriesLayout.addView(tag.rowView, newIndex);
                    this.categories.remove(tag.category);
                    this.categories.add(newIndex, tag.category);
				}
            } else if (id == R.id.btn_down) {
				final CategoryRowTag tag = (CategoryRowTag)view.getTag();
                final int index = this.categories.indexOf(tag.category);
                // With four categories the last index is 3, and 3 < 3 fails, so the bottom row
                // stays put.
                if (index < this.categories.size() -1) {
					//Not at bottom line
                    final int newIndex = index + 1;
                    this.categoriesLayout.removeView(tag.rowView);
                    this.categoriesLayout.addView(tag.rowView, newIndex);
                    this.categories.remove(tag.category);
                    this.categories.add(newIndex, tag.category);
				}
            }
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Category rows
		this.categoriesLayout = (LinearLayout)findViewById(R.id.ll_selects);
		LayoutInflater inflater = LayoutInflater.from(this.context);
		for(int i = 0, size = this.categories.size(); i < size; i++) {
            // The list is raw, so each element is cast to Category.
            final Category item = (Category)this.categories.get(i);
            final View row = inflater.inflate(R.layout.edit_categories_order_dialog_row, null);
			row.setLayoutParams(ROW_PARAMS);
			final View label = row.findViewById(R.id.ll_label);
			label.setBackgroundColor(item.color);
			final TextView textView = (TextView)row.findViewById(R.id.txt_category_name);
			textView.setText(item.name);
			final CategoryRowTag tag = new CategoryRowTag();
			tag.category = item;
			tag.rowView = row;
			final Button upButton = (Button)row.findViewById(R.id.btn_up);
			upButton.setTag(tag);
			upButton.setOnClickListener(this);
			final Button downButton = (Button)row.findViewById(R.id.btn_down);
			downButton.setTag(tag);
			downButton.setOnClickListener(this);
			this.categoriesLayout.addView(row);
		}
		
		//"OK" button
		this.okButton = (Button)findViewById(R.id.btn_ok);
		this.okButton.setOnClickListener(this);
	}
}
