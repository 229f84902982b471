/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps) that came with the
 * phone; no registry serves it. Projection: Web Mercator at the MapView's zoom level, with the
 * map centre at the middle of the view; the world is 256 << zoom pixels wide.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between map points and the MapView's pixels. It reads the view's centre, zoom and size
 * on every call, so one instance stays right as the map moves.
 */
public class Projection {
    /** Mercator's limit: the latitude at which the world is square. */
    private static final double MAX_LAT = 85.05112878;
    /** The equator's length in metres. */
    private static final double EQUATOR_METERS = 40075016.686;

    private final MapView mMapView;

    Projection(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * @return the world's width (and height) in pixels at a zoom level
     */
    static double worldSize(int zoom) {
        return 256.0 * (1L << zoom);
    }

    /**
     * @return the world pixel x of a longitude in microdegrees, 0 at 180 degrees west
     */
    static double worldX(int lonE6, int zoom) {
        return (lonE6 / 1E6 + 180) / 360 * worldSize(zoom);
    }

    /**
     * @return the world pixel y of a latitude in microdegrees, 0 at the northern limit
     */
    static double worldY(int latE6, int zoom) {
        double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latE6 / 1E6)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize(zoom);
    }

    /**
     * @return the point at world pixels x, y; x wraps around the world, y is held inside it
     */
    static GeoPoint fromWorld(double x, double y, int zoom) {
        double size = worldSize(zoom);
        x = ((x % size) + size) % size;
        y = Math.max(0, Math.min(size, y));
        double lon = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    /**
     * Finds the pixel of a map point. Of the world's copies east and west, the one nearest the
     * centre is taken.
     *
     * @param in the map point
     * @param out filled with the pixel, relative to the view's top left
     * @return out
     */
    public Point toPixels(GeoPoint in, Point out) {
        int zoom = mMapView.getZoomLevel();
        GeoPoint center = mMapView.getMapCenter();
        double size = worldSize(zoom);
        double dx = worldX(in.getLongitudeE6(), zoom) - worldX(center.getLongitudeE6(), zoom);
        dx -= size * Math.round(dx / size);
        double dy = worldY(in.getLatitudeE6(), zoom) - worldY(center.getLatitudeE6(), zoom);
        out.set((int) Math.round(mMapView.getWidth() / 2.0 + dx), (int) Math.round(mMapView.getHeight() / 2.0 + dy));
        return out;
    }

    /**
     * @return the map point under a pixel of the view
     */
    public GeoPoint fromPixels(int x, int y) {
        int zoom = mMapView.getZoomLevel();
        GeoPoint center = mMapView.getMapCenter();
        return fromWorld(worldX(center.getLongitudeE6(), zoom) + x - mMapView.getWidth() / 2.0,
                worldY(center.getLatitudeE6(), zoom) + y - mMapView.getHeight() / 2.0, zoom);
    }

    /**
     * @return how many pixels a distance spans at the equator at the current zoom
     */
    public float metersToEquatorPixels(float meters) {
        return (float) (meters / EQUATOR_METERS * worldSize(mMapView.getZoomLevel()));
    }
}
