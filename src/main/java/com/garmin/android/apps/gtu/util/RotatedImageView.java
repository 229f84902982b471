package com.garmin.android.apps.gtu.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The bearing arrow of the follow-live screen. setRotation(degrees), inherited from View, turns
 * the image clockwise about its centre.
 */
public class RotatedImageView extends ImageView {

    public RotatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
