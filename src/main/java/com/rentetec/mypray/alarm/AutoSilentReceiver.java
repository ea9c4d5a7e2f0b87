/*
 * Puts the ringer in silent mode after a reminder. It then schedules a one-shot broadcast back to
 * this receiver, which sets the ringer to normal once the configured interval ends.
 */
package com.rentetec.mypray.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

public class AutoSilentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    public static void silent(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Converts minutes to milliseconds: the default of 15 gives 900000 ms.
        long silentInterval = 1000*60*pref.getInt("pref_silent_interval", 15);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AutoSilentReceiver.class);
        // Uses the same request code and intent each time, so a later call replaces the pending
        // restore instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + silentInterval,
                alarmIntent);
    }
}
