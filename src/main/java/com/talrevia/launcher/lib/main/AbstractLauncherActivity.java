/*
 * Runs the launcher screen: a category list beside a list of the selected category's apps, filled
 * by an asynchronous LoadAppsTask whose callbacks (category list, app entries, recent-app cursor,
 * late package names or entries) install adapters and then call updateLayoutAfterLoad. That method
 * refreshes the memory, storage and SD gauges and starts a RefreshTimer for the shown category.
 * The shared state is categoryId, selectedCategory, selectedFilter and categoryItems; a null
 * categoryItems tells the next reloadApps to reload categories too. Dialog callbacks mostly change
 * that state and call reloadApps. onCreate wires receivers, gauges and views; onResume reloads;
 * onPause, onStop and onDestroy cancel the load and clear the list. Subclasses supply the helper,
 * extra views, hint, release notes, settings, the Home action and long-press handling.
 */
package com.talrevia.launcher.lib.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.AppDataQuery;
import com.talrevia.launcher.lib.category.AppPreferences;
import com.talrevia.launcher.lib.category.Category;
import com.talrevia.launcher.lib.commons.BaseLauncherComponent;
import com.talrevia.launcher.lib.commons.CommonUtils;
import com.talrevia.launcher.lib.commons.CrashReporter;
import com.talrevia.launcher.lib.commons.DatabaseHelper;
import com.talrevia.launcher.lib.commons.IconCache;
import com.talrevia.launcher.lib.commons.LicenseChecker;
import com.talrevia.launcher.lib.commons.NotificationHelper;
import com.talrevia.launcher.lib.commons.VibrationFeedback;
import com.talrevia.launcher.lib.dialogs.ChangeCallback;
import com.talrevia.launcher.lib.dialogs.CharacterListener;
import com.talrevia.launcher.lib.dialogs.ConfirmListener;
import com.talrevia.launcher.lib.dialogs.DeleteConfirmDialog;
import com.talrevia.launcher.lib.dialogs.EditCategoriesDialog;
import com.talrevia.launcher.lib.dialogs.InitialDialog;
import com.talrevia.launcher.lib.dialogs.PromoListener;
import com.talrevia.launcher.lib.dialogs.PromotingDialog;
import com.talrevia.launcher.lib.dialogs.SavedListener;
import com.talrevia.launcher.lib.dialogs.WelcomeDialog;
import com.talrevia.launcher.lib.dialogs.category.CategoryActionListener;
import com.talrevia.launcher.lib.dialogs.categorymenu.CategoryMenuDialog;
import com.talrevia.launcher.lib.dialogs.categorymenu.CategoryMenuListener;
import com.talrevia.launcher.lib.dialogs.editcategory.EditCategoryDialog;
import com.talrevia.launcher.lib.dialogs.editcategory.EditCategoryListener;
import com.talrevia.launcher.lib.dialogs.selectcategories.DoneListener;
import com.talrevia.launcher.lib.dialogs.selectcategories.SelectCategoriesDialog;
import com.talrevia.launcher.lib.dialogs.settings.SettingsListener;
import com.talrevia.launcher.lib.main.gauge.GaugeView;
import com.talrevia.launcher.lib.migration.DatabaseMigration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Launcher画面アクティビティ
 */
public abstract class AbstractLauncherActivity extends Activity 
	implements View.OnClickListener,
				AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
				ChangeCallback, 
				CategoryActionListener, CategoryMenuListener,ConfirmListener,
				EditCategoryListener, DoneListener, SavedListener, 
				PromoListener, CharacterListener,
				SettingsListener,
				AppsListener, ItemsListener {
	/** アプリケーションコンテキスト */
	protected Context appContext;
	/** アプリ共通設定 */
	private AppPreferences prefs;
	// Widgets
	private TextView categoryNameView;
	/**
	 * Header strip tinted with the selected category's color by updateCategoryHeader.
	 */
	private LinearLayout categoryLabel;
	/** カテゴリリスト */
	protected ListView categoryList;
	/** アプリリスト */
	protected ListView appList;
	/**
	 * The four buttons are told apart by identity in onClick.
	 */
	private Button homeButton;
	private Button notificationButton;
	private Button searchButton;
	private Button settingsButton;
	/** カテゴリ追加ボタン */
	private View addCategoryView;
	// HelperClass
	/** 機能差分調整ヘルパークラス */
	private BaseLauncherComponent contentHelper;
	/** クリックフィードバック */
	protected VibrationFeedback clickFeedback;
	/** 非同期アプリロード */
	private LoadAppsTask loadTask;
	/**
	 * Created lazily by the first onListLoaded; clicks on it are disabled during each reload and
	 * enabled again after load.
	 */
	private CategoriesAdapter categoryAdapter;
	/** おすすめアプリリストアダプタ */
	private RecentAppsAdapter recentAdapter;
	/** アプリリストアダプタ */
	private AppsAdapter appsAdapter;
	/** カテゴリ編集画面 */
	private EditCategoryDialog editDialog;
	/**
	 * Visible with a loading message during reloads; hidden after a non-empty result, or left
	 * showing a not-found message.
	 */
	private TextView statusText;
	/** アクティビティマネージャ */
	private ActivityManager activityManager;

	/** 初回実行かどうか */
	private boolean firstRun;
	/** 既存ライセンスの確認 */
	private boolean licensed;
	/** 言語切替が発生したかどうか */
	private boolean languageChanged;
	/** リフレッシュが必要かどうか */
	private boolean needsRefresh;
	/** 起動中のダイアログ */
	private WelcomeDialog progressDialog;
	/** 定期リフレッシュタイマー */
	private RefreshTimer refreshTimer;
	/** 縦横判定 */
	private int orientation;
	// 再取得不要なリソースの保存
	/** メモリ状況 */
	private GaugeView memoryCell;
	/** ストレージ状況 */
	private GaugeView storageCell;
	/** SDカード状況 */
	private GaugeView sdCell;
	/** 電池状況 */
	private GaugeView batteryCell;
	/** パッケージレシーバ */
	private PackageReceiver packageReceiver;
	/** 電池状態レシーバ */
	private BatteryReceiver batteryReceiver;
	/** 物理メモリ総量 */
	private long totalMemory;
	/** 物理メモリ状態 */
	private ActivityManager.MemoryInfo memoryInfo;
	/** データストレージ状態 */
	private StatFs dataStat;
	/** SDストレージ状態 */
	private StatFs sdStat;
	/** データストレージパス */
	private final String dataPath = Environment.getDataDirectory().getAbsolutePath();
	/** 外部ストレージパス */
	private final String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	// Saved values
	/** 選択カテゴリID */
	private int categoryId;
	/** 選択カテゴリ */
	private Category selectedCategory;
	/** 選択イニシャル */
	private String selectedFilter;
	/**
	 * Cached category rows; set to null wherever categories change, so the next reloadApps asks
	 * the task to reload them.
	 */
	private List categoryItems;
	/** 初回ロードかどうか */
	private boolean initialLoad = true;
	/** 再ロード時に選択するアプリ */
	private int savedScrollPosition = 0;
	/** Activityがリスタートを要求しているかどうか */
	private boolean restartOnDestroy = false;

	/**
	 * パッケージの追加・変更・削除をアプリ一覧に反映するレシーバ
	 */
	private final class PackageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The package name is the scheme-specific part of the package: data URI that the
			// filter in onCreate requires.
			String packageName = intent.getData().getSchemeSpecificPart();
			SQLiteDatabase db = DatabaseHelper.getInstance(appContext);
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				// 更新による一時的な削除では何もしない
				if (! intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					// Only a real uninstall removes the package's rows; the removal sent during an
					// update is followed by an add or change broadcast.
					AppDataQuery.deleteByPackage(db, packageName);
				}
			} else {
				// For added or changed packages, the cached icons stored under each of the
				// package's hashes are dropped before the app table is resynced.
				int[] hashes = AppDataQuery.hashesByPackage(db, packageName);
				for (int i = 0; i < hashes.length; i++) {
					IconCache.remove(hashes[i]);
				}
				AppDataQuery.syncApps(appContext, db);
			}
			// 表示中の一覧だけを再読み込み（停止中はonResumeで読み込む）
			if (appList.getAdapter() != null) {
				// Passing false keeps the user's current scroll position after the package change.
				reloadApps(false);
			}
		}
	}

	/**
	 * ステータスセル追加
	 * 
	 * @param context アプリケーションコンテキスト
	 * @param activity アクティビティ
	 * @param res リソース
	 * @param background 背景
	 * @param iconPrefix セル画像名の接頭辞
	 * @param nameId 短縮名リソースID
	 * @param containerId セルの追加先コンテナID
	 */
	private static GaugeView addStatusCell(final Context context, 
			final Activity activity, final Resources res,
			Drawable background, String iconPrefix, int nameId, 
			int containerId) {
		// Builds a gauge and appends its root view to the given container; the caller keeps the
		// GaugeView to set progress and to release it in onDestroy.
		GaugeView gaugeView = new GaugeView(context, res, iconPrefix, nameId, background);
		ViewGroup cellRoot = (ViewGroup)activity.findViewById(containerId);
		cellRoot.addView(gaugeView.rootView);
		return gaugeView;
	}

	/**
	 * コンポーネント起動処理
	 * 
	 * @param component 起動対象コンポーネント
	 * @param hash 起動回数を数えるアプリのハッシュ
	 */
	private void launchComponent(final ComponentName component,
			final int hash) {
		// DB更新
		AppDataQuery.incrementLaunchCount(DatabaseHelper.getInstance(appContext), hash);
		// The launch count is raised before starting, so a start that throws
		// ActivityNotFoundException or SecurityException, which falls back to launchPackage in
		// onItemClick, still counts. RESET_TASK_IF_NEEDED brings an existing task of the app
		// forward in its launch state.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(component);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// 起動
		startActivity(intent);
		// Once another app is started the list is cleared and the refresh timer stopped; onResume
		// loads it again.
		resetAppList();
	}

	/**
	 * Applistリロード
	 * 
	 * @param resetPosition 選択項目初期化フラグ
	 */
	private void reloadApps(final boolean resetPosition) {
		// Cancel refresh
		cancelRefreshTimer();
		// Keep posision
		if(resetPosition) {
			// Reset
			savedScrollPosition = 0;
		} else {
			// Keep
			savedScrollPosition = appList.getFirstVisiblePosition();
		}
		// Category select disabled
		if(categoryAdapter != null) {
			// Category taps stay disabled until updateLayoutAfterLoad, so no second selection can
			// race the running load.
			categoryAdapter.setSelectable(false);
		}
		// Cancel
		cancelLoadTask();
		// Apps reload
		LoaderState state = new LoaderState();
		// The task reports back through this activity's listener methods.
		state.context = appContext;
		state.listener = this;
		// 初回起動時の処理
		if(firstRun) {
			// First run takes precedence over a language change: mode 2 when onCreate found a
			// legacy database, else 1; a language change alone gives mode 3; otherwise no load
			// mode is set.
			state.loading = true;
			// 既存ライセンスが存在する場合は「インポート」モード
			if(licensed) {
				state.loadMode = 2;
			} else {
				state.loadMode = 1;
			}
		// 言語切替が発生した場合の処理
		} else if(languageChanged) {
			state.loading = true;
			state.loadMode = 3;
		}else {
			state.loading = false;
		}
		// 復旧処理
		if(categoryItems == null) {
			// Clearing the adapter's categories redraws the category list empty until onListLoaded
			// supplies the new rows.
			state.loadCategories = true;
			if(categoryAdapter != null) {
				// カテゴリ処理の再描画
				categoryAdapter.setCategories(null);
			}
		}else {
			state.loadCategories = false;
		}
		// 初回ロードかどうか
		state.initialLoad = initialLoad;
		state.categoryId = categoryId;
		// Only the initial category carries an initial filter; for every other category the filter
		// is not passed to the task.
		if(categoryId == Category.INITIAL_ID) {
			state.filter = selectedFilter;
		}
		// Clear list view
		if(appsAdapter != null) {
			// The old entries are cleared and the list detached, so the adapter guards in
			// onPackageNamesLoaded and onEntriesLoaded and the check in PackageReceiver treat the
			// list as not shown.
			appsAdapter.clear();
		}
		if(recentAdapter != null) {
			recentAdapter.clear();
		}
		appList.setAdapter(null);
		statusText.setVisibility(View.VISIBLE);
		statusText.setText(R.string.apps_loading);
		// Start loading task
		loadTask = new LoadAppsTask(state);
		loadTask.execute();
	}

	/**
	 * パッケージ直接起動
	 * 
	 * @param target 起動対象
	 */
	private void launchPackage(final String target) {
		// A null target means the failure came before the package name was read, so there is
		// nothing to fall back to.
		if(target == null) {
			CommonUtils.showToast(appContext, R.string.warning_failed_to_start_activity);
			return;
		}
		// 直接パッケージ起動
		try {
			// Any exception from finding or starting the package's launch intent is reported with
			// the same toast.
			Intent packageIntent = appContext.getPackageManager()
					.getLaunchIntentForPackage(target);
			startActivity(packageIntent);
			resetAppList();
		}catch(Exception e) {
			CommonUtils.showToast(appContext, R.string.warning_failed_to_start_activity);
		}
	}

	/**
	 * メモリ容量算出
	 * 
	 * @return 算出された容量
	 */
	private static long readTotalMemory() {
		// Zero means unknown; onCreate then hides the memory gauge and updateLayoutAfterLoad skips
		// it.
		long result = 0;
		try {
			InputStream is = Runtime.getRuntime().exec("cat /proc/meminfo").getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is), 8192);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// Text after the label is trimmed and split on spaces. Example: "MemTotal:
					// 513424 kB" gives tokens "513424" and "kB", so the result is 513424 × 1024 =
					// 525,746,176 bytes.
					String mem = line.substring("MemTotal:".length() + 1).trim();
					StringTokenizer st = new StringTokenizer(mem, " ");
					// Any other token count or unit leaves the result at zero.
					if (st.countTokens() == 2) {
						String value = st.nextToken();
						String unit = st.nextToken();
						if (unit.equals("kB")) {
							result = Long.parseLong(value) * 1024L;
						}
					}
					// Only the first MemTotal line is read; the loop stops there.
					break;
				}
			}
			br.close();
			is.close();
		}catch(Exception e) {
			// A failed read or parse is only logged and returns the value set so far, normally
			// zero.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * カテゴリヘッダ更新
	 */
	private void updateCategoryHeader() {
		// For the initial category the header also shows the chosen letter, for example name "X"
		// with filter "K" shows "X - K", and that letter is stored. selectedCategory must already
		// be set.
		if(categoryId == Category.INITIAL_ID) {
			categoryLabel.setBackgroundColor(selectedCategory.color);
			categoryNameView.setText(selectedCategory.name + " - " + selectedFilter);
			prefs.setLastInitial(selectedFilter);
		} else {
			categoryLabel.setBackgroundColor(selectedCategory.color);
			categoryNameView.setText(selectedCategory.name);
		}
		// The stored id is read back in onCreate to reopen the same category.
		prefs.setLastCategoryId(categoryId);
	}

	/**
	 * リフレッシュタイマー停止
	 */
	private void cancelRefreshTimer() {
		// Nulling the field makes a second call harmless.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * ロードタスクキャンセル
	 */
	private void cancelLoadTask() {
		// While firstRun is set the running task is never cancelled, so the first load or import
		// runs on through pause, stop and destroy.
		if (!firstRun && loadTask != null &&
				loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
	}

	/**
	 * カテゴリ追加実行
	 */
	private void showAddCategoryDialog() {
		// カテゴリ数取得
		int categoryCount = Category.countNonDefault(
				DatabaseHelper.getInstance(appContext));
		// The editor opens when the license is shared or no custom category exists yet; otherwise
		// the promotion dialog is shown. Example: unlicensed with zero custom categories opens the
		// editor, with one it shows the promotion.
		if(LicenseChecker.isLicenseShared(appContext) || categoryCount == 0) {
			// Kept in the field so onActivityResult can hand a created shortcut back to the open
			// editor.
			editDialog = new EditCategoryDialog(this, null, clickFeedback,
					orientation, this);
			editDialog.show();
		} else {
			(new PromotingDialog(this, clickFeedback,
					this)).show();
		}
	}

	/**
	 * アプリリスト初期化
	 */
	private void resetAppList() {
		// Unlike reloadApps this neither cancels the load task nor clears the apps adapter.
		if(recentAdapter != null) {
			recentAdapter.clear();
		}
		appList.setAdapter(null);
		cancelRefreshTimer();
	}

	@Override
	public final void onRefreshRequested() {
		showSettings();
	}

	@Override
	public final void onConfirm(final int resultCode) {
		// Only result code 1 reloads, keeping the scroll position; others do nothing.
		if(resultCode == 1) {
			reloadApps(false);
		}
	}

	@Override
	public final void onRangeChanged(int mode, int value, int maxValue) {
		// The dialog is made on the first progress report, so its mode comes from that report;
		// onLoadFinished dismisses it and clears the field.
		if(progressDialog == null) {
			progressDialog = new WelcomeDialog(this, mode);
			progressDialog.show();
		}
		progressDialog.updateProgress(value, maxValue);
	}

	@Override
	public final void launchIntent(final Intent intent) {
		// Starting another app clears the list as in launchComponent.
		startActivity(intent);
		resetAppList();
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onCursorLoaded(
			final Cursor result, final String[] packageNames) {
		// One recent-apps adapter is reused across loads; update hands it the new cursor and
		// names.
		if(recentAdapter == null) {
			recentAdapter = new RecentAppsAdapter(appContext, result);
		}
		recentAdapter.update(result, packageNames);
		appList.setAdapter(recentAdapter);
		// Status
		if(result != null && result.getCount() > 0) {
			statusText.setVisibility(View.GONE);
		} else {
			statusText.setText(R.string.apps_not_found);
		}
		updateLayoutAfterLoad();
		CommonUtils.logMemoryUsage();
	}

	/**
	 * アプリ長押しイベント時の処理
	 * @param bitmap 長押しされたアプリのアイコン
	 * @param label 長押しされたアプリのタイトル
	 * @param component 長押しされたアプリのコンポーネント
	 */
	protected abstract void onAppLongPressed(
			Drawable bitmap, CharSequence label,  ComponentName component);

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void categorySaved(final Category category) {
		// The saved category becomes the selection; nulling categoryItems makes the reload fetch
		// the edited list.
		selectedCategory = category;
		categoryId = category.id;
		categoryItems = null;
		if(editDialog != null) {
			// Clearing the editor reference means a later shortcut result gets the failure toast
			// in onActivityResult.
			editDialog = null;
		}
		reloadApps(true);
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onCharacterSelected(final String filter) {
		// filter must be non-null. Picking the same letter again keeps the scroll position; a new
		// letter resets it to the top.
		boolean needsReset = ! filter.equals(selectedFilter);
		if(needsReset) {
			selectedFilter = filter;
		}
		updateCategoryHeader();
		reloadApps(needsReset);
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onListLoaded(final List categories) {
		// Stores the rows for later edits, deletes and the order dialog.
		categoryItems = categories;
		if (categoryAdapter == null) {
			categoryAdapter = new CategoriesAdapter(appContext, addCategoryView);
			categoryList.setAdapter(categoryAdapter);
		}
		categoryAdapter.setCategories(categoryItems);
		// Looks up the stored categoryId; if no row matches, selectedCategory ends as the last row
		// and an empty list leaves it unchanged.
		for(int i = 0; i < categories.size(); i++) {
			selectedCategory = (Category) categories.get(i);
			if(selectedCategory.id == categoryId) {
				break;
			}
		}
		updateCategoryHeader();
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onAppsLoaded(final AppDataQuery[] entries) {
		// Same pattern as the recent adapter: made once, then given new entries on each load.
		if(appsAdapter == null) {
			appsAdapter = new AppsAdapter(appContext);
		}
		appsAdapter.setEntries(entries);
		appList.setAdapter(appsAdapter);
		// Status
		if(entries != null && entries.length > 0) {
			statusText.setVisibility(View.GONE);
		} else {
			statusText.setText(R.string.apps_not_found);
		}
		updateLayoutAfterLoad();
		CommonUtils.logMemoryUsage();
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onPackageNamesLoaded(final String[] packageNames) {
		// Late names are applied only while the recent adapter is the one on screen.
		if(appList.getAdapter() == recentAdapter) {
			recentAdapter.updatePackageNames(packageNames);
		}
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onChanged() {
		// finish leads to onDestroy, which, with this flag set, starts the package's own launch
		// intent so the screen is built from scratch.
		restartOnDestroy = true;
		finish();
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onCategoryDeleted(final int targetId) {
		// If the shown category was deleted, the first other cached row is selected. Example: rows
		// with ids 5, 7, 9 and id 5 deleted while shown selects 7. categoryItems must be loaded
		// here.
		if(categoryId == targetId) {
			int size = categoryItems.size();
			for (int i = 0; i < size; i++) {
				Category item = (Category) categoryItems.get(i);
				if(item.id != targetId) {
					selectedCategory = item;
					categoryId = item.id;
					break;
				}
			}
		}
		// Forces the category list to reload without the deleted row, scrolling to the top.
		categoryItems = null;
		reloadApps(true);
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void shortcutCreated(final Intent intent) {
		// Request code 1 is the one onActivityResult passes to the edit dialog.
		startActivityForResult(intent, 1);
		resetAppList();
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onEditCategory(final Category category) {
		// Kept in editDialog so a shortcut result can reach it.
		editDialog = new EditCategoryDialog(this, category,
				clickFeedback, orientation, this);
		editDialog.show();
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onEntriesLoaded(final AppDataQuery[] entries) {
		// Same guard as for package names: entries are ignored unless the apps adapter is the one
		// on screen.
		if(appList.getAdapter() == appsAdapter) {
			appsAdapter.updateEntries(entries);
		}
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onAddCategory() {
		showAddCategoryDialog();
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onClose() {
		// Closing a dialog reloads with the scroll position kept.
		reloadApps(false);
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onDone() {
		// Category visibility may have changed, so categories reload and the list scrolls to the
		// top.
		categoryItems = null;
		reloadApps(true);
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public final void onLoadFinished() {
		// close loading
		if(progressDialog != null) {
			// Nulling lets the next progress report in onRangeChanged open a fresh dialog.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * ロード終了後処理
	 */
	protected void updateLayoutAfterLoad() {
		// Runs after each load from onAppsLoaded or onCursorLoaded.
		initialLoad = false;
		// 初回起動時
		if(firstRun && ! licensed) {
			prefs.saveVersionCode();
			showHint();
		}
		// バージョンチェック
		else if (needsRefresh || licensed) {
			prefs.saveVersionCode();
			showReleaseNotes();
		}
		// These flags are one-shot: clearing them makes the next reloadApps a normal load with no
		// load mode.
		firstRun = false;
		needsRefresh = false;
		licensed = false;
		languageChanged = false;
		// Memory
		if ( 0 < totalMemory) {
			if (memoryInfo == null) {
				memoryInfo = new ActivityManager.MemoryInfo();
			}
			activityManager.getMemoryInfo(memoryInfo);
			// Example: 512 MiB total and 200 MiB available gives 312 MiB used for the gauge.
			long usedMemory = totalMemory - memoryInfo.availMem;
			memoryCell.setProgress(totalMemory, usedMemory);
		}
		// Storage
		if (dataStat == null) {
			// StatFs is made once and then restat-ed to reuse the object.
			dataStat = new StatFs(dataPath);
		} else {
			dataStat.restat(dataPath);
		}
		// Block counts, not bytes, go to the gauge; only the ratio matters. Example: 1000 blocks
		// with 250 available shows 750 of 1000.
		long dataTotal = dataStat.getBlockCount();
		long dataUsed = dataTotal - dataStat.getAvailableBlocks();
		storageCell.setProgress(dataTotal, dataUsed);
		// SD Card
		if (sdStat == null) {
			sdStat = new StatFs(externalPath);
		} else {
			sdStat.restat(externalPath);
		}
		long sdTotal = sdStat.getBlockCount();
		long sdUsed = sdTotal - sdStat.getAvailableBlocks();
		sdCell.setProgress(sdTotal, sdUsed);
		// Re-enables category taps switched off in reloadApps; relies on onListLoaded having
		// created the adapter.
		categoryAdapter.setSelectable(true);
		// Restores the position chosen in reloadApps: 0 after a reset, else the first visible row.
		appList.setSelection(savedScrollPosition);
		// Refresh code
		int refreshCode;
		// The refresh code depends on the category: history gives 1, running 2, services 3, all
		// others 4. The timer is cancelled again by reloadApps and resetAppList.
		if (categoryId == Category.HISTORY_ID) {
			refreshCode = 1;
		}else if (categoryId == Category.RUNNING_ID) {
			refreshCode = 2;
		}else if (categoryId == Category.SERVICES_ID) {
			refreshCode = 3;
		} else {
			refreshCode = 4;
		}
		// A new timer is made per load; any earlier one was already cancelled by reloadApps.
		refreshTimer = new RefreshTimer(appContext, refreshCode, this);
		refreshTimer.start();
	}

	/**
	 * リリースノートを表示
	 */
	protected abstract void showReleaseNotes();

	/**
	 * ヒントを表示
	 */
	protected abstract void showHint();

	/**
	 * 機能差分調整ヘルパー取得
	 */
	protected abstract BaseLauncherComponent createContentHelper();

	/**
	 * 画面初期化
	 */
	protected abstract void initViews();

	/**
	 * Home押下時処理
	 */
	protected abstract void onHomeButtonClicked();

	/**
	 * 設定ダイアログを表示
	 */
	protected abstract void showSettings();

	/**
	 * The order editor gets the cached rows; its onSaved callback then nulls them so the next load
	 * fetches the new order.
	 */
	@Override
	public final void onEditOrder() {
		(new EditCategoriesDialog(this, clickFeedback, categoryItems, this)).show();
	}

	@Override
	public final void onSaved() {
		categoryItems = null;
		reloadApps(true);
	}

	/**
	 * The selection dialog reports back through onDone.
	 */
	@Override
	public final void onCheckShown() {
		(new SelectCategoriesDialog(this, clickFeedback, this)).show();
	}

	@Override
	public final void onGoToMarket() {
		Context context = this.appContext;
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.talrevia.kslicense"));
		// The start goes through the application context, not an activity, so
		// FLAG_ACTIVITY_NEW_TASK is required.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A shortcut created through request code 1 goes to the open editor; if the editor is gone
		// the user gets a failure toast. Other results go to the superclass.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (editDialog != null) {
				editDialog.shortcutCreated(data);
			} else {
				CommonUtils.showToast(appContext, R.string.msg_failed_to_create_shortcut);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public void onClick(final View v) {
		if(v == homeButton) {
			clickFeedback.vibrate();
			onHomeButtonClicked();
		} else if(v == notificationButton) {
			// The status bar service is looked up by name and its expand method called by
			// reflection; a missing service or any reflection failure shows the same warning.
			Object service = appContext.getSystemService("statusbar");
			if (service != null) {
				try {
					Method expand = service.getClass().getMethod("expand");
					expand.invoke(service);
				} catch (Exception e) {
					CommonUtils.showToast(appContext, R.string.warning_not_work_this_function);
				}
			} else {
				CommonUtils.showToast(appContext, R.string.warning_not_work_this_function);
			}
			clickFeedback.vibrate();
		} else if(v == searchButton) {
			clickFeedback.vibrate();
			onSearchRequested();
		} else if(v == settingsButton) {
			clickFeedback.vibrate();
			showSettings();
		}
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The crash reporter is installed before super.onCreate so that later failures are caught.
		CrashReporter.install(getApplicationContext());
		super.onCreate(savedInstanceState);
		// Viewの初期化
		setContentView(R.layout.launcher);
		// 機能差分調整ヘルパークラス取得
		contentHelper = createContentHelper();
		// Basic
		appContext = getApplicationContext();
		prefs = new AppPreferences(appContext);
		clickFeedback = new VibrationFeedback(appContext, prefs.isVibrate());
		activityManager = (ActivityManager)appContext.getSystemService(ACTIVITY_SERVICE);
		Resources res = appContext.getResources();
		// The orientation is passed to every EditCategoryDialog.
		orientation = res.getConfiguration().orientation;

		// 各種フラグの初期化
		firstRun = AppDataQuery.isEmpty(
				DatabaseHelper.getInstance(appContext));
		// 既存ライセンスの存在チェック
		licensed = DatabaseMigration.hasLegacyDatabase(appContext);

		// 各種イベント用レシーバの登録
		IntentFilter filter = new IntentFilter();
		// Add, remove and change broadcasts carry a package: URI, so the data scheme must be set
		// or the filter matches none of them.
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		PackageReceiver receiver = new PackageReceiver();
		this.registerReceiver(receiver, filter);
		// Kept so onDestroy can unregister it.
		packageReceiver = receiver;
		// One background drawable is shared by all four gauges.
		Drawable background = res.getDrawable(R.drawable.cell_free_10);
		// Memory indicator
		memoryCell = addStatusCell(appContext, this, res, background, "cell_memory_",
				R.string.memory, R.id.ll_memory_cells);
		// Zero hides the memory gauge for good; updateLayoutAfterLoad skips memory too.
		totalMemory = readTotalMemory();
		if(totalMemory == 0) {
			// Hide indicator
			memoryCell.rootView.setVisibility(View.GONE);
		}
		// Storage indicator
		storageCell = addStatusCell(appContext, this, res, background, "cell_storage_",
				R.string.storage, R.id.ll_storage_cells);
		// SD Card indicator
		sdCell = addStatusCell(appContext, this, res, background, "cell_sd_",
				R.string.sd_card, R.id.ll_sd_cells);
		// Battery indicator
		batteryCell = addStatusCell(appContext, this, res, background, "cell_battery_",
				R.string.battery, R.id.ll_battery_cells);
		// Battery Receiver
		if(batteryReceiver == null) {
			batteryReceiver = new BatteryReceiver(batteryCell);
			this.registerReceiver(batteryReceiver,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}

		// カテゴリIDの設定
		categoryId = prefs.getLastCategoryId();
		// イニシャルの設定
		selectedFilter = prefs.getLastInitial();

		// Category
		categoryLabel = (LinearLayout)findViewById(R.id.ll_selected_category_label);
		categoryNameView = (TextView)findViewById(R.id.txt_selected_category_name);
		// Category add button
		addCategoryView = View.inflate(appContext, R.layout.add_category, null);
		// 各ListViewの設定
		categoryList = (ListView)findViewById(R.id.list_category);
		// Both lists share this activity's click handlers, which tell them apart by the parent
		// view.
		categoryList.setOnItemClickListener(this);
		categoryList.setOnItemLongClickListener(this);
		appList = (ListView)findViewById(R.id.list_app);
		appList.setOnItemClickListener(this);
		appList.setOnItemLongClickListener(this);
		statusText = (TextView)findViewById(R.id.txt_apps_loading_status);
		// Home button
		homeButton = (Button)findViewById(R.id.btn_change_home);
		homeButton.setOnClickListener(this);
		// Notification button
		notificationButton = (Button)findViewById(R.id.btn_open_notification);
		notificationButton.setOnClickListener(this);
		// Search button
		searchButton = (Button)findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		// Settings button
		settingsButton = (Button)findViewById(R.id.btn_settings);
		settingsButton.setOnClickListener(this);
		// 言語切替チェック
		languageChanged = ! prefs.isLanguageMatching(appContext);
		if(languageChanged) {
			prefs.saveLanguage();
		}
		// バージョンチェック
		needsRefresh = ! prefs.isVersionUnchanged();
		// Runs after every field above is set, so subclasses can use them.
		initViews();
		// ステータスバー変更
		switch(prefs.getStatusBarMode()) {
		case 1:
			NotificationHelper.showRemoteNotification(appContext);
			break;
		case 0:
			NotificationHelper.showNotification(appContext);
			break;
		default:
			NotificationHelper.cancelNotification(appContext);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 3 match the cases in onMenuItemSelected; item 3 appears only without a
		// shared license.
		menu.add(0, 1, 0, R.string.menu_hint).setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, 2, 1, R.string.menu_release_note).setIcon(android.R.drawable.ic_menu_info_details);
		if(! LicenseChecker.isLicenseShared(appContext)) {
			menu.add(0, 3, 2, R.string.menu_buy_license).setIcon(R.drawable.license_icon);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		// Cancel load task
		cancelLoadTask();
		// Gauges and receivers are released before the database closes.
		memoryCell.release();
		storageCell.release();
		sdCell.release();
		batteryCell.release();
		// Unregister battery receiver
		if(batteryReceiver != null) {
			batteryReceiver.release();
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		// Unregister package receiver
		if(packageReceiver != null) {
			unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
		resetAppList();
		DatabaseHelper.closeDatabase();
		if (restartOnDestroy) {
			Intent restart = appContext.getPackageManager()
					.getLaunchIntentForPackage(appContext.getPackageName());
			// Relaunches the app after onChanged asked for a restart.
			startActivity(restart);
		}
		super.onDestroy();
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {
		if(parent == categoryList) {
			clickFeedback.vibrate();
			Adapter adapter = parent.getAdapter();
			// カテゴリ追加ボタンの場合
			Category selected = (Category) adapter.getItem(position);
			// A null item is the add-category row.
			if(selected == null) {
				showAddCategoryDialog();
			// イニシャルの場合
			} else if (selected.id == Category.INITIAL_ID){
				// The initial category is selected at once, but loading waits until InitialDialog
				// calls onCharacterSelected.
				selectedCategory = selected;
				categoryId = selectedCategory.id;
				(new InitialDialog(this, clickFeedback, this)).show();
			} else {
				selectedCategory = selected;
				// Tapping the already shown category reloads it without moving the scroll
				// position.
				boolean needsReset = categoryId != selectedCategory.id;
				if(needsReset) {
					categoryId = selectedCategory.id;
				}
				updateCategoryHeader();
				reloadApps(needsReset);
			}
		} else if(parent == appList) {
			// Taps in the services category are ignored, apart from not vibrating.
			if(categoryId == Category.SERVICES_ID) {
				// このカテゴリでは何もせずに終了
				return;
			}
			clickFeedback.vibrate();
			// Kept outside the try so the exception handlers can fall back to starting the package
			// directly.
			String target = null;
			try {
				Adapter adapter = parent.getAdapter();
				// 通常起動アプリの場合
				if(adapter instanceof AppsAdapter) {
					AppsAdapter appAdapter = (AppsAdapter)adapter;
					AppDataQuery data = (AppDataQuery) (appAdapter.getItem(position));
					// Component
					ComponentName component = data.componentName;
					target = component.getPackageName();
					int hash = AppDataQuery.pairHash(target, component.getClassName());
					// Block パッケージが起動対象の場合 
					if(AppDataQuery.exists(appContext, 
							target, component.getClassName())) {
						// パッケージが起動対象の場合起動回数を更新
						launchComponent(component, hash);
						return;
					}
					// バックグラウンドのアプリかチェック
					List<ActivityManager.RecentTaskInfo> recentTasks =
							activityManager.getRecentTasks(999, 0);
					int taskCount = recentTasks.size();
					for(int i = 0; i < taskCount; ++i) {
						Intent recentIntent = recentTasks.get(i).baseIntent;
						if (component.equals(recentIntent.getComponent())) {
							// A task that was placing a call is reopened as the dialer, not by
							// repeating the call action.
							if (recentIntent != null && Intent.ACTION_CALL.equals(
									recentIntent.getAction())) {
								// DIALアクションへ変更
								recentIntent = new Intent(Intent.ACTION_DIAL);
								recentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								startActivity(recentIntent);
								resetAppList();
								return;
							}
							// LAUNCHED_FROM_HISTORY marks the resume as coming from the recent
							// list.
							recentIntent.setFlags(
									Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY |
									Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(recentIntent);
							resetAppList();
							return;
						}
					}
					// Create intent from package manager
					Intent intent = appContext.getPackageManager()
							.getLaunchIntentForPackage(target);
					// With no launch intent for the package, the tap does nothing.
					if(intent != null) {
						// Intentを組み立てる
						if(intent.getAction() == null) {
							intent.setAction(Intent.ACTION_MAIN);
						}
						if(intent.getCategories() == null) {
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
						}
						startActivity(intent);
						resetAppList();
					}
				// おすすめが起動対象の場合
				} else if (adapter instanceof RecentAppsAdapter) {
					RecentAppsAdapter recommAdapter = (RecentAppsAdapter)adapter;
					target = recommAdapter.getPackageName(position);
					// ショートカットの場合
					if(recommAdapter.isShortcut(position)) {
						// Shortcuts are started by hash; ordinary recent apps go through
						// launchComponent so their count rises.
						AppDataQuery.launchByHash(this,
								recentAdapter.getHash(position));
					// それ以外のアプリの場合
					} else {
						ComponentName component = recommAdapter.getComponentName(position);
						int hash = recommAdapter.getHash(position);
						launchComponent(component, hash);
					}
				}
			}catch(ActivityNotFoundException e) {
				// Both failure types retry with the package's own launch intent, or show a toast
				// if no target was read.
				launchPackage(target);
			} catch(SecurityException e) {
				launchPackage(target);
			}
		}
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public boolean onItemLongClick(final AdapterView parent, final View view,
			final int position, final long id) {
		boolean result = false;
		// カテゴリの場合
		if(parent == categoryList) {
			result = true;
			// The add row gives a null item; the long press is still consumed, but no menu opens.
			Category selected = (Category) parent.getAdapter().getItem(position);
			if(selected != null) {
				clickFeedback.vibrate();
				// カテゴリメニューを開く
				(new CategoryMenuDialog(this, clickFeedback, selected, this)).show();
			}
		// アプリ（ショートカット含む）向け長押し処理の場合
		} else if(parent == appList) {
			result = true;
			clickFeedback.vibrate();
			// Both adapters that the list shows are used through the shared AppListAdapter view.
			AppListAdapter adapter = (AppListAdapter)appList.getAdapter();
			// ショートカット削除ダイアログを開く
			if(adapter.isShortcut(position)) {
				// Icon and label come from the row's ViewHolder tag so the delete dialog shows
				// what was pressed.
				ViewHolder holder = (ViewHolder)view.getTag();
				Drawable bitmap = holder.icon.getDrawable();
				String title = getString(R.string.warning);
				String message = getString(
						R.string.delete_shortcut_description,
						holder.label.getText().toString());
				int targetId = adapter.getShortcutId(position);
				(new DeleteConfirmDialog(this, clickFeedback, bitmap, title,
						message, this, targetId)).show();
			// アプリの場合は長押し処理を委譲
			} else {
				// Ordinary apps pass icon, label and component to the subclass hook.
				ComponentName component = adapter.getComponentName(position);
				ViewHolder holder = (ViewHolder)view.getTag();
				onAppLongPressed(holder.icon.getDrawable(),
						holder.label.getText(), component);
			}
		}
		return result;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean processed = false;
		// Ids 1 to 3 are the items added in onCreateOptionsMenu; others go to the superclass.
		switch (item.getItemId()) {
		case 1:
			showHint();
			processed = true;
			break;
		case 2:
			showReleaseNotes();
			processed = true;
			break;
		case 3:
			(new PromotingDialog(this, clickFeedback, this)).show();
			processed = true;
			break;
		default:
			processed = super.onMenuItemSelected(featureId, item);
			break;
		}
		return processed;
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void onPause() {
		// Clearing the list while paused means onResume always reloads it.
		cancelLoadTask();
		resetAppList();
		DatabaseHelper.closeDatabase();
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// クラッシュレポートがある場合だけ画面表示
		if (CrashReporter.hasReport(this)) {
			CrashReporter.showReport(this);
		} else {
			// これらのカテゴリは表示位置を初期化して再読み込み
			if(categoryId == Category.SERVICES_ID
					|| categoryId == Category.RUNNING_ID
					|| categoryId == Category.HISTORY_ID) {
				reloadApps(true);
			} else {
				reloadApps(false);
			}
		}
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public boolean onSearchRequested() {
		// The last argument asks for global search instead of this app's own search.
		startSearch(null, false, null, true);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void onStop() {
		// Same teardown as onPause, for when the activity stops without a pause before it.
		cancelLoadTask();
		resetAppList();
		DatabaseHelper.closeDatabase();
		super.onStop();
	}
}
