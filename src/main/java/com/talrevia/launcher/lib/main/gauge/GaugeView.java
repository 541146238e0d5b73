package com.talrevia.launcher.lib.main.gauge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevia.launcher.froyo.R;

/**
 * Gauge displaying a percentage as a row of cells.
 * 
 */
public final class GaugeView {

	private final Resources resources;
	private final String iconPrefix;
	private final TextView valueText;
	private final ImageView[] cells;
	private final Drawable emptyIcon;
	private final Drawable fullIcon;
	private final int[] partialIcons;
	
	/**
	 * Root view.
	 */
	public View rootView;

	/**
	 * Creates an instance of the {@link GaugeView} class.
	 * 
	 * @param context Application context.
	 */
	public GaugeView(Context context, Resources resources, String iconPrefix, int labelResId, Drawable emptyIcon) {
		
		this.resources = resources;
		this.iconPrefix = iconPrefix;
		this.emptyIcon = emptyIcon; 
		
		// view
		this.rootView = View.inflate(context, R.layout.cells, null);
		
		// values
		((TextView) rootView.findViewById(R.id.txt_title)).setText(labelResId);
		this.valueText = (TextView) rootView.findViewById(R.id.txt_value);
		this.valueText.setText("???%");
		LinearLayout rowsLayout = (LinearLayout) rootView.findViewById(R.id.ll_rows);
		
		// drawables
		this.cells = new ImageView[10];
		final String packageName = context.getPackageName();
		this.fullIcon = resources.getDrawable(resources.getIdentifier(iconPrefix + 10, "drawable", packageName));
		this.partialIcons = new int[9];
		for (int i = 0, iMax = this.partialIcons.length; i < iMax; i++) {
			partialIcons[i] = resources.getIdentifier(iconPrefix + (i + 1), "drawable", packageName);
		}
		
		ImageView cell;
		// Added from index 9 down, so cells[9] comes first in the layout and cells[0] last.
		for (int i = 9; i >= 0; i--) {
			cell = new ImageView(context);
			cell.setImageDrawable(emptyIcon);
			cells[i] = cell;
			
			rowsLayout.addView(cell);
		}
	}
	
	/**
	 * Releases cells.
	 */
	public void release() {
		// Detaches the shared drawables from the views they were drawn in.
		emptyIcon.setCallback(null);
		fullIcon.setCallback(null);
	}
	
	/**
	 * Updates cells.
	 * 
	 * @param total Total amount.
	 * @param amount Amount shown, a part of the total.
	 */
	public void setProgress(long total, long amount) {
		// Example: total 200, amount 73 gives 36%, so cells 0-2 are full and cell 3 shows prefix +
		// "6". Total must be positive.
		int levelValue = (int) ((amount / (float) total) * 100);
		valueText.setText(levelValue + "%");

		int full = levelValue / 10;
		int partial = levelValue % 10;
		
		for (int i = 0; i < 10; i++) {
			if (i < full) {
				cells[i].setImageDrawable(fullIcon);
			} else {
				if ((partial != 0) && (i == full)) {
					cells[i].setImageResource(partialIcons[partial - 1]);
				} else {
					cells[i].setImageDrawable(emptyIcon);
				}
			}
		}
	}
	
}
