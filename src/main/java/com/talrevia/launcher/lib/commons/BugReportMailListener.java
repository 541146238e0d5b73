/*
 * Dialog click listener that turns a crash report into an outgoing mail. On the positive button it
 * builds a plain-text send intent carrying the report text, starts it, and finishes the activity
 * that showed the dialog; any other button does nothing.
 */
package com.talrevia.launcher.lib.commons;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * バグレポートをユーザーにメール送信してもらうためのリスナ。
 *
 */
final class BugReportMailListener implements DialogInterface.OnClickListener {

    /** バグレポート本文 */
    private final String reportText;

    /** コンテキスト */
    private final Activity activity;

    /**
     * コンストラクタ。
     *
     * @param reportText バグレポート本文
     * @param activity コンテキスト
     */
    BugReportMailListener(String reportText, Activity activity) {
        this.reportText = reportText;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button sends mail, so negative or neutral clicks close the dialog and
        // leave the activity running.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.setType("text/plain");
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@launcher.example"});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, "BUG REPORT");
            mailIntent.putExtra(Intent.EXTRA_TEXT, reportText);
            activity.startActivity(mailIntent);
            // The reporting screen is finished right after the send intent is started, so
            // returning from the mail app does not show it again.
            activity.finish();
        }
    }
}
