package com.garmin.android.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number picker: an increment button above a text field above a decrement button. The buttons
 * step the value by one, wrapping around at the ends of the range; a typed value (a number or one
 * of the displayed values) is taken when the field loses focus or its input is done.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener {

    /**
     * Listens for changes of the picker's value made by the user.
     */
    public interface OnChangedListener {
        /**
         * Called after the value changed from oldVal to newVal.
         */
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    private final View mIncrement;
    private final View mDecrement;
    private final EditText mText;

    private int mStart;
    private int mEnd;
    private int mCurrent;
    private String[] mDisplayedValues;
    private OnChangedListener mListener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

        mIncrement = findViewById(R.id.increment);
        mDecrement = findViewById(R.id.decrement);
        mText = (EditText) findViewById(R.id.timepicker_input);
        mIncrement.setOnClickListener(this);
        mDecrement.setOnClickListener(this);
        mText.setOnFocusChangeListener(this);
        mText.setOnEditorActionListener(this);
        // The value is the picker's state; the owner restores it, so the field keeps no text of
        // its own (two pickers in one window share the field's id).
        mText.setSaveEnabled(false);
        updateView();
    }

    /**
     * Sets the listener told of the changes the user makes.
     */
    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    /**
     * Sets the range of values, both ends included, and the texts shown for them: displayedValues[i]
     * for start + i, or the number itself when displayedValues is null. The current value is
     * brought into the range.
     */
    public void setRange(int start, int end, String[] displayedValues) {
        mStart = start;
        mEnd = end;
        mDisplayedValues = displayedValues;
        mCurrent = Math.max(start, Math.min(end, mCurrent));
        updateView();
    }

    /**
     * Shows the given value, brought into the range, without telling the listener.
     */
    public void setCurrent(int current) {
        mCurrent = Math.max(mStart, Math.min(mEnd, current));
        updateView();
    }

    /**
     * Returns the value shown.
     */
    public int getCurrent() {
        return mCurrent;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mIncrement.setEnabled(enabled);
        mDecrement.setEnabled(enabled);
        mText.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        commitText();
        if (v == mIncrement) {
            changeCurrent(mCurrent >= mEnd ? mStart : mCurrent + 1);
        } else {
            changeCurrent(mCurrent <= mStart ? mEnd : mCurrent - 1);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            commitText();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        commitText();
        return false;
    }

    /**
     * Takes the typed text as the value if it names one in the range; else shows the value again.
     */
    private void commitText() {
        final String text = mText.getText().toString().trim();
        int value = Integer.MIN_VALUE;
        if (mDisplayedValues != null) {
            for (int i = 0; i < mDisplayedValues.length; i++) {
                if (mDisplayedValues[i].equalsIgnoreCase(text)) {
                    value = mStart + i;
                }
            }
        } else {
            try {
                value = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // not a number: the shown value stays
            }
        }
        if (value >= mStart && value <= mEnd) {
            changeCurrent(value);
        } else {
            updateView();
        }
    }

    private void changeCurrent(int current) {
        final int old = mCurrent;
        mCurrent = current;
        updateView();
        if (current != old && mListener != null) {
            mListener.onChanged(this, old, current);
        }
    }

    private void updateView() {
        mText.setText(mDisplayedValues == null ? Integer.toString(mCurrent)
                : mDisplayedValues[mCurrent - mStart]);
    }
}
