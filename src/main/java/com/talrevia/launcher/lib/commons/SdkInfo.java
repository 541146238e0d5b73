package com.talrevia.launcher.lib.commons;

import android.os.Build;

/**
 * SDK versionの定数値を提供する。
 * 
 */
public final class SdkInfo {
	
	/**
	 * SDKバージョンコード
	 */
	public static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
}
