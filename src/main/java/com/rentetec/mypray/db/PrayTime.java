/*
 * One named time of day, such as a prayer start or sunrise, stored as epoch milliseconds together
 * with its index among the seven constants below. A pair of consecutive times gives the progress
 * from this time to the next one. When the pair crosses midnight, one of the two is shifted by a
 * day.
 */
package com.rentetec.mypray.db;

import com.rentetec.mypray.controller.DateHelper;
import com.rentetec.mypray.controller.PrayHelper;

public class PrayTime {

	// Constatns
	public static final int FAJR = 0;
	public static final int SUNRISE = 1;
	public static final int ZUHR = 2;
	public static final int ASR = 3;
	public static final int SUNSET = 4;
	public static final int MAGHRIB = 5;
	public static final int ISHA = 6;

	// Variables
	private int index;
	private long time;

	// Constructor
	public PrayTime(int index, long time) {
		this.index = index;
		this.time = time;
	}

	// Setters
	public void setTime(long time) {
		this.time = time;
	}

	// Getters
	public int getIndex() {
		return index;
	}

	public long getTime() {
		return time;
	}

	public String getTimeString() {
		return DateHelper.formatTime(time);
	}

	public String getName() {
		return PrayHelper.PRAY_TIMES[index];
	}

	// Condition
	public boolean isPrayer() {
		return index != SUNRISE && index != SUNSET;
	}

	public long[] syncronizeDatetime(PrayTime next) {
		return syncronizeDatetime(next, System.currentTimeMillis());
	}

	public long[] syncronizeDatetime(PrayTime next, long now) {
		long time1 = getTime();
		long time2 = next.getTime();
		// A start later than the next time means the span crosses midnight. From 20:00 to 05:00 at
		// 03:00, the start moves back to yesterday's 20:00; at 22:00, the end moves on to
		// tomorrow's 05:00.
		if (time1 > time2) {
			if (now < time1) {
				time1 -= 24 * 60 * 60 * 1000; // previos day (pm)
			} else {
				time2 += 24 * 60 * 60 * 1000; // next day (am)
			}
		}
		return new long[] { time1, time2, now };
	}

	public double getProgress(PrayTime next) {
		return getProgress(next, System.currentTimeMillis());
	}

	public double getProgress(PrayTime next, long now) {
		long[] times = syncronizeDatetime(next, now);

		// Fraction of the span already elapsed, clamped to 0..1; in the 03:00 case above it is
		// 7/9, and at 22:00 it is 2/9.
		double result = (now - times[0]) / (double) (times[1] - times[0]);
		if (result > 1) {
			result = 1;
		} else if (result < 0) {
			result = 0;
		}
		return result;
	}
}
