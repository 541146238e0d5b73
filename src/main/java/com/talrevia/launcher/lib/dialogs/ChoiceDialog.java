/*
 * Shows a radio list built from parallel label and id arrays, with the entry whose id equals
 * currentValue checked. Checking any other entry vibrates, closes the dialog and hands that
 * entry's id to the ChoiceListener. The close button only vibrates and closes. The radio buttons
 * are created in onCreate, not in the constructor.
 */
package com.talrevia.launcher.lib.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.VibrationFeedback;

public final class ChoiceDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private final Context context;
	private final VibrationFeedback clickFeedback;
	private final String[] labels;
	private final int[] ids;
	private final int currentValue;
	private final ChoiceListener listener;

    private RadioGroup choiceGroup;
    private Button closeButton;
	
	public ChoiceDialog(final Activity activity, final VibrationFeedback clickFeedback, final String[] labels,
						final int[] ids, final int currentValue, final ChoiceListener listener) {
        super(activity, R.style.Theme_Dialog_Default);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.choice_dialog);

		// The application context only serves to inflate the rows.
		this.context = activity.getApplicationContext();
		this.clickFeedback = clickFeedback;
		this.labels = labels;
		this.ids = ids;
		this.currentValue = currentValue;
		this.listener = listener;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		clickFeedback.vibrate();
		dismiss();
		listener.onChoiceSelected(checkedId);
	}

	@Override
	public final void onClick(View view) {
		clickFeedback.vibrate();
	    if (view == closeButton) {
			dismiss();
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.choiceGroup = (RadioGroup)findViewById(R.id.rg_choices);
		final LayoutInflater inflater = LayoutInflater.from(this.context);
		final int choiceNum = this.labels.length;
		for(int i = 0; i < choiceNum; i++) {
			final RadioButton radio = (RadioButton)inflater.inflate(R.layout.choice_dialog_row, null);
			radio.setText(this.labels[i]);
			final int id = this.ids[i];
			// Each radio's view id is its value, so the id reported on check is ids[i], and ids
			// must be at least as long as labels. With ids {0, 1} and currentValue 1, the second
			// row starts checked.
			radio.setId(id);
			choiceGroup.addView(radio);
            if (id == this.currentValue) {
				choiceGroup.check(this.currentValue);
			}
		}

		// Attached after the loop so the preselecting check() call does not fire the callback and
		// close the dialog at once.
		choiceGroup.setOnCheckedChangeListener(this);
		
		//"Close" button
		this.closeButton = (Button)findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
	}
}
