package com.garmin.android.apps.gtu.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.apps.gtu.util.OneTimeUpdateAttributes;
import com.garmin.android.framework.maps.tiled.bridge.DefaultOverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;

/**
 * @brief LastKnownLocationOverlay for displaying markers on canvas
 * It draws a marker for current location and for destination
 */
public class LastKnownLocationOverlay extends DefaultOverlayBridge 
{
	/**
	 * Holds the last value passed to setUpdateAttributes; draw reads it on every call.
	 */
	private OneTimeUpdateAttributes mAttributes;
	
	/**
	 * A null argument is ignored, so the previous attributes stay in place.
	 */
	public void setUpdateAttributes(OneTimeUpdateAttributes attr){
		if (attr!=null) {
			mAttributes = attr;
		}
	}
	
	public OneTimeUpdateAttributes getUpdateAttributes() {
		return mAttributes;
	}
		
	 /**
     * Draws this overlay on the specified canvas.
     * 
     * @param canvas
     *            The Canvas instance.
     * @param mapView
     *            The MapView that requested the draw.
     * @param shadow
     *            True if the canvas provided is a shadow buffer; false if
     *            drawing should be done on the mapView's main Canvas.
     */
	@Override
	public void draw(Canvas canvas, MapViewBridge mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		
		// Also if destination is null, we need to draw the last known.
		if (mAttributes.getLastKnownLocation() != null) {
			
			// The destination is drawn only when a last known location exists. It is drawn after
			// that marker, so the flag lands on top where they overlap.
			drawMarkerOnCanvas(canvas,mapView,mAttributes.getLastKnownLocation(), false);
						
			// Draw a finish flag at the destination.
			if (mAttributes.getDestination() != null) {
				drawMarkerOnCanvas(canvas,mapView,mAttributes.getDestination(), true);
				
			}
		}
	}
	
	/**
	 * 
	 * @param canvas - on which to draw
	 * @param mapView - MapView to get lat/lon postion
	 * @param loc - Location object that can be converted to lat/lon
	 * @param isDestination - means draw a flag or a marker otherwise
	 */
	private void drawMarkerOnCanvas(Canvas canvas,MapViewBridge mapView, Location loc, boolean isDestination) {
		Drawable marker;
		if (isDestination) {
			// The drawable is fetched from resources on each call rather than kept in a field.
			marker = mapView.getMapView().getResources().getDrawable(R.drawable.map_finish_flag); 
		}
		else {
			marker = mapView.getMapView().getResources().getDrawable(R.drawable.marker_blue);
		}
		Point screenPoint = new Point();
        mapView.toPixels(GeoUtil.semiFromLocation(loc), screenPoint);
        
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        // Anchors the marker's bottom centre on the point: a 20x30 marker at (100,200) gets bounds
        // (90,170,110,200).
        marker.setBounds(screenPoint.x - width/2, screenPoint.y - height, screenPoint.x + width/2, screenPoint.y);
        marker.draw(canvas);

	}
}
