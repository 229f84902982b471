/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps) that came with the
 * phone; no registry serves it, and it drew Google's map tiles. This MapView draws no tiles and
 * needs no network or key: it keeps a centre and a zoom level, projects with Web Mercator
 * (Projection), fills a plain background, draws its overlays in list order and hands them taps and
 * touches in the same order, pans by drag or scrollBy, zooms through MapController and its zoom
 * buttons, and lays out child views at map points.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map in a view. It starts over 0,0 at zoom level 1 (the whole world) and is clickable, so it
 * pans and takes taps; setClickable(false) makes it ignore touches.
 */
public class MapView extends ViewGroup {
    private static final int MAX_ZOOM = 21;
    private static final int MAP_COLOR = 0xFFE8E4D8;
    private static final int SATELLITE_COLOR = 0xFF33422F;

    /**
     * Where the cross at the map's centre is drawn: not at all, over the overlays, or under them.
     */
    public enum ReticleDrawMode {
        DRAW_RETICLE_NEVER, DRAW_RETICLE_OVER, DRAW_RETICLE_UNDER
    }

    /**
     * Places a child view at a map point (MODE_MAP) or at a pixel of the view (MODE_VIEW), moved by
     * x, y pixels; the alignment (Gravity flags) says which part of the child sits there.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** Mode of a child placed at a map point. */
        public static final int MODE_MAP = 0;
        /** Mode of a child placed at a pixel of the view. */
        public static final int MODE_VIEW = 1;

        /** MODE_MAP or MODE_VIEW. */
        public int mode;
        /** The map point of a MODE_MAP child. */
        public GeoPoint point;
        /** Pixel offset, or position in MODE_VIEW. */
        public int x;
        /** Pixel offset, or position in MODE_VIEW. */
        public int y;
        /** Gravity flags: the part of the child placed at the position. */
        public int alignment;

        /**
         * A child at a map point, moved by x, y pixels.
         */
        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.mode = MODE_MAP;
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }

        /**
         * A child at pixel x, y of the view.
         */
        public LayoutParams(int width, int height, int x, int y, int alignment) {
            super(width, height);
            this.mode = MODE_VIEW;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }

    private final List<Overlay> mOverlays = Collections.synchronizedList(new ArrayList<Overlay>());
    private final Projection mProjection = new Projection(this);
    private final MapController mController = new MapController(this);
    private final GestureDetector mGestureDetector;
    private final Paint mPaint = new Paint();
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = 1;
    private boolean mSatellite;
    private boolean mBuiltInZoomControls;
    private ReticleDrawMode mReticleDrawMode = ReticleDrawMode.DRAW_RETICLE_UNDER;
    private ZoomButtons mZoomButtons;
    /** A span asked for before the view had a size: latitude and longitude, microdegrees. */
    int[] mPendingSpan;

    /**
     * Made from a layout.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                GeoPoint p = mProjection.fromPixels((int) e.getX(), (int) e.getY());
                for (Overlay overlay : overlays()) {
                    if (overlay.onTap(p, MapView.this)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollBy((int) distanceX, (int) distanceY);
                return true;
            }
        });
    }

    /**
     * @return the overlays, drawn first to last
     */
    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    /** A copy to walk while overlays may add or remove themselves. */
    private List<Overlay> overlays() {
        return new ArrayList<Overlay>(mOverlays);
    }

    /**
     * @return the projection between map points and this view's pixels
     */
    public Projection getProjection() {
        return mProjection;
    }

    /**
     * @return the controller that pans and zooms this map
     */
    public MapController getController() {
        return mController;
    }

    /**
     * @return the closest zoom level, 256 << 21 pixels around the world
     */
    public int getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /**
     * @return the zoom level
     */
    public int getZoomLevel() {
        return mZoom;
    }

    /**
     * @return the point at the middle of the view
     */
    public GeoPoint getMapCenter() {
        return mCenter;
    }

    /**
     * @return the latitude span from the top to the bottom edge, microdegrees
     */
    public int getLatitudeSpan() {
        return mProjection.fromPixels(0, 0).getLatitudeE6() - mProjection.fromPixels(0, getHeight()).getLatitudeE6();
    }

    /**
     * @return the longitude span from the left to the right edge, microdegrees
     */
    public int getLongitudeSpan() {
        return (int) Math.min(360E6, Math.round(getWidth() * 360E6 / Projection.worldSize(mZoom)));
    }

    /**
     * @return whether the satellite background is shown
     */
    public boolean isSatellite() {
        return mSatellite;
    }

    /**
     * Shows the satellite background (a dark plain one) or the map's.
     */
    public void setSatellite(boolean on) {
        mSatellite = on;
        postInvalidate();
    }

    /**
     * With built-in zoom controls on, a touch on the map shows the zoom buttons.
     */
    public void setBuiltInZoomControls(boolean on) {
        mBuiltInZoomControls = on;
        if (!on && mZoomButtons != null) {
            mZoomButtons.setVisible(false);
        }
    }

    /**
     * @return the zoom buttons, which zoom this map in and out
     */
    public ZoomButtonsController getZoomButtonsController() {
        if (mZoomButtons == null) {
            mZoomButtons = new ZoomButtons();
        }
        return mZoomButtons;
    }

    /**
     * The zoom buttons: a ZoomControls child at the bottom middle of the map, shown and hidden
     * through the platform's ZoomButtonsController calls; auto-dismissed ones hide after the
     * platform's zoom controls timeout.
     */
    private class ZoomButtons extends ZoomButtonsController implements Runnable {
        private final ZoomControls mControls = new ZoomControls(getContext());
        private boolean mAutoDismissed = true;

        ZoomButtons() {
            super(MapView.this);
            mControls.setOnZoomInClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mController.zoomIn();
                    setVisible(true);
                }
            });
            mControls.setOnZoomOutClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mController.zoomOut();
                    setVisible(true);
                }
            });
            mControls.setVisibility(GONE);
            addView(mControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    getWidth() / 2, getHeight(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }

        @Override
        public void setAutoDismissed(boolean autoDismiss) {
            mAutoDismissed = autoDismiss;
            removeCallbacks(this);
        }

        @Override
        public void setVisible(boolean visible) {
            mControls.setIsZoomInEnabled(mZoom < MAX_ZOOM);
            mControls.setIsZoomOutEnabled(mZoom > 1);
            mControls.setVisibility(visible ? VISIBLE : GONE);
            removeCallbacks(this);
            if (visible && mAutoDismissed) {
                postDelayed(this, ViewConfiguration.getZoomControlsTimeout());
            }
        }

        /** Hides the auto-dismissed buttons. */
        public void run() {
            mControls.setVisibility(GONE);
        }
    }

    /**
     * Sets where the cross at the centre is drawn.
     */
    public void setReticleDrawMode(ReticleDrawMode mode) {
        mReticleDrawMode = mode;
        postInvalidate();
    }

    /**
     * Pans the map: positive x moves the view east, positive y south.
     */
    @Override
    public void scrollBy(int x, int y) {
        double cx = Projection.worldX(mCenter.getLongitudeE6(), mZoom) + x;
        double cy = Projection.worldY(mCenter.getLatitudeE6(), mZoom) + y;
        moveTo(Projection.fromWorld(cx, cy, mZoom), mZoom);
    }

    /** Sets the centre and the zoom level, and redraws. */
    void moveTo(GeoPoint center, int zoom) {
        mCenter = center;
        mZoom = zoom;
        if (getChildCount() > 0) {
            post(new Runnable() {
                public void run() {
                    requestLayout();
                }
            });
        }
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mZoomButtons != null) {
            LayoutParams lp = (LayoutParams) mZoomButtons.mControls.getLayoutParams();
            lp.x = w / 2;
            lp.y = h;
        }
        if (mPendingSpan != null) {
            mController.zoomToSpan(mPendingSpan[0], mPendingSpan[1]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mSatellite ? SATELLITE_COLOR : MAP_COLOR);
        if (mReticleDrawMode == ReticleDrawMode.DRAW_RETICLE_UNDER) {
            drawReticle(canvas);
        }
        long when = getDrawingTime();
        boolean again = false;
        List<Overlay> overlays = overlays();
        for (Overlay overlay : overlays) {
            again |= overlay.draw(canvas, this, true, when);
        }
        for (Overlay overlay : overlays) {
            again |= overlay.draw(canvas, this, false, when);
        }
        if (mReticleDrawMode == ReticleDrawMode.DRAW_RETICLE_OVER) {
            drawReticle(canvas);
        }
        if (again) {
            postInvalidate();
        }
    }

    private void drawReticle(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(mSatellite ? Color.WHITE : Color.DKGRAY);
        mPaint.setStrokeWidth(2);
        canvas.drawLine(cx - 10, cy, cx + 10, cy, mPaint);
        canvas.drawLine(cx, cy - 10, cx, cy + 10, mPaint);
    }

    /**
     * Hands the touch to the overlays in order; if none takes it, a drag pans the map and a
     * single tap goes to each overlay's onTap in order until one takes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isClickable()) {
            return false;
        }
        if (mBuiltInZoomControls) {
            getZoomButtonsController().setVisible(true);
        }
        for (Overlay overlay : overlays()) {
            if (overlay.onTouchEvent(ev, this)) {
                return true;
            }
        }
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Places each child by its LayoutParams; a child without MapView.LayoutParams sits at the top
     * left.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = 0;
            int top = 0;
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                p.set(0, 0);
                if (lp.mode == LayoutParams.MODE_MAP && lp.point != null) {
                    mProjection.toPixels(lp.point, p);
                }
                left = p.x + lp.x;
                top = p.y + lp.y;
                int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
                left -= horizontal == Gravity.RIGHT ? w : horizontal == Gravity.CENTER_HORIZONTAL ? w / 2 : 0;
                top -= vertical == Gravity.BOTTOM ? h : vertical == Gravity.CENTER_VERTICAL ? h / 2 : 0;
            }
            child.layout(left, top, left + w, top + h);
        }
    }
}
