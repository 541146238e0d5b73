package com.talrevia.launcher.lib.main;

import com.talrevia.launcher.lib.category.AppDataQuery;

/**
 * Items asynchronous loading, callbacks. 
 * 
 */
public interface ItemsListener {

	/**
	 * Item package names loaded/reloaded.
	 * 
	 * @param packageNames Item names.
	 */
	void onPackageNamesLoaded(String[] packageNames);
	
	/**
	 * Items entries loaded/reloaded.
	 * 
	 * @param entries Entries.
	 */
	void onEntriesLoaded(AppDataQuery[] entries);

}
