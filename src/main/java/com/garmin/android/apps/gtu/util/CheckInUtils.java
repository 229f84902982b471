/*
 * Converts check-in day selections between ScheduledCheckIn.DayOfWeek values, Calendar day-of-week
 * numbers and a display string of localized day abbreviations.
 */
package com.garmin.android.apps.gtu.util;

import android.content.Context;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckInUtils {

	public static String getFormattedCheckInDaysString(Context context, List<Integer> checkInDays) {
		StringBuilder sbCheckInDays = new StringBuilder();
		for(int i = 0; i < checkInDays.size(); ++i) {
			int day = checkInDays.get(i);
			
			// A separator is written before every entry after the first, even one whose number
			// matches no case below. For example, [Calendar.MONDAY, Calendar.FRIDAY] gives the
			// Monday abbreviation, " | ", then the Friday abbreviation.
			if (i > 0)
				sbCheckInDays.append(" | ");
			
			switch(day) {
			case Calendar.SUNDAY:
				sbCheckInDays.append(context.getString(R.string.sunday_abbrev));
				break;
			case Calendar.MONDAY:
				sbCheckInDays.append(context.getString(R.string.monday_abbrev));
				break;
			case Calendar.TUESDAY:
				sbCheckInDays.append(context.getString(R.string.tuesday_abbrev));
				break;
			case Calendar.WEDNESDAY:
				sbCheckInDays.append(context.getString(R.string.wednesday_abbrev));
				break;
			case Calendar.THURSDAY:
				sbCheckInDays.append(context.getString(R.string.thursday_abbrev));
				break;
			case Calendar.FRIDAY:
				sbCheckInDays.append(context.getString(R.string.friday_abbrev));
				break;
			case Calendar.SATURDAY:
				sbCheckInDays.append(context.getString(R.string.saturday_abbrev));
				break;
			}
		}
		
		return sbCheckInDays.toString();
	}
	
	public static List<Integer> getDaysIndices(List<ScheduledCheckIn.DayOfWeek> selectedCIDays) {
		List<Integer> selectedIndices = new ArrayList<Integer>(selectedCIDays.size());
		for (ScheduledCheckIn.DayOfWeek d : selectedCIDays) {
			// Numbers are passed on exactly as DayOfWeek reports them;
			// getFormattedCheckInDaysString labels only values equal to the Calendar day
			// constants.
			selectedIndices.add(d.getNumber());
		}
		return selectedIndices;
	}
	
	public static List<Integer> getCurrentDayIndex() {
		List<Integer> currentDayIndex = new ArrayList<Integer>(1);
		// Calendar.DAY_OF_WEEK runs from SUNDAY to SATURDAY in the default time zone, the same
		// values the switch above recognizes.
		currentDayIndex.add(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
	    return currentDayIndex;
	}
}
