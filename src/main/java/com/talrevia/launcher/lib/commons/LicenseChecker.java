/*
 * Checks whether this app shares a user ID with a separate license package by comparing the
 * sharedUserId of both packages' PackageInfo. If either package cannot be found, the answer is
 * false.
 */
package com.talrevia.launcher.lib.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * ライセンスアプリと同じshared user IDを持つかを判定する。
 *
 */
public final class LicenseChecker {

  /**
   * kslicenseとshared user IDを持つかどうかを判定する。
   *
   * @param context コンテキスト
   * @return kslicenseと同じshared user IDを持つ場合はtrue、それ以外はfalse
   */
	public static boolean isLicenseShared(Context context) {
		boolean hasSharedUserId = false;
		try {
			final PackageManager pm = context.getPackageManager();
			final PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), 0);
			final PackageInfo licenceInfo = pm.getPackageInfo("com.talrevia.kslicense", 0);
			// Both packages must be installed; if either lookup throws NameNotFoundException,
			// hasSharedUserId stays false.
			hasSharedUserId = appInfo.sharedUserId.equals(licenceInfo.sharedUserId);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return hasSharedUserId;
	}
}
