package com.garmin.android.apps.gtu.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.garmin.android.apps.gtu.R;

/**
 * A dialog for picking two fields.
 */
public class TwoFieldsPickerDialog extends AlertDialog implements TwoFieldsPicker.OnFieldChangeListener,
        DialogInterface.OnClickListener {

    protected final TwoFieldsPicker mFieldsPicker;
    protected final OnFieldsSetListener mCallback;
    protected final OnFieldsChangedListener mListener;

    /**
     * Values from the last change event or updateValues. onClick and onSaveInstanceState read the
     * picker instead.
     */
    protected int mFirstValue;
    protected int mSecondValue;

    private static final String FIRST = "first";
    private static final String SECOND = "second";

    /**
     * Creates a new dialog with a custom theme.
     *
     * @param context The parent context.
     * @param callBack Use this listener to observe the number and returns the
     *            value once clicked on "Done" button.
     * @param l Listener for field changes for the dialog.
     * @param first Use to initialize first field.
     * @param second Use to initialize second field.
     */
    public TwoFieldsPickerDialog(Context context, OnFieldsSetListener callBack,
            OnFieldsChangedListener l, int first, int second) {
        this(context, R.style.MyAlertDialog, callBack, l, first, second);
    }

    /**
     * Creates a new dialog with a custom theme.
     *
     * @param context The parent context.
     * @param theme The resource ID of the theme to apply to this dialog.
     * @param callBack Use this listener to observe the number and returns the
     *            value once clicked on "Done" button.
     * @param second Use to initialize second field.
     * @param l Listener for field changes for the dialog.
     * @param first Use to initialize first field.
     */
    public TwoFieldsPickerDialog(Context context, int theme, OnFieldsSetListener callBack,
            OnFieldsChangedListener l, int first, int second) {
        super(context, theme);

        mCallback = callBack;
        mListener = l;
        mFirstValue = first;
        mSecondValue = second;

        setTitle("");

        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.done), this);
        // Cancel has no listener, so it only dismisses and no callback fires.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel),
                (OnClickListener) null);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is given because setView attaches the view.
        View view = inflater.inflate(R.layout.two_fields_picker_dialog, null);
        setView(view);

        mFieldsPicker = (TwoFieldsPicker) view.findViewById(R.id.twoFieldsPicker);
        mFieldsPicker.setFieldValues(mFirstValue, mSecondValue);

        mFieldsPicker.setOnFieldChangeListener(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only Done is wired to this listener, so which is always the positive button. With no
        // callback set, Done only dismisses.
        if (mCallback != null) {
            mFieldsPicker.clearFocus();
            final int firstField = mFieldsPicker.getFirstValue();
            final int secondField = mFieldsPicker.getSecondValue();
            mCallback.onFieldsSet(mFieldsPicker, firstField, secondField);
        }
    }

    /**
     * Update values for both fields.
     *
     * @param first First field value
     * @param second Second field value.
     */
    public void updateValues(int first, int second) {
        mFirstValue = first;
        mSecondValue = second;
        mFieldsPicker.setFieldValues(mFirstValue, mSecondValue);
        setTitle(formatTitle(first, second));
    }

    @Override
    public void onFieldChange(TwoFieldsPicker view, int first, int second) {
        mFirstValue = first;
        mSecondValue = second;

        // The title is set before the listener runs, so a listener that resets values and title,
        // as the duration builder does, has the last word.
        final String title = formatTitle(first, second);

        // A null from an overriding formatTitle leaves the current title in place.
        if (title != null)
            setTitle(title);

        if (mListener != null) {
            mListener.onFieldsChanged(view, first, second);
        }
    }

    /**
     * Format the title of the dialog.
     *
     * @param first Value for first field.
     * @param second Value for second field.
     *
     * @return Formatted title
     */
    protected String formatTitle(int first, int second) {
        // Subclasses override this to build the title from both values.
        return "";
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();

        // Keys must match those read in onRestoreInstanceState. A missing key reads back as 0.
        state.putInt(FIRST, mFieldsPicker.getFirstValue());
        state.putInt(SECOND, mFieldsPicker.getSecondValue());

        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        final int first = savedInstanceState.getInt(FIRST);
        final int second = savedInstanceState.getInt(SECOND);
        // Sets the displayed picker values and rebuilds the title from them.
        mFieldsPicker.getFirstPicker().setCurrent(first);
        mFieldsPicker.getSecondPicker().setCurrent(second);
        setTitle(formatTitle(first, second));
    }

    /**
     * Callback listener for field changes. Called whenever value of field
     * changes.
     */
    public interface OnFieldsChangedListener {
        void onFieldsChanged(TwoFieldsPicker view, int first, int second);
    }

    /**
     * Callback listener for fields set. Called whenever user presses Done
     * button.
     */
    public interface OnFieldsSetListener {
        void onFieldsSet(TwoFieldsPicker view, int firstField, int secondField);
    }
}
