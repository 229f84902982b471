package com.garmin.android.framework.maps.tiled.bridge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

/**
 * A class that tracks the current location of the user and the compass heading,
 * using handset sensor data and their hardware location features.
 * <p>
 * Use {@link #enableMyLocation()} and {@link #enableCompass()} to activate the monitoring
 * of the data; subclasses draw it on the map.
 */
public class MyLocationOverlayBridge extends DefaultOverlayBridge implements LocationListener, SensorEventListener {

    SemicirclePoint mMyLocation;
    Location mLastFix;
    /**
     * -1 marks "no bearing". draw skips the compass while it holds this value.
     */
    float mLastBearing = -1;
    SensorManager mSensorManager;
    LocationManager mLocationManager;
    boolean mCompassEnabled;
    boolean mMyLocationEnabled;
    /**
     * Only one pending runnable is kept. A second call to runOnFirstFix before a fix replaces the
     * first.
     */
    private Runnable mRunOnFirstFix;

    Context mContext;

    private MapViewBridge mMapView;

    /**
     * Attach this overlay to a map view to make this useful.
     * @param context the use context
     * @param mapView the attached map view
     */
    public MyLocationOverlayBridge(Context context, MapViewBridge mapView) {
        super();
        mContext = context;
        mMapView = mapView;

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Stops listening to the compass sensor and forgets the last bearing.
     */
    public void disableCompass() {
        mCompassEnabled = false;
        // Resets to the no-bearing marker so a stale heading is not drawn after re-enabling.
        mLastBearing = -1;
        mSensorManager.unregisterListener(this);
    }

    /**
     * Location updates are turned off and the last fix is forgotten.
     */
    public void disableMyLocation() {
        mMyLocationEnabled = false;
        // Clearing the fix also stops draw from drawing location or compass until a new fix
        // arrives.
        mLastFix = null;
        mMyLocation = null;
        mLocationManager.removeUpdates(this);
    }

    protected void dispatchTap() {
        // do nothing by default.
    }

    /**
     * @see com.garmin.android.framework.maps.tiled.bridge.OverlayBridge#draw(android.graphics.Canvas, com.garmin.android.framework.maps.tiled.bridge.MapViewBridge, boolean, long)
     */
    @Override
    public boolean draw(Canvas canvas, MapViewBridge mapView,
            boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        // Both layers need a fix. The compass is not drawn without a location fix even when
        // bearings arrive.
        if (!shadow && mLastFix != null) {
            if (mMyLocationEnabled) {
                drawMyLocation(canvas, mapView, mLastFix, mMyLocation, when);
            }
            // The bearing is compared exactly with the -1 marker.
            if (mCompassEnabled && mLastBearing != -1) {
                drawCompass(canvas, mLastBearing);
            }
        }
        return false;
    }

    /**
     * Do not use unless you know what you're doing.
     * Will be called in draw to draw the compass.
     * @param canvas The canvas
     * @param bearing The bearing from the sensors
     */
    protected void drawCompass(Canvas canvas, float bearing) {
    }

    /**
     * Do not use unless you know what you're doing.
     * Will be called in draw to draw the my location layer.
     * @param canvas The canvas
     * @param mapView The map
     * @param lastFix The last fix
     * @param myLocation The location
     * @param when The drawing time
     */
    protected void drawMyLocation(Canvas canvas, MapViewBridge mapView, Location lastFix, SemicirclePoint myLocation, long when) {
    }

    /**
     * @return The last known fix, if any
     */
    public Location getLastFix() {
        return mLastFix;
    }

    /**
     * Current location as determined by the location manager (gps or network).
     * @return current location (or null, if not available)
     */
    public SemicirclePoint getMyLocation() {
        return mMyLocation;
    }

    /**
     * @return The current known orientation
     */
    public float getOrientation() {
        return mLastBearing;
    }

    /**
     * @return True in case the compass is activated, false otherwise
     */
    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }

    /**
     * @return true in case the user location is currently determined and updated regularly
     */
    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * Here, the my-location cursor is hit-tested and clicks on it have the customized dispatchTap() called.
     * @see com.garmin.android.framework.maps.tiled.bridge.OverlayBridge#onTap(com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint, com.garmin.android.framework.maps.tiled.bridge.MapViewBridge)
     */
    @Override
    public boolean onTap(SemicirclePoint location, MapViewBridge mapView) {
        boolean result = false;
        if ( mMyLocationEnabled && mMyLocation != null ) {
            Point tapPoint = new Point();
            mapView.toPixels(location, tapPoint);

            Point myLocationPoint = new Point();
            mapView.toPixels(mMyLocation, myLocationPoint);
            int dx = tapPoint.x - myLocationPoint.x;
            int dy = tapPoint.y - myLocationPoint.y;
            // Distance in pixels, rounded, must be strictly below 20. For dx=12 and dy=15, 19.2
            // rounds to 19 and counts as a hit; for dx=12 and dy=16 the value is exactly 20 and
            // does not.
            if ( Math.round(Math.sqrt(dx * dx + dy * dy)) < ACCEPTABLE_TOUCH_DISTANCE) {
                dispatchTap();
                result = true;
            }
        }
        return result;
    }

    private static final long ACCEPTABLE_TOUCH_DISTANCE = 20;

    /**
     * Call a Runnable the very first time a location fix is available.
     * If no fix is available yet, the runnable is started on a new thread when the first fix arrives.
     * @param runnable The runnable that will be called
     * @return <code>true</code> in case the code was run immediately, <code>false</code> otherwise
     */
    public boolean runOnFirstFix(final Runnable runnable) {
        final boolean result;
        if (mLastFix != null) {
            // With a fix present the runnable runs synchronously on the caller's thread. Otherwise
            // it runs later on a new thread.
            runnable.run();
            result = true;
        } else {
            mRunOnFirstFix = runnable;
            result = false;
        }
        return result;
    }

    /**
     * @return True in case an orientation sensor is available and was registered, false otherwise
     */
    public boolean enableCompass() {
        boolean result = false;

        /* Register the listener */
        List<Sensor> sensorList = mSensorManager
                .getSensorList(Sensor.TYPE_ORIENTATION);
        // Only the first orientation sensor is used.
        if (sensorList.size() > 0) {
            Sensor sensor = sensorList.get(0);
            // The compass counts as enabled only if registration succeeded.
            mCompassEnabled = mSensorManager.registerListener(this, sensor,
                    100);
            result = mCompassEnabled;
        } else {
            mCompassEnabled = false;
        }

        return result;
    }

    /**
     * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // For orientation sensors values[0] is the azimuth in degrees.
        mLastBearing = event.values[0];
    }

    /**
     * @return <code>true</code> in case the GPS or network provider is enabled and updates were requested,
     *         <code>false</code> otherwise
     */
    public boolean enableMyLocation() {
        // Stays true even when no provider is enabled and false is returned.
        mMyLocationEnabled = true;
        boolean success = mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (success) {
            // Updates come at most every 1000 ms and after at least 1 m of movement. Both
            // providers feed the same listener.
            if (mLocationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 1000, 1, this);
            }
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 1000, 1, this);
            success = mMyLocationEnabled;
        }
        return success;
    }

    private void setNewFix(Location location) {
        mMyLocation = new SemicirclePoint(location.getLatitude(), location.getLongitude());
        // Store the fix before the pending runnable starts, so it can already read getLastFix.
        mLastFix = location;
        if (mRunOnFirstFix != null) {
            Runnable runnable = mRunOnFirstFix;
            // Cleared before starting the thread, so the runnable runs only once.
            mRunOnFirstFix = null;
            Thread t = new Thread(runnable);
            t.start();
        }
    }

    // Fixes older than this are always replaced.
    private static final long STALENESS = 5 * 60 * 1000;

    /**
     * @see android.location.LocationListener#onLocationChanged(android.location.Location)
     */
    @Override
    public void onLocationChanged(Location location) {

        // 5 * 60 * 1000 = 300000 ms. Any fix is accepted when none exists or the last one is more
        // than five minutes old.
        if (mLastFix == null || mLastFix.getTime() < System.currentTimeMillis() - STALENESS ) {
            setNewFix(location);
        } else {
            if (mLastFix.hasAccuracy() && location.hasAccuracy()
                    && location.getAccuracy() < mLastFix.getAccuracy()) {
                // We take the lower error radius.
                setNewFix(location);
            } else if (mLastFix.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                // In case the new fix is not better in terms of
                // accuracy, we still take it in case the
                // old one was from the network provider.
                setNewFix(location);
            } else if (mLastFix.getProvider().equals(location.getProvider())) {
                // A fix from another provider that is not more accurate does not replace a recent
                // GPS fix.
                setNewFix(location);
            }
        }
    }

    /**
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
