/*
 * Stores and reads one row of prayer records per day in the pray table, keyed by the millisecond
 * value of DateHelper.date(). Every public method except the no-argument getPrayInMonth, which
 * delegates, and close calls open() first, and open() reuses one writable handle until close()
 * clears it. Rows come back as PrayInDay or Pray objects, which read column 0 as the key and
 * column i + 1 as the raw value of prayer id i, so the column order set in DbHelper must hold. The
 * range queries cover one week or one month, while getMonthLength and deleteBeforeLastYear work
 * over all stored rows.
 */
package com.rentetec.mypray.db;

import static com.rentetec.mypray.db.DbHelper.COL_ID;
import static com.rentetec.mypray.db.DbHelper.TABLE_PRAY;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rentetec.mypray.controller.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DbAdapter {

	// Variables
	private DbHelper dbHelper;
	/**
	 * Null until open() runs and again after close(), which is how open() knows it must fetch a
	 * new handle.
	 */
	private SQLiteDatabase db;

	// Constructor
	public DbAdapter(Context c) {
		dbHelper = new DbHelper(c);
	}

	/**
	 * Opens lazily and reuses the handle. If opening fails, the error is logged and passed on.
	 */
	public void open() {
		if (db == null) {
			try {
				db = dbHelper.getWritableDatabase();
			} catch (Exception e) {
				Log.e("db", e.getMessage());
				throw e;
			}
		}
	}

	public void close() {
		dbHelper.close();
		db = null;
	}

	public void createPrayInDay() {
		open();
		ContentValues values = new ContentValues();
		// Only the key is given, so the seven prayer columns take the defaults from the table
		// definition.
		values.put(COL_ID, DateHelper.date().getTimeInMillis());
		db.insert(TABLE_PRAY, null, values);
	}

	public PrayInDay getPrayInDay() {
		open();
		Calendar c = DateHelper.date();
		Cursor cursor = db.query(TABLE_PRAY, null, COL_ID + "=?",
				new String[] { "" + c.getTimeInMillis() }, null, null, null);
		PrayInDay pid;
		// With no row for today, a row is inserted and a PrayInDay built from zero raw values is
		// returned, rather than rereading the new row.
		if (cursor.getCount() == 0) {
			createPrayInDay();
			pid = new PrayInDay();
		} else {
			cursor.moveToFirst();
			pid = new PrayInDay(cursor);
		}

		cursor.close();
		return pid;
	}

	public void setPray(Pray p) {
		open();
		ContentValues values = new ContentValues();
		// Writes only the one column named after this prayer, on today's row; if that row does not
		// exist yet, the update matches nothing.
		values.put(p.getDbName(), p.getRaw());
		db.update(TABLE_PRAY, values, "id=?",
				new String[] { "" + DateHelper.date().getTimeInMillis() });
	}

	public Pray getPray(int id, Calendar c) {
		open();
		DateHelper.datetimeToDate(c);
		Cursor cursor = db.query(TABLE_PRAY, null, COL_ID + "=?", new String[] { ""
				+ c.getTimeInMillis() }, null, null, null);
		Pray p = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Column 0 is the key, so prayer id i sits in column i + 1; for example id 2 reads
			// column 3. Returns null when no row has that key.
			p = new Pray(id, cursor.getInt(id + 1));
		}
		cursor.close();
		return p;
	}

	public List<PrayInDay> getPrayInWeek(Calendar c) {
		open();
		// Start and the end of week
		c = DateHelper.datetimeToDate((Calendar) c.clone());
		// The range runs from the start of first-day-of-week to one week later and is half-open.
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		long start = c.getTimeInMillis();
		c.add(Calendar.WEEK_OF_YEAR, 1);
		long end = c.getTimeInMillis();

		// request
		String selection = String.format("%s >= ? AND %s < ?", COL_ID, COL_ID);
		String[] selectionArgs = { String.valueOf(start), String.valueOf(end) };
		// Newest day first.
		String orderBy = String.format("%s DESC", COL_ID);
		Cursor cursor = db.query(TABLE_PRAY, null, selection, selectionArgs,
				null, null, orderBy);

		// Selection result
		ArrayList<PrayInDay> prays = new ArrayList<PrayInDay>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			prays.add(new PrayInDay(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return prays;
	}

	public List<PrayInDay> getPrayInMonth(Calendar c) {

		open();
		// Start and the end of month
		c = DateHelper.datetimeToDate((Calendar) c.clone());
		// The month range starts at the start of day 1 and ends before the start of the next month.
		c.set(Calendar.DATE, 1);
		long start = c.getTimeInMillis();
		c.add(Calendar.MONTH, 1);
		long end = c.getTimeInMillis();

		// request
		String selection = String.format("%s >= ? AND %s < ?", COL_ID, COL_ID);
		String[] selectionArgs = { String.valueOf(start), String.valueOf(end) };
		String orderBy = String.format("%s DESC", COL_ID);
		Cursor cursor = db.query(TABLE_PRAY, null, selection, selectionArgs,
				null, null, orderBy);

		// Selection result
		ArrayList<PrayInDay> prays = new ArrayList<PrayInDay>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			prays.add(new PrayInDay(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return prays;
	}

	public List<PrayInDay> getPrayInMonth() {
		return getPrayInMonth(Calendar.getInstance());
	}

	public int getMonthLength() {

		open();
		Calendar c = Calendar.getInstance();

		// Limit 1 with no ordering takes the first row the table returns; column 0 is its key in
		// milliseconds.
		Cursor cursor = db.query(TABLE_PRAY, null, null, null, null, null,
				null, "1");
		// First day
		cursor.moveToFirst();
		c.setTimeInMillis(cursor.getLong(0));
		cursor.close();
		// Months are counted as year times 12 plus month; a first row in November of year Y gives
		// Y*12 + 10 and a last row in February of Y + 1 gives Y*12 + 13, so the result is 3.
		int first = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);

		// Last day
		cursor = db.query(TABLE_PRAY, null, null, null, null, null, "id DESC",
				"1");
		cursor.moveToFirst();
		c.setTimeInMillis(cursor.getLong(0));
		cursor.close();

		int last = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);

		return last - first;
	}

	public int deleteBeforeLastYear() {
		open();
		Calendar limit = Calendar.getInstance();
		limit = DateHelper.date(limit.get(Calendar.YEAR) - 1,
				limit.get(Calendar.MONTH), 0);
		// Deletes every row whose key is at or before the limit and returns how many rows were
		// removed.
		return db.delete(TABLE_PRAY, "id<=?",
				new String[] { limit.getTimeInMillis() + "" });
	}

}
