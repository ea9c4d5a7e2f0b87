/*
 * Holds today's seven times for the app as one shared instance. The constructor loads them from
 * the pray_time preference file when they were saved under today's key. Otherwise it computes them
 * from the user's location and calculation settings and saves them back. The instance is kept
 * until getInstance is called with recalculate set, so a new day needs that call to refresh it.
 * getStart and getLimit map a Pray id to the PrayTime indices that open and close its window.
 */
package com.rentetec.mypray.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rentetec.mypray.controller.DateHelper;
import com.rentetec.mypray.controller.PrayTimeCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class PrayTimeInDay {

	/**
	 * Indexed by Pray id 0-4, giving the PrayTime index where each prayer starts: FAJR, ZUHR, ASR,
	 * MAGHRIB and ISHA.
	 */
	public static final int[] PRAY = { 0, 2, 3, 5, 6 };
	/**
	 * The PrayTime index that ends each prayer's window; for example Fajr ends at SUNRISE and Isha
	 * at FAJR.
	 */
	public static final int[] PRAY_LIMIT = { 1, 3, 4, 6, 0 };

	// Shared instance
	private static PrayTimeInDay instance = null;

	// Variables
	private Context context;
	private Long date;
	private PrayTime[] times;

	public static PrayTimeInDay getInstance(Context context) {
		return getInstance(context, false);
	}

	public static PrayTimeInDay getInstance(Context context, boolean recalculate) {
		if ((instance == null) || recalculate) {
			// Passing recalculate also makes the constructor skip the saved times.
			instance = new PrayTimeInDay(context, recalculate);
		}
		return instance;
	}

	private PrayTimeInDay(Context context, boolean recalculate) {
		this.context = context;
		date = DateHelper.date().getTimeInMillis();

		// Load data from SharedPreference
		SharedPreferences prefs = context.getSharedPreferences("pray_time",
				Context.MODE_PRIVATE);
		// With no saved date, the default 0 never equals today, so the first run calculates.
		long savedDate = prefs.getLong("today.date", 0);
		if ((date == savedDate) && !recalculate) {
			times = new PrayTime[7];
			for (int i = 0; i < times.length; i++) {
				// A missing entry reads as 0.
				times[i] = new PrayTime(i, prefs.getLong("today." + i, 0));
			}

		} else {
			// calculate sholat time
			times = calculatePrayTime();

			// Save it to preference
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("today.date", date);
			for (PrayTime ptime : times) {
				editor.putLong("today." + ptime.getIndex(), ptime.getTime());
			}

			// check first date
			long curTime = System.currentTimeMillis();
			long first_date = prefs.getLong("first.date", 0);
			// first.date (now, on the first run) is compared against the new times, so the index
			// only marks times already passed at the first run, counting from the start.
			if (first_date <= curTime) {
				if (first_date == 0) {
					first_date = curTime;
					editor.putLong("first.date", curTime);
				}
				// Counts how many leading times are at or before first_date; a first run at 13:00
				// with times 04:30, 06:00 and 12:00, then 15:20, stops at the fourth and stores 3.
				int first_index = 0;
				for (int i = 0; i < times.length; i++) {
					if (first_date >= times[i].getTime()) {
						first_index = i + 1;
					} else {
						break;
					}
				}
				editor.putInt("first.index", first_index);
			}
			// commit writes synchronously before the constructor returns.
			editor.commit();
		}

	}

	private PrayTime[] calculatePrayTime() {
		// load preference data
		SharedPreferences prefSettings = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Coordinates are saved as raw double bits in a long, so a missing value reads as 0.0.
		double pref_loc_lat = Double.longBitsToDouble(prefSettings.getLong(
				"pref_location.lat", 0));
		double pref_loc_lng = Double.longBitsToDouble(prefSettings.getLong(
				"pref_location.lng", 0));
		// These settings are stored as strings and parsed here; a value that is not a number
		// throws NumberFormatException.
		int pref_calc_method = Integer.parseInt(prefSettings.getString(
				"pref_calc_method", "0"));
		int pref_calc_juristic = Integer.parseInt(prefSettings.getString(
				"pref_calc_juristic", "0"));
		int pref_calc_hilat = Integer.parseInt(prefSettings.getString(
				"pref_calc_hilat", "0"));
		// Hours of the offset in force today, so +5:30 zones and DST are kept.
		double pref_timezone = TimeZone.getDefault().getOffset(date) / 3600000.0;

		int[] pref_adjust_times = new int[7];
		for (int i = 0; i < pref_adjust_times.length; i++) {
			pref_adjust_times[i] = prefSettings.getInt("pref_adjust_" + i, 0);
		}

		// Calculate
		PrayTimeCalculator calc = new PrayTimeCalculator();
		calc.setCalcMethod(pref_calc_method);
		calc.setAsrJuristic(pref_calc_juristic);
		calc.setAdjustHighLats(pref_calc_hilat);
		calc.tune(pref_adjust_times);

		Calendar c = Calendar.getInstance();
		ArrayList<Object> rt = calc.getPrayerTimes(c, pref_loc_lat,
				pref_loc_lng, pref_timezone);

		// Fill the result
		PrayTime[] result = new PrayTime[7];
		long curDate = DateHelper.date().getTimeInMillis();
		for (int i = 0; i < rt.size(); i++) {
			// Each calculator result is an offset in milliseconds, added to today's key.
			result[i] = new PrayTime(i, curDate + (Long) rt.get(i));
		}
		return result;
	}

	// Getters
	public String getDate() {
		return DateHelper.formatDate(date);
	}

	public PrayTime getTime(int index) {
		return times[index];
	}

	public PrayTime[] getTimes() {
		return times;
	}

	public PrayTime getStart(int prayId) {
		return times[PRAY[prayId]];
	}

	public PrayTime getLimit(int prayId) {
		int start = PRAY[prayId];
		int limit = PRAY_LIMIT[prayId];

		PrayTime result = times[limit];
		// Isha's limit index 0 is below its start index 6, so that Fajr time is moved a day later,
		// giving the next morning's Fajr.
		if (limit < start) {
			result = new PrayTime(result.getIndex(), result.getTime()
					+ 24 * 60 * 60 * 1000);
		}
		return result;
	}
}
