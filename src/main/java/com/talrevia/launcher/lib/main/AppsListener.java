package com.talrevia.launcher.lib.main;

import android.database.Cursor;

import com.talrevia.launcher.lib.category.AppDataQuery;

import java.util.List;

/**
 * Apps asynchronous loading, callbacks. 
 * 
 */
public interface AppsListener {

	/**
	 * Apps cursor loaded/reloaded.
	 * 
	 * @param cursor Cursor.
	 * @param packageNames Package names. 
	 */
	void onCursorLoaded(Cursor cursor, String[] packageNames);
	
	/**
	 * Apps list loaded/reloaded.
	 * 
	 * @param entries Apps list.
	 */
	void onListLoaded(List entries);
	
	/**
	 * Apps array loaded/reloaded.
	 * 
	 * @param entries Apps array.
	 */
	void onAppsLoaded(AppDataQuery[] entries);
	
	/**
	 * Range to reload/reposition changed.
	 * 
	 * @param oldPosition Old position, in the middle of the range to reload.
	 * @param newPosition New position, in the middle of the range to reload.
	 * @param count Apps count.
	 */
	void onRangeChanged(int oldPosition, int newPosition, int count);

	/**
	 * Apps loading finished.
	 */
	void onLoadFinished();

}
