package com.talrevia.launcher.lib.main;

import android.content.Context;

/**
 * Packages loading states.
 *
 */
public final class LoaderState {
	
	/**
	 * Context.
	 */
	Context context;
	
	/**
	 * Packages loading listener.
	 */
	AppsListener listener;
	
	/**
	 * Id of the category whose apps are loaded.
	 */
	int categoryId;
	
	/**
	 * Current load mode.
	 */
	int loadMode;
	
	/**
	 * Filter.
	 */
	String filter;
	
	/**
	 * Whether this is the activity's first load.
	 */
	boolean initialLoad;
	
	/**
	 * Whether the apps table is built, imported or relabelled first, as loadMode says.
	 */
	boolean loading;
	
	/**
	 * Whether the categories are loaded too.
	 */
	boolean loadCategories;
	
}
