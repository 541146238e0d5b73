/*
 * Posts and clears the app's ongoing status-bar notification, which opens the app's launch
 * activity when tapped. showNotification uses the standard layout with the app label;
 * showRemoteNotification uses a custom RemoteViews layout showing the icon and label. Both post
 * under ID 1, so each replaces the other, and cancelNotification removes whichever is showing.
 */
package com.talrevia.launcher.lib.commons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.talrevia.launcher.froyo.R;

/**
 * 通知バーを表示するユーティリティ
 *
 */
public final class NotificationHelper {

	/**
	 * 常駐アイコンを表示する
	 *
	 * @param context
	 */
	public static void showNotification(Context context) {
		final NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With request code 0 and flags 0, a later call gets back any existing matching
        // PendingIntent instead of a new one.
        final PendingIntent appIntent = PendingIntent.getActivity(context, 0,
                																	context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0);

        final CharSequence notificationText = CommonUtils.getAppLabel(context);
        final Notification notification = new Notification(R.drawable.status_bar_icon, null,
																												System.currentTimeMillis());
        // An ongoing event stays in the ongoing section, and the user's clear-all action does not
        // remove it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.when = 0;
        notification.contentIntent = appIntent;
        notification.setLatestEventInfo(context, notificationText, null, appIntent);

        // ID 1 is shared with showRemoteNotification and cancelNotification.
        final int NOTIFY_ID = 1;
        notificationMgr.notify(NOTIFY_ID, notification);
	}

	/**
	 * 常駐アイコンをRemoteViewsで表示する
	 *
	 * @param context
	 */
	public static void showRemoteNotification(Context context) {
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final PendingIntent appIntent = PendingIntent.getActivity(context, 0,
                																	context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0);
        final Notification notification = new Notification();
        notification.icon = R.drawable.trans5x5;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.when = Long.MAX_VALUE;

        // The custom layout replaces the standard content, so the title text and icon must be set
        // on its views directly.
        final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        contentView.setImageViewResource(R.id.img_icon, R.drawable.status_bar_icon);
        contentView.setTextViewText(R.id.txt_title, CommonUtils.getAppLabel(context));
        notification.contentView = contentView;

        notification.contentIntent = appIntent;

        // The same ID 1 as showNotification, so posting here replaces that notification.
        final int NOTIFY_ID = 1;
        nm.notify(NOTIFY_ID, notification);
	}

	/**
	 * 常駐アイコンを消す
	 *
	 * @param context
	 */
	public static void cancelNotification(Context context) {
		final NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels ID 1, the ID both show methods post under.
		notificationMgr.cancel(1);
	}
}
