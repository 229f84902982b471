/*
 * Presents a list of TileOverlay objects as an OverlayBridgeList: add wraps each bridge with the
 * shared MapViewBridge, and get unwraps it again.
 */
package com.garmin.android.framework.maps.tiled;

import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayBridgeList;

import java.util.List;

public class TileOverlayList implements OverlayBridgeList {
    /**
     * The list passed in is kept by reference, so add, remove and clear change the caller's list
     * directly.
     */
    List<TileOverlay> mOverlays;
    MapViewBridge mMapView;
    
    TileOverlayList(List<TileOverlay> overlays, MapViewBridge mapView) {
        mOverlays = overlays;
        mMapView = mapView;
    }
    
    @Override
    public void add(OverlayBridge overlay) {
        mOverlays.add(new TileOverlay(mMapView, overlay));
    }

    @Override
    public void remove(int index) {
        mOverlays.remove(index);
    }

    @Override
    public void clear() {
        mOverlays.clear();
    }

    @Override
    public OverlayBridge get(int index) {
        return mOverlays.get(index).getOverlayBridge();
    }

    @Override
    public int size() {
        return mOverlays.size();
    }
}
