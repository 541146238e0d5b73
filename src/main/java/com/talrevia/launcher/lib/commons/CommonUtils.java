/*
 * Static helpers shared across the launcher. They convert between icon bytes and drawables, read
 * this app's own icon and label from the package manager, format dates, log memory usage, show
 * toasts, and lock or release screen orientation. No instance is needed. The only shared state is
 * one static Calendar, which formatDate resets on every call.
 */
package com.talrevia.launcher.lib.commons;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/**
 * バイトデータの変換、デバッグ用のメモリ取得・表示、UI制御に利用するユーティリティクラス。
 *
 */
public class CommonUtils {

    private static final String TAG = CommonUtils.class .getName();

    /** 日付取得用のカレンダー */
    private static final Calendar calendar = Calendar.getInstance();

    /**
     * アイコンのバイトデータをBitmapDrawableに変換する。
     * バイトデータが<code>null</code>の場合やデコードできない場合は<code>null</code>を返す。
     *
     * @param bytes
     * @return
     */
    public static BitmapDrawable decodeIcon(byte[] bytes) {
        // Stays null when bytes is null or when BitmapFactory cannot decode them, so callers must
        // handle a null drawable.
        BitmapDrawable iconDrawable = null;
        if (bytes != null) {
            final Bitmap icon = BitmapFactory.decodeByteArray(bytes, 0,
                    bytes.length);
            if (icon != null) {
                iconDrawable = new BitmapDrawable(icon);
            }
        }
        return iconDrawable;
    }

    /**
     * アプリケーション自身のアイコンを返す。
     *
     * @param context
     * @return
     */
    public static Drawable getAppIcon(Context context) {
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        Drawable appIcon = null;
        try {
            // The package queried is this app's own; if the lookup throws NameNotFoundException,
            // the icon simply stays null.
            appIcon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appIcon;
    }

    /**
     * 指定時刻を"yyyy-MM-dd"形式にしたものを返す。
     *
     * @return
     */
    public static String formatDate(long timeInMills) {
        // The shared calendar is overwritten in place, so its previous time is lost on each call.
        calendar.setTimeInMillis(timeInMills);
        int value = 0;

        final StringBuffer buff = new StringBuffer();

        // 年
        value = calendar.get(Calendar.YEAR);
        buff.append(value + "-");

        // 月
        value = calendar.get(Calendar.MONTH) + 1;
        // Calendar.MONTH counts from 0, which is why one is added above. Padding is manual: month
        // 3 appends "03", while month 11 appends "11" unchanged.
        if (value < 10) {
            buff.append("0" + value);
        } else {
            buff.append(value);
        }
        buff.append("-");

        // 日
        value = calendar.get(Calendar.DATE);
        // Day padding follows the same rule: day 5 appends "05" and day 28 appends "28", giving
        // strings such as "YYYY-03-05".
        if (value < 10) {
            buff.append("0" + value);
        } else {
            buff.append(value);
        }
        return buff.toString();
    }

    /**
     * メモリ使用量調査用メソッド
     *
     */
    public static void logMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        long used = total - free;

        // Integer division truncates to whole kilobytes; for example, 1,572,864 bytes gives 1536
        // KB.
        int totalKb = (int) (total / 1024);
        int usedKb = (int) (used / 1024);
        // Float division happens before scaling. For example, 786,432 used of 1,572,864 total
        // gives 50.0, which is logged as 50 after the int cast.
        float usage = (float) used / (float) total * 100;

        Log.d(TAG, "TOTAL:" + totalKb + "KB, USED:" + usedKb + "KB(" + used
                + "), USAGE:" + (int) (usage) + "%");
    }

    /**
     * 画面の向きのロックを解除する。
     *
     * @param activity
     */
    public static void resetOrientation(Activity activity) {
        if (activity != null) {
            // UNSPECIFIED lets the system pick the orientation again, undoing
            // lockCurrentOrientation; a null activity is ignored.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * 長時間表示のToastを表示する。
     *
     * @param messageId
     *            メッセージID
     */
    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * 0以外の値をtrueとして扱う。<br/>
     * int から booleanへの変換を行うデータ変換メソッド。
     *
     * @param booleanValue
     * @return
     */
    public static boolean toBoolean(int booleanValue) {
        // Any nonzero value, including negatives, maps to true; for example, 1 and -1 give true
        // and only 0 gives false.
        return booleanValue != 0;
    }

    /**
     * BitmapDrawable -> バイトデータの変換。
     *
     * @param bitmapDrawable アイコンのBitmapDrawable。
     * @return バイトデータ。
     */
    public static byte[] toIconBytes(BitmapDrawable bitmapDrawable) {
        // bitmapDrawable itself must not be null. A drawable without a bitmap yields an empty
        // array rather than PNG data.
        final Bitmap icon = bitmapDrawable.getBitmap();
        byte[] iconBytes;
        if (icon != null) {

            // 画像のリサイズ
            final int targetSize = 48;
            int width = icon.getWidth();
            int height = icon.getHeight();
            Matrix matrix = new Matrix();
            // Each axis is scaled on its own to 48 pixels, so non-square icons are stretched. For
            // example, a 72x96 icon scales by 0.667 and 0.5 to 48x48.
            matrix.postScale((float) targetSize / width,
                    (float) targetSize / height);
            Bitmap resizedBitmap = Bitmap.createBitmap(icon, 0, 0, width,
                    height, matrix, true);

            // バイトデータに変換
            ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output.
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytesStream);
            iconBytes = bytesStream.toByteArray();
        } else {
            iconBytes = new byte[0];
        }
        return iconBytes;
    }

    /**
     * アプリケーション自身のアプリケーション名を返す。
     *
     * @param context
     * @return
     */
    public static CharSequence getAppLabel(Context context) {
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        CharSequence appLabel;
        try {
            // If the lookup throws NameNotFoundException, the package name is returned in place of
            // the label.
            appLabel = pm.getApplicationInfo(packageName, 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            appLabel = packageName;
        }
        return appLabel;
    }

    /**
     * 画面の回転をロックする
     *
     * @param activity
     */
    public static void lockCurrentOrientation(Activity activity) {
        final Configuration config = activity.getResources().getConfiguration();

        final int orientation;

        // Turns the current configuration orientation into a fixed requested orientation. Any
        // other value, such as undefined, falls to UNSPECIFIED and leaves rotation unlocked.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        activity.setRequestedOrientation(orientation);
    }
}
