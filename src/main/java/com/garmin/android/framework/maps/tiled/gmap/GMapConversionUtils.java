/*
 * Converts points between the platform Location, the maps library's GeoPoint (integer degrees
 * times one million) and SemicirclePoint, and looks up a short address string with the platform
 * Geocoder. The two semicircle conversions pass each axis through SemicircleMath on its own. A
 * point converted one way and then back therefore depends on that class's rounding.
 */
package com.garmin.android.framework.maps.tiled.gmap;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;

public class GMapConversionUtils {
    public static GeoPoint geoPointFromLocation(Location loc) {
        // Scaling by 1E6 gives microdegrees, and intValue truncates toward zero: 12.3456789
        // becomes 12345678.9 and then 12345678.
        Double lat = loc.getLatitude() * 1E6;
        Double lng = loc.getLongitude() * 1E6;

        GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
        return point;
    }

    public static SemicirclePoint semiPointFromGeoPoint(GeoPoint point) {
        int semiLat = SemicircleMath.degreeE6ToSemicircle(point.getLatitudeE6());
        int semiLon = SemicircleMath.degreeE6ToSemicircle(point.getLongitudeE6());

        SemicirclePoint place = new SemicirclePoint(semiLat, semiLon);
        return place;
    }

    public static GeoPoint geoPointFromsemiPoint(SemicirclePoint place) {
        int lat = SemicircleMath.semicircleToDegreeE6(place.getLat());
        int lon = SemicircleMath.semicircleToDegreeE6(place.getLon());

        return new GeoPoint(lat, lon);
    }

    public static String getNearestAddress(Context context, double lat, double lng) {
        // The coordinates are joined into text and sent to a lookup by name, so 47.6 and -122.3
        // become "47.6, -122.3".
        return getNearestAddress(context, (lat + ", " + lng));
    }

    public static String getNearestAddress(Context context, String coordinates) {
        Geocoder coder = new Geocoder(context);
        List<Address> address = null;

        try {
            // At most one result is requested. An IOException leaves address null, so the method
            // returns an empty string.
            address = coder.getFromLocationName(coordinates, 1);
        } catch (IOException e) {
            // Black hole, empty address will be returned
        }

        String s = "";
        if (address != null && address.size() != 0) {
            Address addr = address.get(0);
            // The street is appended only when it exists and differs from the feature name:
            // feature "12" with thoroughfare "Main St" gives "12 Main St". Otherwise only the
            // feature name is returned, and it may be null.
            if (addr.getThoroughfare() != null && !addr.getThoroughfare().equals(addr.getFeatureName()))
                s = String.format("%s %s", addr.getFeatureName(), addr.getThoroughfare());
            else
                s = addr.getFeatureName();
        }

        return s;
    }
}
