/*
 * Small bottom dialog with two buttons: go-to-market closes it and then calls
 * PromoListener.onGoToMarket, while close only closes it. Both vibrate first, and both buttons are
 * found and wired in onCreate.
 */
package com.talrevia.launcher.lib.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.VibrationFeedback;

public final class PromotingDialog extends BaseDialog implements View.OnClickListener {
	private final VibrationFeedback clickFeedback;
	private final PromoListener listener;

    private Button goToMarketButton;
    private Button closeButton;

	public PromotingDialog(final Activity activity, final VibrationFeedback clickFeedback, final PromoListener listener) {
        // Uses BaseDialog's shorter size rather than the near full-screen one.
        super(activity, false);
		
		//Disable title bar.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.promoting_dialog);

		this.clickFeedback = clickFeedback;
        this.listener = listener;
    }


	@Override
	public final void onClick(View view) {
		clickFeedback.vibrate();
        if (view == goToMarketButton) {
            // Dismissed before the listener runs, so the listener acts with this dialog already
            // closed.
            dismiss();
            listener.onGoToMarket();
		} else if (view == closeButton) {
            dismiss();
		}
	}

    @Override
	protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        goToMarketButton = (Button)findViewById(R.id.btn_go_to_market);
        goToMarketButton.setOnClickListener(this);

		//"Close" button
		closeButton = (Button)findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
	}
}
