package com.rentetec.mypray.controller;

import static com.rentetec.mypray.controller.PrayTimeCalculator.*;
import static org.junit.Assert.*;

import java.io.*;
import java.util.List;
import org.junit.Test;

// Expected clock times come from an independent solar computation (NOAA formulas, 18/17 degrees).
public class PrayTimeCalculatorTest {

    private static double[] times(int asr, int hiLat, double lat, double lng, double zone, int m, int d) {
        List<Object> r = new PrayTimeCalculator(CALC_METHOD_MWL, asr, hiLat, TIME_FORMAT_FLOATING)
                .getPrayerTimes(2024, m, d, lat, lng, zone);
        double[] t = new double[7];
        for (int i = 0; i < 7; i++) t[i] = ((((Double) r.get(i)) % 24) + 24) % 24;
        return t;
    }

    @Test
    public void surabayaAtEquinoxMatchesTheSun() {
        double[] t = times(JURISTIC_METHOD_SHAFII, HIGHER_LAT_NONE, -7.2653, 112.7425, 7, 3, 20);
        // Fajr 04:24, sunrise 05:33, Dhuhr 11:36, Asr 14:49, sunset 17:40, Maghrib 17:40, Isha 18:45
        double[] want = {4 * 60 + 24, 5 * 60 + 33, 11 * 60 + 36, 14 * 60 + 49, 17 * 60 + 40, 17 * 60 + 40, 18 * 60 + 45};
        for (int i = 0; i < 7; i++) {
            assertEquals(TIMENAMES[i], want[i], t[i] * 60, 3);
            if (i > 0) assertTrue(TIMENAMES[i], t[i] >= t[i - 1]);
        }
        double hanafi = times(JURISTIC_METHOD_HANAFI, HIGHER_LAT_NONE, -7.2653, 112.7425, 7, 3, 20)[3];
        assertEquals(15 * 60 + 55, hanafi * 60, 3);
        assertTrue(hanafi > t[3]);
    }

    @Test
    public void highLatitudeRuleReplacesUnreachedFajrAndIsha() {
        // Oslo, 21 June: the sun stays above -7 degrees; sunrise 03:54, sunset 22:44 (UTC+2).
        double[] none = times(JURISTIC_METHOD_SHAFII, HIGHER_LAT_NONE, 59.91, 10.75, 2, 6, 21);
        assertTrue(Double.isNaN(none[0]) && Double.isNaN(none[6]));
        assertEquals(3 * 60 + 54, none[1] * 60, 3);
        assertEquals(22 * 60 + 44, none[4] * 60, 3);
        double[] t = times(JURISTIC_METHOD_SHAFII, HIGHER_LAT_ANGLE_BASED, 59.91, 10.75, 2, 6, 21);
        for (int i : new int[] {0, 6}) {
            assertFalse(TIMENAMES[i], Double.isNaN(t[i]));
            assertTrue(TIMENAMES[i] + " " + t[i], t[i] > t[4] || t[i] < t[1]);
        }
        assertTrue(t[0] < t[1] && (t[6] > t[4] || t[6] < t[0]));
    }

    @Test
    public void textFormatsGivenAtConstructionPrintClockTimes() {
        // Longitude 100 in UTC+7: Dhuhr at 12:xx, in the afternoon half of a 12-hour clock.
        String dhuhr = (String) new PrayTimeCalculator(CALC_METHOD_MWL, JURISTIC_METHOD_SHAFII,
                HIGHER_LAT_NONE, TIME_FORMAT_12).getPrayerTimes(2024, 3, 20, -7.2653, 100, 7).get(2);
        assertTrue(dhuhr, dhuhr.startsWith("12:"));
        // Oslo at midsummer: Fajr and Isha are never reached and print as the invalid marker.
        List<Object> oslo = new PrayTimeCalculator(CALC_METHOD_MWL, JURISTIC_METHOD_SHAFII,
                HIGHER_LAT_NONE, TIME_FORMAT_24).getPrayerTimes(2024, 6, 21, 59.91, 10.75, 2);
        assertEquals("---", oslo.get(0));
        assertTrue((String) oslo.get(1), ((String) oslo.get(1)).matches("03:5\\d"));
        assertEquals("---", oslo.get(6));
    }

    @Test
    public void mainPrintsTodaysTimes() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            PrayTimeCalculator.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = buf.toString().trim().split("\\R");
        assertEquals(7, lines.length);
        String prev = "";
        for (int i = 0; i < 7; i++) {
            assertTrue(lines[i], lines[i].matches(TIMENAMES[i] + " - \\d\\d:\\d\\d"));
            String hm = lines[i].substring(lines[i].length() - 5);
            assertTrue(hm.compareTo(prev) >= 0);
            prev = hm;
        }
        // Surabaya's solar noon: 11:29 +- 17 min of equation of time.
        String dhuhr = lines[2].substring(lines[2].length() - 5);
        assertTrue(dhuhr, dhuhr.compareTo("11:11") >= 0 && dhuhr.compareTo("11:47") <= 0);
    }
}
