/*
 * Stores launcher settings in a SharedPreferences file named after this class, and each setter
 * commits its change at once. It also keeps the last chosen category and initial, the device
 * language and the app's version code. Callers compare the language and version code against
 * stored copies to notice a language change or an upgrade.
 */
package com.talrevia.launcher.lib.category;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

public class AppPreferences {
    
    private final String defaultInitial;
    private String language;
    private final SharedPreferences prefs;
    /**
     * Stays 0 if the package info can't be read.
     */
    private int versionCode;
    
    public AppPreferences(Context context) {
        prefs       = context.getSharedPreferences(TAG, 0);
        defaultInitial = "A";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            versionCode = 0;
        }
    }
    
    public final void setLastCategoryId(int id) {
        Editor editor = prefs.edit();
        editor.putInt("last_category_id", id);
        editor.commit();
    }

    public final void setLastInitial(String value) {
        Editor editor = prefs.edit();
        // Choosing an initial also switches the last category to the initial category.
        editor.putInt("last_category_id", Category.INITIAL_ID);
        editor.putString("last_initial", value);
        editor.commit();
    }

    public final void setUseTransparent(boolean value) {
        Editor editor = prefs.edit();
        editor.putBoolean("use_transparent", value);
        editor.commit();
    }

    /**
     * Transparency and vibration default to on, launching from the camera to off.
     */
    public final boolean isUseTransparent() {
        return prefs.getBoolean("use_transparent", true);
    }

    /**
     * Reads the current locale language into the language field, which saveLanguage later writes.
     * On the first call nothing is stored yet, so the current language is saved and the result is
     * true.
     */
    public final boolean isLanguageMatching(Context context) {
        language = context.getResources().getConfiguration().locale.getLanguage();
        String storedLanguage = prefs.getString("launguage", null);
        if (storedLanguage == null) {
            storedLanguage = language;
            saveLanguage();
        }
        return language.equals(storedLanguage);
    }

    public final int getLastCategoryId() {
        // Without a stored value, the history category is used.
        return prefs.getInt("last_category_id", Category.HISTORY_ID);
    }

    public final void setStatusBarMode(int value) {
        Editor editor = prefs.edit();
        editor.putInt("use_status_bar2", value);
        editor.commit();
    }

    public final void setVibrate(boolean value) {
        Editor editor = prefs.edit();
        editor.putBoolean("use_vib", value);
        editor.commit();
    }

    public final void setLaunchFromCamera(boolean value) {
        Editor editor = prefs.edit();
        editor.putBoolean("launch_from_camera", value);
        editor.commit();
    }

    public final boolean isVibrate() {
        return prefs.getBoolean("use_vib", true);
    }

    public final boolean isLaunchFromCamera() {
        return prefs.getBoolean("launch_from_camera", false);
    }

    public final String getLastInitial() {
        return prefs.getString("last_initial", defaultInitial);
    }

    /**
     * Integer.MAX_VALUE marks a missing value. Example: with no use_status_bar2 entry and
     * use_status_bar true the mode is 0; with use_status_bar false or absent it is 2.
     */
    public final int getStatusBarMode() {
        int mode = -1;
        int statusBarMode = prefs.getInt("use_status_bar2", Integer.MAX_VALUE);
        if (statusBarMode == Integer.MAX_VALUE) {
            // Fall back to the older boolean setting.
            mode = (prefs.getBoolean("use_status_bar", false)) ? 0 : 2;
        } else {
            mode = statusBarMode;
        }
        return mode;
    }

    /**
     * Does nothing until isLanguageMatching has set the language field.
     */
    public final void saveLanguage() {
        if (language != null) {
            Editor editor = prefs.edit();
            editor.putString("launguage", language);
            editor.commit();
        }
    }

    /**
     * The default is one less than the current code, so a missing entry counts as changed.
     * Example: versionCode 12 with nothing stored compares 12 with 11 and returns false; after
     * saveVersionCode it returns true.
     */
    public final boolean isVersionUnchanged() {
        return (versionCode == prefs.getInt("last_version_code", versionCode - 1));
    }

    public final void saveVersionCode() {
        Editor editor = prefs.edit();
        editor.putInt("last_version_code", versionCode);
        editor.commit();
    }
    
    private static final String TAG = AppPreferences.class.getName();
}
