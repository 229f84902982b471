/*
 * Adapts an OverlayBridge to the tiled map view by forwarding each drawing and input call to the
 * wrapped bridge, together with the MapViewBridge stored at construction. None of the handlers
 * passes on its TiledMapView argument, so the bridge only ever sees the stored MapViewBridge.
 */
package com.garmin.android.framework.maps.tiled;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;

public class TileOverlay {
    /**
     * Both fields are package-visible and set only in the constructor; no method here changes
     * them.
     */
    OverlayBridge mOverlayBridge;
    MapViewBridge mMapViewBridge;
    
    public TileOverlay(MapViewBridge mapViewBridge, OverlayBridge bridge) {
        mMapViewBridge = mapViewBridge;
        mOverlayBridge = bridge;
    }

    public void draw(Canvas canvas, TiledMapView tiledMapView, boolean shadow) {
        mOverlayBridge.draw(canvas, mMapViewBridge, shadow);
    }

    /**
     * The bridge's result is returned unchanged, and the when value is passed straight through.
     */
    public boolean draw(Canvas canvas, TiledMapView tiledMapView, boolean shadow,
            long when) {
        return mOverlayBridge.draw(canvas, mMapViewBridge, shadow, when);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, TiledMapView tiledMapView) {
        return mOverlayBridge.onKeyDown(keyCode, event, mMapViewBridge);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, TiledMapView tiledMapView) {
        return mOverlayBridge.onKeyUp(keyCode, event, mMapViewBridge);
    }

    public boolean onTap(SemicirclePoint p, TiledMapView tiledMapView) {
        return mOverlayBridge.onTap(p, mMapViewBridge);
    }

    public boolean onTouchEvent(MotionEvent event, TiledMapView tiledMapView) {
        return mOverlayBridge.onTouchEvent(event, mMapViewBridge);
    }

    public boolean onTrackballEvent(MotionEvent event, TiledMapView tiledMapView) {
        return mOverlayBridge.onTrackballEvent(event, mMapViewBridge);
    }

    public void onSnapToItem(int x, int y, Point mapPoint, TiledMapView tiledMapView) {
        mOverlayBridge.onSnapToItem(x, y, mapPoint, mMapViewBridge);
    }
    
    /**
     * TileOverlayList.get uses this to hand back the bridge it wrapped in add, so list callers see
     * bridges rather than TileOverlay objects.
     */
    public OverlayBridge getOverlayBridge() {
        return mOverlayBridge;
    }
}
