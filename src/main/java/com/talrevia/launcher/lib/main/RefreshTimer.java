/*
 * Reruns one query every three seconds through a Handler and passes each result to the listener
 * until cancel() is called.
 */
package com.talrevia.launcher.lib.main;

import android.content.Context;
import android.os.Handler;

import com.talrevia.launcher.lib.category.AppDataQuery;

/**
 * Reloads, every few seconds on the UI thread, what its code names: 1 recent tasks, 2 running
 * tasks, 3 running services, any other the running package names.
 * 
 */
final class RefreshTimer implements Runnable {

	/**
	 * Interval in milliseconds.
	 */
	private static final long INTERVAL = 3000L;

	private final Context context;
	private final int code;
	private final ItemsListener listener;
	/**
	 * new Handler() binds to the looper of the thread that builds the timer, and run() and the
	 * listener calls then happen on that thread.
	 */
	private final Handler handler = new Handler();
	private boolean cancelled = false;

	/**
	 * Creates an instance of the {@link RefreshTimer} class.
	 * 
	 * @param context Application context.
	 * @param code What to reload.
	 * @param listener Receives what was reloaded.
	 */
	RefreshTimer(Context context, int code, ItemsListener listener) {
		this.context = context;
		this.code = code;
		this.listener = listener;
	}

	/**
	 * Starts the timer.
	 */
	void start() {
		// Only the first tick is delayed here; run() schedules each tick after that.
		handler.postDelayed(this, INTERVAL);
	}

	/**
	 * Stops the timer for good.
	 */
	void cancel() {
		cancelled = true;
		// removeCallbacks drops a queued tick, and the flag stops a tick that is already running
		// from posting itself again.
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		switch (code) {
		case 1:
			listener.onEntriesLoaded(AppDataQuery.recentComponents(context));
			break;
		case 2:
			listener.onEntriesLoaded(AppDataQuery.runningTaskComponents(context));
			break;
		case 3:
			listener.onEntriesLoaded(AppDataQuery.runningServices(context));
			break;
		default:
			listener.onPackageNamesLoaded(AppDataQuery.runningPackages(context));
			break;
		}
		// Checked again because the listener may cancel the timer during its call, and
		// removeCallbacks cannot remove a tick that has not been posted yet.
		if (!cancelled) {
			handler.postDelayed(this, INTERVAL);
		}
	}
}
