package com.garmin.android.apps.gtu.util;

import android.location.Location;

import com.google.android.maps.GeoPoint;

public class LocationUtil {

    
    /**
     * Checks if the location is valid. A location is considered valid if
     * <ul>
     * <li> It points to some place other than (0, 0)
     * <li> The latitude is not smaller than -90 and not greater than 90 
     * <li> The longitude is not smaller than -180 and not greater than 180
     * </ul>
     * 
     * @param location
     *            the location to be checked.
     * @return true if the location is valid, else false.
     */
    public static boolean isValidLocation(Location location) {
        final double minLatitude = -90;
        final double maxLatitude = 90;
        final double minLongitude = -180;
        final double maxLongitude = 180;
        
        boolean isValid = false;
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            if (latitude != 0 || longitude != 0) {
                if (!(latitude < minLatitude || latitude > maxLatitude || longitude < minLongitude || longitude > maxLongitude)) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }
    
    public static Location locationFromGeopoint(GeoPoint gp) {
        Location loc = new Location("");
        // E6 values are millionths of a degree.
        loc.setLatitude(gp.getLatitudeE6() / 1E6);
        loc.setLongitude(gp.getLongitudeE6() / 1E6);
        return loc;
    }
    
    /**
     * Unlike GeoUtil.geoPointFromLocation, null gives null here. The scaled degrees are truncated
     * toward zero.
     */
    public static GeoPoint geoPointFromLocation(Location loc) {
        if (loc == null) return null;
        return new GeoPoint(
                (int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6)
        );
    }
}
