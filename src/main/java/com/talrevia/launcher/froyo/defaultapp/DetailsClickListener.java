/*
 * Details click handler that reads the ResolveInfo stored in the clicked view's tag and hands it
 * to showAppInfo.
 */
package com.talrevia.launcher.froyo.defaultapp;

import android.content.pm.ResolveInfo;
import android.view.View;

final class DetailsClickListener implements View.OnClickListener {
	private final AppActionListener listener;

	public DetailsClickListener(AppActionListener listener) {
		this.listener = listener;
	}

	public final void onClick(View view) {
		ResolveInfo resolveInfo = (ResolveInfo) view.getTag();
		listener.showAppInfo(resolveInfo);
	}
}
