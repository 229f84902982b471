/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps) that came with the
 * phone; no registry serves it. MyLocationOverlay: the phone's own position on the map, taken from
 * the platform LocationManager, drawn as a dot in a circle of its accuracy.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Follows the phone's location while enabled: it starts from the newest last known fix of the
 * enabled providers, then takes each update.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
    private final LocationManager mLocationManager;
    private final MapView mMapView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Location mLastFix;
    private boolean mEnabled;

    /**
     * @param context for the LocationManager
     * @param mapView the map the fix is drawn on
     */
    public MyLocationOverlay(Context context, MapView mapView) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mMapView = mapView;
    }

    /**
     * Starts taking location updates from every enabled provider.
     *
     * @return whether a provider is enabled
     */
    public synchronized boolean enableMyLocation() {
        if (mEnabled) {
            mLocationManager.removeUpdates(this);
        }
        mEnabled = false;
        for (String provider : mLocationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null && (mLastFix == null || last.getTime() > mLastFix.getTime())) {
                mLastFix = last;
            }
            mLocationManager.requestLocationUpdates(provider, 0, 0, this);
            mEnabled = true;
        }
        mMapView.postInvalidate();
        return mEnabled;
    }

    /**
     * Stops the location updates.
     */
    public synchronized void disableMyLocation() {
        mLocationManager.removeUpdates(this);
        mEnabled = false;
    }

    /**
     * @return the newest fix, or null before any
     */
    public synchronized Location getLastFix() {
        return mLastFix;
    }

    /**
     * Takes a new fix and redraws the map.
     */
    @Override
    public synchronized void onLocationChanged(Location location) {
        mLastFix = location;
        mMapView.postInvalidate();
    }

    /**
     * Draws the last fix while enabled: a blue dot in a faint circle as wide as its accuracy.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Location fix = getLastFix();
        if (shadow || !mEnabled || fix == null) {
            return;
        }
        Point p = mapView.getProjection().toPixels(new GeoPoint((int) (fix.getLatitude() * 1E6),
                (int) (fix.getLongitude() * 1E6)), new Point());
        float radius = mapView.getProjection().metersToEquatorPixels(fix.getAccuracy());
        mPaint.setColor(0x302060E0);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(p.x, p.y, radius, mPaint);
        mPaint.setColor(0xFF2060E0);
        canvas.drawCircle(p.x, p.y, 6, mPaint);
    }
}
