/*
 * Converts between Android Location, map GeoPoint (degrees times one million as integers) and
 * semicircle positions, and formats coordinates, altitude and speed for display. Unit choice
 * follows the default locale's country. US alone picks feet for altitude, while US or GB pick mph
 * for speeds and for the speed-alert metric. convertToDiameter rewrites a two-point fence in
 * place, so that its points span a circle around the original first point.
 */
package com.garmin.android.apps.gtu.util;

import android.location.Location;

import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.proto.generated.GoFetchProto;
import com.google.android.maps.GeoPoint;

import java.util.List;
import java.util.Locale;

public class GeoUtil {
	   
    public static GeoPoint geoPointFromLocation(Location here) {
        // Degrees are scaled by one million and truncated toward zero by the int cast. So
        // 45.1234567 becomes 45123456, and -0.0000009 becomes 0.
        return new GeoPoint((int) (here.getLatitude() * 1000000), (int) (here.getLongitude() * 1000000));
    }

    public static SemicirclePoint semiFromLocation(Location here) {
        return new SemicirclePoint(here.getLatitude(), here.getLongitude());
    }

    /**
     * The semicircle components are turned back into decimal degrees by SemicircleMath, and the
     * Location gets an empty provider name.
     */
    public static Location locationFromSemi(SemicirclePoint pos) {
        Location here = new Location("");
        here.setLatitude(SemicircleMath.semicircleToDecmal(pos.getLat()));
        here.setLongitude(SemicircleMath.semicircleToDecmal(pos.getLon()));
        return here;
    }
    /**
     * Formats degrees to 6 decimal places
     * @param latitude coordinate in deg
     * @param longitude coordinate in deg
     * @return String with format "N12.345678, W123.456789"
     */
    public static String formatCoordinates(double latitude, double longitude) {
        // String.format here uses the default locale, so the decimal separator follows it.
        String latStr = String.format("%.6f", latitude);
        String longStr = String.format("%.6f", longitude);
        
        if (latitude > 0) {
            latStr = "N" + latStr;
        } else {
            // indexOf returns -1 when there is no minus sign, so the +1 keeps the whole string.
            // This covers 0, which is not above zero and prints as "S0.000000". For -12.5, the
            // text "-12.500000" becomes "S12.500000".
            latStr = "S" + latStr.substring(latStr.indexOf("-") + 1);
        }
        if (longitude > 0) {
            longStr = "E" + longStr;
        } else {
            longStr = "W" + longStr.substring(longStr.indexOf("-") + 1);
        }
        
        return String.format("%s, %s", latStr, longStr);
    }

    /**
     * Input is in feet: US output keeps it, and others convert with 0.3048, so 1000 ft prints as
     * "305 m".
     */
    public static String formatAltitude(double altitudeInFeet) {
        String altitude = "";
        Locale l = Locale.getDefault();
        if (l.getCountry().equals("US")) {
            altitude = String.format("%.0f ft", altitudeInFeet);
        } else {
            altitude = String.format("%.0f m", altitudeInFeet * 0.3048f);
        }
        
        return altitude;
    }
    
    /**
     * Input is in meters per second and is rounded to whole units. 10 m/s prints as "22 mph" in US
     * or GB, and as "36 km/h" elsewhere.
     */
    public static String formatSpeed(float metersPerSec) {
        String speed = "";
        Locale l = Locale.getDefault();
        
        if (l.getCountry().equals("US") || l.getCountry().equals("GB")) {
            speed = String.format("%.0f mph", metersPerSec * 2.2369f);
        } else {
            speed = String.format("%.0f km/h", metersPerSec * 3.6f);
        }
        
        return speed;
    }
    
    /**
     * Only the exact, case-sensitive value "MPH" gives mph. Any other unit, including "mph",
     * prints kph, and a null unit throws.
     */
    public static String formatSpeed(int speed, String unit) {
        StringBuilder sb = new StringBuilder();
        sb.append(speed);
        
        if (unit.equals("MPH")) {
            sb.append(" mph");
        } else {
            sb.append(" kph");
        }
        
        return sb.toString();
    }
    
    /**
     * Uses the same US or GB rule as formatSpeed(float); every other country gets KPH.
     */
    public static GoFetchProto.SpeedAlertMetric getSpeedMetric() {
        Locale l = Locale.getDefault();
        GoFetchProto.SpeedAlertMetric metric;
        if (l.getCountry().equals("US") || l.getCountry().equals("GB")) {
            metric = GoFetchProto.SpeedAlertMetric.MPH;
        } else {
            metric = GoFetchProto.SpeedAlertMetric.KPH;
        }
        return metric;
    }

    /**
     * Mirrors the first point of a two-point fence across the second one,
     * so that the two points become the ends of a diameter of a circle
     * centred on the original first point.
     * @param fence
     */
    public static void convertToDiameter(GeoFence fence) {
        // Fences with any other number of points are left untouched.
        if (fence.numPoints() == 2) {
            List<Location> locations = fence.getPoints();
            Location start = locations.get(0);
            Location end = locations.get(1);
                
            double lat1 = start.getLatitude();
            double lng1 = start.getLongitude();
            double lat2 = end.getLatitude();
            double lng2 = end.getLongitude();
            
            double latDiff = Math.abs(lat1 - lat2);
            double lngDiff = Math.abs(lng1 - lng2);
            
            // Each coordinate of the start moves away from the end by their difference, so start
            // becomes 2·start − end. With lat1 = 10 and lat2 = 8 it becomes 12, and the midpoint
            // of 12 and 8 is the old 10. Equal values stay unchanged.
            if (lat1 > lat2) {
                lat1 += latDiff;
            } else {
                lat1 -= latDiff;
            }
            if (lng1 > lng2) {
                lng1 += lngDiff;
            } else {
                lng1 -= lngDiff;
            } 
            
            // The first Location object obtained from getPoints is modified directly before the
            // list is written back through setPoints.
            start.setLatitude(lat1);
            start.setLongitude(lng1);
            locations.set(0, start);
            
            fence.setPoints(locations);
        }
    }
}
