package com.garmin.android.apps.gtu.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.framework.maps.tiled.bridge.DefaultOverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;

import java.util.List;

/**
 * Draws a marker at each point of a track during the shadow pass. The last point gets the
 * last-known-location marker and every other point gets the default marker. If either drawable has
 * not been set, it is loaded from resources on first use.
 */
public class TrackDeviceOverlay extends DefaultOverlayBridge
{
	private static final String TAG = TrackDeviceOverlay.class.getSimpleName();
	
    // Geopoints to draw
    private List<SemicirclePoint> mGeoPoints;

    // Custom Marker drawable
    private Drawable mLastKnownLocationMarker;
    /**
     * One Drawable instance is reused for every non-final point, and its bounds are reset before
     * each draw.
     */
    private Drawable mDefaultMarker;

    /**
     * A null list is ignored, so once points are set they cannot be cleared through this setter.
     */
    public void setGeoPoints(List<SemicirclePoint> geoPoints)
    {
        if (geoPoints != null)
        {
            mGeoPoints = geoPoints;
        }
    }

    public List<SemicirclePoint> getGeoPoints()
    {
        return mGeoPoints;
    }

    /**
     * A null marker is ignored. Without a marker, drawMarker loads the blue one on first draw.
     */
    public void setLastKnownLocationMarker(Drawable marker)
    {
        if (marker != null)
        {
            mLastKnownLocationMarker = marker;
        }
    }

    public Drawable getLastKnownLocationMarker()
    {
        return mLastKnownLocationMarker;
    }

    public void setDefaultMarker(Drawable marker)
    {
        if (marker != null)
        {
            mDefaultMarker = marker;
        }
    }

    public Drawable getDefaultMarker()
    {
        return mDefaultMarker;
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
    public void draw(Canvas canvas, MapViewBridge mapView, boolean shadow)
    {
        super.draw(canvas, mapView, shadow);
        // Markers are drawn only on the shadow pass, in list order, so the last point's marker
        // ends up on top.
        if (shadow)
        {
            if (mGeoPoints != null)
            {
                for (int idx = 0; idx < mGeoPoints.size(); idx++)
                {
                    SemicirclePoint semiPoint = mGeoPoints.get(idx);
                    Point screenPoint = new Point();
                    mapView.toPixels(semiPoint, screenPoint);
                    drawMarker(canvas, idx, screenPoint, mapView);
                }
            }
        } 
    }
    
    /**
     * The index decides which drawable is used: only the final index of mGeoPoints gets the
     * last-known-location marker.
     */
    private void drawMarker(Canvas canvas, int idx, Point screenPoint, MapViewBridge mapView)
    {
    	// Draw a custom marker for the latest track point
    	if (idx == (mGeoPoints.size() - 1)) {
    		// The drawable is loaded once and kept in the field, so later draws and
    		// getLastKnownLocationMarker() return it.
    		if (mLastKnownLocationMarker == null) {
        		mLastKnownLocationMarker =
        				mapView.getMapView().getContext().getResources().getDrawable(R.drawable.marker_blue);
        	}
        	int width = mLastKnownLocationMarker.getIntrinsicWidth();
        	int height = mLastKnownLocationMarker.getIntrinsicHeight();
        	// The marker is anchored at its bottom centre. A 20 by 30 marker at (100,200) gets
        	// bounds (90,170,110,200).
        	mLastKnownLocationMarker.setBounds(screenPoint.x - width / 2, screenPoint.y - height, screenPoint.x + width / 2, screenPoint.y);
        	mLastKnownLocationMarker.draw(canvas);
    	} else {
    		// The orange marker is loaded once in the same way and kept for every later draw.
    		if (mDefaultMarker == null) {
    			mDefaultMarker =
    					mapView.getMapView().getContext().getResources().getDrawable(R.drawable.marker_orange);
    		}
    		int width = mDefaultMarker.getIntrinsicWidth();
        	int height = mDefaultMarker.getIntrinsicHeight();
        	mDefaultMarker.setBounds(screenPoint.x - width / 2, screenPoint.y - height, screenPoint.x + width / 2, screenPoint.y);
        	mDefaultMarker.draw(canvas);
    	}
    }
}
