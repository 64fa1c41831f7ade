/*
 * Builds a tap intent and a notification from the message map, then posts it tagged with the push
 * id. Only "title" and "message" are read from the map.
 */
package com.belbeza.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lantatra.mobile.ContextUtils;

import java.util.Map;

/**
 * Shows a push message as a notification: "title" (else the app's name) and "message" from the
 * message; a tap opens the app with the push id in the "pushid" extra.
 */
public class PushMessagesHandler {
	public static final String CHANNEL_ID = "push";

	public static void processMessage(Context context, Map<String, String> container, String pushId) {
		ContextUtils utils = ContextUtils.get(context.getApplicationContext());
		String appName = utils.getApplicationName();
		String title = container.get("title");

		Intent launch = utils.getLaunchIntent()
				.putExtra("pushid", pushId)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code keys the PendingIntent. With FLAG_UPDATE_CURRENT, a repeated code
		// replaces the earlier intent's pushid extra, and every null id shares code 0.
		int requestCode = pushId == null ? 0 : pushId.hashCode();
		PendingIntent tap = PendingIntent.getActivity(context, requestCode, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API 26 a notification needs an existing channel, so one named after the app is
			// created on each message.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setContentTitle(title != null ? title : appName)
				.setContentText(container.get("message"))
				.setSmallIcon(utils.getDrawable("NotificationIcon", "ic_notification"))
				.setContentIntent(tap)
				.setAutoCancel(true);
		// Tag pushId with id 0: a later message with the same push id replaces the earlier
		// notification instead of adding another.
		manager.notify(pushId, 0, builder.build());
	}
}
