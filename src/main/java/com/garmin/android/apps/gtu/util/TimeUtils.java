/*
 * Supplies picker values and formatting for a time of day and for a duration of up to 5 hours 59
 * minutes. The range constants size the arrays that the picker methods return, so changing a
 * maximum changes both the array length and the values offered.
 */
package com.garmin.android.apps.gtu.util;

import android.content.Context;

import com.garmin.android.apps.gtu.R;

import java.text.DateFormat;
import java.util.Date;

public class TimeUtils {
	
	public final static int DURATION_RANGE_MIN_HOURS = 0;
	public final static int DURATION_RANGE_MAX_HOURS = 5;	
	public final static int DURATION_RANGE_MIN_MINUTES = 0;
	public final static int DURATION_RANGE_MAX_MINUTES = 59;
	
	public static String[] getHourRangeValues() {
		// The length is the maximum plus one so that both 0 and the maximum appear; with a maximum
		// of 5 the array holds "0" through "5".
		String[] hourRange = new String[DURATION_RANGE_MAX_HOURS + 1];
		for (int i=0;i<hourRange.length;++i) {
			hourRange[i] = Integer.toString(i);
		}
		return hourRange;
	}
	
	public static String[] getMinuteRangeValues() {
		String[] minuteRange = new String[DURATION_RANGE_MAX_MINUTES + 1];
		for (int i=0;i<minuteRange.length;++i) {
			minuteRange[i] = Integer.toString(i);
		}
		return minuteRange;
	}
	
	/**
	 * Rounds a minute value up to the next quarter hour, so 7 becomes 15 and 30 stays 30. Values
	 * from 46 to 60 wrap to 0 without carrying an hour, and 0, negatives and values over 60 also
	 * return 0.
	 */
	public static int getMinutesNextIncrementValue(int minutesValue) {
		int returnVal = 0;
		
		if(minutesValue > 0 && minutesValue <= 15) {
			returnVal = 15;
		} else if(minutesValue > 15 && minutesValue <= 30) {
			returnVal = 30;
		} else if(minutesValue > 30 && minutesValue <= 45) {
			returnVal = 45;
		} else if(minutesValue > 45 && minutesValue <= 60) {
			returnVal = 0;
		}
		
		return returnVal;
	}
	
	public static String getTimeString(Context ctx, int hourOfDay, int minute) {
		// Only the hour and minute of the current moment are replaced. The result follows the
		// user's 12- or 24-hour time format setting.
		Date date = new Date();
		date.setHours(hourOfDay);
		date.setMinutes(minute);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(ctx);
		return timeFormat.format(date);
	}
	
	public static String getDurationString(Context ctx, int hours, int minutes) {
		// Each localized string needs a string format specifier, because the number is passed in
		// already converted to text.
		String hoursString = String.format(ctx.getString(R.string.ct_duration_hrs), Integer.toString(hours));
		String minutesString = String.format(ctx.getString(R.string.ct_duration_min), Integer.toString(minutes));
		return hoursString + " " + minutesString;
	}
	
}
