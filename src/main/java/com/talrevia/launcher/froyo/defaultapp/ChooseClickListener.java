package com.talrevia.launcher.froyo.defaultapp;

import android.content.pm.ResolveInfo;
import android.view.View;

/**
 * Launches the ResolveInfo stored in the clicked view's tag, which the adapter sets on every bind.
 */
final class ChooseClickListener implements View.OnClickListener {
	private final AppActionListener listener;

	public ChooseClickListener(AppActionListener paramChangeDefaultDialog) {
		listener = paramChangeDefaultDialog;
	}

	public final void onClick(View paramView) {
		ResolveInfo localResolveInfo = (ResolveInfo) paramView.getTag();
		listener.launchApp(localResolveInfo);
	}
}
