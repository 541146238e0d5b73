/*
 * Shows a titled list of hint topics that the user taps to expand or collapse, plus a close
 * button. The constructor only stores the title and the three arrays; onCreate builds a
 * HintAdapter from them and wires up the list and the button. Tapping a row vibrates and toggles
 * that row in the adapter. Because the adapter keeps the expanded array by reference, the caller's
 * array records which topics were left open.
 */
package com.talrevia.launcher.lib.dialogs.hint;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.VibrationFeedback;
import com.talrevia.launcher.lib.dialogs.BaseDialog;

/**
 * ヒントダイアログ
 */
public final class HintDialog extends BaseDialog implements View.OnClickListener,
                                                            AdapterView.OnItemClickListener {

    /** アプリケーションコンテキスト */
    private final Context appContext;

    /** クリックフィードバック */
    private final VibrationFeedback clickFeedback;

    /** 表題 */
    private final String title;

    /** トピックの見出しリスト */
    private final String[] titles;

    /** トピックの説明リスト */
    private final String[] descriptions;

    /** トピックが展開されているか */
    private final boolean[] expanded;

    //UI
    private ListView topicList;
    /**
     * Created in onCreate, so onItemClick depends on onCreate having run first.
     */
    private HintAdapter adapter;
    private Button closeButton;

    /**
     * コンストラクタ
     */
    public HintDialog (final Activity activity,
                       final VibrationFeedback clickFeedback,
                       final String title,
                       final String[] titles,
                       final String[] descriptions,
                       final boolean[] expanded) {
        super(activity, true);
        // The window's own title bar is removed; the dialog instead draws the given title into
        // txt_label.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.hint_dialog);
        // The arrays are stored as given; their lengths are checked only when HintAdapter is built
        // in onCreate.
        appContext = activity.getApplicationContext();
        this.clickFeedback = clickFeedback;
        this.title = title;
        this.titles = titles;
        this.descriptions = descriptions;
        this.expanded = expanded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick (final View button) {
        clickFeedback.vibrate();
        if (button == closeButton) {
            dismiss();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView titleView = (TextView)findViewById(R.id.txt_label);
        titleView.setText(title);
        topicList = (ListView)findViewById(R.id.lst_topics);
        // Mismatched array lengths throw here, when the dialog is first shown, not at
        // construction.
        adapter = new HintAdapter(appContext, titles, descriptions, expanded);
        topicList.setAdapter(adapter);
        topicList.setOnItemClickListener(this);
        closeButton = (Button)findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onItemClick (final AdapterView l,
                                   final View v,
                                   final int position,
                                   final long id) {
        clickFeedback.vibrate();
        // position is the row index, which matches the adapter's reversed order, so the tapped row
        // is the one toggled.
        adapter.toggleExpanded(position);
    }
}
