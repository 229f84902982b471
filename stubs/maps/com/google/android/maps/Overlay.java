/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps) that came with the
 * phone; no registry serves it. Overlay: something a MapView draws over its background and asks
 * about taps and touches, in the order of its overlay list.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A layer of a MapView. Each callback does nothing by default; the event callbacks return true
 * when the overlay consumed the event.
 */
public abstract class Overlay {

    /**
     * An overlay whose items a pointer can snap to.
     */
    public interface Snappable {
        /**
         * @param x pixel x of the pointer
         * @param y pixel y of the pointer
         * @param snapPoint filled with the pixel of the item snapped to
         * @param mapView the map
         * @return whether an item was snapped to
         */
        boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView);
    }

    /**
     * Draws the overlay; MapView calls it with shadow true for every overlay, then with false.
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /**
     * Draws the overlay at a drawing time.
     *
     * @return whether the overlay wants to be drawn again (an animation)
     */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    /**
     * @return whether the key press was consumed
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
        return false;
    }

    /**
     * @return whether the key release was consumed
     */
    public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
        return false;
    }

    /**
     * Called with the map point under a single tap.
     *
     * @return whether the tap was consumed
     */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    /**
     * @return whether the touch event was consumed
     */
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }

    /**
     * @return whether the trackball event was consumed
     */
    public boolean onTrackballEvent(MotionEvent e, MapView mapView) {
        return false;
    }
}
