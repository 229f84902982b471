/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps) that came with the
 * phone; no registry serves it. GeoPoint: a latitude and longitude in microdegrees.
 */
package com.google.android.maps;

/**
 * An immutable point on the map, in millionths of a degree.
 */
public class GeoPoint {
    private final int mLatitudeE6;
    private final int mLongitudeE6;

    /**
     * @param latitudeE6 latitude in microdegrees, north positive
     * @param longitudeE6 longitude in microdegrees, east positive
     */
    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    /**
     * @return the latitude in microdegrees
     */
    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    /**
     * @return the longitude in microdegrees
     */
    public int getLongitudeE6() {
        return mLongitudeE6;
    }
}
