/*
 * Binds a list of Category objects to rows that show a color strip, the name, and a checkbox for
 * whether the category is shown. It holds the caller's list by reference, so changes made
 * elsewhere to a category's fields appear once the list redraws. getItem returns the Category at a
 * position; the select-categories dialog uses it to toggle visibility.
 */
package com.talrevia.launcher.lib.dialogs.selectcategories;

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

/**
 * カテゴリリストアダプタ
 */
public final class CategoryAdapter extends BaseAdapter {

    /** 行レイアウト用パラメータ */
    private static final AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, 60);

    /** カテゴリリスト */
    private final List categories;

    /** レイアウトインフレータ */
    private final LayoutInflater inflater;

    /**
     * コンストラクタ
     */
    public CategoryAdapter (final Context context, final List categories) {
        // The list is stored, not copied, and getCount and getView read it live, so it must not be
        // null.
        inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount () {
        return categories.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getItem (final int position) {
        return categories.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getItemId (final int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView (final int position,
                               final View convertView,
                               final ViewGroup parent) {
        View finalView;
        CategoryRowHolder holder;
        // A row is inflated only when no recycled view is given, and its holder caches the child
        // views in the tag.
        if (convertView == null) {
            finalView = inflater.inflate(R.layout.select_shown_categories_dialog_row, null);
            // Every row is forced to full width and a fixed height of 60 pixels; one static params
            // object is shared by all rows.
            finalView.setLayoutParams(rowParams);
            holder = new CategoryRowHolder();
            finalView.setTag(holder);
            holder.labelLayout = (LinearLayout)finalView.findViewById(R.id.ll_label);
            holder.nameView = (TextView)finalView.findViewById(R.id.txt_category_name);
            holder.checkBox = (CheckBox)finalView.findViewById(R.id.chk_shown);
        } else {
            finalView = convertView;
            holder = (CategoryRowHolder)finalView.getTag();
        }
        // Each bind reads color, name and isShown afresh from the category. A recycled row
        // therefore never keeps stale state, and a toggled isShown appears on the next redraw.
        final Category category = (Category)categories.get(position);
        holder.labelLayout.setBackgroundColor(category.color);
        holder.nameView.setText(category.name);
        holder.checkBox.setChecked(category.isShown);
        return finalView;
    }
}
