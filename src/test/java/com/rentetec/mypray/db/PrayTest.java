/*
 * Checks the prayer record type Pray and PrayTime's progress through the night using plain values,
 * without the Android runtime.
 */
package com.rentetec.mypray.db;

import static com.rentetec.mypray.db.Pray.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PrayTest {

    @Test
    public void rawRoundTripKeepsEveryField() {
        long minute = 28_500_000L * 60000; // a 2024 clock time, whole minutes
        // Each row is {timer, mode}. Rebuilding from getRaw() with the same id must return the
        // timer, the mode and the minute-aligned time for all three modes tried.
        for (int[] tm : new int[][] {{15, MODE_ABSENT}, {0, MODE_JAMAAH}, {9, MODE_MUNFARID}}) {
            Pray p = new Pray(ID_ASR);
            p.setData(tm[0], tm[1], minute);
            Pray q = new Pray(ID_ASR, p.getRaw());
            assertEquals(tm[0], q.getTimer());
            assertEquals(tm[1], q.getMode());
            assertEquals(minute, q.getDoTime());
        }
    }

    @Test
    public void lateFromTimerNineAndNoPrayIsNeither() {
        Pray p = new Pray(ID_FAJR);
        // Timer 8 is still on time and 9 is the first late value. MODE_NOPRAY counts as neither,
        // whatever the timer.
        p.setData(8, MODE_MUNFARID, 0);
        assertTrue(p.isOnTime() && !p.isLate());
        p.setData(9, MODE_JAMAAH, 0);
        assertTrue(p.isLate() && !p.isOnTime());
        p.setData(9, MODE_NOPRAY, 0);
        assertFalse(p.isLate() || p.isOnTime());
    }

    @Test
    public void progressAcrossMidnight() {
        long h = 3600_000L, day = 19_800 * 24 * h;
        // Isha is at 19:00 and Fajr at 04:30 of the same day, so the night spans 9.5 h. 23:45 is
        // 4.75 h in, giving 0.5. 02:00 is expected to count from the previous evening's 19:00, 7 h
        // earlier, giving 7/9.5.
        PrayTime isha = new PrayTime(PrayTime.ISHA, day + 19 * h), fajr = new PrayTime(PrayTime.FAJR, day + 9 * h / 2);
        double late = isha.getProgress(fajr, day + 23 * h + 3 * h / 4);
        double early = isha.getProgress(fajr, day + 2 * h);
        assertEquals(0.5, late, 1e-9);
        assertEquals(7 / 9.5, early, 1e-9);
    }
}
