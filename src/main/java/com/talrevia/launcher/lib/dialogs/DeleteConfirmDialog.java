/*
 * A yes/no dialog whose yes button deletes the app item with the given id from the app data and
 * from its category links, then closes and reports result code 1. Any other click takes the plain
 * YesNoDialog path, which closes without confirming.
 */
package com.talrevia.launcher.lib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.talrevia.launcher.lib.category.AppCategoryTable;
import com.talrevia.launcher.lib.category.AppDataQuery;
import com.talrevia.launcher.lib.commons.DatabaseHelper;
import com.talrevia.launcher.lib.commons.VibrationFeedback;

public final class DeleteConfirmDialog extends YesNoDialog {
	private final Context context;
	private final int itemId;
    private final int resultCode;

    public DeleteConfirmDialog(final Activity activity, final VibrationFeedback clickFeedback,
							   final Drawable icon, final String title, final String message,
							   final ConfirmListener confirmListener, final int itemId) {
        super(activity, clickFeedback, 1, icon, title, message, confirmListener);
		
		this.context = activity.getApplicationContext();
		this.itemId = itemId;
        this.resultCode = 1;
	}

	@Override
	public final void onClick(View view) {
        if (view == this.yesButton) {
			this.clickFeedback.vibrate();
			//Delete this app item.
			final SQLiteDatabase db = DatabaseHelper.getInstance(this.context);
			AppDataQuery.deleteByHash(db, this.itemId);
			AppCategoryTable.removeApp(db, this.itemId);
            dismiss();
            this.confirmListener.onConfirm(this.resultCode);
		} else {
			// The no button: YesNoDialog vibrates and closes without calling onConfirm.
			super.onClick(view);
		}
	}
}
