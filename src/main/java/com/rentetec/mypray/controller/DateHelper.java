/*
 * Static helpers that build Calendars and millisecond instants for dates and times of day, and
 * format millisecond values with the device's locale date and time formats. Both formatters stay
 * null until setDateFormat has run, so it must be called before formatDate or formatTime.
 */
package com.rentetec.mypray.controller;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;

public class DateHelper {
	
	private static DateFormat dateFormat;
	private static DateFormat timeFormat;

	public static Calendar date() {		
		return datetimeToDate(Calendar.getInstance());
	}
	
	/**
	 * The month is zero-based, as in Calendar. The hour, minute and second keep the current time,
	 * because only the date fields are set.
	 */
	public static Calendar date(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		return cal;
	}
	
	public static Calendar curTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(0,0,0);
		return cal;
	}
	
	public static void setDateFormat(Context context) {
		
		dateFormat = android.text.format.DateFormat.getDateFormat(context);
		timeFormat = android.text.format.DateFormat.getTimeFormat(context);
	}
	
	public static String formatDate(Long time) {
		return dateFormat.format(time);
	}
	
	public static String formatTime(Long time) {
		return timeFormat.format(time);
	}
	
	/**
	 * Keeps the time of day from time but moves it onto today's date. For example, 08:15 of any
	 * past day becomes 08:15 today, in local time.
	 */
	public static long timeToDatetime(long time) {
		Calendar datetime = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		datetime.setTimeInMillis(time);
		datetime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		return datetime.getTimeInMillis();
	}
	
	/**
	 * Keeps the time of day from time and takes the year, month and day from date.
	 */
	public static long timeToDatetime(long date, long time) {
		Calendar datetime = Calendar.getInstance();
		Calendar dateCal = Calendar.getInstance();
		datetime.setTimeInMillis(time);
		dateCal.setTimeInMillis(date);
		datetime.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DAY_OF_MONTH));
		return datetime.getTimeInMillis();
	}
	
	/**
	 * Changes the Calendar it is given and returns that same object, truncated to local midnight.
	 */
	public static Calendar datetimeToDate(Calendar datetime) {
		datetime.set(Calendar.MILLISECOND,0);
		datetime.set(Calendar.SECOND,0);
		datetime.set(Calendar.MINUTE, 0);
		datetime.set(Calendar.HOUR_OF_DAY, 0);
		return datetime;
	}
}
