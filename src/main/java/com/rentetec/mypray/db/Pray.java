/*
 * One prayer's record for a day, decoded from and encoded back into the single integer stored in
 * its column. The constructor unpacks timer, mode and time with the masks below, and getRaw packs
 * them again with the same shifts. A value that is read and then rewritten therefore keeps all
 * three fields.
 */
package com.rentetec.mypray.db;

import com.rentetec.mypray.controller.DateHelper;
import com.rentetec.mypray.controller.PrayHelper;

/**
 * Raw value layout: bits 30-27 timer, bits 26-25 mode, bits 24-0 time in
 * minutes.
 */
public class Pray {

	// Constants
	public final static int ID_FAJR = 0;
	public final static int ID_DHUHR = 1;
	public final static int ID_ASR = 2;
	public final static int ID_MAGHRIB = 3;
	public final static int ID_ISHA = 4;
	public final static int ID_DHUHA = 5;
	public final static int ID_TAHAJUD = 6;

	// Modes
	public final static int MODE_NOPRAY = 0;
	public final static int MODE_JAMAAH = 1;
	public final static int MODE_MUNFARID = 2;
	public final static int MODE_ABSENT = 3;

	// Variables
	int mId;
	int mMode;
	int mTimer;
	long mDoTime;

	// Constructors
	public Pray(int id) {
		// Raw 0 decodes to mode MODE_NOPRAY, timer 0 and time 0.
		this(id, 0);
	}

	public Pray(int id, int raw) {
		mId = id;
		int timer = (raw >> 27) & 017;
		int mode = (raw >> 25) & 03;
		// The 25-bit field holds minutes, turned into milliseconds here.
		long time = ((long) (raw & 0177777777)) * 60000;
		setData(timer, mode, time);
	}

	// Getters
	public int getId() {
		return mId;
	}

	public String getName() {
		return PrayHelper.PRAY_NAMES[mId];
	}

	public String getDbName() {
		return DbHelper.PRAY_NAMES[mId];
	}

	public int getTimer() {
		return mTimer;
	}

	public long getDoTime() {
		return mDoTime;
	}

	public int getMode() {
		return mMode;
	}

	public String getTime() {
		return (mMode == MODE_NOPRAY) ? "" : DateHelper.formatTime(mDoTime);
	}

	// Converters
	public int getRaw() {
		// Time is cut to whole minutes; for example timer 9, mode MODE_JAMAAH and 90 minutes pack
		// to 9<<27 | 1<<25 | 90.
		return (mTimer << 27) | (mMode << 25) | ((int) (mDoTime / 60000));
	}

	// Setters
	public void setData(int timer, int mode, long doTime) {
		mMode = mode;
		mTimer = timer;
		mDoTime = doTime;
	}

	// Conditions
	public boolean isSunnah() {
		return ((mId == ID_DHUHA) || (mId == ID_TAHAJUD));
	}

	public boolean isDoPrayer() {
		return ((mMode == MODE_JAMAAH) || (mMode == MODE_MUNFARID));
	}

	public boolean isJamaah() {
		return mMode == MODE_JAMAAH;
	}

	public boolean isOnTime() {
		// True only when the mode is not MODE_NOPRAY and the timer is below 9.
		return !(mMode == MODE_NOPRAY || isLate());
	}

	public boolean isLate() {
		return (mMode != MODE_NOPRAY) && (mTimer >= 9);
	}

}
