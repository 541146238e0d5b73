package com.talrevia.launcher.lib.dialogs.apps;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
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
 * アプリ選択ダイアログ
 * 
 */
public final class AppsDialog extends BaseDialog implements
		View.OnClickListener, AdapterView.OnItemClickListener, CursorsListener {

	/** 振動機能 */
	private final VibrationFeedback clickFeedback;

	/** コンテキスト */
	private final Context context;

	/** リスナー */
	private final AppsSelectionListener resultListener;

	/** 選択済みアプリケーションハッシュリスト */
	private final List<Integer> selectedHashes;

	/** 選択肢リスト */
	private ListView appsList;

	/** 選択肢リスト用アダプタ */
	private AppsAdapter adapter;

	/** 選択肢リスト用カーソル */
	private Cursor appsCursor;

	/** 選択肢リスト用カーソル */
	private Cursor extraCursor;

	/** OKボタン */
	private Button okButton;

	/**
	 * コンストラクタ
	 * 
	 * @param parentActivity
	 *            親アクティビティ
	 * @param clickFeedback
	 *            振動機能
	 * @param selectedHashes
	 *            あらかじめ選択されているハッシュリスト
	 * @param resultListener
	 *            リスナー
	 */
	public AppsDialog(final Activity parentActivity,
			final VibrationFeedback clickFeedback,
			final List<Integer> selectedHashes,
			final AppsSelectionListener resultListener) {
		super(parentActivity, true);

		// requestFeature must come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_apps_dialog);

		// The back key cannot close this dialog. The OK button is the exit that reports the
		// selection.
		setCancelable(false);

		context = parentActivity.getApplicationContext();

		this.clickFeedback = clickFeedback;

		// The caller's list is held and edited in place by onItemClick. AppsAdapter sorts it, and
		// the same instance is passed to onAppsSelected.
		this.selectedHashes = selectedHashes;
		this.resultListener = resultListener;
	}

	/**
	 * アプリ情報読み込みコールバックの処理
	 */
	@Override
	public void onCursorsLoaded(final Cursor appsCursor, final Cursor extraCursor) {
		// Runs on the UI thread after onCreate. The dialog now owns both cursors and closes them
		// in dismiss.
		this.appsCursor = appsCursor;
		this.extraCursor = extraCursor;

		adapter = new AppsAdapter(context, selectedHashes, appsCursor, extraCursor);
		appsList.setAdapter(adapter);
	}

	/**
	 * ダイアログを閉じる
	 * 
	 * @see android.app.Dialog#dismiss()
	 */
	@Override
	public void dismiss() {

		// The adapter drops its cursor references before they are closed, so the list never reads
		// a closed cursor. Its count becomes 0. Before the loader has delivered, there is no adapter.
		if (adapter != null) {
			adapter.clearCursors();
		}
		// Nulling after close means a second dismiss skips the close.
		if (appsCursor != null && !appsCursor.isClosed()) {
			appsCursor.close();
			appsCursor = null;
		}
		if (extraCursor != null && !extraCursor.isClosed()) {
			extraCursor.close();
			extraCursor = null;
		}

		super.dismiss();
	}

	/**
	 * ビュークリックイベント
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

		if (okButton == view) {

			// Cursors are closed before the listener runs. The listener gets the same list that
			// the clicks edited.
			dismiss();

			resultListener.onAppsSelected(selectedHashes);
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

		appsList = (ListView) findViewById(R.id.apps_list);
		appsList.setOnItemClickListener(this);

		okButton = (Button) findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);

		final AppsLoader appsLoader = new AppsLoader(context, selectedHashes, this);
		appsLoader.execute();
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
	public void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {

		clickFeedback.vibrate();

		Adapter listAdapter = parent.getAdapter();
		final Cursor selectedCursor = (Cursor) listAdapter.getItem(position);
		// getItem has already moved whichever cursor owns this position to the clicked row.
		final int hashColumn = selectedCursor.getColumnIndex("hash");
		final int selectedHash = selectedCursor.getInt(hashColumn);

		// Clicking toggles the item. contains boxes the int and compares by value.
		if (selectedHashes.contains(selectedHash)) {	// 選択解除される
			// Passing an Integer selects remove(Object), which removes the value. A bare int would
			// remove by index.
			selectedHashes.remove(new Integer(selectedHash));
		} else {	// 選択される
			// New hashes go at the end, so the list is no longer sorted. contains does not depend
			// on order.
			selectedHashes.add(new Integer(selectedHash));
		}

		// Redraws the visible rows so their checkboxes reflect the change.
		appsList.invalidateViews();
	}
}
