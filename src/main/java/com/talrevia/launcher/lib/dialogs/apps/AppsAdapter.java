/*
 * Shows two cursors as one checkable app list. Positions below the first cursor's count read from
 * appsCursor, and the rest read from extraCursor, shifted down by that count. getView reuses row
 * views through an AppRowHolder tag and looks up each row's icon by its hash in IconCache, then in
 * the stored icon blob, then from PackageManager, falling back to the system default icon. Each
 * checkbox shows whether the row's hash is in the selected list, which is the caller's own list
 * object, so changes to it appear when the list redraws.
 */
package com.talrevia.launcher.lib.dialogs.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.CommonUtils;
import com.talrevia.launcher.lib.commons.IconCache;

import java.util.Collections;
import java.util.List;

/**
 * 選択肢表示リスト用アダプタ
 * 
 */
public final class AppsAdapter extends BaseAdapter {

	/** デフォルトの行高 */
	private static final AbsListView.LayoutParams rowLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 60);

	/** リストに表示するカテゴリリスト */
	private Cursor appsCursor;

	/** リストに表示するアプリ情報リスト */
	private Cursor extraCursor;

	/** レイアウトインフレータ */
	private final LayoutInflater layoutInflater;

	/** パッケージマネージャ */
	private final PackageManager packageManager;

	/** アイコンカラム */
	private final int iconColumn;

	/** ハッシュカラム */
	private final int hashColumn;

	/** ラベルカラム */
	private final int labelColumn;

	/** パッケージ名カラム */
	private final int packageNameColumn;

	/** クラス名カラム */
	private final int classNameColumn;

	/** 選択済みリスト */
	private final List<Integer> selectedHashes;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public AppsAdapter(final Context context, final List<Integer> selectedAppHashes,
					   final Cursor appsCursor, final Cursor extraCursor) {

		layoutInflater = LayoutInflater.from(context);

		selectedHashes = selectedAppHashes;
		// Sorts the caller's list in place; the same list object is kept, so later additions or
		// removals by the caller are what getView checks against.
		Collections.sort(selectedHashes);

		this.appsCursor = appsCursor;
		this.extraCursor = extraCursor;

		packageManager = context.getPackageManager();

		if (appsCursor != null) {
			// Column indexes are taken once from whichever cursor is non-null and are then used
			// for both cursors, so both must share the same column layout.
			hashColumn = appsCursor.getColumnIndex("hash");
			iconColumn = appsCursor.getColumnIndex("icon");
			packageNameColumn = appsCursor.getColumnIndex("pakage_name");
			classNameColumn = appsCursor.getColumnIndex("class_name");
			labelColumn = appsCursor.getColumnIndex("label");
		} else {
			hashColumn = extraCursor.getColumnIndex("hash");
			iconColumn = extraCursor.getColumnIndex("icon");
			packageNameColumn = extraCursor.getColumnIndex("pakage_name");
			classNameColumn = extraCursor.getColumnIndex("class_name");
			labelColumn = extraCursor.getColumnIndex("label");
		}
	}

	/**
	 * カテゴリーカーソルのアイテム数を取得
	 */
	private int appsCursorCount() {

		// A closed cursor counts as empty, so once the cursors are closed getCount drops to 0
		// instead of reading them.
		if (appsCursor != null && !appsCursor.isClosed()) {
			return appsCursor.getCount();
		} else {
			return 0;
		}
	}

	/**
	 * その他アプリカーソルのアイテム数を取得
	 */
	private int extraCursorCount() {

		if (extraCursor != null && !extraCursor.isClosed()) {
			return extraCursor.getCount();
		} else {
			return 0;
		}
	}

	/**
	 * カーソルの内容をクリアする
	 */
	public void clearCursors() {
		appsCursor = null;
		extraCursor = null;
		// With both references gone getCount returns 0, and the notification makes the list redraw
		// with no rows.
		notifyDataSetChanged();
	}

	/**
	 * アイテム数を取得
	 * 
	 * @see
	 * android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount() {
		return appsCursorCount() + extraCursorCount();
	}

	/**
	 * 指定ポジションのアイテムを取得
	 * 
	 * @param position
	 *            ポジション
	 * @return 指定アイテム
	 * @see
	 * android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem(int position) {

		final int appsCursorCount = appsCursorCount();
		final int extraCursorCount = extraCursorCount();

		// Positions at or past the combined count give null. Example: with 3 rows in appsCursor
		// and 5 in extraCursor, position 4 moves extraCursor to row 1.
		if (appsCursorCount + extraCursorCount <= position) {

			return null;
		} else if (position < appsCursorCount) {

			// The cursor itself is returned after being moved, so a caller must read its columns
			// before the next getItem call repositions it.
			appsCursor.moveToPosition(position);
			return appsCursor;
		} else {

			extraCursor.moveToPosition(position - appsCursorCount);
			return extraCursor;
		}
	}

	/**
	 * 指定ポジションのアイテムIDを取得
	 * 
	 * @param position
	 *            ポジション
	 * @return アイテムID
	 * @see
	 * android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId(final int position) {
		return position;
	}

	/**
	 * 指定ポジションの描画を行う
	 * 
	 * @param position
	 *            ポジション
	 * @param convertView
	 *            Viewクラス
	 * @param parent
	 *            ViewGroupクラス
	 * @return Viewクラス
	 * @see
	 * android.widget.Adapter#getView(int,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {

		final View view;
		final AppRowHolder row;

		if (convertView == null) {
			view = layoutInflater.inflate(R.layout.select_apps_dialog_row, null);
			// New rows get a fixed height of 60 pixels and span the parent's width.
			view.setLayoutParams(rowLayoutParams);

			row = new AppRowHolder();
			// The holder is stored on the view so that a recycled convertView skips the
			// findViewById lookups.
			view.setTag(row);

			row.icon = (ImageView) view.findViewById(R.id.img_icon);
			row.label = (TextView) view.findViewById(R.id.txt_name);
			row.selectedBox = (CheckBox) view.findViewById(R.id.chk_selected);
		} else {
			view = convertView;
			row = (AppRowHolder) view.getTag();
		}

		// 設定
		final Cursor selectCursor = (Cursor)getItem(position);
		// The hash is the key for both the icon cache and the selection check.
		final int hash = selectCursor.getInt(hashColumn);

		Drawable icon = IconCache.get(hash);	// IconCache経由で取得

		if (icon == null) {
			final byte[] iconData = selectCursor.getBlob(iconColumn);
			// An icon decoded from the blob is shown but not put into IconCache; only icons
			// fetched from PackageManager are cached.
			icon = CommonUtils.decodeIcon(iconData);

			if (icon == null) {
				try {
					final String pkgName = selectCursor.getString(packageNameColumn);
					final String className = selectCursor.getString(classNameColumn);
					final ComponentName componentName = new ComponentName(pkgName, className);
					// Throws NameNotFoundException when the component isn't installed; the catch
					// leaves icon null, so the default icon is shown.
					icon = packageManager.getActivityIcon(componentName);

					if (icon != null) {
						IconCache.put(hash, icon);
					}
				} catch (PackageManager.NameNotFoundException e) {
					// アイコンが取得できない場合があってもいい
				}
			}
		}

		if (icon == null) {	// Icon が取得できない場合はデフォルトを用いる
        	row.icon.setImageResource(android.R.drawable.sym_def_app_icon);
		} else {
			row.icon.setImageDrawable(icon);
        }

		row.label.setText(selectCursor.getString(labelColumn));

		// Both branches set the box because a recycled view keeps the checked state of the row it
		// showed before.
		if (selectedHashes.contains(hash)) {	// 選択要素であれば選択にする
			row.selectedBox.setChecked(true);
		} else { // 選択要素ではない場合は選択しない
			row.selectedBox.setChecked(false);
		}

		return view;
	}
}
