/*
 * Keeps one pending reminder alarm set for the earliest selected prayer of the day that is still
 * ahead, and when it fires, shows AlarmActivity for that prayer. alarm() is called from this
 * receiver after each firing and from MainAlarmReceiver each day. The chain therefore moves from
 * prayer to prayer and stops when none remain today.
 */
package com.rentetec.mypray.alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.rentetec.mypray.R;
import com.rentetec.mypray.controller.DateHelper;
import com.rentetec.mypray.controller.PrayHelper;
import com.rentetec.mypray.db.PrayTime;
import com.rentetec.mypray.db.PrayTimeInDay;
import com.rentetec.mypray.ui.PrayActivity;

public class ReminderReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Schedules the next reminder before showing this one, so the chain goes on even if the
		// screen is dismissed at once.
		ReminderReceiver.alarm(context);

		Intent i = new Intent(context, AlarmActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtras(intent);
		WakeLocker.acquire(context);
		context.startActivity(i);
	}

	private void setNotification(Context context) {
		NotificationManager notifMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, PrayActivity.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("tes alarm")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(
				"Tes message")
				).setContentText("content text");

		mBuilder.setContentIntent(contentIntent);

		// Build notification and issues it with notification manager.
		notifMgr.notify(1, mBuilder.build());

	}

	public static void alarm(Context context) {
		// Set shared refs
		DateHelper.setDateFormat(context);
		PrayHelper.init(context);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Calculate timed
		long interval = 1000 * 60 * pref.getInt("pref_notif_time", 5);
		// Holds a comma-separated list of prayer indices; an empty list means no reminders, and
		// the alarm is then cancelled.
		final String prayIds = pref.getString("pref_notif_pray", "");
		final String[] selecteds;
		if (prayIds.length() == 0)
			selecteds = new String[0];
		else
			selecteds = prayIds.split(",");
		PrayTimeInDay times = PrayTimeInDay.getInstance(context);

		long now = System.currentTimeMillis();
		long nextAlarmTime = Long.MAX_VALUE;
		PrayTime prayTime = null;
		for (String selected : selecteds) {
			PrayTime time = times.getTime(Integer
					.parseInt(selected));
			long alarmTime = time.getTime() - interval;
			// Keeps the earliest time still ahead: with a 5-minute lead, a prayer at 12:00 gives
			// 11:55, which is skipped if it is already 11:56.
			if (alarmTime > now && alarmTime < nextAlarmTime) {
				nextAlarmTime = alarmTime;
				prayTime = time;
			}
		}

		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ReminderReceiver.class);
		if (prayTime != null) {
			intent.putExtra("id", prayTime.getIndex());
		}
		// FLAG_UPDATE_CURRENT swaps in the new id extra, and cancel matches this same intent
		// whatever its extras.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (nextAlarmTime != Long.MAX_VALUE)
			alarmMgr.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent);
		else
			alarmMgr.cancel(alarmIntent);
	}
}
