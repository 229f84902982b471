/*
 * Extends the tiled-map own-location overlay with a rule for which fixes become the displayed
 * position, and with its own drawing of that position. Each fix goes to the parent overlay, then
 * through the optional GPS-only filter, then either continuous mode, which accepts every fix, or a
 * selection rule that guards a recent or other-provider fix. Accepted fixes are stored in mLastFix
 * and forwarded to the listener. drawMyLocation prefers mLastFix and, only while
 * setShowMyLocation(true) is in effect, draws an accuracy circle and a centred marker.
 */
package com.garmin.android.apps.gtu.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.MyLocationOverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;

public class CustomMyLocationOverlayBridge extends MyLocationOverlayBridge {
    
    /**
     * Age in milliseconds, compared against Location.getTime() and System.currentTimeMillis(),
     * under which a same-provider last fix is still protected from replacement.
     */
    private static final int STALENESS = 10000;
    /**
     * Age in milliseconds beyond which a protected last fix is replaced by any new fix.
     */
    private static final int NETWORK_OK_STALENESS = 60000;
    private MyLocationListener mListener;
    private Location mLastFix;
    private boolean mShowMyLocation = false;
    private boolean mGpsOnly = false;
    private boolean mContinuousMode = false;
    
    private Paint mAccuracyPaint;
    private Drawable mMarker = null;
    private Point mCenter;
    private Point mLeft;
    private int mWidth;
    private int mHeight;

    public interface MyLocationListener {
        public void onLocationChanged(Location location);
    }

    public CustomMyLocationOverlayBridge(Context context, MapViewBridge mapView) {
        this(context, mapView, null, null);
    }

    public CustomMyLocationOverlayBridge(Context context, MapViewBridge mapView,
            Drawable marker, MyLocationListener listener) {
        super(context, mapView);
        mMarker = marker;
        mListener = listener;
        mAccuracyPaint = new Paint();
        mAccuracyPaint.setAntiAlias(true);
        mAccuracyPaint.setStrokeWidth(2.0f);
        mCenter = new Point();
        mLeft = new Point();
        if (mMarker != null) {
            mWidth = mMarker.getIntrinsicWidth();
            mHeight = mMarker.getIntrinsicHeight();
        }
    }
    
    public void setShowMyLocation(boolean show) {
        mShowMyLocation = show;
    }
    
    public void setGpsOnly(boolean gpsOnly) {
        mGpsOnly = gpsOnly;
    }
    
    public void setContinuousMode(boolean mode) {
        mContinuousMode = mode;
    }
    
    @Override
    public void onLocationChanged(Location location) {
        // The parent is called before filtering, so it sees every fix, including those the
        // GPS-only check then drops.
        super.onLocationChanged(location);
        
        if (mGpsOnly && !location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            return;
        }
        
        if (mContinuousMode) {
            mLastFix = location;
            
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
        }
        else {
            // a recent fix, or one from another provider, is only replaced by a better one
            if (mLastFix != null &&
                    (mLastFix.getTime() >= System.currentTimeMillis() - STALENESS ||
                    !mLastFix.getProvider().equals(location.getProvider()))) {
                // Inside this branch a new fix wins only by one of three rules. Example: last GPS
                // fix 5 s old at 10 m, new network fix at 50 m, so it is not older than 60 s, not
                // more accurate and not replacing a network fix, and it is dropped.
                if (mLastFix.getTime() < System.currentTimeMillis() - NETWORK_OK_STALENESS) {
                    mLastFix = location;
                    
                    if (mListener != null) {
                        mListener.onLocationChanged(location);
                    }
                } 
                else if (mLastFix.hasAccuracy() && location.hasAccuracy() && location.getAccuracy() < mLastFix.getAccuracy()) {
                    mLastFix = location;
                    
                    if (mListener != null) {
                        mListener.onLocationChanged(location);
                    }
                } 
                else if (mLastFix.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                    mLastFix = location;
                    
                    if (mListener != null) {
                        mListener.onLocationChanged(location);
                    }
                }
            } 
            else {
                // Reached when there is no last fix, or the last fix is over 10 s old and from the
                // same provider, e.g. a GPS fix 30 s old followed by another GPS fix.
                mLastFix = location;
                
                if (mListener != null) {
                    mListener.onLocationChanged(location);
                }
            }
        }
    }

    @Override
    protected void drawMyLocation(Canvas canvas, MapViewBridge mapView, 
            Location lastFix, SemicirclePoint myLocation, long when) {
        // The filtered fix overrides the one the parent passes in, so the drawing shows only
        // accepted fixes.
        if (mLastFix != null) {
            lastFix = mLastFix;
        }
        
        if (mShowMyLocation) {
            if (mMarker == null) {
                // without a custom marker, try the default implementation first
                try {
                    super.drawMyLocation(canvas, mapView, lastFix, myLocation, when);
                    // if we reached here, then the default implementation was called and 
                    // returned successfully, and there's nothing further left to do
                    return;
                }
                catch (Exception e) { }
            }
            
            // Reached when no marker was given and the default drawing threw; the built-in icon is
            // loaded once and its size cached for later draws.
            if (mMarker == null) {
                mMarker = mapView.getMapView().getContext().getResources()
                        .getDrawable(R.drawable.mylocation);
                mWidth = mMarker.getIntrinsicWidth();
                mHeight = mMarker.getIntrinsicHeight();
            }
            
            double myLatitude = lastFix.getLatitude();
            double myLongitude = lastFix.getLongitude();
            float accuracy = lastFix.getAccuracy();
    
            float[] result = new float[1];
            // result[0] is the distance in metres spanned by one degree of longitude at this
            // latitude, which shrinks toward the poles.
            Location.distanceBetween(myLatitude, myLongitude, myLatitude, myLongitude + 1, result);
            float longitudeLineDistance = result[0];
    
            // Metres of accuracy divided by metres per degree gives the accuracy as degrees of
            // longitude. Example: 50 m at a latitude where one degree spans 55,800 m gives an
            // offset of about 0.0009 degrees. Projecting that point and the centre gives the
            // radius in pixels.
            SemicirclePoint left = new SemicirclePoint(myLatitude,
                    myLongitude - accuracy / longitudeLineDistance);
            mapView.toPixels(left, mLeft);
            mapView.toPixels(myLocation, mCenter);
            // The radius comes from lastFix's position, but the circle is centred on the
            // myLocation argument's pixels.
            int radius = mCenter.x - mLeft.x;
    
            // An opaque outline is drawn first, then a mostly transparent fill of the same radius,
            // so the area is shaded without hiding the map.
            mAccuracyPaint.setColor(0xff6666ff);
            mAccuracyPaint.setStyle(Style.STROKE);
            canvas.drawCircle(mCenter.x, mCenter.y, radius, mAccuracyPaint);
    
            mAccuracyPaint.setColor(0x186666ff);
            mAccuracyPaint.setStyle(Style.FILL);
            canvas.drawCircle(mCenter.x, mCenter.y, radius, mAccuracyPaint);
    
            // The marker is centred on the position at its intrinsic size, from the constructor or
            // the lazy load above.
            mMarker.setBounds(mCenter.x - mWidth / 2, mCenter.y - mHeight / 2,
                    mCenter.x + mWidth / 2, mCenter.y + mHeight / 2);
            mMarker.draw(canvas);
        }
    }
}
