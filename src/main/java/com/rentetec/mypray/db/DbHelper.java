/*
 * Creates the single pray table of mypray.db: an integer key column id, plus one integer column
 * per PRAY_NAMES entry in array order. Prayer id i therefore lands in column i + 1, which is how
 * PrayInDay and DbAdapter read it. The first five prayer columns default to 40960 and the last two
 * to 0.
 */
package com.rentetec.mypray.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {

	// Variables
	public static final String[] PRAY_NAMES = { "Fajr", "Dhuhr", "Asr",
			"Maghrib", "Isha", "Dhuha", "Tahajud" };

	// Database Name
	private static final String DB_NAME = "mypray.db";

	// Database Version
	private static final int DB_VERSION = 1;

	// Tables
	public static final String TABLE_PRAY = "pray";

	// columns
	public static final String COL_ID = "id";

	// Constructor
	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

		// sql to create table
		String dbCreate1 = String
				.format("CREATE TABLE %s ( %s INTEGER PRIMARY KEY, %s INTEGER NOT NULL DEFAULT 40960, %s INTEGER NOT NULL DEFAULT 40960, %s INTEGER NOT NULL DEFAULT 40960, %s INTEGER NOT NULL DEFAULT 40960, %s INTEGER NOT NULL DEFAULT 40960, %s INTEGER NOT NULL DEFAULT 0, %s INTEGER NOT NULL DEFAULT 0);",
						TABLE_PRAY, COL_ID, PRAY_NAMES[Pray.ID_FAJR],
						PRAY_NAMES[Pray.ID_DHUHR], PRAY_NAMES[Pray.ID_ASR],
						PRAY_NAMES[Pray.ID_MAGHRIB],
						PRAY_NAMES[Pray.ID_ISHA], PRAY_NAMES[Pray.ID_DHUHA],
						PRAY_NAMES[Pray.ID_TAHAJUD]);
		// Execute sql
		database.execSQL(dbCreate1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DbHelper.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Any version change drops the table with all stored days, then recreates it empty.
		db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_PRAY));
		onCreate(db);
	}

}
