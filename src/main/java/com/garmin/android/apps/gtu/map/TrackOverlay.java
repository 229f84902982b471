package com.garmin.android.apps.gtu.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.garmin.android.framework.maps.tiled.bridge.DefaultOverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;

import java.util.List;

public class TrackOverlay extends DefaultOverlayBridge
{
    // Geopoints to draw
    private List<SemicirclePoint> mSemiPoints;

    /**
     * Null is accepted and stops the line from being drawn. The list is kept, not copied.
     */
    public void setGeoPoints(List<SemicirclePoint> geoPoints)
    {
        mSemiPoints = geoPoints;
    }

    public List<SemicirclePoint> getGeoPoints()
    {
        return mSemiPoints;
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
        // Drawn only in the shadow pass.
        if (shadow)
        {
            if (mSemiPoints != null)
            {
                Path path = new Path();
                for (int idx = 0; idx < mSemiPoints.size(); idx++)
                {
                    Point screenPoint = new Point();
                    mapView.toPixels(mSemiPoints.get(idx), screenPoint);
                    // The first point starts the path, and each later point adds a straight
                    // segment.
                    if (idx == 0) {
                        path.moveTo(screenPoint.x, screenPoint.y);
                    } else {
                        path.lineTo(screenPoint.x, screenPoint.y);
                    }
                }
                // The path is left open: a track runs from its first point to its last.
                
                Paint paint = new Paint();
                paint.setStrokeWidth(4);
                paint.setAntiAlias(true);
                // STROKE draws the track as a line instead of filling it.
                paint.setStyle(Paint.Style.STROKE);
    			// ARGB with alpha FF, so the line is fully opaque.
    			paint.setColor(0xFF4C88FF);
                
                canvas.drawPath(path, paint);
            }
        }
    }
}
