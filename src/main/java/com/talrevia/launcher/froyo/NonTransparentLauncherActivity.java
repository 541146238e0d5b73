/*
 * Non-transparent launcher variant; all of its behavior comes from AbstractMyLauncherActivity.
 */
package com.talrevia.launcher.froyo;

public class NonTransparentLauncherActivity extends AbstractMyLauncherActivity {

}
