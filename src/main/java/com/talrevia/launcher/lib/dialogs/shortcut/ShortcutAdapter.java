package com.talrevia.launcher.lib.dialogs.shortcut;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;

import java.util.List;

/**
 * ショートカット選択アダプタ
 * 
 */
public final class ShortcutAdapter extends BaseAdapter {

	/** デフォルトの行高 */
	private static final AbsListView.LayoutParams ROW_LAYOUT_PARAMS = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 60);

	/** リストに表示するアプリ情報リスト */
	private final List<?> shortcutList;

	/** レイアウトインフレータ */
	private final LayoutInflater layoutInflater;

	/** パッケージマネージャ */
	private final PackageManager packageManager;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param shortcutList
	 *            アプリケーション情報リスト
	 * @param packageManager
	 *            パッケージマネージャ
	 */
	public ShortcutAdapter(final Context context, final List<?> shortcutList,
			final PackageManager packageManager) {
		layoutInflater = LayoutInflater.from(context);
		// The list is held by reference, and getCount and getItem read it directly.
		this.shortcutList = shortcutList;
		this.packageManager = packageManager;
	}

	/**
	 * ショートカットリストのアイテム数を取得
	 * 
	 * @see
	 * android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount() {
		return shortcutList.size();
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
	public final Object getItem(final int position) {
		return shortcutList.get(position);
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
		// The position doubles as the ID, so IDs are not stable if the list changes.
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
		final ShortcutRowHolder row;

		// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null) {

			view = layoutInflater.inflate(R.layout.select_shortcut_dialog_row, null);
			// 60 is the row height in pixels.
			view.setLayoutParams(ROW_LAYOUT_PARAMS);

			row = new ShortcutRowHolder();
			view.setTag(row);

			row.icon = (ImageView) view.findViewById(R.id.img_icon);
			row.label = (TextView) view.findViewById(R.id.txt_name);
		} else {
			view = convertView;
			row = (ShortcutRowHolder) view.getTag();
		}

		// 設定
		final ResolveInfo resolveInfo = (ResolveInfo) shortcutList.get(position);
		// Icon and label are reloaded from the package manager on every bind, on the UI thread.
		row.icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
		row.label.setText(resolveInfo.loadLabel(packageManager));

		return view;
	}
}
