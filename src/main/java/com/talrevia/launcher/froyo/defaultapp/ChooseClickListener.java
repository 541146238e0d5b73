/*
 * Row click handler that reads the ResolveInfo stored in the clicked view's tag and hands it to
 * launchApp.
 */
package com.talrevia.launcher.froyo.defaultapp;

import android.content.pm.ResolveInfo;
import android.view.View;

final class ChooseClickListener implements View.OnClickListener {
	private final AppActionListener listener;

	public ChooseClickListener(AppActionListener listener) {
		this.listener = listener;
	}

	public final void onClick(View view) {
		ResolveInfo resolveInfo = (ResolveInfo) view.getTag();
		listener.launchApp(resolveInfo);
	}
}
