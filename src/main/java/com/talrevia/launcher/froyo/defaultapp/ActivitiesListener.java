/*
 * Callback that receives the default activity and the candidate activity list.
 */
package com.talrevia.launcher.froyo.defaultapp;

import android.content.pm.ResolveInfo;

import java.util.List;

public interface ActivitiesListener {

	void onActivitiesLoaded(ResolveInfo resolveInfo, List list);

}
