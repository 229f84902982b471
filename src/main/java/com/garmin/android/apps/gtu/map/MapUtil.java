/*
 * Helpers for fitting a map view to a set of points in semicircle units, and for checking points
 * and locations. zoomToSpan keeps only the points that isValidPoint accepts. It centres the view
 * on their bounding box and zooms to that box plus a margin.
 */
package com.garmin.android.apps.gtu.map;

import android.location.Location;

import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.List;

public class MapUtil
{
    public static void zoomToSpan(MapViewBridge mapView, List<SemicirclePoint> points)
    {
        // Each minimum starts at the top of the valid range and each maximum at the bottom, so the
        // first valid point sets all four bounds.
        long minLat = 1073741824;
        long maxLat = -1073741824;
        long minLon = 2147483647;
        long maxLon = -2147483647;
        int numPoints = 0;
        for (int i = 0; i < points.size(); i++)
        {
            SemicirclePoint point = points.get(i);
            long lat = point.getLat();
            long lon = point.getLon();

            if (isValidPoint(point))
            {
                numPoints++;
                if (lat < minLat)
                {
                    minLat = lat;
                }

                if (lat > maxLat)
                {
                    maxLat = lat;
                }

                if (lon < minLon)
                {
                    minLon = lon;
                }

                if (lon > maxLon)
                {
                    maxLon = lon;
                }
            }
        }

        // With no valid points the view is left unchanged.
        if (numPoints == 0)
        {
            return;
        }

        // The centre is the midpoint of the box, for example lats 1000 and 3000 give 1000 + 1000 =
        // 2000.
        long centerLat = minLat + ((maxLat - minLat) / 2);
        long centerLon = minLon + ((maxLon - minLon) / 2);

        if ((centerLat == 0) && (centerLon == 0))
        {
            // centre at 0,0: keep the current zoom level
            return;
        }

        // A 20% margin is added so points are not drawn on the edge: a span of 2000 becomes 2400,
        // then the floor below raises it to 50000.
        long diffLat = (long) ((maxLat - minLat) * 1.2);
        long diffLon = (long) ((maxLon - minLon) * 1.2);
        if (diffLat < 50000)
        {
            diffLat = 50000;
        }

        if (diffLon < 50000)
        {
            diffLon = 50000;
        }
        // Every value lies within the valid semicircle range, so the casts to int keep it
        // unchanged.
        mapView.animateTo(new SemicirclePoint((int) centerLat, (int) centerLon));

        mapView.zoomToSpan(diffLat, diffLon);
    }

    /**
     * Works in the E6 microdegree units of the Google MapView. It is true only when the whole
     * given box lies inside the visible box, which is taken as the centre plus or minus half of
     * each span.
     */
    public static boolean isShowingSpan(MapView mapView, long minLat, long maxLat, long minLon, long maxLon)
    {
        int latSpan = mapView.getLatitudeSpan();
        int lonSpan = mapView.getLongitudeSpan();

        GeoPoint center = mapView.getMapCenter();
        long currentMinLat = center.getLatitudeE6() - latSpan / 2;
        long currentMaxLat = center.getLatitudeE6() + latSpan / 2;
        long currentMinLon = center.getLongitudeE6() - lonSpan / 2;
        long currentMaxLon = center.getLongitudeE6() + lonSpan / 2;

        return (minLat >= currentMinLat) &&
                (maxLat <= currentMaxLat) &&
                (minLon >= currentMinLon) &&
                (maxLon <= currentMaxLon);
    }

    public static boolean isValidPoint(SemicirclePoint point)
    {
        long lat = point.getLat();
        long lon = point.getLon();
        // Rejects (0,0) and any value outside the semicircle range, where 1073741824 is 90 degrees
        // of latitude.
        return (lat != 0 || lon != 0) &&
                (lat >= -1073741824 && lat <= 1073741824 &&
                lon >= -2147483647 && lon <= 2147483647);
    }

    public static boolean isValidLocation(Location l)
    {
        double lat = l.getLatitude();
        double lon = l.getLongitude();
        // Rejects (0,0) and any latitude or longitude outside the degree ranges plus or minus 90
        // and plus or minus 180.
        return (lat != 0 || lon != 0) &&
                (!(lat < -90) && !(lat > 90)) &&
                (!(lon < -180) && !(lon > 180));
    }
}
