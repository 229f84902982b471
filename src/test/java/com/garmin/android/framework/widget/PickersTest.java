package com.garmin.android.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The number picker of the duration dialogs and the date dialog of a tracking session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until RetrieverApplication compiles
public class PickersTest {

    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void numberPickerWrapsPastItsRangeAndShowsDisplayedValues() {
        final NumberPicker picker = new NumberPicker(mContext);
        final List<String> changes = new ArrayList<String>();
        picker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker p, int oldVal, int newVal) {
                changes.add(oldVal + ">" + newVal);
            }
        });
        final TextView text = (TextView) picker.findViewById(R.id.timepicker_input);
        picker.setRange(1, 3, new String[] { "one", "two", "three" });
        picker.setCurrent(3);
        assertEquals("three", text.getText().toString());

        picker.findViewById(R.id.increment).performClick();
        assertEquals("one", text.getText().toString());
        picker.findViewById(R.id.decrement).performClick();
        // A typed displayed value is taken; a value out of the range is not.
        text.setText("TWO");
        text.onEditorAction(0);
        text.setText("7");
        text.onEditorAction(0);
        assertEquals("two", text.getText().toString());
        assertEquals("[3>1, 1>3, 3>2]", changes.toString());

        // Without displayed values it shows the number; setCurrent keeps to the range silently.
        picker.setRange(0, 0, null);
        picker.setCurrent(59);
        assertEquals("0", text.getText().toString());
        assertEquals(3, changes.size());
    }

    @Test
    public void datePickerRefusesDatesOutsideItsRange() {
        final Calendar first = Calendar.getInstance();
        first.set(2030, Calendar.JUNE, 10, 12, 0);
        final long last = first.getTimeInMillis() + 30 * 86400000L; // July 10
        final List<String> set = new ArrayList<String>();
        final RestrictedDatePickerDialog dialog = new RestrictedDatePickerDialog(mContext,
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        set.add(year + "-" + (month + 1) + "-" + day);
                    }
                }, 2030, Calendar.JUNE, 20, first.getTimeInMillis(), last);
        dialog.show();

        dialog.updateDate(2031, Calendar.JANUARY, 1);
        assertEquals(Calendar.JULY, dialog.getDatePicker().getMonth());
        assertEquals(10, dialog.getDatePicker().getDayOfMonth());
        dialog.updateDate(2030, Calendar.JUNE, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2030-6-10]", set.toString());
    }
}
