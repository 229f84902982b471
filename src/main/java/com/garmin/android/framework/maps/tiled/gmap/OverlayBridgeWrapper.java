/*
 * Lets a bridge-level OverlayBridge sit in a MapView's overlay list. The view calls this Overlay's
 * draw and input callbacks, and each is forwarded to the held OverlayBridge. The stored
 * MapViewBridge replaces the MapView argument in every forwarded call. Only onTap converts data,
 * turning the tapped GeoPoint into a SemicirclePoint. Because the class implements
 * Overlay.Snappable, snap queries from the view also reach the bridge overlay.
 */
package com.garmin.android.framework.maps.tiled.gmap;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayBridge;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class OverlayBridgeWrapper extends Overlay implements Overlay.Snappable {

    OverlayBridge mOverlayBridge;
    /**
     * This bridge is passed to every forwarded call, and the MapView argument of each callback is
     * not used.
     */
    MapViewBridge mMapViewBridge;

    public OverlayBridge getOverlayBridge() {
        return mOverlayBridge;
    }

    public OverlayBridgeWrapper(OverlayBridge overlayBridge, MapViewBridge mapViewBridge) {
        mMapViewBridge = mapViewBridge;
        mOverlayBridge = overlayBridge;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The call goes to the bridge instead of the superclass, so the bridge overlay decides all
        // drawing.
        mOverlayBridge.draw(canvas, mMapViewBridge, shadow);
    }

    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        // The bridge's result goes back to the view unchanged; under the library's Overlay
        // contract, true asks to be drawn again right away.
        return mOverlayBridge.draw(canvas, mMapViewBridge, shadow, when);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
        return mOverlayBridge.onKeyDown(keyCode, event, mMapViewBridge);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
        return mOverlayBridge.onKeyUp(keyCode, event, mMapViewBridge);
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        // The tap position is converted to semicircles so the bridge overlay never sees a
        // GeoPoint.
        return mOverlayBridge.onTap(GMapConversionUtils.semiPointFromGeoPoint(p), mMapViewBridge);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return mOverlayBridge.onTouchEvent(e, mMapViewBridge);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent e, MapView mapView) {
        return mOverlayBridge.onTrackballEvent(e, mMapViewBridge);
    }

    @Override
    public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
        return mOverlayBridge.onSnapToItem(x, y, snapPoint, mMapViewBridge);
    }

}
