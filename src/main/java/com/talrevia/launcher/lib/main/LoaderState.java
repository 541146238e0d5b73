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
	 * Position, as in the middle of the range to reload.
	 */
	int position;
	
	/**
	 * Current load mode.
	 */
	int loadMode;
	
	/**
	 * Filter.
	 */
	String filter;
	
	/**
	 * Loader cancellation.
	 */
	boolean cancelled;
	
	/**
	 * Loading in progress.
	 */
	boolean loading;
	
	/**
	 * Loading error.
	 */
	boolean hasError;
	
}
