package com.dravaza.hrquestions;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

/**
 * Receives a push message, whose fields are the intent's string extras, and unless notifications
 * are disabled in Settings shows it as a notification; its tap opens ExamGkSplashOther.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent message) {
		// 0=disbled notification, 1=enabled nottification(default), as Settings saves it
		if (PreferenceManager.getDefaultSharedPreferences(context).getInt("is_notification_enable", 1) == 0)
			return;

		Intent intent = new Intent(context, ExamGkSplashOther.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		for (String key : new String[] { "type", "url", "title", "language", "question_ids" })
			intent.putExtra(key, message.getStringExtra(key));
		PendingIntent tap = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.d_interview_icon)
				.setContentTitle(message.getStringExtra("title"))
				.setContentText(message.getStringExtra(GCMConfig.MESSAGE_KEY))
				.setAutoCancel(true)
				.setContentIntent(tap);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(1, builder.build());
	}
}
