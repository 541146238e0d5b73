/*
 * Concrete BaseLauncherComponent with no added behavior, returned by createContentHelper.
 */
package com.talrevia.launcher.froyo;

import com.talrevia.launcher.lib.commons.BaseLauncherComponent;

public final class LauncherSettings extends BaseLauncherComponent {
}
