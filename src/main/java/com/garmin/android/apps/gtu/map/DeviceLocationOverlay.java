/*
 * Draws one device's position, an optional tracklog polyline and an optional destination on a
 * tiled map. The setters only store values; draw, on the non-shadow pass, paints the device
 * marker, then the tracklog path, then the destination marker, so the destination lands on top.
 * Markers that were never set are loaded lazily from orange and blue drawables and kept.
 */
package com.garmin.android.apps.gtu.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.framework.maps.tiled.bridge.DefaultOverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;

import java.util.List;

public class DeviceLocationOverlay extends DefaultOverlayBridge {
	private Drawable mMarker = null;
	private Drawable mDestinationMarker = null;
	private Location mLocation;
	private Location mDestination;
	private List<SemicirclePoint> mPoints;

	public void setMarker(Drawable drawable) {
		mMarker = drawable;
	}
	
	public void setDestinationMarker(Drawable drawable) {
		mDestinationMarker = drawable;
	}
	
	public void setLocation(Location loc) {
		mLocation = loc;
	}
	
	public void setDestination(Location loc) {
		mDestination = loc;
	}
	
	public void setTracklogPoints(List<SemicirclePoint> points) {
		mPoints = points;
	}
	
	public List<SemicirclePoint> getTracklogPoints() {
		return mPoints;
	}
	
	@Override
	public void draw(Canvas canvas, MapViewBridge mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		if (!shadow) {
			// A latitude or longitude of exactly 0 counts as no position, so a fix on the equator
			// or prime meridian is not drawn.
			if (mLocation != null && mLocation.getLatitude() != 0 && mLocation.getLongitude() != 0) {
				if (mMarker == null) {
					mMarker = mapView.getMapView().getContext().getResources().getDrawable(R.drawable.marker_orange);
				}
				
				drawMarkerOnCanvas(canvas, mapView, mLocation, mMarker);
			}

			if (mPoints != null && mPoints.size() > 0) {
				Path p = new Path();

				// Every point is projected again on each draw, so the path follows panning and
				// zooming; the first point starts the path and each later one extends it.
				for (int i = 0; i < mPoints.size(); i++) {
					Point point = new Point();
					mapView.toPixels(mPoints.get(i), point);

					if (i == 0) {
						p.moveTo(point.x, point.y);
					} else {
						p.lineTo(point.x, point.y);
					}
				}

				// The path is stroked, not filled, with a 4-pixel anti-aliased line.
				Paint paint = new Paint();
				paint.setStrokeWidth(4f);
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(0xFF4C88FF);

				canvas.drawPath(p, paint);
			}

			if (mDestination != null) {
				if (mDestinationMarker == null) {
					mDestinationMarker = mapView.getMapView().getContext().getResources().getDrawable(R.drawable.marker_blue);
				}
				drawMarkerOnCanvas(canvas, mapView, mDestination, mDestinationMarker);
			}
		}
	}

	/**
	 * Draw a generic marker on the given canvas.
	 * @param canvas
	 * @param mapView
	 * @param loc
	 * @param marker
	 */
	private static void drawMarkerOnCanvas(Canvas canvas, MapViewBridge mapView, Location loc, Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		
		SemicirclePoint markerLoc = GeoUtil.semiFromLocation(loc);
		
		Point point = new Point();
		mapView.toPixels(markerLoc, point);
		// Bounds put the marker's bottom centre on the point. Example: a 20x30 marker at pixel
		// (100,200) gets bounds (90,170,110,200).
		marker.setBounds(point.x - width/2, point.y - height, point.x + width/2, point.y);
		marker.draw(canvas);
	}
}
