package com.garmin.android.framework.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

import com.garmin.android.framework.widget.R;

/**
 * The "add" row of a preference list: a preference titled with the text of its label attribute
 * (AddItemView_label) that its screen acts on when clicked.
 */
public class AddItemPreference extends Preference {

    public AddItemPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AddItemView);
        final CharSequence label = a.getText(R.styleable.AddItemView_label);
        if (label != null) {
            setTitle(label);
        }
        a.recycle();
    }
}
