/*
 * Shows the rows of one apps-table cursor, which the adapter owns. update and clear close the
 * cursor they replace, and getCount treats a missing or closed cursor as empty. Every accessor
 * first moves the one shared cursor to the requested position, so a column read holds only until
 * the next move. The sorted running package names, from the loader or the refresh timer, decide
 * the running badge.
 */
package com.talrevia.launcher.lib.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.CommonUtils;
import com.talrevia.launcher.lib.commons.IconCache;

import java.util.Arrays;

/**
 * {@link AppListAdapter} over a cursor of the apps table.
 * 
 */
public final class RecentAppsAdapter extends AppListAdapter {

	private final LayoutInflater inflater;
	private final PackageManager packageManager;
	private Cursor cursor;

	/**
	 * Sorted names of the running packages.
	 */
	private String[] packageNames;

	/**
	 * Creates an instance of the {@link RecentAppsAdapter} class.
	 * 
	 * @param context Application context.
	 * @param cursor Apps cursor.
	 */
	public RecentAppsAdapter(Context context, Cursor cursor) {
		this.inflater = LayoutInflater.from(context);
		this.packageManager = context.getPackageManager();
		this.cursor = cursor;
	}

	/**
	 * Replaces the cursor, closing the old one, and the running package names.
	 * 
	 * @param cursor Apps cursor.
	 * @param packageNames Sorted running package names.
	 */
	public void update(Cursor cursor, String[] packageNames) {
		// The same cursor passed in again is kept open, because closing it would close the new
		// rows too.
		if (this.cursor != null && this.cursor != cursor) {
			this.cursor.close();
		}
		this.cursor = cursor;
		this.packageNames = packageNames;
		notifyDataSetChanged();
	}

	/**
	 * Updates the running package names.
	 * 
	 * @param packageNames Sorted running package names.
	 */
	public void updatePackageNames(String[] packageNames) {
		// Arrays.equals treats two nulls as equal. An unchanged list skips notifyDataSetChanged,
		// so repeated refreshes with the same names do not redraw the list.
		if (!Arrays.equals(this.packageNames, packageNames)) {
			this.packageNames = packageNames;
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears the rows and closes the cursor.
	 */
	public void clear() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		notifyDataSetChanged();
	}

	/**
	 * Moves the shared cursor without checking the result. Callers read columns from the returned
	 * cursor before anything else moves it.
	 */
	private Cursor moveTo(int position) {
		cursor.moveToPosition(position);
		return cursor;
	}

	/**
	 * Returns the package name of a row.
	 * 
	 * @param position Position.
	 * @return Package name.
	 */
	public String getPackageName(int position) {
		return moveTo(position).getString(cursor.getColumnIndex("pakage_name"));
	}

	/**
	 * Returns the hash of a row, the key the launch count is kept under.
	 * 
	 * @param position Position.
	 * @return Hash.
	 */
	public int getHash(int position) {
		return moveTo(position).getInt(cursor.getColumnIndex("hash"));
	}

	@Override
	public ComponentName getComponentName(int position) {
		// getPackageName moves the cursor first, and Java evaluates arguments left to right, so
		// class_name is read from the same row.
		return new ComponentName(getPackageName(position),
				cursor.getString(cursor.getColumnIndex("class_name")));
	}

	@Override
	public boolean isShortcut(int position) {
		return moveTo(position).getInt(cursor.getColumnIndex("is_shortcut")) != 0;
	}

	@Override
	public boolean isSelectable(int position) {
		// No row is selectable.
		return false;
	}

	@Override
	public int getIconKey(int position) {
		return getHash(position);
	}

	@Override
	public int getCount() {
		// A cursor closed elsewhere shows no rows instead of being read.
		return (cursor == null || cursor.isClosed()) ? 0 : cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return moveTo(position);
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
			// Inflated with no parent. The holder goes into the tag so a recycled row skips the
			// findViewById calls.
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

		String packageName = getPackageName(position);
		boolean shortcut = isShortcut(position);
		int hash = getHash(position);
		holder.appId = hash;
		// The stored icon first, then the package manager's, kept in the cache.
		Drawable icon = IconCache.get(hash);
		if (icon == null) {
			// The cursor is still on this row after getHash, so the icon column belongs to it. A
			// decoded stored icon is not put into the cache.
			icon = CommonUtils.decodeIcon(cursor.getBlob(cursor.getColumnIndex("icon")));
		}
		if (icon == null) {
			try {
				icon = shortcut ? packageManager.getApplicationIcon(packageName)
						: packageManager.getActivityIcon(getComponentName(position));
				IconCache.put(hash, icon);
			} catch (PackageManager.NameNotFoundException e) {
				// The default icon is not cached, so the next bind asks the package manager again.
				icon = packageManager.getDefaultActivityIcon();
			}
		}
		holder.icon.setImageDrawable(icon);
		// Moved again because getComponentName may have run above. The label and updated_at reads
		// that follow use this row.
		holder.label.setText(moveTo(position).getString(cursor.getColumnIndex("label")));
		holder.date.setText(CommonUtils.formatDate(cursor.getLong(cursor.getColumnIndex("updated_at"))));

		// binarySearch needs the names sorted. It returns the index when the name is found and a
		// negative value otherwise: in {"a.clock", "b.mail"}, "b.mail" gives 1 and "c.notes" gives
		// -3.
		boolean running = packageNames != null && 0 <= Arrays.binarySearch(packageNames, packageName);
		// INVISIBLE rather than GONE keeps the badge's space, so rows keep the same layout either
		// way.
		holder.running.setVisibility(running ? View.VISIBLE : View.INVISIBLE);
		holder.shortcut.setVisibility(shortcut ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
