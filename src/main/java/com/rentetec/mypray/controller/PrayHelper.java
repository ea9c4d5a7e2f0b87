/*
 * Maps Pray ids and PrayTime indexes to localized names from string-array resources. init must run
 * first, because both arrays are null until then. An out-of-range id throws.
 */
package com.rentetec.mypray.controller;

import android.content.Context;

import com.rentetec.mypray.R;
import com.rentetec.mypray.db.Pray;
import com.rentetec.mypray.db.PrayTime;

public class PrayHelper {

	public static String[] PRAY_NAMES;
	public static String[] PRAY_TIMES;
	
	public static void init(Context context) {
		
		PRAY_NAMES = context.getResources().getStringArray(R.array.pray_names);
		PRAY_TIMES = context.getResources().getStringArray(R.array.pray_times);
	}
	
	public static String getName(Pray p) {
		return PRAY_NAMES[p.getId()];
	}

	public static String getName(PrayTime time) {
		return PRAY_TIMES[time.getIndex()];
	}
}
