package com.rentetec.mypray.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.media.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.widget.*;
import com.rentetec.mypray.R;
import com.rentetec.mypray.controller.*;
import com.rentetec.mypray.db.*;
import com.rentetec.mypray.ui.PrayActivity;
import com.rentetec.mypray.ui.PrayWidgetProvider;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiversTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
    private final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    private final String[] names = ctx.getResources().getStringArray(R.array.pray_times);

    @Before
    public void setUp() {
        at(600);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    // A place on the equator, on the meridian of a zone where it is now min minutes past midnight
    // (all year: Fajr 4:36-5:08, Sunrise 5:40-6:10, Asr < 15:40, Isha < 19:15); a fresh process.
    private void at(int min) {
        int m = Math.floorMod(min - (int) (System.currentTimeMillis() / 60000 % 1440) + 720, 1440) - 720;
        TimeZone.setDefault(new SimpleTimeZone(m * 60000, "T"));
        pref.edit().putLong("pref_location.lng", Double.doubleToLongBits(m / 4.0)).commit();
        PrayHelper.PRAY_NAMES = PrayHelper.PRAY_TIMES = null;
        ReflectionHelpers.setStaticField(PrayTimeInDay.class, "instance", null);
        ReflectionHelpers.setStaticField(DateHelper.class, "dateFormat", null);
        ReflectionHelpers.setStaticField(DateHelper.class, "timeFormat", null);
        ReflectionHelpers.setStaticField(AlarmActivity.class, "vibrator", null);
        ReflectionHelpers.setStaticField(AlarmActivity.class, "mMediaPlayer", null);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                return a;
        return null;
    }

    private long time(int i) {
        return PrayTimeInDay.getInstance(ctx).getTime(i).getTime();
    }

    private String hm(long t) {
        return android.text.format.DateFormat.getTimeFormat(ctx).format(t);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private AlarmActivity start(BroadcastReceiver r, Intent fired) {
        r.onReceive(ctx, fired);
        Intent i = shadowOf((Application) ctx).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        return Robolectric.buildActivity(AlarmActivity.class, i).setup().get();
    }

    @Test
    public void reminderBeforeEarliestComingPrayerAndSilentAfter() {
        // 10:00: Fajr has passed, Asr comes before Maghrib.
        pref.edit().putString("pref_notif_pray", "5,0,3").putInt("pref_notif_time", 7).commit();
        ReminderReceiver.alarm(ctx);
        ShadowAlarmManager.ScheduledAlarm a = alarm(ReminderReceiver.class);
        assertEquals(time(3) - 7 * 60000, a.triggerAtTime);
        Intent fired = shadowOf(a.operation).getSavedIntent();
        assertEquals(3, fired.getIntExtra("id", -1));

        at(600);
        AlarmActivity act = start(new ReminderReceiver(), fired);
        assertEquals(ctx.getString(R.string.text_reminder_header, names[3]), text(act, android.R.id.text1));
        assertEquals(ctx.getString(R.string.text_reminder_time, hm(time(3))), text(act, android.R.id.text2));
        ShadowVibrator v = shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(v.isVibrating());
        assertEquals(3000, v.getPattern()[1]);

        act.findViewById(android.R.id.button1).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertNotNull(alarm(AutoSilentReceiver.class));
        assertFalse(v.isVibrating());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(act.isFinishing());

        pref.edit().putString("pref_notif_pray", "").commit();
        ReminderReceiver.alarm(ctx);
        assertNull(alarm(ReminderReceiver.class));
    }

    @Test
    public void newUsersNightAlarmLoopsInFreshProcessUntilDismissed() {
        // A new user: the launcher puts the settings' defaults (the default alarm sound) in force.
        pref.edit().putInt("pref_alarm_time", 30).commit();
        Robolectric.buildActivity(PrayActivity.class).setup();
        at(60);
        NightAlarmReceiver.alarm(ctx);
        ShadowAlarmManager.ScheduledAlarm a = alarm(NightAlarmReceiver.class);
        assertEquals(time(0) - 30 * 60000, a.triggerAtTime);

        at(60);
        AlarmActivity act = start(new NightAlarmReceiver(), shadowOf(a.operation).getSavedIntent());
        assertEquals(ctx.getString(R.string.text_alarm_header), text(act, android.R.id.text1));
        assertEquals(ctx.getString(R.string.text_alarm_time, names[0], hm(time(0))), text(act, android.R.id.text2));
        MediaPlayer player = ReflectionHelpers.getStaticField(AlarmActivity.class, "mMediaPlayer");
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());

        act.findViewById(android.R.id.button1).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        at(600);
        NightAlarmReceiver.alarm(ctx);
        assertNull(alarm(NightAlarmReceiver.class));

        // Switched off between midnight and the alarm: the one already set is cancelled.
        at(60);
        NightAlarmReceiver.alarm(ctx);
        assertNotNull(alarm(NightAlarmReceiver.class));
        pref.edit().putBoolean("pref_alarm_active", false).commit();
        NightAlarmReceiver.alarm(ctx);
        assertNull(alarm(NightAlarmReceiver.class));
    }

    @Test
    public void alarmScreenGivesBackUsersVolume() {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, max / 2, 0);
        pref.edit().putString("pref_alarm_ringtone", "content://settings/system/alarm_alert").commit();
        Intent night = new Intent().putExtra("reminder", false);
        start(new NightAlarmReceiver(), night);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // Shown again while the first one rings: dismissing it still gives the volume back.
        start(new NightAlarmReceiver(), night).findViewById(android.R.id.button1).performClick();
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // A sound that cannot be opened leaves the volume as it was.
        pref.edit().putString("pref_notif_ringtone", "gone").commit();
        start(new ReminderReceiver(), new Intent().putExtra("id", 2));
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void autoSilentRestoresRingerAfterInterval() {
        pref.edit().putInt("pref_silent_interval", 20).commit();
        AutoSilentReceiver.silent(ctx);
        ShadowAlarmManager.ScheduledAlarm a = alarm(AutoSilentReceiver.class);
        assertEquals(SystemClock.elapsedRealtime() + 20 * 60000, a.triggerAtTime);
        new AutoSilentReceiver().onReceive(ctx, shadowOf(a.operation).getSavedIntent());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void dailyRefreshKeepsTableAndReschedules() {
        SQLiteDatabase db = new DbHelper(ctx).getWritableDatabase();
        long old = System.currentTimeMillis() - 500L * 86400000;
        db.execSQL("INSERT INTO pray (id) VALUES (" + old + ")");
        Calendar next = DateHelper.datetimeToDate(Calendar.getInstance());
        next.add(Calendar.DATE, 1);
        next.set(Calendar.MINUTE, 1);
        String rows = "SELECT id FROM pray ORDER BY id";

        new MainAlarmReceiver().onReceive(ctx, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(next.getTimeInMillis(), alarm(MainAlarmReceiver.class).triggerAtTime);
        assertEquals("[" + old + "]", ids(db, rows));

        pref.edit().putBoolean("view.changed", false).commit();
        new MainAlarmReceiver().onReceive(ctx, shadowOf(alarm(MainAlarmReceiver.class).operation).getSavedIntent());
        assertEquals("[" + DateHelper.date().getTimeInMillis() + "]", ids(db, rows));
        assertEquals(next.getTimeInMillis(), alarm(MainAlarmReceiver.class).triggerAtTime);
        assertTrue(pref.getBoolean("view.changed", false));
        db.close();
    }

    private static String ids(SQLiteDatabase db, String sql) {
        List<Long> l = new ArrayList<>();
        try (android.database.Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) l.add(c.getLong(0));
        }
        return l.toString();
    }

    @Test
    public void widgetShowsNextPrayerElseFajr() {
        at(330);
        ShadowAppWidgetManager w = shadowOf(AppWidgetManager.getInstance(ctx));
        int id = w.createWidget(PrayWidgetProvider.class, R.layout.widget_pray);
        assertEquals(names[2], text(w, id, android.R.id.text1));
        assertEquals(hm(time(2)), text(w, id, android.R.id.text2));

        at(1260);
        PrayWidgetProvider.update(ctx);
        assertEquals(names[0], text(w, id, android.R.id.text1));
        assertEquals(hm(time(0)), text(w, id, android.R.id.text2));
    }

    private static String text(ShadowAppWidgetManager w, int widget, int id) {
        return ((TextView) w.getViewFor(widget).findViewById(id)).getText().toString();
    }
}
