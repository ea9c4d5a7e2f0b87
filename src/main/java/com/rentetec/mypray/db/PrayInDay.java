/*
 * One stored day: its key and all seven Pray objects, indexed by Pray id.
 */
package com.rentetec.mypray.db;

import android.database.Cursor;

import java.util.Date;

public class PrayInDay {

	// Constans
	public static int[] PRAY_TIME = { 0, -1, 1, 2, -1, 3, 4 };

	// Variables
	Long date;
	Pray[] prays;

	// Constructor
	public PrayInDay() {
		// Here the date is the current instant, not a day key.
		date = new Date().getTime();
		prays = new Pray[7];
		for (int i = 0; i < prays.length; i++) {
			prays[i] = new Pray(i, 0);
		}
	}

	public PrayInDay(Cursor c) {
		// Expects the cursor on a full row: the key first, then prayer id i in column i + 1.
		date = c.getLong(0);
		prays = new Pray[7];
		for (int i = 0; i < prays.length; i++) {
			prays[i] = new Pray(i, c.getInt(i + 1));
		}
	}

	public long getDate() {
		return date;
	}

	public Pray[] getPrays() {
		return prays;
	}

	public Pray getPray(int index) {
		return prays[index];
	}
}
