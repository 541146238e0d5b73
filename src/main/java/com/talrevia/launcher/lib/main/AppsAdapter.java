/*
 * Shows installed apps as list rows, each with an icon, a label, a date taken from the app's
 * package file and markers for running and shortcut. The rows come from an array of AppDataQuery
 * entries. updateEntries replaces the array and refreshes the list only when the length, an id or
 * a running flag differs. setEntries swaps the array without a refresh, and clear empties it.
 * getView reuses rows through a ViewHolder and reloads the icon, label and date only when the
 * row's stored app id differs from the entry's. Lookups fall back from activity info to
 * application info to the bare package name.
 */
package com.talrevia.launcher.lib.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.AppDataQuery;
import com.talrevia.launcher.lib.commons.CommonUtils;
import com.talrevia.launcher.lib.commons.IconCache;

import java.io.File;

/**
 * {@link AppListAdapter} for apps list.
 * 
 */
public final class AppsAdapter extends AppListAdapter {

	private final LayoutInflater inflater;
	private final PackageManager packageManager;

	/**
	 * Creates an instance of the {@link AppsAdapter} class.
	 */
	public AppsAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.packageManager = context.getPackageManager();
	}

	/**
	 * Component entries.
	 */
	private AppDataQuery[] entries;

	/**
	 * Clears entries.
	 */
	public void clear() {
		// With a null array, getCount returns 0, so the list empties once it is notified.
		this.entries = null;
		notifyDataSetChanged();
	}
	
	/**
	 * Updates entries, without notifying change.
	 * 
	 * @param entries Entries.
	 */
	public void setEntries(AppDataQuery[] entries) {
		// The list is not notified here, so a caller that changes the count must trigger
		// notifyDataSetChanged itself.
		this.entries = entries;
	}

	/**
	 * Updates entries.
	 * 
	 * @param entries Entries.
	 */
	public void updateEntries(AppDataQuery[] entries) {
		// When both arrays are null nothing happens. When one side is null or the lengths differ,
		// the new array is taken and the list notified. Equal lengths fall through to a check of
		// each position.
		if ((this.entries == null) && (entries == null)) {
			// do nothing
		} else if ((this.entries == null) && (entries != null)) {
			// assign
			this.entries = entries;
			notifyDataSetChanged();
		} else if ((this.entries != null) && (entries == null)) {
			// release
			this.entries = entries;
			notifyDataSetChanged();
		} else if (this.entries.length != entries.length) {
			// assign
			this.entries = entries;
			notifyDataSetChanged();
		} else {
			// compare
			for (int i = 0, iMax = this.entries.length; i < iMax; i++) {
				AppDataQuery oldEntry = this.entries[i];
				AppDataQuery newEntry = entries[i];
				if (oldEntry.id != newEntry.id) {
					// assign
					this.entries = entries;
					notifyDataSetChanged();
					break;
				} else if (oldEntry.running != newEntry.running) {
					// assign
					this.entries = entries;
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public ComponentName getComponentName(int position) {
		// The position must be inside the current array; unlike getCount there is no null check.
		return entries[position].componentName;
	}

	@Override
	public boolean isSelectable(int position) {
		return false;
	}

	@Override
	public int getIconKey(int position) {
		// The icon key is the entry id, the same key getView uses for IconCache.
		return entries[position].id;
	}

	@Override
	public int getCount() {
		return (entries == null) ? 0 : entries.length;
	}

	@Override
	public Object getItem(int position) {
		return (entries == null) ? 0 : entries[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		ViewHolder holder;

		if (convertView == null) {
			// The holder is stored as the tag so that reused rows skip the findViewById lookups.
			view = inflater.inflate(R.layout.apps_row, null);
			holder = new ViewHolder();
			view.setTag(holder);

			holder.icon = (ImageView) view.findViewById(R.id.img_icon);
			holder.running = (TextView) view.findViewById(R.id.txt_running);
			holder.shortcut = (TextView) view.findViewById(R.id.txt_shortcut);
			holder.date = (TextView) view.findViewById(R.id.txt_date);
			holder.label = (TextView) view.findViewById(R.id.txt_label);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		AppDataQuery entry = entries[position];
		// A reused row that already shows this app id keeps its icon, label and date, which avoids
		// package manager calls while scrolling.
		if (holder.appId != entry.id) {
			holder.appId = entry.id;

			// The cache is checked first; an icon loaded on a miss is stored under the same id for
			// later rows.
			Drawable icon = IconCache.get(entry.id);
			try {
				ActivityInfo activityInfo = packageManager.getActivityInfo(entry.componentName, 0);
				if (icon == null) {
					icon = activityInfo.loadIcon(packageManager);
					IconCache.put(entry.id, icon);
				}
				// If the application lookup inside this branch fails, its NameNotFoundException
				// goes to the outer catch as well.
				CharSequence label = activityInfo.loadLabel(packageManager);
				if ((label == null) || (label.length() == 0)) {
					// activity may be transparent, get application instead to get real name
					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(entry.componentName.getPackageName(), 0);
					label = applicationInfo.loadLabel(packageManager);
				}
				holder.label.setText(label);
				// The date is the last-modified time of the package file at publicSourceDir,
				// formatted by CommonUtils.
				holder.date.setText(CommonUtils.formatDate(new File(activityInfo.applicationInfo.publicSourceDir).lastModified()));
			} catch (PackageManager.NameNotFoundException e) {
				// no activity info, get application instead
				try {
					// Reached when the activity cannot be resolved, for example when only the
					// package remains installed.
					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(entry.componentName.getPackageName(), 0);
					if (icon == null) {
						icon = applicationInfo.loadIcon(packageManager);
						IconCache.put(entry.id, icon);
					}
					holder.label.setText(applicationInfo.loadLabel(packageManager));
					holder.date.setText(CommonUtils.formatDate(new File(applicationInfo.publicSourceDir).lastModified()));
				} catch (PackageManager.NameNotFoundException e2) {
					// give up
					holder.label.setText(entry.componentName.getPackageName());
					// With neither activity nor application found, the row shows the package name
					// and a dash placeholder instead of a date.
					holder.date.setText("----------");
				}
			}
			// If the cache missed and both lookups failed, icon is null, which clears any image
			// left from a reused row.
			holder.icon.setImageDrawable(icon);
		}

		// Visibility is changed only when it differs. INVISIBLE keeps the marker's space, so the
		// row layout does not shift.
		if (entry.running && (holder.running.getVisibility() != View.VISIBLE)) {
			holder.running.setVisibility(View.VISIBLE);
		} else if (!entry.running && (holder.running.getVisibility() != View.INVISIBLE)) {
			holder.running.setVisibility(View.INVISIBLE);
		}

		// Same rule as the running marker, applied to the shortcut flag.
		if (entry.shortcut && (holder.shortcut.getVisibility() != View.VISIBLE)) {
			holder.shortcut.setVisibility(View.VISIBLE);
		} else if (!entry.shortcut && (holder.shortcut.getVisibility() != View.INVISIBLE)) {
			holder.shortcut.setVisibility(View.INVISIBLE);
		}

		return view;
	}

}
