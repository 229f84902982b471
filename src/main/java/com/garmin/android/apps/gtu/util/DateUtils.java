/*
 * Formats dates as strings with a spelled-out month, and returns one fixed parsed timestamp.
 */
package com.garmin.android.apps.gtu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Uses the default locale and time zone, so in an English locale 2 Feb 2013 16:55 renders as
	 * "February 2 2013 04:55 PM" with the time and "February 2 2013" without it.
	 */
	public static String getFormattedDateString(long date, boolean showTimeOfDay) {
		SimpleDateFormat formatter;
		if(showTimeOfDay){
			formatter = new SimpleDateFormat("MMMM d yyyy hh:mm aaa");
		} else {
			formatter = new SimpleDateFormat("MMMM d yyyy");
		}
		Date date_toparse = new Date(date);
	    String formattedDate = formatter.format(date_toparse);
	    return formattedDate;
	}
	
	/**
	 * month follows Calendar numbering, in which 0 is January.
	 */
	public static String getFormattedDateString(int month, int day, int year) {
	    return android.text.format.DateUtils.getMonthString(month, android.text.format.DateUtils.LENGTH_LONG) + " " + day + " " + year;
	}
	
	/**
	 * method to convert from date/time string to milliseconds
	 */
	public static long getTime() {
		// The same literal is parsed on every call, so the result never depends on the current
		// time.
		String date = "02/02/2013 4:55 PM, PDT";
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy h:mm a, z", Locale.US);
		Date d = null;
		try {
		    d = formatter.parse(date);
		} catch (ParseException e) {
		    e.printStackTrace();
		}

		long millis = d.getTime();
		return millis;
	}
}
