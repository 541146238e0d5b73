/*
 * Feeds a ListView with one row per activity in the given list, showing its icon and label and
 * marking the row that matches the default activity passed in. Row clicks and details clicks go to
 * two shared listeners. Each listener reads the row's ResolveInfo back from the clicked view's tag
 * and forwards it to the AppActionListener.
 */
package com.talrevia.launcher.froyo.defaultapp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;

import java.util.List;

public final class AppListAdapter extends BaseAdapter {

	/**
	 * Package and class name of the default activity. Both stay null when there is none, so equals
	 * never matches and no row gets the mark.
	 */
	private String selectedName;
	private String selectedPackage;
	private final DetailsClickListener detailsListener;
	private final LayoutInflater inflater;
	private final List items;
	private final PackageManager packageManager;
	private final ChooseClickListener selectListener;

	public AppListAdapter(Context context, ResolveInfo defaultActivity,
			List activities, AppActionListener listener) {
		inflater = LayoutInflater.from(context);
		if (defaultActivity == null) {
			selectedPackage = null;
			selectedName = null;
		} else {
			ActivityInfo info = defaultActivity.activityInfo;
			selectedPackage = info.packageName;
			selectedName = info.name;
		}
		packageManager = context.getPackageManager();
		items = activities;
		// One listener of each kind serves all rows; they tell rows apart only by the tag set in
		// getView.
		selectListener = new ChooseClickListener(listener);
		detailsListener = new DetailsClickListener(listener);
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		View view;
		// A fresh row is inflated and its child views cached in a ViewHolder kept as the row's
		// tag; a recycled row reuses that holder instead of looking the views up again.
		if (convertView == null) {
			view = inflater.inflate(R.layout.change_default_dialog_row, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.row = view.findViewById(R.id.ll_left);
			holder.row.setOnClickListener(selectListener);
			holder.markIcon = ((ImageView) view.findViewById(R.id.img_mark));
			holder.icon = ((ImageView) view.findViewById(R.id.img_icon));
			holder.label = ((TextView) view.findViewById(R.id.txt_name));
			holder.details = view.findViewById(R.id.ll_details);
			holder.details.setOnClickListener(detailsListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		ResolveInfo resolveInfo = (ResolveInfo) items.get(position);
		// Tags are set on every call, not only on inflation, because a recycled row may now show a
		// different position and must hand the right ResolveInfo to the listeners.
		holder.row.setTag(resolveInfo);
		holder.details.setTag(resolveInfo);
		ActivityInfo info = resolveInfo.activityInfo;
		// Mark the activity that currently handles the intent by default.
		if ((info.packageName.equals(selectedPackage))
				&& (info.name.equals(selectedName))) {
			holder.markIcon.setVisibility(View.VISIBLE);
		} else {
			holder.markIcon.setVisibility(View.INVISIBLE);
		}
		holder.icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
		holder.label.setText(resolveInfo.loadLabel(packageManager));
		return view;
	}
}
