package com.talrevia.launcher.froyo.defaultapp;

import android.content.pm.ResolveInfo;
import android.view.View;

/**
 * Opens app details for the ResolveInfo in the clicked view's tag, which the adapter resets on
 * every bind.
 */
final class DetailsClickListener implements View.OnClickListener {
	private final AppActionListener listener;

	public DetailsClickListener(AppActionListener paramChangeDefaultDialog) {
		listener = paramChangeDefaultDialog;
	}

	public final void onClick(View paramView) {
		ResolveInfo localResolveInfo = (ResolveInfo) paramView.getTag();
		listener.showAppInfo(localResolveInfo);
	}
}
