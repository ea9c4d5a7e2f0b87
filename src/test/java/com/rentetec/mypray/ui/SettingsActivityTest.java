package com.rentetec.mypray.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.preference.*;
import android.widget.*;
import com.rentetec.mypray.R;
import com.rentetec.mypray.controller.*;
import com.rentetec.mypray.db.PrayTimeInDay;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final TimeZone zone = TimeZone.getDefault();
    private SettingsActivity a;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    // Clicks the preference in its screen and returns its dialog.
    private AlertDialog open(String key) {
        DialogPreference p = (DialogPreference) a.findPreference(key);
        p.performClick(a.getPreferenceScreen());
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) p.getDialog();
    }

    private void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void soundThatIsGoneShowsNoTitle() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_alarm_ringtone", "gone").commit();
        a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(a.findPreference("pref_alarm_ringtone").getSummary());
    }

    @Test
    public void changedSettingsTakeEffect() {
        // A saved place on the meridian of a zone where it is now 9:xx, after Sunrise, before Dhuhr.
        int h = (33 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24;
        if (h > 14) h -= 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", h)));
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.edit().putLong("pref_location.lat", 0)
                .putLong("pref_location.lng", Double.doubleToLongBits(15.0 * h)).commit();
        // What the main screen has done before its menu opens the settings.
        DateHelper.setDateFormat(ctx);
        PrayHelper.init(ctx);
        long fajr = PrayTimeInDay.getInstance(ctx, true).getTime(0).getTime();
        a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Every row shows, the ringtone rows with their default sound.
        ListView rows = a.getListView();
        for (int i = 0; i < rows.getCount(); i++) rows.getAdapter().getView(i, null, rows);

        shadowOf(open("pref_calc_method")).clickOnItem(3); // MWL: Fajr at 18 degrees, not 16
        shadowOf(getMainLooper()).idle();
        assertEquals("3", prefs.getString("pref_calc_method", null));
        assertTrue(PrayTimeInDay.getInstance(ctx).getTime(0).getTime() < fajr);

        AlertDialog d = open("pref_notif_time");
        ((NumberPicker) d.findViewById(R.id.number_picker)).setValue(10);
        ok(d);
        assertEquals(10, prefs.getInt("pref_notif_time", 0));
        assertEquals("10 minutes before", a.findPreference("pref_notif_time").getSummary());

        d = open("pref_notif_pray");
        for (int i : new int[] {5, 0, 2}) shadowOf(d).clickOnItem(i); // Maghrib, Fajr, Dhuhr
        ok(d);
        assertEquals("0,2,5", prefs.getString("pref_notif_pray", null));
        // Fajr has passed: the next reminder is 10 minutes before Dhuhr.
        assertEquals(PrayTimeInDay.getInstance(ctx).getTime(2).getTime() - 600000,
                shadowOf(ctx.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);

        d = open("pref_alarm_volume"); // stored as a percentage of the seek bar
        SeekBar bar = (SeekBar) d.findViewById(com.android.internal.R.id.seekbar);
        bar.setProgress(bar.getMax() / 2);
        ok(d);
        assertEquals(Math.round(100f * (bar.getMax() / 2) / bar.getMax()), prefs.getInt("pref_alarm_volume", 0));
    }
}
