/*
 * Adapts a maps-library MapView to the MapViewBridge interface. Callers work in SemicirclePoint
 * positions and semicircle spans, while the view works in GeoPoint microdegrees. Each position or
 * span that crosses between them goes through GMapConversionUtils or SemicircleMath. Zoom, scroll
 * and satellite calls are forwarded unchanged. Overlays are exposed through an OverlayList over
 * the view's own overlay list. The inner LayoutParams lets bridge callers place child views either
 * at a map point or at a pixel position.
 */
package com.garmin.android.framework.maps.tiled.gmap;

import android.graphics.Point;
import android.view.View;

import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayBridgeList;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class GoogleMapViewWrapper implements MapViewBridge {

	/**
	 * The wrapped view holds all the state, and the wrapper adds none of its own.
	 */
	MapView mMapView;
	
	public GoogleMapViewWrapper(MapView mapView){
		mMapView = mapView;
	}
	
	@Override
	public View getMapView() {
		return mMapView;
	}

	@Override
	public int getMaxZoomLevel() {
		return mMapView.getMaxZoomLevel();
	}

	@Override
	public OverlayBridgeList getOverlays() {
		// A new OverlayList is built on each call, but every one shares the view's live list, so
		// adds and removes through any of them change what the map draws. Passing this makes this
		// wrapper the MapViewBridge that wrapped overlays receive in their callbacks.
		return new OverlayList(mMapView.getOverlays(), this);
	}

	@Override
	public SemicirclePoint getLocationFromPixels(int xPixels, int yPixels) {
		// The current projection is used, so the same pixel maps to a different place after a pan
		// or zoom.
		GeoPoint geo = mMapView.getProjection().fromPixels(xPixels, yPixels);
		return GMapConversionUtils.semiPointFromGeoPoint(geo);
	}

	@Override
	public Point toPixels(SemicirclePoint inLocation, Point out) {
		GeoPoint geoPoint = GMapConversionUtils.geoPointFromsemiPoint(inLocation);
		// The caller's out Point goes to the projection, and whatever the projection returns is
		// passed back.
		return mMapView.getProjection().toPixels(geoPoint, out); 
	}

	@Override
	public int getZoomLevel() {
		return mMapView.getZoomLevel();
	}

	@Override
	public SemicirclePoint getMapCenter() {
		return GMapConversionUtils.semiPointFromGeoPoint(mMapView.getMapCenter());
	}

	@Override
	public boolean isSatellite() {
		return mMapView.isSatellite();
	}

	@Override
	public void setSatellite(boolean on) {
		mMapView.setSatellite(on);	
	}

	@Override
	public void animateTo(SemicirclePoint location) {
		mMapView.getController().animateTo(GMapConversionUtils.geoPointFromsemiPoint(location));
	}

	@Override
	public void scrollBy(int x, int y) {
		mMapView.scrollBy(x, y);
	}

	@Override
	public void setCenter(SemicirclePoint place) {
		mMapView.getController().setCenter(GMapConversionUtils.geoPointFromsemiPoint(place));
	}

	@Override
	public int setZoom(int zoomLevel) {
		return mMapView.getController().setZoom(zoomLevel);
	}

	@Override
	public boolean zoomIn() {
		return mMapView.getController().zoomIn();
	}

	@Override
	public boolean zoomInFixing(int xPixel, int yPixel) {
		return mMapView.getController().zoomInFixing(xPixel, yPixel);
	}

	@Override
	public boolean zoomOut() {
		return mMapView.getController().zoomOut();
	}

	@Override
	public boolean zoomOutFixing(int xPixel, int yPixel) {
		return mMapView.getController().zoomOutFixing(xPixel, yPixel);
	}

	@Override
	public void setBuiltInZoomControls(boolean on) {
		mMapView.setBuiltInZoomControls(on);
	}

	@Override
	public int getMinZoomLevel() {
		// The lower bound is fixed here and is not read from the view.
		return 1;
	}

	@Override
	public long getLatitudeSpan() {
		final int latSpan = mMapView.getLatitudeSpan();
		// The view reports spans in microdegrees; they are converted to semicircles and widened to
		// long. zoomToSpan does the reverse conversion.
		return SemicircleMath.degreeE6ToSemicircle(latSpan);
	}

	@Override
	public long getLongitudeSpan() {
		final int lonSpan = mMapView.getLongitudeSpan();
		return SemicircleMath.degreeE6ToSemicircle(lonSpan);
	}

	@Override
	public void setReticleDrawMode(final int drawMode) {
		// 0 = never, 1 = over, 2 = under
		switch (drawMode) {
		case 0:
			mMapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_NEVER);
			break;
		case 1:
			mMapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_OVER);
			break;
		case 2:
			mMapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_UNDER);
			break;
		default:
			break;
		}
	}

	@Override
	public void setZoomAutoDismissed(final boolean autoDismiss) {
		mMapView.getZoomButtonsController().setAutoDismissed(autoDismiss);
	}

	@Override
	public void setZoomButtonsVisible(final boolean visible) {
		mMapView.getZoomButtonsController().setVisible(visible);
	}

	@Override
	public void zoomToSpan(final long latSpan, final long lonSpan) {
		// Both spans are converted back to microdegrees before the controller fits the view to
		// them.
		mMapView.getController().zoomToSpan(SemicircleMath.semicircleToDegreeE6(latSpan), SemicircleMath.semicircleToDegreeE6(lonSpan));
	}

	@Override
	public void addView(final View child, final MapViewBridge.LayoutParams params) {
		// The cast needs params built by createLayoutParams on this class; any other
		// MapViewBridge.LayoutParams implementation throws ClassCastException here.
		mMapView.addView(child, (LayoutParams) params);		
	}

	@Override
	public MapViewBridge.LayoutParams createLayoutParams(final int width, final int height, final SemicirclePoint point, final int alignment) {
		// Delegates with zero pixel offsets, so the child sits at the map point itself.
		return createLayoutParams(width, height, point, 0, 0, alignment);
	}

	@Override
	public MapViewBridge.LayoutParams createLayoutParams(final int width, final int height, final SemicirclePoint point, final int x, final int y, final int alignment) {
		return new LayoutParams(width, height, GMapConversionUtils.geoPointFromsemiPoint(point), x, y, alignment);
	}

	@Override
	public MapViewBridge.LayoutParams createLayoutParams(final int width, final int height, final int x, final int y, final int alignment) {
		return new LayoutParams(width, height, x, y, alignment);
	}
	
	/**
	 * The alignment, mode, point, x and y used below are fields inherited from
	 * MapView.LayoutParams and are read and written directly. Only point is converted between
	 * GeoPoint and SemicirclePoint, and that happens on every access.
	 */
	public class LayoutParams extends MapView.LayoutParams implements MapViewBridge.LayoutParams {
		
		public LayoutParams(final int width, final int height, final GeoPoint point, final int x, final int y, final int alignment) {
			super(width, height, point, x, y, alignment);
		}
		
		// Positioned in screen pixels rather than at a map point
		public LayoutParams(final int width, final int height, final int x, final int y, final int alignment) {
			super(width, height, x, y, alignment);
		}
		
		@Override
		public int getAlignment() {
			return alignment;
		}
		
		@Override
		public int getMode() {
			return mode;
		}
		
		@Override
		public SemicirclePoint getPoint() {
			// A new SemicirclePoint is made on each call, so changing the returned object does not
			// move the child; use setPoint instead.
			return GMapConversionUtils.semiPointFromGeoPoint(point);
		}
		
		@Override
		public int getX() {
			return x;
		}
		
		@Override
		public int getY() {
			return y;
		}
		
		@Override
		public void setAlignment(final int alignment) {
			this.alignment = alignment;
		}
		
		@Override
		public void setMode(final int mode) {
			this.mode = mode;
		}
		
		@Override
		public void setPoint(final SemicirclePoint point) {
			this.point = GMapConversionUtils.geoPointFromsemiPoint(point);
		}
		
		@Override
		public void setX(final int x) {
			this.x = x;
		}
		
		@Override
		public void setY(final int y) {
			this.y = y;
		}
	}
}
