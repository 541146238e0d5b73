/*
 * Supplies the category list rows, each showing the category's color strip, name, and a checkbox.
 * setCategories takes the category list and the checked-id list as given and refreshes, and
 * getView looks up each category's id in the checked list. Rows are recycled through a RowHolder
 * stored as the view's tag.
 */
package com.talrevia.launcher.lib.dialogs.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.Category;

import java.util.List;

public final class CategoryAdapter extends BaseAdapter
{
	/**
	 * Gives every row a fixed height of 60 px, applied to each newly inflated row.
	 */
	private static final AbsListView.LayoutParams ROW_PARAMS = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 60);
	private List categories;
	private List checkedIds;
	private final LayoutInflater inflater;

	public CategoryAdapter(final Context context)
	{
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the given lists without copying and triggers a redraw; either may be null, which
	 * getCount and the checkbox test allow for.
	 */
	public final void setCategories(final List newCategories, final List newCheckedIds)
	{
		categories = newCategories;
		checkedIds = newCheckedIds;
		notifyDataSetChanged();
	}

	public final int getCount()
	{
		// Reports zero rows while no categories are set, so getView is not asked for rows then.
		return categories == null? 0: categories.size();
	}

	public final Object getItem(final int position)
	{
		return categories == null? null: categories.get(position);
	}

	public final long getItemId(final int position)
	{
		// Ids are just positions; the category's own id is read from getItem.
		return position;
	}

	public final View getView(final int position, final View view, final ViewGroup parent)
	{
		final View returnView;
		final RowHolder holder;
		// A null view means no recycled row is available, so a new one is inflated and its child
		// views cached in a RowHolder.
		if(view == null)
		{
			returnView = inflater.inflate(R.layout.select_categories_dialog_row, null);
			returnView.setLayoutParams(ROW_PARAMS);
			holder = new RowHolder();
			returnView.setTag(holder);
			holder.labelLayout = (LinearLayout)returnView.findViewById(R.id.ll_label);
			holder.checkBox = (CheckBox)returnView.findViewById(R.id.chk_category);
			holder.nameView = (TextView)returnView.findViewById(R.id.txt_category_name);
		}
		else
		{
			returnView = view;
			holder = (RowHolder)view.getTag();
		}
		final Category category = (Category)categories.get(position);
		holder.labelLayout.setBackgroundColor(category.color);
		// Set in both branches because a recycled row keeps the previous category's check state.
		if(checkedIds == null || !checkedIds.contains(new Integer(category.id)))
		{
			holder.checkBox.setChecked(false);
		}
		else
		{
			holder.checkBox.setChecked(true);
		}
		holder.nameView.setText(category.name);
		return returnView;
	}
}
