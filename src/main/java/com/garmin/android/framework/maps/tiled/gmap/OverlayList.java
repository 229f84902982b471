/*
 * Presents a MapView's overlay list as an OverlayBridgeList. add wraps each bridge overlay in an
 * OverlayBridgeWrapper bound to one MapViewBridge, and get unwraps it again. remove, size and
 * clear act directly on the shared list, so they also count and drop overlays that were not added
 * through this class.
 */
package com.garmin.android.framework.maps.tiled.gmap;

import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayBridgeList;
import com.google.android.maps.Overlay;

import java.util.List;

public class OverlayList implements OverlayBridgeList {

	List<Overlay> mOverlays;
	MapViewBridge mMapView;
	
	OverlayList(List<Overlay> overlays, MapViewBridge mapView) {
		mOverlays = overlays;
		mMapView = mapView;
	}
	
	@Override
	public void add(OverlayBridge overlay) {
		mOverlays.add(new OverlayBridgeWrapper(overlay, mMapView) );
	}

	@Override
	public void remove(int i) {
		mOverlays.remove(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public void clear() {
		mOverlays.clear();
	}

	@Override
	public OverlayBridge get(int index) {
		// The cast assumes the element was added through add. Any other Overlay type in the list
		// throws ClassCastException here.
		return ((OverlayBridgeWrapper) mOverlays.get(index)).getOverlayBridge();
	}
}
