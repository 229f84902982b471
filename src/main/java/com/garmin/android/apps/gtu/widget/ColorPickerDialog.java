package com.garmin.android.apps.gtu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.util.DrawableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a fence colour from the ten swatches of the colorpicker layout. The current colour is
 * framed; a tap hands the swatch's colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Told of the colour that was picked.
     */
    public interface OnColorChangedListener {
        /**
         * @param color the picked colour, ARGB
         */
        void colorChanged(int color);
    }

    private static final int[] SWATCHES = { R.id.color1, R.id.color2, R.id.color3, R.id.color4,
            R.id.color5, R.id.color6, R.id.color7, R.id.color8, R.id.color9, R.id.color10 };

    /** The fence palette, in swatch order: DrawableUtil's first unused colour, one swatch at a time. */
    private static final int[] COLORS = new int[SWATCHES.length];

    static {
        final List<GeoFence> used = new ArrayList<GeoFence>();
        for (int i = 0; i < COLORS.length; i++) {
            COLORS[i] = DrawableUtil.getFirstUnusedFenceColor(used);
            final GeoFence fence = new GeoFence();
            fence.setColor(COLORS[i]);
            used.add(fence);
        }
    }

    private final OnColorChangedListener mListener;
    private int mColor;

    /**
     * @param context the activity that shows the dialog
     * @param listener told of the picked colour
     * @param initialColor the current colour, framed
     * @param title the dialog's title
     */
    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor,
            String title) {
        super(context);
        mListener = listener;
        mColor = initialColor;
        setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorpicker);
        for (int id : SWATCHES) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (int i = 0; i < SWATCHES.length; i++) {
            findViewById(SWATCHES[i]).setBackgroundColor(
                    COLORS[i] == mColor ? Color.GRAY : Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < SWATCHES.length; i++) {
            if (SWATCHES[i] == v.getId()) {
                mColor = COLORS[i];
                mListener.colorChanged(mColor);
                dismiss();
            }
        }
    }
}
