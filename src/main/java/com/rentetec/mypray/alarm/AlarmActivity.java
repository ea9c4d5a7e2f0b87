/*
 * Shows a full-screen prayer reminder or pre-dawn alarm over the lock screen, plays the chosen
 * ringtone on the alarm stream at a volume scaled by a preference, and vibrates in a widening
 * pattern. onCreate builds the text from the launching intent, then playSound and vibrate start
 * the output. The button, the back key or the end of a reminder's sound each run stopAlarm, which
 * stops both, restores the stream volume, may silence the ringer through AutoSilentReceiver,
 * releases the wake lock and closes. Player and vibrator are static, so a second instance created
 * while one is running does not start them again.
 */
package com.rentetec.mypray.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rentetec.mypray.R;
import com.rentetec.mypray.controller.UIHelper;
import com.rentetec.mypray.db.PrayTime;
import com.rentetec.mypray.db.PrayTimeInDay;

public class AlarmActivity extends Activity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener {
    /**
     * Static and shared across instances; vibrate only starts when it is null, and stopAlarm
     * cancels it and clears it.
     */
    private static Vibrator vibrator;
    private boolean isReminder;
    /**
     * Shared across instances: non-null means a sound is already set up, so playSound skips.
     * stopAlarm releases it and sets it to null so the next alarm gets a fresh player.
     */
    private static MediaPlayer mMediaPlayer;
    private SharedPreferences pref;
    private AudioManager audioManager;
    /**
     * Static like the player it belongs to, so a later instance that finds the player running
     * restores the volume saved when it started.
     */
    private static int mOriginalStreamVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        // Lets the screen appear and wake the display while the device is locked, since a
        // broadcast starts it with no user at the device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Intent intent = getIntent();
        // Extras come from ReminderReceiver (reminder, with "id") or NightAlarmReceiver
        // ("reminder" false, no "id", so Fajr).
        isReminder = intent
                .getBooleanExtra("reminder", true);
        PrayTimeInDay times = PrayTimeInDay.getInstance(this);
        PrayTime time = times.getTime(intent
                .getIntExtra("id", PrayTime.FAJR));

        Resources res = getResources();

        String title, message;
        if (isReminder) {
            title = String.format(res
                    .getString(R.string.text_reminder_header), time.getName());
            message = String.format(res
                    .getString(R.string.text_reminder_time), time
                    .getTimeString());
        } else {
            title = res.getString(R.string.text_alarm_header);
            message = String.format(res
                    .getString(R.string.text_alarm_time), time.getName(), time
                    .getTimeString());
        }

        ((TextView) findViewById(android.R.id.text1))
                .setText(title);
        ((TextView) findViewById(android.R.id.text2))
                .setText(message);
        findViewById(android.R.id.button1).setOnClickListener(
                this);

        audioManager = (AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE);

        pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        playSound();
        vibrate();

        UIHelper.showAds(this);
    }

    @Override
    public void onClick(View view) {
        stopAlarm();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopAlarm();
    }

    @Override
    public void onBackPressed() {
        stopAlarm();
    }

    private void stopAlarm() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Puts back the volume that playSound read just before it raised the stream.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, mOriginalStreamVolume, 0);
        }

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        // Only reminders lead to silent mode, and the preference defaults to on; the ringer comes
        // back when AutoSilentReceiver fires.
        if (isReminder && pref.getBoolean("pref_silent", true))
            AutoSilentReceiver.silent(getBaseContext());
        // Pairs with the WakeLocker.acquire that the receiver calls before starting this activity.
        WakeLocker.release();
        finish();
    }
    
    private void playSound() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // A reminder closes itself when its sound finishes, while the night alarm loops until
            // dismissed. If no sound starts, a reminder stays up until the button or back key is
            // pressed.
            if (isReminder) {
                mMediaPlayer.setOnCompletionListener(this);
            } else {
                mMediaPlayer.setLooping(true);
            }
            String ringtone = pref
                    .getString(isReminder ? "pref_notif_ringtone"
                            : "pref_alarm_ringtone", "default ringtone");
            boolean isForce = pref.getBoolean(isReminder ? "pref_notif_force" : "pref_alarm_force",
                    false);
            int ringerMode = audioManager.getRingerMode();
            int volume = pref.getInt(isReminder ? "pref_notif_volume" : "pref_alarm_volume",
                    100);
            
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            // The preference is a percentage of the stream's maximum: a setting of 50 with a
            // maximum of 7 gives round(3.5) = 4, and 0 gives 0, which skips playback.
            volume = Math.round(0.01f*volume*maxVolume);
            // Read before any change, so that stopAlarm and the catch block can put it back.
            mOriginalStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            // Plays only when forced or when the ringer is normal; vibrate and silent modes stay
            // quiet unless forced.
            if ((isForce || ringerMode == AudioManager.RINGER_MODE_NORMAL) && volume>0) {
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
                    mMediaPlayer.setDataSource(this, Uri.parse(ringtone));
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (Exception e) {
                    // No sound: the stream goes back to the user's volume at once.
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, mOriginalStreamVolume, 0);
                }
            }
        }
    }

    private void vibrate() {
        if (vibrator == null) {
            int ringerMode = audioManager.getRingerMode();
            boolean isVibrate = pref
                    .getBoolean(isReminder ? "pref_notif_vibrate"
                            : "pref_alarm_vibrate", true);
            boolean isForce = pref.getBoolean(isReminder ? "pref_notif_force"
                    : "pref_alarm_force", false);
            vibrator = (Vibrator) getBaseContext().getSystemService(
                    Context.VIBRATOR_SERVICE);
            // Vibrates unless turned off or the ringer is silent; vibrate mode counts as allowed,
            // and force overrides silent.
            if (isVibrate && (isForce || ringerMode != AudioManager.RINGER_MODE_SILENT)) {
                // Ten off/on pairs: off for 0, 2000, ... 18000 ms, each followed by 3000 ms on.
                // Repeat index 18 loops the last pair, so after the first buzzes the pattern
                // settles at 18 s off and 3 s on until cancelled.
                long[] vibratePattern = new long[20];
                for (int i=0; i<10; i++) {
                    vibratePattern[2*i] = i*2000;
                    vibratePattern[2*i+1] = 3000;
                }
                vibrator.vibrate(vibratePattern, 18);
            }
        }
    }

    private class VibrateReceiver extends BroadcastReceiver {
        Vibrator mVibrator;
        long[] mVibratePattern;
        int mRepeatindex;

        public VibrateReceiver(Vibrator vibrator, long[] vibratePattern, int repeatindex) {
            mVibrator = vibrator;
            mVibratePattern = vibratePattern;
            mRepeatindex = repeatindex;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
            }
        }
    }
}
