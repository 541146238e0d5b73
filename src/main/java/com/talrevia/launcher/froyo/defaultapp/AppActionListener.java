/*
 * Receives the two row actions: launching an activity or showing its details.
 */
package com.talrevia.launcher.froyo.defaultapp;

import android.content.pm.ResolveInfo;

public interface AppActionListener {

	public void launchApp(ResolveInfo resolveInfo);

	public void showAppInfo(ResolveInfo resolveInfo);

}
