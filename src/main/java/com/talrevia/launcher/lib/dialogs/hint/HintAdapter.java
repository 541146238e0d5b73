/*
 * Feeds a ListView with hint topics, each row showing a title and a description that expands or
 * collapses. The constructor copies titles and descriptions in reverse order, while the expanded
 * flags stay as the caller's own array, indexed by row position. toggleExpanded flips one flag and
 * asks the list to redraw. getView then binds the text and picks the marker image and description
 * visibility from that flag.
 */
package com.talrevia.launcher.lib.dialogs.hint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;

/**
 * ヒントトピックアダプタ
 */
public final class HintAdapter extends BaseAdapter {

    /** レイアウトインフレータ */
    private final LayoutInflater inflater;

    /** トピックの見出しリスト */
    private final String[] titles;

    /** トピックの説明リスト */
    private final String[] descriptions;

    /** トピックが展開されているか */
    private final boolean[] expanded;

    /**
     * All three arrays must have the same length, otherwise an IllegalArgumentException is thrown;
     * a null array fails with a NullPointerException at the length check.
     */
    public HintAdapter (final Context context,
                        final String[] titles,
                        final String[] descriptions,
                        final boolean[] expanded) {
        if (titles.length != descriptions.length || titles.length != expanded.length) {
            throw new IllegalArgumentException("Hey, It's Error");
        }
        inflater = LayoutInflater.from(context);
        final int length = titles.length;
        // The last index reverses the order. With 3 topics, row 0 shows input index 2 and row 2
        // shows input index 0.
        final int lastIndex = length - 1;
        this.titles = new String[length];
        this.descriptions = new String[length];
        for (int i = 0; i < length; i++) {
            final int idx = lastIndex - i;
            this.titles[i] = titles[idx];
            this.descriptions[i] = descriptions[idx];
        }
        // Stored by reference, not copied, so toggles write into the caller's array. Unlike titles
        // and descriptions, this array is not reversed.
        this.expanded = expanded;
    }

    /**
     * トピックの展開状態を変更します
     * @param position 位置
     */
    public final void toggleExpanded (final int position) {
        // Flips the flag for the row and calls notifyDataSetChanged, so getView runs again and
        // shows or hides the description.
        expanded[position] = !expanded[position];
        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount () {
        return titles.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getItem (final int position) {
        // Rows carry no item object; getView reads the arrays by position directly.
        return null;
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
        HintRowHolder holder;
        // A row is inflated only when no recycled view is given. The holder caches the child views
        // in the tag, so later binds skip findViewById.
        if (convertView == null) {
            finalView = inflater.inflate(R.layout.hint_dialog_row, null);
            holder = new HintRowHolder();
            finalView.setTag(holder);
            holder.markView = (ImageView)finalView.findViewById(R.id.img_mark);
            holder.titleView = (TextView)finalView.findViewById(R.id.txt_title);
            holder.descriptionView = (TextView)finalView.findViewById(R.id.txt_description);
        } else {
            finalView = convertView;
            holder = (HintRowHolder)finalView.getTag();
        }
        // Every bind resets the text, marker and visibility, because a recycled row may still show
        // another topic's state.
        holder.titleView.setText(titles[position]);
        holder.descriptionView.setText(descriptions[position]);
        // Expanded rows show the down marker and the description. Collapsed rows show the plain
        // marker and hide the description with GONE, so it takes no space.
        if (expanded[position]) {
            holder.markView.setImageResource(R.drawable.mark2_down);
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            holder.markView.setImageResource(R.drawable.mark2);
            holder.descriptionView.setVisibility(View.GONE);
        }
        return finalView;
    }
}
