package com.garmin.android.apps.gtu.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;

import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.framework.maps.tiled.bridge.DefaultOverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay which draws a filled and outlined geofence polygon.
 */
public class GeoFenceOverlay extends DefaultOverlayBridge {
	private MapViewBridge mMapView;
	private List<SemicirclePoint> mSemiPoints;
	private int mPaintColor;
	
	/**
	 * The points start as null, and draw treats null as empty until setGeoPoints or setLocations
	 * is called.
	 */
	public GeoFenceOverlay(MapViewBridge mapView, int color) {
		mSemiPoints = null;
		mMapView = mapView;
		mPaintColor = color;
	}
	
	/** 
	 * Sets the geofence path
	 */
	public void setGeoPoints(List<SemicirclePoint> semicirclePoints) {
		// Keeps the caller's list itself, so later changes to it show on the next draw. No redraw
		// is requested here.
		mSemiPoints = semicirclePoints;	
	}
	
	/**
	 * Returns semicircle points for the geofence
	 * 
	 * @return List of semicircle point objects
	 */
	public List<SemicirclePoint> getSemiPoints() {
		return mSemiPoints;
	}

	/**
	 * Set the geofence path from a list of locations
	 * 
	 * @param locations
	 */
	public void setLocations(List<Location> locations) {
		// Keeps the input order, which becomes the polygon's vertex order.
		List<SemicirclePoint> semiPoints = new ArrayList<SemicirclePoint>();
		for (int i = 0; i < locations.size(); ++i) {
			semiPoints.add(GeoUtil.semiFromLocation(locations.get(i)));
		}

		setGeoPoints(semiPoints);
	}
	
	/**
	 * Changes the geofence color to the specified RGB pixel value
	 */
	public void setColor(int color) { 
		mPaintColor = color;
		// postInvalidate queues a redraw and may be called off the UI thread.
		mMapView.getMapView().postInvalidate();
	}
	
	@Override
	public void draw(Canvas canvas, MapViewBridge mapView, boolean shadow) {	    
		super.draw(canvas, mapView, shadow);
		
	    // Only the shadow pass draws, so the fence is painted once per frame.
	    if (!shadow) {
	    	return;
	    }
	    
	    //Do nothing if fewer than two points
	    final int sPoints = (mSemiPoints == null ? 0 : mSemiPoints.size());
	    // With exactly two points the fill is empty and the outline traces the single segment.
	    if (sPoints < 2) {
	    	return;
	    }
	    
	    MapView map = (MapView) mapView.getMapView();
	    Projection proj = map.getProjection();
	    float pixels = proj.metersToEquatorPixels(5.0F);
	    
	    // Line width is 5 metres in equator pixels, but never below 4 px.
	    float mStrokeWidth = ( pixels < 4.0F ) ?  4.0F : pixels;
	    
	    final Paint fencePaint = new Paint();
	    fencePaint.setStyle(Paint.Style.FILL);
	    fencePaint.setStrokeWidth(mStrokeWidth);
	    // Fill alpha is 144 of 255 over the colour's RGB, so the map shows through.
	    fencePaint.setColor(Color.argb(144, Color.red(mPaintColor), Color.green(mPaintColor), Color.blue(mPaintColor)));
	    fencePaint.setAntiAlias(true);

	    final Paint linePaint = new Paint();
	    linePaint.setStyle(Paint.Style.STROKE);
	    linePaint.setStrokeWidth(mStrokeWidth);
	    linePaint.setColor(mPaintColor);
	    linePaint.setAntiAlias(true);

	    final Path path = new Path();

	    //Build the path through each point; close() joins the last point to the first.
	    for (int i = 0; i < sPoints; ++i) {
        	Point pixelPoint = new Point();
        	mapView.toPixels(mSemiPoints.get(i), pixelPoint);
            
	        if (i == 0) {
	        	path.moveTo(pixelPoint.x, pixelPoint.y);
	        } else {
	        	path.lineTo(pixelPoint.x, pixelPoint.y);
	        } 
	    }
	    
	    path.close();
	    // The same path is filled and then stroked, so the outline sits above the fill.
	    canvas.drawPath(path, fencePaint);
	    canvas.drawPath(path, linePaint);
	}
	
	
}
