package com.garmin.android.framework.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A {@link DatePickerDialog} whose date stays between a first and a last day: the picker offers
 * no day outside them, and a date set outside them moves to the nearer one. If the last day comes
 * before the first, the first day is the only date (the platform's calendar can't show an empty
 * range).
 */
public class RestrictedDatePickerDialog extends DatePickerDialog {

    private final Calendar mFirstDay = Calendar.getInstance();
    private final Calendar mLastDay = Calendar.getInstance();

    /**
     * @param minDate the first day that can be picked, in milliseconds since the epoch
     * @param maxDate the last day that can be picked, in milliseconds since the epoch
     */
    public RestrictedDatePickerDialog(Context context, OnDateSetListener callBack, int year,
            int monthOfYear, int dayOfMonth, long minDate, long maxDate) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        mFirstDay.setTimeInMillis(minDate);
        mLastDay.setTimeInMillis(Math.max(minDate, maxDate));
        getDatePicker().setMaxDate(mLastDay.getTimeInMillis());
        getDatePicker().setMinDate(minDate);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        final int day = dayKey(year, month, dayOfMonth);
        final int bounded = Math.min(Math.max(day, dayKey(mFirstDay)), dayKey(mLastDay));
        if (bounded == day) {
            super.onDateChanged(view, year, month, dayOfMonth);
        } else {
            final Calendar bound = bounded == dayKey(mLastDay) ? mLastDay : mFirstDay;
            view.updateDate(bound.get(Calendar.YEAR), bound.get(Calendar.MONTH),
                    bound.get(Calendar.DAY_OF_MONTH));
        }
    }

    /** A number that orders days as the calendar does. */
    private static int dayKey(int year, int month, int dayOfMonth) {
        return (year * 12 + month) * 32 + dayOfMonth;
    }

    private static int dayKey(Calendar day) {
        return dayKey(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }
}
