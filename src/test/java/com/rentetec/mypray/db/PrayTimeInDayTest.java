/*
 * Checks that the day's prayer times are calculated on first use from coordinates stored as raw
 * double bits in the default preferences, with the default zone fixed to Adelaide. Each test
 * starts from a fresh singleton. The original default zone is restored afterwards so other tests
 * keep it.
 */
package com.rentetec.mypray.db;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;
import com.rentetec.mypray.controller.DateHelper;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrayTimeInDayTest {
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void freshStartInAdelaide() {
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Adelaide"));
        // Clearing the static instance makes getInstance build a new object, so times from an
        // earlier test or place are never reused.
        ReflectionHelpers.setStaticField(PrayTimeInDay.class, "instance", null);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void firstRunCalculatesDhuhrAtLocalSolarNoon() {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putLong("pref_location.lat", Double.doubleToLongBits(-34.9285))
                .putLong("pref_location.lng", Double.doubleToLongBits(138.6007)).commit();
        // Nothing under "pray_time" yet: the first run must calculate, not load zeros.
        PrayTime[] t = PrayTimeInDay.getInstance(ctx).getTimes();
        long midnight = DateHelper.date().getTimeInMillis();
        for (int i = 0; i < 7; i++) {
            // Each of the seven times must fall strictly inside today, and none may come before
            // the one above it.
            assertTrue("time " + i, t[i].getTime() > midnight && t[i].getTime() < midnight + 86_400_000L);
            if (i > 0) assertTrue(t[i].getTime() >= t[i - 1].getTime());
        }
        // Solar noon today: 12:00 + (offset in force * 15 - lng) * 4 min - equation of time
        // (Spencer-type fit, within 2 min); in January (UTC+10:30) near 13:20.
        double offset = TimeZone.getDefault().getOffset(midnight) / 3_600_000.0;
        double b = Math.toRadians((Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 81) * 360 / 364.0);
        // The result is in minutes after midnight. At UTC+10:30 the zone meridian is 157.5°, 18.9°
        // east of the city, so noon falls 75.6 min past 12:00 before the equation-of-time term.
        double noon = 720 + (offset * 15 - 138.6007) * 4
                - (9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b));
        Calendar z = Calendar.getInstance();
        z.setTimeInMillis(PrayTimeInDay.getInstance(ctx, true).getTime(PrayTime.ZUHR).getTime());
        // Four minutes of slack covers the fit's error and the seconds dropped by
        // HOUR_OF_DAY*60+MINUTE.
        assertEquals(noon, z.get(Calendar.HOUR_OF_DAY) * 60 + z.get(Calendar.MINUTE), 4);
    }
}
