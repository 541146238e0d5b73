/*
 * Shows a dialog grid of fixed color swatches and reports the tapped one as an int color. The
 * constructor builds rows of square swatches sized from the display width, five per row in
 * portrait and eight otherwise, and stores each swatch's index in COLORS as its view id. A tap
 * vibrates, then the close button only dismisses, while a swatch's id is turned back into its
 * color, passed to the ResultListener, and the dialog dismissed.
 */
package com.talrevia.launcher.lib.dialogs;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrevia.launcher.froyo.R;
import com.talrevia.launcher.lib.commons.VibrationFeedback;

public final class ColorPickerDialog extends BaseDialog implements View.OnClickListener
{
	/**
	 * Palette as hex strings for Color.parseColor; 14 lines of 10 give 140 entries, which the row
	 * math below divides by five or eight.
	 */
	private static final String[] COLORS =
	{
		"#FFFFFF", "#F5F5F5", "#F8F8FF", "#F0F8FF", "#E6E6FA", "#F0FFFF", "#E0FFFF", "#F5FFFA", "#F0FFF0", "#FFFFF0",
		"#F5F5DC", "#FFFFE0", "#FAFAD2", "#FFFACD", "#FFFAF0", "#FDF5E6", "#FFF8DC", "#FFEFD5", "#FFEBCD", "#FFE4C4",
		"#FFFAFA", "#FAF0E6", "#FAEBD7", "#FFF5EE", "#FFF0F5", "#FFE4E1", "#DCDCDC", "#D3D3D3", "#B0C4DE", "#ADD8E6",
		"#87CEFA", "#B0E0E6", "#AFEEEE", "#87CEEB", "#66CDAA", "#7FFFD4", "#98FB98", "#90EE90", "#F0E68C", "#EEE8AA",
		"#FFE4B5", "#FFDEAD", "#FFDAB9", "#F5DEB3", "#FFC0CB", "#FFB6C1", "#D8BFD8", "#DDA0DD", "#C0C0C0", "#A9A9A9",
		"#778899", "#708090", "#6A5ACD", "#4682B4", "#7B68EE", "#4169E1", "#0000FF", "#1E90FF", "#6495ED", "#00BFFF",
		"#00FFFF", "#00FFFF", "#40E0D0", "#48D1CC", "#00CED1", "#20B2AA", "#00FA9A", "#00FF7F", "#00FF00", "#32CD32",
		"#9ACD32", "#7CFC00", "#7FFF00", "#ADFF2F", "#FFFF00", "#FFD700", "#FFA500", "#FF8C00", "#DAA520", "#DEB887",
		"#D2B48C", "#F4A460", "#E9967A", "#F08080", "#FA8072", "#FFA07A", "#FF7F50", "#FF6347", "#FF4500", "#FF0000",
		"#FF1493", "#FF69B4", "#DB7093", "#EE82EE", "#DA70D6", "#FF00FF", "#FF00FF", "#BA55D3", "#9932CC", "#9400D3",
		"#8A2BE2", "#9370DB", "#808080", "#0000CD", "#008B8B", "#5F9EA0", "#8FBC8F", "#3CB371", "#008080", "#228B22",
		"#2E8B57", "#BDB76B", "#CD853F", "#DC143C", "#CD5C5C", "#BC8F8F", "#C71585", "#696969", "#000000", "#191970",
		"#483D8B", "#00008B", "#000080", "#2F4F4F", "#008000", "#006400", "#556B2F", "#6B8E23", "#808000", "#B8860B",
		"#D2691E", "#A0522D", "#8B4513", "#B22222", "#A52A2A", "#800000", "#8B0000", "#8B008B", "#800080", "#4B0082"
	};

	/**
	 * Vibrated at the start of every click, before the close or swatch branch is chosen.
	 */
	private final VibrationFeedback clickFeedback;
	/**
	 * Receives the parsed int color of the tapped swatch, once per pick.
	 */
	private final ResultListener callback;
	/**
	 * Kept so onClick can tell the close button apart from the swatches.
	 */
	private final Button closeButton;

	public ColorPickerDialog(final Activity activity, final VibrationFeedback clickFeedback, final ResultListener callback, final int orientation)
	{
		super(activity, true);
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.color_dialog);

		this.clickFeedback = clickFeedback;
		this.callback = callback;

		final LinearLayout layout = (LinearLayout)findViewById(R.id.ll_colors);
		int colorsPerRow, numRows;
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Integer division builds full rows only, so colorIndex never passes the end of
			// COLORS: portrait gives 140 / 5 = 28 rows, and landscape gives 140 / 8 = 17 rows of
			// 8, using 136 entries.
			numRows = COLORS.length / 5;
			colorsPerRow = 5;
		}
		else
		{
			numRows = COLORS.length / 8;
			colorsPerRow = 8;
		}

		final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Divides the width by two more than the swatch count to leave room for margins, e.g. a
		// 480 px wide display in portrait gives 480 / 7 = 68 px squares.
		final int size = activity.getWindowManager().getDefaultDisplay().getWidth() / (colorsPerRow + 2);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(2, 2, 2, 2);

		// Runs across all rows without resetting, so each swatch's id equals its position in
		// COLORS.
		int colorIndex = 0;
		for(int rowIndex = 0; rowIndex < numRows; rowIndex++)
		{
			final LinearLayout row = new LinearLayout(activity);
			row.setLayoutParams(rowParams);
			row.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			layout.addView(row);
			for(int colorButtonIndex = 0; colorButtonIndex < colorsPerRow; colorButtonIndex++)
			{
				final LinearLayout colorButton = (LinearLayout)View.inflate(activity, R.layout.color_dialog_button, null);
				colorButton.setLayoutParams(params);
				colorButton.setBackgroundColor(Color.parseColor(COLORS[colorIndex]));
				// the button id is the index of its color in COLORS
				colorButton.setId(colorIndex);
				colorButton.setOnClickListener(this);
				row.addView(colorButton);
				colorIndex++;
			}
		}

		closeButton = (Button)findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
	}

	@Override
	public final void onClick(final View view)
	{
		clickFeedback.vibrate();
		// The close check must come first because every other clicked view is treated as a swatch
		// and its id is used to index COLORS.
		if(closeButton == view)
		{
			dismiss();
		}
		else
		{
			callback.onResult(Color.parseColor(COLORS[view.getId()]));
			dismiss();
		}
	}
}
