/*
 * A compound view that inflates a layout holding two NumberPickers and two unit labels. Each
 * picker's change callback copies the new value into a cached field. It then reports both cached
 * values to one optional listener. setFieldValues writes the cache and both pickers together, and
 * saved instance state carries the two cached values across recreation.
 */
package com.garmin.android.apps.gtu.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.framework.widget.NumberPicker;

/**
 * A view for picking two fields.
 */
public class TwoFieldsPicker extends FrameLayout {

    /**
     * Assigned from the inflated layout. If an id is missing, the later setOnChangeListener call
     * fails with a NullPointerException; if the view has the wrong type, the cast throws a
     * ClassCastException.
     */
    private final NumberPicker mFirstPicker;
    private final NumberPicker mSecondPicker;
    private final TextView mFirstUnit;
    private final TextView mSecondUnit;

    /**
     * The last known values, which the getters and saved state return. They are set only by the
     * picker callbacks and by setFieldValues, never read back from the pickers.
     */
    private int mFirstValue;
    private int mSecondValue;

    /**
     * With null, changes still update the cached values but are not reported to anyone.
     */
    private OnFieldChangeListener mFieldListener;

    public TwoFieldsPicker(Context context) {
        this(context, null);
    }

    public TwoFieldsPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoFieldsPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the layout's views become children of this FrameLayout and
        // findViewById on this view can find them.
        inflater.inflate(R.layout.two_fields_picker, this, true);

        mFirstPicker = (NumberPicker) findViewById(R.id.first_number);
        mSecondPicker = (NumberPicker) findViewById(R.id.second_number);
        mFirstUnit = (TextView) findViewById(R.id.first_unit);
        mSecondUnit = (TextView) findViewById(R.id.second_unit);

        // The cached field is updated before notifying, so the listener sees the new value
        // alongside the other field's unchanged value.
        mFirstPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                mFirstValue = newVal;
                onFieldChange();
            }
        });

        mSecondPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                mSecondValue = newVal;
                onFieldChange();
            }
        });

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // View.setEnabled does not cascade to children, so both pickers are switched explicitly.
        mFirstPicker.setEnabled(enabled);
        mSecondPicker.setEnabled(enabled);
    }

    public int getFirstValue() {
        return mFirstValue;
    }

    public int getSecondValue() {
        return mSecondValue;
    }

    /**
     * Exposed so callers can set ranges and current values directly. Such calls leave the cached
     * values untouched unless a picker callback runs, which is why DurationPickerDialog follows
     * them with setFieldValues.
     */
    public NumberPicker getFirstPicker() {
        return mFirstPicker;
    }

    public NumberPicker getSecondPicker() {
        return mSecondPicker;
    }

    /**
     * Exposed so callers can set the unit text; this class never writes to the labels.
     */
    public TextView getFirstUnit() {
        return mFirstUnit;
    }

    public TextView getSecondUnit() {
        return mSecondUnit;
    }

    /**
     * Sets OnFieldChangeListener for this class
     *
     * @param listener
     */
    public void setOnFieldChangeListener(OnFieldChangeListener listener) {
        mFieldListener = listener;
    }

    /**
     * Notifies the registered listener with the current values of both fields.
     */
    private void onFieldChange() {
        if (mFieldListener != null) {
            mFieldListener.onFieldChange(this, mFirstValue, mSecondValue);
        }
    }

    /**
     * The cache is written before the pickers. This method does not call onFieldChange itself.
     */
    public void setFieldValues(int first, int second) {
        mFirstValue = first;
        mSecondValue = second;

        mFirstPicker.setCurrent(mFirstValue);
        mSecondPicker.setCurrent(mSecondValue);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        return new SavedState(superState, mFirstValue, mSecondValue);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState. Any other Parcelable type
        // throws a ClassCastException.
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through setFieldValues so the pickers and the cached values end up matching.
        setFieldValues(ss.getFirst(), ss.getSecond());
    }

    private static class SavedState extends View.BaseSavedState {
        private final int mFirst;
        private final int mSecond;

        /**
         * Reads the parent state first, then first and second, the same order writeToParcel writes
         * them. Changing one order without the other would corrupt the values.
         */
        private SavedState(Parcel in) {
            super(in);
            mFirst = in.readInt();
            mSecond = in.readInt();
        }

        private SavedState(Parcelable superState, int first, int second) {
            super(superState);
            mFirst = first;
            mSecond = second;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(mFirst);
            dest.writeInt(mSecond);
        }

        public int getFirst() {
            return mFirst;
        }

        public int getSecond() {
            return mSecond;
        }

        /**
         * The Parcelable contract requires this static creator so the framework can rebuild a
         * SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }

    /**
     * Receives the view and both current values on every picker change.
     */
    public interface OnFieldChangeListener {
        void onFieldChange(TwoFieldsPicker view, int firstField, int secondField);
    }

}
