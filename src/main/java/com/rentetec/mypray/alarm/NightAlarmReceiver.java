package com.rentetec.mypray.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rentetec.mypray.controller.DateHelper;
import com.rentetec.mypray.controller.PrayHelper;
import com.rentetec.mypray.db.PrayTime;
import com.rentetec.mypray.db.PrayTimeInDay;

public class NightAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Set shared refs, which AlarmActivity reads in a fresh process
        DateHelper.setDateFormat(context);
        PrayHelper.init(context);
        // Starts the alarm screen with the "reminder" false extra passed along from the pending
        // intent.
        Intent i = new Intent(context, AlarmActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(intent);
        WakeLocker.acquire(context);
        context.startActivity(i);
    }

    /**
     * Schedules the alarm a set number of minutes before today's Fajr time, or
     * cancels it if that moment has passed or the night alarm is off.
     */
    public static void alarm(Context context) {
        // Set shared refs
        DateHelper.setDateFormat(context);
        PrayHelper.init(context);

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Calculate timed
        boolean isNightAlarm = pref.getBoolean("pref_alarm_active", true);
        // Preference is minutes before the prayer, default 60, i.e. 3600000 ms.
        long interval = 1000 * 60 * pref.getInt("pref_alarm_time", 60);

        AlarmManager alarmMgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NightAlarmReceiver.class)
                .putExtra("reminder", false);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (isNightAlarm) {
            PrayTime time = PrayTimeInDay.getInstance(context)
                    .getTime(PrayTime.FAJR);

            long curTime = System.currentTimeMillis();
            long alarmTime = time.getTime() - interval;

            // A time already in the past is cancelled instead of set, so it never fires late.
            if (curTime < alarmTime)
                alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
            else
                alarmMgr.cancel(alarmIntent);
        } else {
            // Switched off: one already set for tonight no longer rings.
            alarmMgr.cancel(alarmIntent);
        }
    }
}
