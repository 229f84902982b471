/*
 * Declares the callbacks a map view makes on each overlay: drawing, with and without a time, plus
 * key, tap, touch, trackball and snap events, each returning whether the overlay handled it.
 * DefaultOverlayBridge implements every one as a no-op.
 */
package com.garmin.android.framework.maps.tiled.bridge;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface OverlayBridge {

    void draw(Canvas canvas, MapViewBridge mapView, boolean shadow);

    boolean draw(Canvas canvas, MapViewBridge mapView, boolean shadow,
            long when);
    
    boolean onKeyDown(int keyCode, KeyEvent event,
            MapViewBridge mapView);

    boolean onKeyUp(int keyCode, KeyEvent event,
            MapViewBridge mapView);

    boolean onTap(SemicirclePoint location, MapViewBridge mapView);

    boolean onTouchEvent(MotionEvent e, MapViewBridge mapView);

    boolean onTrackballEvent(MotionEvent e, MapViewBridge mapView);

    boolean onSnapToItem(int x, int y, Point snapPoint,
            MapViewBridge mapView);
    

}
