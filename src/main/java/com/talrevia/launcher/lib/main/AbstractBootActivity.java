/*
 * Picks the launcher screen from the stored transparency preference, starts it and closes itself,
 * so this activity is only a switch and never stays on screen. Subclasses supply the two screen
 * classes.
 */
package com.talrevia.launcher.lib.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrevia.launcher.lib.category.AppPreferences;

/**
 * 起動アクティビティ
 * 
 * 透過設定に従ってLauncher画面を開き、自身は終了する。
 */
public abstract class AbstractBootActivity extends Activity {

	/**
	 * @return 透過Launcher画面のクラス
	 */
	public abstract Class getTransparentActivityClass();

	/**
	 * @return 非透過Launcher画面のクラス
	 */
	public abstract Class getNonTransparentActivityClass();

	/**
	 * @{inheritDoc}
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppPreferences prefs = new AppPreferences(getApplicationContext());
		Class target = prefs.isUseTransparent()
				? getTransparentActivityClass() : getNonTransparentActivityClass();
		// finish() right after the start means pressing back never returns to this activity.
		startActivity(new Intent(this, target));
		finish();
	}
}
