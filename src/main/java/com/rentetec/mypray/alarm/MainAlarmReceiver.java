package com.rentetec.mypray.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.rentetec.mypray.controller.DateHelper;
import com.rentetec.mypray.db.DbAdapter;
import com.rentetec.mypray.db.PrayTimeInDay;
import com.rentetec.mypray.ui.PrayWidgetProvider;

import java.util.Calendar;

/**
 * Runs once a day just after midnight and also on broadcasts with an action; reschedules itself
 * and the reminder and night alarms each time.
 */
public class MainAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// Force update times
		PrayTimeInDay.getInstance(context, true);

        PrayWidgetProvider.update(context);

		// Force show next day
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("view.changed", true).commit();
		alarm(context);
		// Only the self-scheduled alarm intent has no action, so the database is updated once per
		// day, not on other triggers.
		if (intent.getAction() == null) {
			// Update prayTimes in database only when started by the scheduled alarm
			DbAdapter db = new DbAdapter(context);

			db.createPrayInDay();

			db.deleteBeforeLastYear();
			db.close();
		}
	}

	public static void alarm(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MainAlarmReceiver.class);
		PendingIntent alarmIntent = PendingIntent
				.getBroadcast(context, 0, intent, 0);

		// Cancels any earlier pending alarm for this receiver before setting the new one.
		alarmMgr.cancel(alarmIntent);

		Calendar c = DateHelper.date();
		c.add(Calendar.DATE, 1);
		// One minute into the next day, assuming DateHelper.date() returns the start of today.
		c.set(Calendar.MINUTE, 1);

		// Wakes the device, so the day's alarms are set even while it sleeps past dawn.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alarmIntent);

		ReminderReceiver.alarm(context);
		NightAlarmReceiver.alarm(context);
	}
}
