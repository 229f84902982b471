/*
 * Shows an hours-and-minutes duration picker dialog built on TwoFieldsPickerDialog, with its title
 * rebuilt from the two values. The Builder creates the dialog and decides which of two modes the
 * pickers start in. In the normal mode both fields use their full ranges. In the other mode the
 * hour picker is at its upper bound of 5 and the minute picker is locked to 0. Picker changes
 * travel from TwoFieldsPicker through the parent dialog into the Builder's change listener. That
 * listener switches modes and then forwards the change to the caller's OnDurationChangedListener.
 * The Done button reaches the caller's OnDurationSetListener through the Builder's set listener.
 */
package com.garmin.android.apps.gtu.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.util.TimeUtils;

public class DurationPickerDialog extends TwoFieldsPickerDialog {

    /**
     * Held so that formatTitle can look up its resource format strings.
     */
    private Context mContext;

    public DurationPickerDialog(Context context,
            TwoFieldsPickerDialog.OnFieldsSetListener listener,
            TwoFieldsPickerDialog.OnFieldsChangedListener l, int hours,
            int minutes) {
        super(context, listener, l, hours, minutes);
        mContext = context;
    }

    @Override
    public String formatTitle(int first, int second) {
        // Each resource string is a format pattern that takes the number as text. For example, (2,
        // 30) gives the formatted hours text and the formatted minutes text, joined by one space.
        String hr = String.format(mContext.getString(R.string.ct_duration_hrs),
                Integer.toString(first));
        String min = String.format(mContext.getString(R.string.ct_duration_min),
                Integer.toString(second));
        return hr + " "
                + min;
    }

    /**
     * Sets values to fields by respecting increments and ranges of the number
     * pickers.
     *
     * @param hours Hours
     * @param minutes Minutes
     */
    public void setValues(int hours, int minutes) {
        // Restores the full ranges: hours 0..5 and minutes 0..59, with display values from
        // TimeUtils. This is needed after max mode has narrowed the minute picker to 0..0.
        mFieldsPicker.getFirstPicker().setRange(0, 5, TimeUtils.getHourRangeValues());
        mFieldsPicker.getSecondPicker().setRange(0, 59, TimeUtils.getMinuteRangeValues());

        setDialogFieldValues(hours, minutes);
    }

    /**
     * Sets values to field picker.
     *
     * @param hours Hours
     * @param minutes Minutes
     */
    public void setDialogFieldValues(int hours, int minutes) {
        // The pickers' displays are set first, then the values cached in TwoFieldsPicker, then the
        // title. The cached values are what the Done button reports, so they must match what is
        // shown.
        mFieldsPicker.getFirstPicker().setCurrent(hours);
        mFieldsPicker.getSecondPicker().setCurrent(minutes);
        mFieldsPicker.setFieldValues(hours, minutes);
        setTitle(formatTitle(hours, minutes));
    }

    /**
     * Updates values of number pickers so they show maximum value specified in
     * interface's range.
     */
    private void setMaxRangeValues() {
        // Max mode keeps the hours at 5 and narrows the minute picker to 0..0 with no display
        // values, so 0 is the only minute that can be chosen.
        mFieldsPicker.getFirstPicker().setRange(0, 5, TimeUtils.getHourRangeValues());
        mFieldsPicker.getFirstPicker().setCurrent(5);

        mFieldsPicker.getSecondPicker().setRange(0, 0, null);
        mFieldsPicker.getSecondPicker().setCurrent(0);

        // Caches 5 and 0 so that Done reports 5 hours and 0 minutes even if the minutes were, say,
        // 30 before.
        mFieldsPicker.setFieldValues(5, 0);
        setTitle(formatTitle(5, 0));
    }

    /***************************************
     * Interface classes
     ***************************************/

  /*
   * Callback listener for duration change. Called whenever value changes on
   * duration dialog.
   */
    public static interface OnDurationChangedListener {
        void onDurationChanged(int hours, int minutes);
    }

   /*
    * Callback listener for duration set. Called whenever user presses Done
    * button on duration dialog.
    */
    public static interface OnDurationSetListener {
        void onDurationSet(int hours, int minutes);
    }

    /***************************************
     * Builder used to construct the dialog.
     ***************************************/

    public static class Builder {

        /**
         * Built once in the constructor, so every create() call returns this same instance.
         */
        private DurationPickerDialog mDialog;
        private OnDurationSetListener mDurationSetCallback;
        private OnDurationChangedListener mDurationChangedCallback;
        /**
         * True while the pickers are in max mode. The change listener uses it to decide whether a
         * change must switch modes.
         */
        private boolean mMaxRangeSet;

        public Builder(Context context, OnDurationSetListener listener,
                OnDurationChangedListener l, int hours, int minutes) {
            // The two listener fields are instance initializers, which run before this constructor
            // body, so they are already non-null here even though they are declared further down.
            mDialog = new DurationPickerDialog(context, mFieldSetListener,
                    mFieldChangedListener, hours, minutes);
            mDurationSetCallback = listener;
            mDurationChangedCallback = l;

            mDialog.setTitle(mDialog.formatTitle(hours, minutes));

            // Starting at 5 hours enters max mode and discards the given minutes. For example, (5,
            // 45) opens showing 5 and 0.
            if (hours == 5) {
                mMaxRangeSet = true;
                mDialog.setMaxRangeValues();
            } else {
                mMaxRangeSet = false;
                mDialog.setValues(hours, minutes);
            }
        }

        /**
         * Creates AlertDialog.
         *
         * @return AlertDialog
         */
        public AlertDialog create() {
            return mDialog;
        }

        /**
         * Forwards the values set with the Done button to the duration set
         * callback.
         */
        private OnFieldsSetListener mFieldSetListener = new OnFieldsSetListener() {

            @Override
            public void onFieldsSet(TwoFieldsPicker view, int firstField,
                    int secondField) {
                // The caller's callback is optional; with null, Done does nothing beyond the
                // dialog's own handling.
                if (mDurationSetCallback != null) {
                    mDurationSetCallback.onDurationSet(firstField, secondField);
                }
            }
        };

        private OnFieldsChangedListener mFieldChangedListener = new OnFieldsChangedListener() {

            @Override
            public void onFieldsChanged(TwoFieldsPicker view, int hours, int minutes) {
                // There are three cases. Reaching 5 hours outside max mode enters it. Any change
                // while in max mode leaves it and restores the full ranges. Otherwise the values
                // are just written back, with the minutes passed through
                // TimeUtils.getMinutesNextIncrementValue. Trace: hours going 4→5 with minutes at
                // 30 shows 5 and 0; moving back to 4 clears the flag and restores both ranges.
                if ((hours == 5) && !mMaxRangeSet) {
                    mMaxRangeSet = true;
                    mDialog.setMaxRangeValues();
                } else if (mMaxRangeSet) {
                    mMaxRangeSet = false;
                    mDialog.setValues(hours, TimeUtils.getMinutesNextIncrementValue(minutes));
                } else {
                    mDialog.setDialogFieldValues(hours, TimeUtils.getMinutesNextIncrementValue(minutes));
                }
                // The caller receives the hours and minutes as the picker reported them, not the
                // adjusted or locked values that were just written back.
                if (mDurationChangedCallback != null) {
                    mDurationChangedCallback.onDurationChanged(hours, minutes);
                }
            }
        };
    }
}
