/*
 * Runs each incoming push intent on the IntentService worker thread: onHandleIntent keeps only
 * regular messages that carry a non-empty "message" extra and passes that text to
 * sendNotification, which builds and posts it. Every notification uses the same id, so a newer
 * push replaces the one still shown instead of stacking.
 */
package com.ixrelin.heroiclegends;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixrelin.heroiclegends.views.init.SplashScreen;

/**
 * Handles a push that GcmBroadcastReceiver forwards while the app is not running: shows its text
 * in a notification that opens the game, then releases the receiver's wake lock.
 */
public class GCMIntentService extends IntentService {

	/**
	 * Fixed id: posting again with it replaces the current notification, so only the latest push
	 * stays visible.
	 */
	public static final int NOTIFICATION_ID = 1;

	/**
	 * Channel id used on Android 8.0 and later; the channel is created with this id before each
	 * post.
	 */
	private static final String CHANNEL_ID = "heroiclegends";

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			// GCM reports send errors, deleted messages and regular messages through this type;
			// only regular messages are shown.
			String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);

			// The text to show comes in the "message" extra of a regular push.
			if (extras != null && !extras.isEmpty()
					&& GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				String message = extras.getString("message");
				if (!TextUtils.isEmpty(message)) {
					sendNotification(message);
				}
			}
		} finally {
			// In finally so the receiver's wake lock is released on every path, including when
			// reading the extras or posting throws.
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	private void sendNotification(String message) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent splashIntent = new Intent(this, SplashScreen.class);
		// NEW_TASK is needed because a service has no task of its own; CLEAR_TOP brings an
		// existing splash screen to the front and drops the activities above it.
		splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, splashIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		// Channels exist only from Android 8.0; creating one that already exists does not reset
		// it, so calling this on each push has no extra effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}

		// BigTextStyle lets a long message expand past the single line of setContentText;
		// setAutoCancel removes the notification when it is tapped.
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setStyle(new Notification.BigTextStyle().bigText(message))
				.setAutoCancel(true)
				.setContentIntent(contentIntent);

		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
