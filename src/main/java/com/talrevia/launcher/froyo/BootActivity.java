/*
 * Supplies the base boot activity with the transparent and non-transparent launcher activity
 * classes.
 */
package com.talrevia.launcher.froyo;

import com.talrevia.launcher.lib.main.AbstractBootActivity;

public class BootActivity extends AbstractBootActivity {

	@Override
	public final Class getTransparentActivityClass() {
		return TransparentLauncherActivity.class;
	}

	@Override
	public final Class getNonTransparentActivityClass() {
		return NonTransparentLauncherActivity.class;
	}

}
