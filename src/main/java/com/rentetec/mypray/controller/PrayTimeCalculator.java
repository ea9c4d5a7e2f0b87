/*
 * Computes seven daily solar times (Fajr, sunrise, Dhuhr, Asr, sunset, Maghrib, Isha) for a date
 * and position from a low-precision sun model. getPrayerTimes stores the latitude, longitude, zone
 * and a longitude-shifted Julian day in fields. computeDayTimes then refines guessed hours with
 * computeTimes, and adjustTimes shifts them to zone time and applies minute-based and
 * high-latitude rules. tuneTimes adds per-time offsets and adjustTimesFormat formats the results.
 * Every step reads the methodParams row chosen by calcMethod and the shared fields, so one
 * instance should compute one day at a time.
 */
package com.rentetec.mypray.controller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PrayTimeCalculator {
	
	public static final int 
		TIME_FAJR 		= 0,
		TIME_SUNRISE 	= 1,
		TIME_ZUHR 		= 2,
		TIME_ASR 		= 3,
		TIME_SUNSET 	= 4,
		TIME_MAGHRIB 	= 5,
		TIME_ISHA 		= 6;

	public static final int
		CALC_METHOD_JAFARI 	= 0,
		CALC_METHOD_KARACHI	= 1,
		CALC_METHOD_ISNA 	= 2,
		CALC_METHOD_MWL 	= 3,
		CALC_METHOD_MAKKAH 	= 4,
		CALC_METHOD_EGYPT 	= 5,
		CALC_METHOD_TEHRAN	= 6,
		CALC_METHOD_CUSTOM 	= 7;

	public static final int
		JURISTIC_METHOD_SHAFII = 0,
		JURISTIC_METHOD_HANAFI = 1;

	public static final int
		HIGHER_LAT_NONE 	= 0,
		HIGHER_LAT_MIDNIGHT = 1,
		HIGHER_LAT_ONESEVENTH=2,
		HIGHER_LAT_ANGLE_BASED=3;

	public static final int
		TIME_FORMAT_24 = 0,
		TIME_FORMAT_12 = 1,
		TIME_FORMAT_24S = 2,
		TIME_FORMAT_FLOATING = 3,
		TIME_FORMAT_LONG = 4;

	public static final String[] TIMENAMES = {
		"Fajr",
		"Sunrise",
		"Dhuhr",
		"Asr",
		"Sunset",
		"Maghrib",
		"Isha" };

	/**
	 * Text given in the string formats for a time with no solution (NaN).
	 */
	private String InvalidTime		=	"---";
	/**
	 * Number of refinement passes; each pass recomputes the sun position at the previous
	 * estimates.
	 */
	private int numIterations			=   1;
	private int calcMethod, asrJuristic, dhuhrMinutes, adjustHighLats, timeFormat;
	private double lat, lng, timeZone, JDate;
	private double[][] methodParams;
	private int[] offsets;
	private SimpleDateFormat timeFormatter;

	public PrayTimeCalculator(int calcMethod, int asrJuristic, int adjustHighLats, int timeFormat) {

		// Rows follow the CALC_METHOD constants. The columns are Fajr angle, Maghrib selector,
		// Maghrib value, Isha selector and Isha value. Selector 0 makes the value a depression
		// angle in degrees. Selector 1 makes it minutes after sunset (for Maghrib) or after
		// Maghrib (for Isha). For example, the Makkah row puts Maghrib at sunset and Isha 90
		// minutes later.
		methodParams	= new double[][] {
			new double[] {16,0,4,0,14},
			new double[] {18,1,0,0,18},
			new double[] {15,1,0,0,15},
			new double[] {18,1,0,0,17},
			new double[] {18.5,1,0,1,90},
			new double[] {19.5,1,0,0,17.5},
			new double[] {17.7,0,4.5,0,14},
			new double[] {18,1,0,0,17} };

		// All offsets stay zero minutes until tune is called.
		offsets			= new int[7];

		this.calcMethod = calcMethod;
		this.asrJuristic = asrJuristic;
		this.adjustHighLats = adjustHighLats;
		this.timeFormat = timeFormat;
		this.dhuhrMinutes = 0;
		// Hours since midnight are formatted as epoch milliseconds. GMT makes 5.5 print as 05:30.
		this.timeFormatter = new SimpleDateFormat();
		timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		// This must come after the formatter is created, because setTimeFormat applies a pattern
		// to it.
		setTimeFormat(timeFormat);
	}

	public PrayTimeCalculator() {
		// The default uses TIME_FORMAT_LONG, so results are Long milliseconds since midnight.
		this(CALC_METHOD_JAFARI, JURISTIC_METHOD_SHAFII, HIGHER_LAT_MIDNIGHT, TIME_FORMAT_LONG);
	}

	public int getCalcMethod() {
		return calcMethod;
	}

	public void setCalcMethod(int calcMethod) {
		this.calcMethod = calcMethod;
	}

	public int getDhuhrMinutes() {
		return dhuhrMinutes;
	}

	public void setDhuhrMinutes(int dhuhrMinutes) {
		this.dhuhrMinutes = dhuhrMinutes;
	}

	public int getAsrJuristic() {
		return asrJuristic;
	}

	public void setAsrJuristic(int asrJuristic) {
		this.asrJuristic = asrJuristic;
	}

	public int getAdjustHighLats() {
		return adjustHighLats;
	}

	public void setAdjustHighLats(int adjustHighLats) {
		this.adjustHighLats = adjustHighLats;
	}

	public int getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
		// Only the three string formats set a pattern; FLOATING and LONG never use the formatter.
		switch (timeFormat) {
		case TIME_FORMAT_24:
			timeFormatter.applyPattern("HH:mm");
			break;
		case TIME_FORMAT_12:
			timeFormatter.applyPattern("hh:mm a");
			break;
		case TIME_FORMAT_24S:
			timeFormatter.applyPattern("HH:mm a");
			break;
		}
	}

	/**
	 * Offsets are minutes, one per TIME_ constant. An array of any other length is ignored. The
	 * array is kept as passed, so later changes by the caller alter the results.
	 */
	public void tune(int[] offsetTimes) {
		if (offsetTimes.length == 7)
			offsets = offsetTimes;
	}

	private double fixangle(double a) {

		// Reduces an angle to the range [0,360). For example, -30 gives -30 - 360*(-1) = 330.
		a = a - 360 * (Math.floor(a / 360));
		a = a < 0 ? a + 360 : a;
		return a;
	}

	private double fixhour(double a) {
		// Reduces an hour value to [0,24). For example, 25.5 gives 1.5 and -1 gives 23.
		a = a - 24 * (Math.floor(a / 24));
		a = a < 0 ? a + 24 : a;
		return a;
	}

	private double dsin(double d) {
		return Math.sin(Math.toRadians(d));
	}

	private double dcos(double d) {
		return Math.cos(Math.toRadians(d));
	}

	private double dtan(double d) {
		return Math.tan(Math.toRadians(d));
	}

	private double darcsin(double x) {
		return Math.toDegrees(Math.asin(x));
	}

	private double darccos(double x) {
		return Math.toDegrees(Math.acos(x));
	}


	private double darctan(double x) {
		return Math.toDegrees(Math.atan(x));
	}


	private double darctan2(double y, double x) {
		return Math.toDegrees(Math.atan2(y,x));
	}

	private double darccot(double x) {
		// atan2(1, x) gives the arc-cotangent in degrees in (0,180); a positive x gives an acute
		// angle.
		return Math.toDegrees(Math.atan2(1, x));
	}

	/**
	 * Gives the Julian day at midnight for a Gregorian date with a 1-based month, counting January
	 * and February as months 13 and 14 of the year before. For example, 2000-01-01 gives year 1999
	 * and month 13, so A=19 and B=-13, and the sum is 2452653+428+1-13-1524.5 = 2451544.5.
	 */
	private double julianDate(int year, int month, int day) {
		
		if(month <= 2) {
			year -= 1; month += 12;
		} 
		double A = Math.floor( year / 100.0 );
		double B = 2 - A + Math.floor(A / 4);
		double JD = Math.floor(365.25 * (year+4716)) + Math.floor(30.6001*(month+1)) + day + B - 1524.5;
		return JD;
	}
	
	private double calcJD(int year, int month, int day) {
		
		double J1970 = 2440588;
		Date date = new Date(year, month-1, day);
		double ms = date.getTime();            
		double days = Math.floor( ms / (1000 * 60 *60 * 24) );
		return J1970 + days - 0.5;
	}
	
	/**
	 * Reads column 0 to 4 of the current method's row.
	 */
	private double getCalcParam(int prayTime) {
		return methodParams[calcMethod][prayTime];
	}
	
	/**
	 * D1 is days from the J2000 epoch 2451545.0. g, q and L are the mean anomaly, mean longitude
	 * and ecliptic longitude in degrees, and e is the obliquity. It returns the declination in
	 * degrees and the equation of time in hours; dividing the right ascension by 15 converts
	 * degrees to hours.
	 */
	private double[] sunPosition(double jd) {
		
	    double D1 = jd - 2451545.0;
	    double g = fixangle(357.529 + 0.98560028* D1);
	    double q = fixangle(280.459 + 0.98564736* D1);
	    double L =  fixangle( ( 1.915*dsin(g) ) + q + ( 0.020*dsin(2*g) ) );
	    double e = 23.439 - (0.00000036*D1);
	    double d = darcsin( dsin(e) * dsin(L) );
	    double RA = darctan2(dcos(e)*dsin(L), dcos(L))/ 15;
	    RA = fixhour(RA);
	    double EqT = q/15-RA;
	    return new double[] {d, EqT};
	}
	
	private double equationOfTime(double jd) {
	    return sunPosition(jd)[1];
	}
	
	private double sunDeclination(double jd) {
	    return sunPosition(jd)[0];
	}
	
	/**
	 * Solar noon is 12 minus the equation of time, in hours. t is a fraction of a day added to
	 * JDate.
	 */
	private double computeMidDay(double t) {
	    double T = equationOfTime( JDate+t );
	    double Z = fixhour(12-T);
	    return Z;
	}
	
	/**
	 * A G above 90 marks a morning time, which is why callers pass 180 minus the depression angle.
	 * V is the hour angle from cos H = -(sin G + sin D sin lat)/(cos D cos lat), divided by 15 to
	 * give hours. When the ratio is outside [-1,1] the sun never reaches that angle, and acos
	 * yields NaN.
	 */
	private double computeTime(double G, double t) {
			    
	    double D = sunDeclination( JDate+t );
	    double Z = computeMidDay(t);
	    double Beg = -( dsin(G) + dsin(D) * dsin(lat) );
	    double Mid = dcos(D) * dcos(lat);
	    double V = darccos(Beg/Mid)/ 15;

	    return Z + (G>90 ? -V:V);
	}
	
	private double computeAsr(double step, double t) {
	    
	    double D = sunDeclination( JDate+t );
	    // step is 1 for Shafii and 2 for Hanafi. G is negative, so computeTime adds V and returns
	    // the afternoon time.
	    double G = -darccot(step+ dtan(Math.abs(lat-D)));
	    return computeTime(G, t);
	}
	
	/**
	 * Gives the forward gap in hours, wrapping past midnight. For example, 22 to 6 gives 8.
	 */
	private double timeDiff(double time1, double time2) {
	    return fixhour(time2- time1);
	}

	public ArrayList<Object> getPrayerTimes(int year, int month, int day, double _latitude, double _longitude, double _tZone) {
		lat = _latitude; 
		lng = _longitude;  
		timeZone = _tZone;
		// Subtracting lng/360 shifts the day by the longitude's fraction. For example, 112.7425
		// gives about 0.3132 days earlier.
		JDate = julianDate(year, month, day)-_longitude/ (360);
		return computeDayTimes();
	}
	
	public ArrayList<Object> getPrayerTimes(Calendar c, double _latitude, double _longitude, double _tZone) {
	    // Calendar months are 0-based, while julianDate expects 1-based months.
	    return getPrayerTimes(c.get(Calendar.YEAR), 
	                           c.get(Calendar.MONTH)+ 1, 
	                           c.get(Calendar.DATE), 
	                           _latitude, _longitude, _tZone);
	}

	/**
	 * Entries of -1 are filled from the currently selected method, and the resulting five values
	 * become the custom row before calcMethod switches to custom.
	 */
	private void setCustomParams(double[] params) {
		
	    for (int i=0; i<5; i++)  {
			if (params[i]==-1)  {
				params[i] = getCalcParam(i);
				methodParams[CALC_METHOD_CUSTOM]=params;
			} else {
				methodParams[CALC_METHOD_CUSTOM][i]=params[i];
			}
	    }
	    calcMethod = CALC_METHOD_CUSTOM;
	}

	public void setFajrAngle(double angle) {
		
		double[] params = new double[] {angle,-1,-1,-1,-1};
		setCustomParams(params);
	}
	
	/**
	 * A selector of 0 makes the value an angle; the minute setters pass 1.
	 */
	public void setMaghribAngle(double angle) {
		
		double[] params = new double[] {-1,0,angle,-1,-1};
		setCustomParams(params);
	}
	
	public void setIshaAngle(double angle) {
		
		double[] params = new double[] {-1,-1,-1,0,angle};
		setCustomParams(params);
	}
	
	public void setMaghribMinutes(double minutes) {
		
		double[] params = new double[] {-1,1,minutes,-1,-1};
		setCustomParams(params);
	}
	
	public void setIshaMinutes(double minutes) {
		
		double[] params = new double[] {-1,-1,-1,1,minutes};
		setCustomParams(params);
	}

	private double[] computeTimes(double[] times) {
		
	    double[] t = dayPortion(times);

	    // Fajr and sunrise pass 180 minus the angle so computeTime takes the morning side. Sunrise
	    // and sunset use 0.833 degrees below the horizon. Maghrib and Isha are computed as angles
	    // here, and adjustTimes replaces them when their selector is 1.
	    double Fajr		= computeTime(180- getCalcParam(TIME_FAJR), t[TIME_FAJR] );
	    double Sunrise	= computeTime(180- 0.833, t[TIME_SUNRISE] );
	    double Dhuhr	= computeMidDay( t[TIME_ZUHR] );
	    double Asr		= computeAsr(1+ asrJuristic, t[TIME_ASR] );
	    double Sunset	= computeTime( 0.833, t[TIME_SUNSET] );
	    double Maghrib	= computeTime( getCalcParam(2), t[TIME_MAGHRIB] );
	    double Isha		= computeTime( getCalcParam(4), t[TIME_ISHA] );		

	    return new double[] {Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha};
	}
	
	private ArrayList<Object> computeDayTimes() {
		
	    // Initial guesses are in hours; dayPortion turns them into day fractions in place.
	    double[] times = new double[] {5, 6, 12, 13, 18, 18, 18}; //default times
	    for (int i = 1; i <= numIterations; i++) { 
	    	times = computeTimes(times);
	    }
	    times = adjustTimes(times);
	    times = tuneTimes(times);
	    return adjustTimesFormat(times);
	}
	
	
	private double[] adjustTimes(double[] times) {
	    
	    for (int i=0; i<times.length; i++) {
	    	// Times so far are local solar time at the longitude, and adding the zone minus lng/15
	    	// gives zone clock time. For example, lng 112.7425 with zone 7 adds -0.5162 hours, so
	    	// 12:00 becomes about 11:29.
	    	times[i] += (timeZone - (lng/ 15));
	    } 
	    times[TIME_ZUHR] += dhuhrMinutes / 60.0; //Dhuhr
	    
	    // Selector-1 rules replace the angle results. Isha reads the possibly replaced Maghrib, so
	    // this order is required.
	    if (getCalcParam(1) == 1) { //Maghrib
	    	times[TIME_MAGHRIB] = times[TIME_SUNSET] + (getCalcParam(2)/ 60);
	    }
	    if (getCalcParam(3) == 1) { //Isha
	    	times[TIME_ISHA] = times[TIME_MAGHRIB] + (getCalcParam(4)/ 60);
	    }
	    
	    if (adjustHighLats != HIGHER_LAT_NONE)  times = adjustHighLatTimes(times);
	    
	    return times;
	}
	
	private ArrayList<Object> adjustTimesFormat(double[] times) {
	    
		ArrayList<Object> result = new ArrayList<Object>(); 
	    for (double time : times) {
	    	if (timeFormat == TIME_FORMAT_FLOATING) {
	    		result.add( time );
	    	} else if(timeFormat == TIME_FORMAT_LONG) {
	    		result.add( (long) (time * 3600 * 1000) );
	    	} else {
	    		// For example, 5.5 hours becomes 19,800,000 ms and prints as 05:30 in the 24-hour
	    		// pattern.
	    		result.add( Double.isNaN(time) ? InvalidTime : timeFormatter.format( time * 3600 * 1000 ) );
	    	}
	    }
	    return result;
	}
	
	private double[] adjustHighLatTimes(double[] times) {
	    
	    // Fajr is moved when it is NaN or falls further before sunrise than its share of the
	    // night. For example, the midnight rule with a 10-hour night keeps Fajr within 5 hours of
	    // sunrise.
	    double nightTime = timeDiff(times[TIME_SUNSET], times[TIME_SUNRISE]); // sunset to sunrise
	    
	    double FajrDiff = nightPortion(getCalcParam(0)) * nightTime; 
	    if (Double.isNaN(times[TIME_FAJR]) || timeDiff(times[TIME_FAJR], times[TIME_SUNRISE]) > FajrDiff)
	    	times[TIME_FAJR] = times[TIME_SUNRISE] - FajrDiff;
	    
	    double IshaAngle;
	    if (getCalcParam(3) == 0) {
	    	IshaAngle = getCalcParam(4); 
	    } else {
	    	// A minute-based Isha uses 18 degrees only to size its night share.
	    	IshaAngle = 18; 
	    }
	    
	    double IshaDiff = nightPortion( IshaAngle) * nightTime;
	    if ( Double.isNaN(times[TIME_ISHA]) || timeDiff(times[TIME_SUNSET], times[TIME_ISHA]) > IshaDiff)
	    	times[TIME_ISHA] = times[TIME_SUNSET] + IshaDiff;
	    
	    // A minute-based Maghrib uses 4 degrees for its share.
	    double MaghribDiff = nightPortion( getCalcParam(1)== 0? getCalcParam(2) : 4) * nightTime;
	    if (Double.isNaN(times[TIME_MAGHRIB]) || timeDiff(times[TIME_SUNSET], times[TIME_MAGHRIB]) > MaghribDiff)
	    	times[TIME_MAGHRIB] = times[TIME_SUNSET] + MaghribDiff;
	    
	    return times;
	}
	
	/**
	 * Gives the night fraction: angle/60 for angle-based, so 18 degrees gives 0.3. The midnight
	 * and one-seventh methods use fixed fractions, and HIGHER_LAT_NONE gives 0.
	 */
	private double nightPortion(double angle) {
		
		double calc = 0;		
	    switch (adjustHighLats) {
		    case HIGHER_LAT_ANGLE_BASED:
		    	calc = angle / 60.0;
		    	break;
		    case HIGHER_LAT_MIDNIGHT:
		    	calc = 0.5;
		    	break;
		    case HIGHER_LAT_ONESEVENTH:
		    	calc = 0.14286;
		    	break;
	    }
	    return calc;
	}
	
	private double[] dayPortion(double[] times) {
		
	    for (int i=0; i<7; i++) {
	    	times[i] /= 24;
	    }
	    return times;
	}

	private double[]  tuneTimes(double[] times) {
		
	    for (int i=0; i<times.length; i++) {
	    	// Offsets are minutes; dividing by 60 converts them to hours.
	    	times[i] = times[i] + offsets[i]/ 60.0;
	    }
	    return times;
	}

	/**
	 * Prints the seven times for today at fixed coordinates using MWL, Shafii, the angle-based
	 * rule and 24-hour text.
	 */
	public static void main(String[] args) {

		double lat = -7.2653;
		double lng = 112.7425;
		double timezone = 7;

		PrayTimeCalculator prayers = new PrayTimeCalculator();
		prayers.setTimeFormat(TIME_FORMAT_24);
		prayers.setCalcMethod(CALC_METHOD_MWL);
		prayers.setAsrJuristic(JURISTIC_METHOD_SHAFII);
		prayers.setAdjustHighLats(HIGHER_LAT_ANGLE_BASED);
		int[] offsets = {0, 0, 0, 0, 0, 0, 0};
		prayers.tune(offsets);

		Calendar cal = Calendar.getInstance();

		ArrayList<Object> prayerTimes = prayers.getPrayerTimes(cal, lat, lng, timezone);
		for (int i = 0; i < prayerTimes.size(); i++) {
			System.out.println(TIMENAMES[i] + " - " + prayerTimes.get(i));
		}
	}
}
