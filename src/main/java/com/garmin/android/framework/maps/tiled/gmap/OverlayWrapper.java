/*
 * Works the other way from OverlayBridgeWrapper, presenting an existing Overlay as an
 * OverlayBridge. Each bridge call looks up the MapView registered for the given MapViewBridge and
 * forwards to the overlay with that view. When no mapping exists, the call does nothing and
 * returns false. The constructor registers one mapping, and addMapViewMapping can add more so one
 * overlay can serve several bridges.
 */
package com.garmin.android.framework.maps.tiled.gmap;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.HashMap;

public class OverlayWrapper implements OverlayBridge {

	Overlay mOverlay;
	/**
	 * GoogleMapViewWrapper does not override equals or hashCode, so a lookup matches only the same
	 * wrapper instance that was registered.
	 */
	HashMap<MapViewBridge, MapView> mMapViewDictonary;
	
	public OverlayWrapper(Overlay overlay, MapViewBridge key, MapView value) {
		mOverlay = overlay;
		mMapViewDictonary = new HashMap<MapViewBridge, MapView>();
		addMapViewMapping(key, value);
	}
	
	public void addMapViewMapping(MapViewBridge key, MapView value) {
		// put replaces any MapView registered earlier for the same key.
		mMapViewDictonary.put(key, value);
	}
	
	@Override
	public void draw(Canvas canvas, MapViewBridge mapView, boolean shadow) {
		MapView mapViewValue = mMapViewDictonary.get(mapView);
		
		if (mapViewValue != null) {
			mOverlay.draw(canvas, mapViewValue, shadow);
		}
	}

	@Override
	public boolean draw(Canvas canvas, MapViewBridge mapView, boolean shadow, long when) {
		MapView mapViewValue = mMapViewDictonary.get(mapView);
		
		// When the bridge is unknown, false is returned, which asks for no redraw.
		return mapViewValue != null ? mOverlay.draw(canvas, mapViewValue, shadow, when) : false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event, MapViewBridge mapView) {
		MapView mapViewValue = mMapViewDictonary.get(mapView);
		
		return mapViewValue != null ? mOverlay.onKeyDown(keyCode, event, mapViewValue) : false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event, MapViewBridge mapView) {
		MapView mapViewValue = mMapViewDictonary.get(mapView);
		
		return mapViewValue != null ? mOverlay.onKeyUp(keyCode, event, mapViewValue) : false;
	}

	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, MapViewBridge mapView) {
		MapView mapViewValue = mMapViewDictonary.get(mapView);
		
		// Snapping also needs the overlay to implement Overlay.Snappable; otherwise the result is
		// false even when a mapping exists.
		return mapViewValue != null && mOverlay instanceof Overlay.Snappable ?  
				((Overlay.Snappable)mOverlay).onSnapToItem(x, y, snapPoint, mapViewValue) : false;
	}

	@Override
	public boolean onTap(SemicirclePoint location, MapViewBridge mapView) {
		MapView mapViewValue = mMapViewDictonary.get(mapView);
		
		// The tap location is converted back to a GeoPoint before the overlay sees it.
		return mapViewValue != null ? mOverlay.onTap(GMapConversionUtils.geoPointFromsemiPoint(location), mapViewValue) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapViewBridge mapView) {
		MapView mapViewValue = mMapViewDictonary.get(mapView);
		
		return mapViewValue != null ? mOverlay.onTouchEvent(e, mapViewValue) : false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent e, MapViewBridge mapView) {
		MapView mapViewValue = mMapViewDictonary.get(mapView);
		
		return mapViewValue != null ? mOverlay.onTrackballEvent(e, mapViewValue) : false;
	}

}
