/*
 * Builds, in the constructor, a grid of buttons for every initial returned by
 * AppDataQuery.initials, wrapping them into horizontal rows sized to the screen width. Tapping a
 * letter vibrates, closes the dialog and passes the button text to the CharacterListener. The
 * close button is wired to InitialCloseListener rather than to this class.
 */
package com.talrevia.launcher.lib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.category.AppDataQuery;
import com.talrevia.launcher.lib.commons.VibrationFeedback;

public final class InitialDialog extends BaseDialog implements View.OnClickListener {
	private final Activity activity;
	final VibrationFeedback clickFeedback;
	private final CharacterListener listener;
	private final Button closeButton;

	public InitialDialog(final Activity activity, final VibrationFeedback clickFeedback, final CharacterListener listener) {
		super(activity, false);
		
		//Disable title bar.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.initial_dialog);

		this.activity = activity;
		this.clickFeedback = clickFeedback;
		this.listener = listener;

		final Context context = this.activity.getApplicationContext();
		// Read all possible initials.
		final String[] initials = AppDataQuery.initials(context);
		final int characterNum = initials.length;
		final Display display = getWindow().getWindowManager().getDefaultDisplay();
		final int screenWidth = display.getWidth();
		final Resources resources = context.getResources();
		final Drawable buttonBg = resources.getDrawable(R.drawable.button1_default);
		// Each button slot is taken as square: the background's minimum height plus the 2-pixel
		// margin on both sides.
		final int buttonWidth = buttonBg.getMinimumHeight() + 4;
		// One slot is held back per row. For a 480-pixel width and a 44-pixel background, slots
		// are 48 pixels and 480 / 48 = 10, so 9 buttons fit per row.
		final int buttonsByLine = screenWidth / buttonWidth - 1;
		int lineNum = characterNum / buttonsByLine;
		// Rounds the row count up: 20 initials at 9 per row give 2 full rows plus one, so 3.
		if (characterNum % buttonsByLine != 0) {
			lineNum++;
		}

		final LinearLayout charactersLayout = (LinearLayout)findViewById(R.id.characters_layout);
		final LayoutInflater inflater = LayoutInflater.from(context);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(2, 2, 2, 2);
		for(int i = 0, index = 0; i < lineNum; i++) {
			final LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(layoutParams);
			for(int n = 0; n < buttonsByLine; n++, index++) {
				final Button button = (Button)inflater.inflate(R.layout.initial_dialog_button, null);
				button.setText(initials[index]);
				button.setLayoutParams(buttonParams);
				button.setOnClickListener(this);
				layout.addView(button);
				// Stops after the last initial, so with 20 initials the third row holds indexes 18
				// and 19. The index++ skipped by the break does not matter, since the break only
				// happens in the final row.
				if (characterNum <= index + 1) {
					break;
				}
			}
			charactersLayout.addView(layout);
		}

		this.closeButton = (Button)findViewById(R.id.close_btn);
		closeButton.setOnClickListener(new InitialCloseListener(this));
	}


	@Override
	public final void onClick(View view) {
		clickFeedback.vibrate();
		if (view == closeButton) {
			//dismiss me.
			dismiss();
		} else {
			final Button button = (Button)view;
			final String character = button.getText().toString();
			dismiss();
			listener.onCharacterSelected(character);
		}
	}
}
