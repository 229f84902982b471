/*
 * Describes the map view that overlays talk to. It converts between screen pixels and
 * SemicirclePoint positions, holds the overlay list, zooms, centers and scrolls, and places child
 * views by LayoutParams. Overlays receive it in each draw and event call; ItemizedOverlayBridge,
 * for instance, projects every item with toPixels and culls against the width and height of
 * getMapView.
 */
package com.garmin.android.framework.maps.tiled.bridge;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;

public interface MapViewBridge {

    /**
     * These three values are the modes accepted by setReticleDrawMode.
     */
    public static final int DRAW_RETICLE_NEVER = 0;
    public static final int DRAW_RETICLE_OVER = 1;
    public static final int DRAW_RETICLE_UNDER = 2;

    /**
     * Alignment values reuse Android Gravity bits, so they combine with bitwise OR; TOP_LEFT, for
     * example, is TOP | LEFT.
     */
    public interface LayoutParams {
        public static final int TOP = Gravity.TOP;
        public static final int BOTTOM = Gravity.BOTTOM;
        
        public static final int LEFT = Gravity.LEFT;
        public static final int RIGHT = Gravity.RIGHT;
        
        public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;
        public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
        
        public static final int CENTER = Gravity.CENTER;
        
        public static final int TOP_LEFT = TOP | LEFT;
        public static final int BOTTOM_CENTER = BOTTOM | CENTER_HORIZONTAL;
        
        /**
         * MODE_MAP and MODE_VIEW are the values for getMode and setMode.
         */
        public static final int MODE_MAP = 0;
        public static final int MODE_VIEW = 1;
        
        public int getX();
        public void setX(int x);
        
        public int getY();
        public void setY(int y);
        
        public SemicirclePoint getPoint();
        public void setPoint(SemicirclePoint point);
        
        public int getMode();
        public void setMode(int mode);
        
        public int getAlignment();
        public void setAlignment(int alignment);
    }
    
    public void animateTo(SemicirclePoint point);
    
    public SemicirclePoint getLocationFromPixels(int x, int y);

    public View getMapView();

    /**
     * Callers here use both forms: ItemizedOverlayBridge.onTap keeps the returned Point while its
     * draw reads pt directly, so an implementation has to fill pt and return it.
     */
    public Point toPixels(SemicirclePoint somePoint, Point pt);

    public OverlayBridgeList getOverlays();
    
    public void zoomToSpan(long latSpanE6, long lonSpanE6);
    
    public boolean isSatellite();
    
    public void setSatellite(boolean satellite);
    
    /**
     * The three overloads differ in whether the view is placed by a SemicirclePoint, by x and y,
     * or by both.
     */
    public LayoutParams createLayoutParams(int width, int height, SemicirclePoint point, int alignment);
    
    public LayoutParams createLayoutParams(int width, int height, SemicirclePoint point, int x, int y, int alignment);
    
    public LayoutParams createLayoutParams(int width, int height, int x, int y, int alignment);
    
    public boolean zoomInFixing(int xPixel, int yPixel);
    
    public boolean zoomOutFixing(int xPixel, int yPixel);
    
    public boolean zoomIn();
    
    public boolean zoomOut();
    
    public int getZoomLevel();
    
    public SemicirclePoint getMapCenter();
    
    public int setZoom(int zoom);
    
    public void setCenter(SemicirclePoint mapCenter);
    
    public void addView(View view, LayoutParams layoutParams);
    
    public int getMaxZoomLevel();
    
    public int getMinZoomLevel();
    
    public void scrollBy(int x, int y);
    
    public long getLatitudeSpan();
    
    public long getLongitudeSpan();
    
    public void setReticleDrawMode(int drawMode);
    
    public void setZoomButtonsVisible(boolean enabled);
    
    public void setZoomAutoDismissed(boolean autoDismissed);
    
    public void setBuiltInZoomControls(boolean on);
    
}
