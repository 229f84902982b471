/*
 * Turns speeds and distances into display strings, and looks up a readable address for a
 * coordinate pair. Units are imperial when the default locale's country is US and metric
 * otherwise. The address lookup sends a "lat, lng" text to the platform Geocoder and keeps the
 * first match. It wraps that match in a plain or "near" format, depending on how far it lies from
 * the point. When nothing is found, the public overload falls back to GeoUtil's coordinate text.
 */
package com.garmin.android.apps.gtu.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.map.MapUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FormatUtil {
    /**
     * Input is taken as mph: US locales print it as is, and others convert it to km/h. The decimal
     * pattern is picked from the unconverted value, so 8 becomes "13 km/h" (12.87 rounded) while
     * 12 becomes "19.3 km/h".
     */
    public static String formatSpeedforPND(float speed) {
        String pattern;
        Locale l = Locale.getDefault();
        if (speed < 10) {
           pattern = "%.0f";
        } else {
           pattern = "%.1f";
        }
        if (l.getCountry().equals("US")) {
            return String.format(pattern + " mph", speed);
        } else {
            return String.format(pattern + " km/h", speed * 1.6093f);
        }
    }

    /**
     * Below 0.1 of the large unit, the small unit is used. In the US, 100 m is 0.062 mi, so it is
     * shown as about 328 ft. Elsewhere, 100 m gives 0.1 km and stays in km, while 99 m is shown in
     * meters. The number layout comes from the string resources.
     */
    public static String formatDistance(Context context, float meters) {
        String distance;
        Locale l = Locale.getDefault();
        if (l.getCountry().equals("US")) {
            float miles = meters * 0.0006213712f;
            if (miles >= .1) {
                distance = String.format(context.getString(R.string.miles_format), miles);
            } else {
                float feet = meters * 3.28084f;
                distance = String.format(context.getString(R.string.feet_format), feet);
            }
        } else {
            float kilo = meters / 1000;
            if (kilo >= .1) {
                distance = String.format(context.getString(R.string.km_format), kilo);
            } else {
                distance = String.format(context.getString(R.string.meters_format), meters);
            }
        }
        return distance;
    }

    private static String getNearestAddress(Context context, Location myLoc, String place) {
        String addressString = null;
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = null;
        try {
            // The coordinates are passed as a place-name query, and only one result is requested.
            addresses = geocoder.getFromLocationName(place, 1);
        } catch (IOException e) {
           // ignore, will be handled below
        }
        // A second, identical query runs when the first threw or returned nothing. A failure of
        // either is swallowed and leads to a null result.
        if (addresses == null || addresses.size() == 0) {
            try {
                addresses = geocoder.getFromLocationName(place, 1);
            } catch (IOException e) {
               // ignore, will be handled below
            }
        }
        
        if (addresses != null && addresses.size() != 0) {
            Address address = addresses.get(0);
            Location addressLoc = new Location("");
            addressLoc.setLatitude(address.getLatitude());
            addressLoc.setLongitude(address.getLongitude());
            
            String addressFormat = "%s %s";
            // If we are more than 50m from location, say "Near xxx"
            if (addressLoc.distanceTo(myLoc) > 50f) {
                addressFormat = context.getString(R.string.near_location_format);
            }
            // if additional street address is specified, use that instead
            if (address.getThoroughfare() != null && !address.getThoroughfare().equals(address.getFeatureName())) {
                // If the street differs from the feature name, both are shown. Otherwise the
                // second slot gets an empty string, which leaves a trailing space with the default
                // "%s %s" format.
                addressString = String.format(addressFormat, address.getFeatureName(), address.getThoroughfare());
            } else {
                addressString = String.format(addressFormat, address.getFeatureName(), "");
            }
        }
        return addressString;
    }
    
    /**
     * Never returns null. An empty geocoder answer falls back to formatted coordinates when
     * MapUtil.isValidLocation accepts the point, or to an empty string otherwise.
     */
    public static String getNearestAddress(Context context, double latitude, double longitude) {
        Location myLoc = new Location("");
        myLoc.setLatitude(latitude);
        myLoc.setLongitude(longitude);
        String place = latitude + ", " + longitude;
        String address = getNearestAddress(context, myLoc, place);
        if (address == null || address.length() == 0) {
            if (MapUtil.isValidLocation(myLoc)) {
                address = GeoUtil.formatCoordinates(latitude, longitude);
            } else {
                address = "";
            }
        }
        return address;
    }
}
