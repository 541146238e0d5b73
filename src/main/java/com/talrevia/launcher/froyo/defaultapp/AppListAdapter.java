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

/**
 * Shows resolved activities. The row whose package and class both match the default activity gets
 * a visible mark.
 */
public final class AppListAdapter extends BaseAdapter {

	private String selectedName;
	private String selectedPackage;
	private final DetailsClickListener detailsListener;
	private final LayoutInflater inflater;
	private final List items;
	private final PackageManager packageManager;
	private final ChooseClickListener selectListener;

	public AppListAdapter(Context context, ResolveInfo activityInfo,
			List list, AppActionListener listener) {
		inflater = LayoutInflater.from(context);
		// With no default, nothing is marked, because equals against null is always false.
		if (activityInfo == null) {
			selectedPackage = null;
			selectedName = null;
		} else {
			ActivityInfo localActivityInfo = activityInfo.activityInfo;
			selectedPackage = localActivityInfo.packageName;
			selectedName = localActivityInfo.name;
		}
		packageManager = context.getPackageManager();
		items = list;
		selectListener = new ChooseClickListener(listener);
		detailsListener = new DetailsClickListener(listener);
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int paramInt) {
		return items.get(paramInt);
	}

	public final long getItemId(int paramInt) {
		// Ids are positions, so they stay valid only while the list keeps its order.
		return paramInt;
	}

	public final View getView(int paramInt, View paramView1,
			ViewGroup paramViewGroup) {
		ViewHolder holder;
		View localView;
		if (paramView1 == null) {
			// Click listeners are attached once per inflated row. On reuse, only the tags and
			// contents change.
			paramView1 = inflater.inflate(R.layout.change_default_dialog_row, null);
			localView = paramView1;
			holder = new ViewHolder();
			paramView1.setTag(holder);
			holder.row = paramView1.findViewById(R.id.ll_left);
			holder.row.setOnClickListener(selectListener);
			holder.markIcon = ((ImageView) paramView1.findViewById(R.id.img_mark));
			holder.icon = ((ImageView) paramView1.findViewById(R.id.img_icon));
			holder.label = ((TextView) paramView1.findViewById(R.id.txt_name));
			holder.details = paramView1.findViewById(R.id.ll_details);
			holder.details.setOnClickListener(detailsListener);
		} else {
			holder = (ViewHolder) paramView1.getTag();
			localView = paramView1;
		}
		ResolveInfo localResolveInfo = (ResolveInfo) items.get(paramInt);
		// Tags are reset on every bind, or a recycled row would act on the item it showed before.
		holder.row.setTag(localResolveInfo);
		holder.details.setTag(localResolveInfo);
		ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
		// Mark the activity that currently handles the intent by default.
		if ((localActivityInfo.packageName.equals(selectedPackage))
				&& (localActivityInfo.name.equals(selectedName))) {
			holder.markIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the mark's space, so icons and labels stay aligned in every row.
			holder.markIcon.setVisibility(View.INVISIBLE);
		}
		holder.icon.setImageDrawable(localResolveInfo.loadIcon(packageManager));
		holder.label.setText(localResolveInfo.loadLabel(packageManager));
		return localView;
	}
}
