/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps) that came with the
 * phone; no registry serves it. MapController: moves and zooms its MapView. Moves are immediate;
 * there are no tiles to animate over.
 */
package com.google.android.maps;

/**
 * Pans and zooms one MapView.
 */
public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * Moves the map's centre to a point.
     */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    /**
     * Moves the map's centre to a point.
     */
    public void setCenter(GeoPoint point) {
        mMapView.moveTo(point, mMapView.getZoomLevel());
    }

    /**
     * Sets the zoom level, held between 1 and the map's maximum.
     *
     * @return the zoom level now
     */
    public int setZoom(int zoomLevel) {
        int zoom = Math.max(1, Math.min(mMapView.getMaxZoomLevel(), zoomLevel));
        mMapView.moveTo(mMapView.getMapCenter(), zoom);
        return zoom;
    }

    /**
     * @return whether the zoom level changed
     */
    public boolean zoomIn() {
        int zoom = mMapView.getZoomLevel();
        return setZoom(zoom + 1) != zoom;
    }

    /**
     * @return whether the zoom level changed
     */
    public boolean zoomOut() {
        int zoom = mMapView.getZoomLevel();
        return setZoom(zoom - 1) != zoom;
    }

    /**
     * Zooms in one level, keeping the map point under a pixel in place.
     *
     * @return whether the zoom level changed
     */
    public boolean zoomInFixing(int xPixel, int yPixel) {
        return zoomFixing(1, xPixel, yPixel);
    }

    /**
     * Zooms out one level, keeping the map point under a pixel in place.
     *
     * @return whether the zoom level changed
     */
    public boolean zoomOutFixing(int xPixel, int yPixel) {
        return zoomFixing(-1, xPixel, yPixel);
    }

    private boolean zoomFixing(int step, int x, int y) {
        int zoom = mMapView.getZoomLevel();
        int newZoom = Math.max(1, Math.min(mMapView.getMaxZoomLevel(), zoom + step));
        if (newZoom == zoom) {
            return false;
        }
        GeoPoint fixed = mMapView.getProjection().fromPixels(x, y);
        double cx = Projection.worldX(fixed.getLongitudeE6(), newZoom) - x + mMapView.getWidth() / 2.0;
        double cy = Projection.worldY(fixed.getLatitudeE6(), newZoom) - y + mMapView.getHeight() / 2.0;
        mMapView.moveTo(Projection.fromWorld(cx, cy, newZoom), newZoom);
        return true;
    }

    /**
     * Zooms to the closest level at which a span around the centre fits in the view. Before the
     * view has a size, the span is kept and fitted once it has one.
     *
     * @param latSpanE6 the latitude span in microdegrees
     * @param lonSpanE6 the longitude span in microdegrees
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        if (mMapView.getWidth() == 0 || mMapView.getHeight() == 0) {
            mMapView.mPendingSpan = new int[] {latSpanE6, lonSpanE6};
            return;
        }
        mMapView.mPendingSpan = null;
        GeoPoint center = mMapView.getMapCenter();
        int zoom = mMapView.getMaxZoomLevel();
        for (; zoom > 1; zoom--) {
            double width = Projection.worldSize(zoom) * lonSpanE6 / 360E6;
            double height = Projection.worldY(center.getLatitudeE6() - latSpanE6 / 2, zoom)
                    - Projection.worldY(center.getLatitudeE6() + latSpanE6 / 2, zoom);
            if (width <= mMapView.getWidth() && height <= mMapView.getHeight()) {
                break;
            }
        }
        setZoom(zoom);
    }
}
