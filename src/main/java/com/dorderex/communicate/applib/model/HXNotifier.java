/*
 * Turns each incoming chat message into feedback for the user. onNewMsg posts a status-bar
 * notification only when the helper singleton reports no foreground screen, then always goes on to
 * vibrate and ring. Vibrating and ringing share one timestamp, so a burst of messages gives at
 * most one round per second. Every notification uses the same id, so a new message replaces the
 * one shown before instead of stacking.
 */
package com.dorderex.communicate.applib.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.dorderex.communicate.applib.controller.HXSDKHelper;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * Tells the user of a new chat message: vibrates and rings (at most once a second), and when none of the
 * app's screens is in the foreground also shows a notification that opens the app.
 */
public class HXNotifier {
	private static final int NOTIFY_ID = 341;
	/**
	 * Minimum gap between two vibrate-and-ring rounds. For example, messages at 0 ms and 700 ms
	 * give one round, and a third at 1200 ms gives another.
	 */
	private static final long QUIET_MS = 1000;

	private final Context appContext;
	private long lastNotifyTime;

	public HXNotifier(Context appContext) {
		this.appContext = appContext;
	}

	public void onNewMsg(EMMessage message) {
		if (message != null && !HXSDKHelper.getInstance().hasForegroundActivities()) {
			sendNotification(message);
		}
		viberateAndPlayTone(message);
	}

	/**
	 * message may be null (an unread count changed).
	 */
	public void viberateAndPlayTone(EMMessage message) {
		long now = System.currentTimeMillis();
		// Skipped calls leave lastNotifyTime unchanged, so the window is measured from the last
		// round that actually played.
		if (now - lastNotifyTime < QUIET_MS) {
			return;
		}
		lastNotifyTime = now;
		Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// The pattern waits 0 ms, buzzes 180 ms, pauses 80 ms and buzzes 120 ms; repeat index
			// -1 plays it once.
			vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
		Ringtone ringtone = RingtoneManager.getRingtone(appContext,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null) {
			ringtone.play();
		}
	}

	private void sendNotification(EMMessage message) {
		// Non-text bodies get empty text, so the line then reads just "nick: ".
		String text = message.getBody() instanceof TextMessageBody
				? ((TextMessageBody) message.getBody()).getMessage() : "";
		// Uses the sender's "nickName" attribute when the message carries one, and otherwise the
		// sender id.
		String nick = message.getStringAttribute("nickName", message.getFrom());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
				.setSmallIcon(appContext.getApplicationInfo().icon != 0 ? appContext.getApplicationInfo().icon
						: android.R.drawable.stat_notify_chat)
				.setContentTitle(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
				.setContentText(nick + ": " + text).setTicker(nick + ": " + text)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		if (launch != null) {
			// FLAG_UPDATE_CURRENT makes a pending intent with the same request code take this
			// launch intent's extras.
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, launch,
					PendingIntent.FLAG_UPDATE_CURRENT));
		}
		NotificationManager manager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_ID, builder.build());
	}
}
