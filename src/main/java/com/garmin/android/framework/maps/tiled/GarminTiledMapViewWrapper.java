/*
 * Adapts a TiledMapView to the MapViewBridge interface so that bridge callers can drive it. Most
 * calls pass straight through to the wrapped view. Zoom values are shifted between bridge units
 * and view units by a fixed offset of 7, in both directions, so every zoom getter and setZoom work
 * on one scale. Satellite mode, fixed-point zooming, zoom buttons, reticle modes and child views
 * have no effect here: their setters do nothing, and their queries return false or null.
 */
package com.garmin.android.framework.maps.tiled;

import android.graphics.Point;
import android.view.View;

import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayBridgeList;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;

public class GarminTiledMapViewWrapper implements MapViewBridge {
	
	/**
	 * The view that every forwarded bridge call goes to; only the constructor sets it.
	 */
	TiledMapView mMapView;

	public GarminTiledMapViewWrapper(TiledMapView mapView) {
		mMapView = mapView;
	}
	
	@Override
	public View getMapView() {
		return mMapView;
	}
	
	@Override
	public int getMaxZoomLevel() {
		// View zoom limits are reported in bridge units, so a view maximum of 17 comes back as 10.
		return convertToStandardZoom(mMapView.getMaxZoom());
	}

	@Override
	public OverlayBridgeList getOverlays() {
		// Each call builds a new TileOverlayList around the view's own overlay list and passes
		// this wrapper along, so callers never share one instance.
		return new TileOverlayList(mMapView.getOverlays(), this);
	}

	@Override
	public SemicirclePoint getLocationFromPixels(int xPixels, int yPixels) {
		return mMapView.getLocationFromPixels(xPixels, yPixels);
	}

	@Override
	public Point toPixels(SemicirclePoint inLocation, Point out) {
		return mMapView.toPixels(inLocation, out);
	}

	@Override
	public int getZoomLevel() {
		return convertToStandardZoom(mMapView.getZoom());
	}

	@Override
	public SemicirclePoint getMapCenter() {
		return mMapView.getMapCenter();
	}

	@Override
	public boolean isSatellite() {
		return false;
	}

	@Override
	public void setSatellite(boolean on) {
	}
	
	@Override
	public void animateTo(SemicirclePoint location) {
		// The view takes latitude and longitude separately, so the point is split here, while
		// setCenter hands the whole point to centerOnLocation.
		mMapView.animateTo(location.getLat(), location.getLon());
	}

	@Override
	public void scrollBy(int x, int y) {
		mMapView.scrollBy(x, y);
	}

	@Override
	public void setCenter(SemicirclePoint location) {
		mMapView.centerOnLocation(location);
	}

	@Override
	public int setZoom(int zoomLevel) {
		// Example: bridge zoom 10 is sent as view zoom 17. The returned value is converted back
		// to bridge units.
		return convertToStandardZoom(mMapView.setZoom(convertToGarminZoom(zoomLevel)));
	}

	@Override
	public boolean zoomIn() {
		// zoomIn and zoomOut step the view directly and report its result with no unit conversion.
		return mMapView.zoomIn();
	}

	@Override
	public boolean zoomInFixing(int xPixel, int yPixel) {
		// Zooming about a fixed pixel is not passed to the view; the call returns false and does
		// not touch the zoom.
		return false;
	}

	@Override
	public boolean zoomOut() {
		return mMapView.zoomOut();
	}
	
	@Override
	public boolean zoomOutFixing(int xPixel, int yPixel) {
		return false;
	}

	@Override
	public void setBuiltInZoomControls(boolean on) {
	}
	
	/**
	 * Bridge zoom is view zoom minus 7, so view 8 becomes 1; the converter below is its exact
	 * inverse.
	 */
	private static int convertToStandardZoom(int garminZoom) {
		return garminZoom - 7;
	}
	
	private static int convertToGarminZoom(int standardZoom) {
		return standardZoom + 7;
	}

	@Override
	public int getMinZoomLevel() {
		// Shifted by the same offset as the maximum, which keeps both limits on the bridge scale.
		return convertToStandardZoom(mMapView.getMinZoom());
	}

	@Override
	public long getLatitudeSpan() {
		// Spans pass through unconverted, in the view's own units, and zoomToSpan takes them back
		// the same way.
		return mMapView.getLatitudeSpan();
	}

	@Override
	public long getLongitudeSpan() {
		return mMapView.getLongitudeSpan();
	}

	@Override
	public void setReticleDrawMode(int drawMode) {
	}

	@Override
	public void setZoomAutoDismissed(boolean autoDismiss) {
	}

	@Override
	public void setZoomButtonsVisible(boolean visible) {
	}

	@Override
	public void zoomToSpan(long latSpan, long lonSpan) {
		mMapView.zoomToSpan(latSpan, lonSpan);
	}

	@Override
	public void addView(View child, LayoutParams params) {
	}

	@Override
	public LayoutParams createLayoutParams(int width, int height,
			SemicirclePoint point, int alignment) {
		// None of the three overloads creates layout parameters; each returns null, and addView
		// ignores its arguments.
		return null;
	}

	@Override
	public LayoutParams createLayoutParams(int width, int height,
			SemicirclePoint point, int x, int y, int alignment) {
		return null;
	}

	@Override
	public LayoutParams createLayoutParams(int width, int height, int x, int y,
			int alignment) {
		return null;
	}
}
