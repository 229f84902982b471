/*
 * A do-nothing OverlayBridge that subclasses extend, overriding only the callbacks they need.
 * Every event handler returns false, so the event is reported as not handled. The timed draw
 * forwards to the plain three-argument draw, which is empty here. Because of that forwarding, a
 * subclass that overrides only the three-argument draw, as ItemizedOverlayBridge does, is still
 * painted when the timed draw is called.
 */
package com.garmin.android.framework.maps.tiled.bridge;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Default implementation of the OverlayBridge interface.
 * <p>
 * This implementation provides no responses and simply never consumes any of
 * the UI events.
 *
 */
public class DefaultOverlayBridge implements OverlayBridge {

    /**
     * @see com.garmin.android.framework.maps.tiled.bridge.OverlayBridge#draw(android.graphics.Canvas, com.garmin.android.framework.maps.tiled.bridge.MapViewBridge, boolean, long)
     */
    @Override
    public boolean draw(Canvas canvas, MapViewBridge mapView,
            boolean shadow, long when) {
        // Dynamic dispatch sends this to a subclass's override of the three-argument draw if there
        // is one; otherwise the empty body below runs.
        draw(canvas, mapView, shadow);
        // The result is always false, whatever the three-argument draw did.
        return false;
    }

    /**
     * @see com.garmin.android.framework.maps.tiled.bridge.OverlayBridge#draw(android.graphics.Canvas, com.garmin.android.framework.maps.tiled.bridge.MapViewBridge, boolean)
     */
    @Override
    public void draw(Canvas canvas, MapViewBridge mapView, boolean shadow) {
    }

    /**
     * @see com.garmin.android.framework.maps.tiled.bridge.OverlayBridge#onKeyDown(int, android.view.KeyEvent, com.garmin.android.framework.maps.tiled.bridge.MapViewBridge)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, MapViewBridge mapView) {
        // Key presses and releases both fall through unhandled unless a subclass overrides them.
        return false;
    }

    /**
     * @see com.garmin.android.framework.maps.tiled.bridge.OverlayBridge#onKeyUp(int, android.view.KeyEvent, com.garmin.android.framework.maps.tiled.bridge.MapViewBridge)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event, MapViewBridge mapView) {
        return false;
    }

    /**
     * @see com.garmin.android.framework.maps.tiled.bridge.OverlayBridge#onTap(com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint, com.garmin.android.framework.maps.tiled.bridge.MapViewBridge)
     */
    @Override
    public boolean onTap(SemicirclePoint location, MapViewBridge mapView) {
        // ItemizedOverlayBridge and MyLocationOverlayBridge override this with their own hit
        // tests; any other subclass reports every tap as unhandled.
        return false;
    }

    /**
     * @see com.garmin.android.framework.maps.tiled.bridge.OverlayBridge#onTouchEvent(android.view.MotionEvent, com.garmin.android.framework.maps.tiled.bridge.MapViewBridge)
     */
    @Override
    public boolean onTouchEvent(MotionEvent e, MapViewBridge mapView) {
        return false;
    }

    /**
     * @see com.garmin.android.framework.maps.tiled.bridge.OverlayBridge#onTrackballEvent(android.view.MotionEvent, com.garmin.android.framework.maps.tiled.bridge.MapViewBridge)
     */
    @Override
    public boolean onTrackballEvent(MotionEvent e, MapViewBridge mapView) {
        return false;
    }

    /**
     * @see com.garmin.android.framework.maps.tiled.bridge.OverlayBridge#onSnapToItem(int, int, android.graphics.Point, com.garmin.android.framework.maps.tiled.bridge.MapViewBridge)
     */
    @Override
    public boolean onSnapToItem(int x, int y, Point snapPoint,
            MapViewBridge mapView) {
        // No snap point is ever written here, so snapPoint is left as the caller passed it.
        return false;
    }

}
