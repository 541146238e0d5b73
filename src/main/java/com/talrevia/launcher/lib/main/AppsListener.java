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
	 * Categories loaded/reloaded.
	 * 
	 * @param categories Categories.
	 */
	void onListLoaded(List categories);
	
	/**
	 * Apps array loaded/reloaded.
	 * 
	 * @param entries Apps array.
	 */
	void onAppsLoaded(AppDataQuery[] entries);
	
	/**
	 * Progress of building, importing or relabelling the apps table changed.
	 * 
	 * @param mode Load mode.
	 * @param value Apps done.
	 * @param maxValue Apps count.
	 */
	void onRangeChanged(int mode, int value, int maxValue);

	/**
	 * Apps loading finished.
	 */
	void onLoadFinished();

}
