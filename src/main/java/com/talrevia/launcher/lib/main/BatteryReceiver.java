/*
 * Passes each battery broadcast's level and scale to a gauge until release() drops the gauge;
 * after that, broadcasts are ignored.
 */
package com.talrevia.launcher.lib.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.talrevia.launcher.lib.main.gauge.GaugeView;

/**
 * Receiver updating the battery gauge from {@link Intent#ACTION_BATTERY_CHANGED}.
 * 
 */
final class BatteryReceiver extends BroadcastReceiver {

	private GaugeView gauge;

	/**
	 * Creates an instance of the {@link BatteryReceiver} class.
	 * 
	 * @param gauge Battery gauge.
	 */
	BatteryReceiver(GaugeView gauge) {
		this.gauge = gauge;
	}

	/**
	 * Releases the gauge, so later broadcasts change nothing.
	 */
	void release() {
		gauge = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (gauge != null) {
			// A missing level reads as 0 and a missing scale as 100, and scale goes first in
			// setProgress: level 45 of scale 100 reaches the gauge as (100, 45).
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			gauge.setProgress(scale, level);
		}
	}
}
