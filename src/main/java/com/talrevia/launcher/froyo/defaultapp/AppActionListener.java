package com.talrevia.launcher.froyo.defaultapp;

import android.content.pm.ResolveInfo;

/**
 * Actions that a list row can trigger for one resolved activity.
 */
public abstract interface AppActionListener {

	public abstract void launchApp(ResolveInfo resolveInfo);

	public abstract void showAppInfo(ResolveInfo resolveInfo);

}
