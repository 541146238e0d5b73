/*
 * Lets the user choose which categories are shown by tapping rows in a checklist. onCreate wires
 * up the list and OK button and starts LoadCategoriesTask. When the load finishes,
 * onCategoriesLoaded builds the CategoryAdapter over the returned list. Each row tap flips that
 * category's isShown, writes it to the database at once and redraws the rows; OK only dismisses
 * the dialog and calls onDone, since every change is already stored.
 */
package com.talrevia.launcher.lib.dialogs.selectcategories;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.Category;
import com.talrevia.launcher.lib.commons.DatabaseHelper;
import com.talrevia.launcher.lib.commons.VibrationFeedback;
import com.talrevia.launcher.lib.dialogs.BaseDialog;

import java.util.List;

/**
 * 表示するカテゴリを選択するダイアログ
 */
public final class SelectCategoriesDialog extends BaseDialog implements View.OnClickListener,
                                                                        AdapterView.OnItemClickListener,
                                                                        CategoriesLoadedListener {

    /** データベース */
    private final SQLiteDatabase db;

    /** アプリケーションコンテキスト */
    private final Context appContext;

    /** クリックフィードバック */
    private final VibrationFeedback clickFeedback;

    /** リスナ */
    private final DoneListener listener;

    /** カテゴリリスト */
    private List categories;

    //UI
    private ListView listView;
    private Button okButton;
    /**
     * Null until the load completes; before then the list has no adapter and so no rows to tap.
     */
    private CategoryAdapter adapter;

    /**
     * コンストラクタ
     */
    public SelectCategoriesDialog (final Activity activity,
                                   final VibrationFeedback clickFeedback,
                                   final DoneListener listener) {
        super(activity, true);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.select_shown_categories_dialog);
        appContext = activity.getApplicationContext();
        this.clickFeedback = clickFeedback;
        this.listener = listener;
        // The same database handle serves the initial load and each per-tap update.
        db = DatabaseHelper.getInstance(appContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCategoriesLoaded (final List categories) {
        // Runs on the UI thread after the load. The adapter shares this list, so flipping isShown
        // on its items changes what the rows display.
        this.categories = categories;
        adapter = new CategoryAdapter(appContext, this.categories);
        listView.setAdapter(adapter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick (final View button) {
        clickFeedback.vibrate();
        if (button == okButton) {
            // No saving happens here; the listener is told only after the dialog is dismissed.
            dismiss();
            listener.onDone();
        }
    }

    @Override
    protected final void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView)findViewById(R.id.lst_categories);
        listView.setOnItemClickListener(this);
        okButton = (Button)findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        final LoadCategoriesTask task = new LoadCategoriesTask(db, this);
        // Loading starts when onCreate runs, which is the first time the dialog is shown.
        task.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onItemClick (final AdapterView parent,
                                   final View v,
                                   final int position,
                                   final long id) {
        clickFeedback.vibrate();
        final Category category = (Category)adapter.getItem(position);
        // Each tap is stored at once through insertOrUpdate, so the changes persist however the
        // dialog is closed.
        category.isShown = !category.isShown;
        category.insertOrUpdate(db);
        // invalidateViews redraws the visible rows so each checkbox follows the new isShown value.
        listView.invalidateViews();
    }
}
