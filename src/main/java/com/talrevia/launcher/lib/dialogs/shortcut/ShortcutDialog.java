/*
 * Lets the user pick an app that offers shortcut creation. onCreate hooks up the cancel button and
 * starts a ShortcutQueryTask. When its list arrives, onShortcutsLoaded fills the list view and
 * only then registers the item click handler. A tap builds an ACTION_CREATE_SHORTCUT intent aimed
 * at the tapped activity, passes it to the pick listener and closes the dialog.
 */
package com.talrevia.launcher.lib.dialogs.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.VibrationFeedback;
import com.talrevia.launcher.lib.dialogs.BaseDialog;

import java.util.List;

/**
 * ショートカット選択ダイアログ
 * 
 */
public final class ShortcutDialog extends BaseDialog implements
		View.OnClickListener, AdapterView.OnItemClickListener, ShortcutsListener {

	/** 振動機能 */
	private final VibrationFeedback clickFeedback;

	/** コンテキスト */
	private final Context context;

	/** パッケージマネージャ */
	private final PackageManager packageManager;

	/** リスナー */
	private final ShortcutPickListener pickListener;

	/** キャンセルボタン */
	private Button cancelBtn;

	/**
	 * コンストラクタ
	 * 
	 * @param parentActivity
	 *            親アクティビティ
	 * @param clickFeedback
	 *            振動機能
	 * @param listener
	 *            リスナー
	 */
	public ShortcutDialog(final Activity parentActivity,
			final VibrationFeedback clickFeedback, final ShortcutPickListener listener) {
		super(parentActivity, true);

		// Window features must be requested before setContentView adds content, or Android throws
		// an exception.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_shortcut_dialog);

		// This context feeds both the adapter's inflater and the package manager used for icons
		// and labels.
		context = parentActivity.getApplicationContext();
		packageManager = context.getPackageManager();

		this.clickFeedback = clickFeedback;
		pickListener = listener;
	}

	/**
	 * ショートカットリスト取得完了イベント
	 * 
	 * @see
	 * com.talrevia.launcher.lib.dialogs.shortcut.ShortcutsListener
	 * #onShortcutsLoaded(java.util.List)
	 */
	@Override
	public void onShortcutsLoaded(final List<ResolveInfo> shortcutInfoList) {

		// The item click listener is set only here, after the adapter, so no tap reaches
		// onItemClick before there are rows.
		final ListView shortcutsList = (ListView) findViewById(R.id.lst_shortcut);

		final ShortcutAdapter shortcutAdapter = new ShortcutAdapter(context,
				shortcutInfoList, packageManager);
		shortcutsList.setAdapter(shortcutAdapter);
		shortcutsList.setOnItemClickListener(this);
	}

	/**
	 * キャンセルボタンクリックイベントメソッド
	 * 
	 * @param view
	 *            クリックイベント
	 * @see
	 * android.view.View.OnClickListener
	 * #onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view) {

		clickFeedback.vibrate();

		// Only the cancel button is registered with this listener; any other view passed in still
		// vibrates but does nothing else.
		if (view == cancelBtn) {
			// キャンセルボタン
			dismiss();
		}
	}

	/**
	 * ダイアログ作成
	 * 
	 * @param savedInstanceState
	 * @see
	 * android.app.Dialog#onCreate(android.os.
	 * Bundle)
	 */
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);

		// The query runs on a background thread, and its results come back through
		// onShortcutsLoaded.
		final ShortcutQueryTask queryTask = new ShortcutQueryTask(
				packageManager, this);
		queryTask.execute();
	}

	/**
	 * アイテムクリックイベントメソッド
	 * 
	 * @param parent
	 *            Adapterview
	 * @param view
	 *            クリックViewアイテム
	 * @param position
	 *            インデックス
	 * @param id
	 *            ID
	 * @see
	 * android.widget.AdapterView.OnItemClickListener
	 * #onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(final AdapterView parent,
			final View view, final int position, final long id) {

		clickFeedback.vibrate();

		Adapter listAdapter = parent.getAdapter();
		// The adapter's items are the ResolveInfo objects from the query, so this cast matches
		// what the list holds.
		final ResolveInfo info = (ResolveInfo) listAdapter.getItem(position);

		// Intent生成
		final Intent shortcutIntent = new Intent(
				Intent.ACTION_CREATE_SHORTCUT);

		// Makes the intent explicit, so it starts exactly the tapped activity rather than any
		// handler of the action.
		shortcutIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// The activity's display label becomes the shortcut name.
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, info.loadLabel(packageManager));

		// The listener receives the intent before the dialog is dismissed.
		pickListener.onShortcutPicked(shortcutIntent);
		dismiss();
	}
}
