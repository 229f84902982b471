/*
 * Wraps the map library's own-location overlay so that, when built with gpsOnly true, fixes from
 * any provider other than GPS are dropped before the overlay sees them. Accepted fixes go to the
 * parent overlay first and then to the optional listener.
 */
package com.garmin.android.apps.gtu.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public class CustomMyLocationOverlay extends MyLocationOverlay {
    private MyLocationListener mListener;
    private boolean mGpsOnly = false;
    
    public interface MyLocationListener {
        public void onLocationChanged(Location location);
    }
    
    public CustomMyLocationOverlay(Context context, MapView mapView) {
        super(context, mapView);
    }

    public CustomMyLocationOverlay(Context context, MapView mapView,
            MyLocationListener listener, boolean gpsOnly) {
        super(context, mapView);
        mListener = listener;
        mGpsOnly = gpsOnly;
    }
    
    @Override
    public void onLocationChanged(Location location) {
        // When mGpsOnly is false every fix passes. The two-argument constructor leaves it false
        // and the listener null, so that overlay behaves like its parent.
        if (!mGpsOnly || location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            super.onLocationChanged(location);
            
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
        }
    }

    /**
     * Reads the GPS provider state from the system LocationManager through the given Context,
     * independent of any state held by this overlay.
     */
    public boolean isGpsProviderEnabled(Context context) {
        LocationManager locManager= (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
