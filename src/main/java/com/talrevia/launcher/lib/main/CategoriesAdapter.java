/*
 * Lists categories as colored name rows, followed by one fixed footer view after the last
 * category. Once categories are set, getCount adds one for the footer, getItem gives null at that
 * position and getView returns footerView itself. The footer can come back as a convertView, so
 * category rows inflate a fresh row in that case instead of reusing it. setSelectable sets
 * isEnabled for every position, including the footer, without refreshing the list.
 */
package com.talrevia.launcher.lib.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.Category;

import java.util.List;

/**
 * {@link BaseAdapter} for categories list.
 * 
 */
public final class CategoriesAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final View footerView;
	private List<Category> categories;
	/**
	 * Starts false, so no row is enabled until setSelectable(true) is called.
	 */
	private boolean selectable = false;

	/**
	 * Creates an instance of the {@link CategoriesAdapter} class.
	 * 
	 * @param context Application context.
	 * @param footerView View added at the end of the list.
	 */
	public CategoriesAdapter(Context context, View footerView) {
		this.inflater = LayoutInflater.from(context);
		this.footerView = footerView;
	}
	
	/**
	 * Sets categories.
	 * 
	 * @param categories Categories.
	 */
	public void setCategories(List<Category> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}
	
	/**
	 * Sets selectable.
	 * 
	 * @param selectable {@code true} if entries are selectable.
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public int getCount() {
		// For example, 3 categories give 4 rows, and position 3 is the footer. With no list set,
		// the count is 0 and even the footer is hidden.
		return (categories == null) ? 0 : categories.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return (categories == null) ? null : (position < categories.size()) ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		CategoryViewHolder holder;
		
		// categories is non-null here, because getCount is 0 without it and no rows are requested.
		if (position < categories.size()) {

			// The footer carries no CategoryViewHolder tag, so it is never reused as a category
			// row.
			if ((convertView == null) || convertView.equals(footerView)) {
				view = inflater.inflate(R.layout.categories_row, null);
				holder = new CategoryViewHolder();
				view.setTag(holder);
	
				holder.layout = (LinearLayout) view.findViewById(R.id.ll_label);
				holder.nameText = (TextView) view.findViewById(R.id.txt_name);
			} else {
				// re-use view
				view = convertView;
				holder = (CategoryViewHolder) view.getTag();
			}
	
			Category category = categories.get(position);
			holder.layout.setBackgroundColor(category.color);
			holder.nameText.setText(category.name);
			
		} else {
			// footer
			view = footerView;
		}

		return view;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The same value applies to every position, so rows cannot be enabled one by one.
		return this.selectable;
	}
}
