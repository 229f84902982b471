/*
 * Shows a tiled map as a RelativeLayout with a zoom-in button at the top right and a zoom-out
 * button below it. It keeps a map center in semicircles and an integer zoom level. Every change of
 * center or zoom goes through configureViewport, which clamps the center, rebuilds the shared
 * ViewportInfo under its lock, hands it to the TileManager and asks for a redraw. Touch, key and
 * trackball events go to the overlays first, in list order. Whatever the overlays leave becomes
 * pans (as Mercator pixel offsets), flings or zoom steps, and two Scrollers, advanced from
 * computeScroll and onDraw, animate panning and a fractional canvas scale.
 */
package com.garmin.android.framework.maps.tiled;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TiledMapView extends RelativeLayout implements
		TileManager.TileUpdateListener, View.OnClickListener {

	static final int[] ZOOM_LEVELS = { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
			20, 21, 22, 23, 24, 25, 26 };

	private boolean mHasLaidOut;

	/**
	 * Canvas scale applied about the view center in doDraw. A smoothZoom animation lowers it by
	 * one hundredth per unit of zoom delta, so smoothZoom(50) takes it from 1 to 0.5.
	 */
	private float mZoomF = 1;

	private final GestureDetector mGestureDetector;
	private final GestureListener mGestureListener;

	private float mLastMotionX;
	private float mLastMotionY;

	/**
	 * Center in semicircles. pan and animateTo read it, and it is only written inside
	 * configureViewport, which clamps it to the bounds below.
	 */
	private int mCenterLat = 464734039;
	private int mCenterLon = -1130234007;
	private int mZoomLevel = 18;

	/**
	 * Last position read from mScroller. Each animation starts from 0,0, so the difference between
	 * two reads is the pixel delta handed to pan.
	 */
	private int mScrollX;
	private int mScrollY;

	private Scroller mScroller;

	private Scroller mZoomer;
	
	private VelocityTracker mVelocityTracker;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	/**
	 * Last x read from mZoomer, reset to 0 by smoothZoom, so the difference between two reads is
	 * the step passed to zoom.
	 */
	int mZoom;

	
	private static final long VIEWPORT_UPDATE_THRESHOLD=0;
	private long mLastViewportUpdate;
	private boolean mIsViewportDirty;

	private Drawable mZoomInDrawable;
	private Drawable mZoomOutDrawable;
	
	private Button mZoomInButton;
	private Button mZoomOutButton;
	
	private ArrayList<Tile> mTilesBuffer;
	/**
	 * Holds the current corner and center pixels. It also serves as the lock for reading its raw
	 * fields, for the canvas scale and for tile drawing.
	 */
	private ViewportInfo mViewport;
	private TileManager mTileManager;
	
	// Bounds of the map center, in semicircles
	private static final int  MAX_NEGATIVE_LON=-2147483647;
	private static final int  MAX_POSITIVE_LON=2147483647;
	private static final int  MAX_POSITIVE_LAT=884047435;
	private static final int  MAX_NEGATIVE_LAT=-736109672;
	
	/**
	 * The list is synchronized, but iterating over it still needs its lock, so every loop here
	 * synchronizes on it. The first overlay that consumes an event ends dispatch.
	 */
	public List<TileOverlay> mOverlays;
	
	private static final int TOP_ZOOM_BUTTON_ID = 1337;

	/**
	 * The zoom-out button's BELOW rule refers to the zoom-in button's id, so that id must be set
	 * before layout. After the buttons come the tile manager (with this view as listener), the two
	 * Scrollers and the gesture detector, which also receives double taps.
	 */
	public TiledMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mZoomInButton = new Button(context);
		mZoomOutButton = new Button(context);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.setMargins(0, 5, 5, 0);

		mZoomInButton.setLayoutParams(params);
		mZoomInButton.setId(TOP_ZOOM_BUTTON_ID);
		mZoomInButton.setBackgroundResource(R.drawable.zoom_in);
		mZoomInButton.setEnabled(true);
		mZoomInButton.setOnClickListener(this);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.BELOW, TOP_ZOOM_BUTTON_ID);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.setMargins(0, 5, 5, 0);

		mZoomOutButton.setLayoutParams(params2);
		mZoomOutButton.setBackgroundResource(R.drawable.zoom_out);
		mZoomOutButton.setEnabled(true);
		mZoomOutButton.setOnClickListener(this);

		this.addView(mZoomInButton);
		this.addView(mZoomOutButton);
		
		mTilesBuffer = new ArrayList<Tile>();
		mViewport = new ViewportInfo();
		mTileManager = new TileManager(getContext());
		mTileManager.setTileUpdateListener(this);
	
		mScroller = new Scroller(getContext());
		mZoomer = new Scroller(getContext());

		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		mMaximumVelocity = Math.min(1000, configuration
				.getScaledMaximumFlingVelocity());
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		
		mGestureListener = new GestureListener();

		mGestureDetector = new GestureDetector(context,
				mGestureListener);

		mGestureDetector.setOnDoubleTapListener(mGestureListener);

		mOverlays = Collections
				.synchronizedList(new ArrayList<TileOverlay>());
		
		mZoomInDrawable = context.getResources().getDrawable(R.drawable.zoom_in);
		mZoomOutDrawable = context.getResources().getDrawable(R.drawable.zoom_out);
		// A ViewGroup skips onDraw by default. This turns drawing on so that tiles and overlays
		// are painted.
		setWillNotDraw(false);
	}

	public TiledMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Tiles are drawn under the viewport lock after scaling about the center. If drawTiles returns
	 * true, another frame is requested, so drawing repeats until the manager reports nothing
	 * pending. Every overlay then draws with the flag true and then all again with it false, so
	 * each first pass lies beneath every second pass. Overlays are drawn before restore, so they
	 * are scaled as well.
	 */
	private void doDraw(Canvas canvas) {
		final ViewportInfo viewport=mViewport;
		canvas.save();
		synchronized(viewport)
		{
		canvas.scale(mZoomF, mZoomF, canvas.getWidth() / 2, canvas
				.getHeight() / 2);
		boolean needInvalidate=mTileManager.drawTiles(canvas, viewport);
		if(needInvalidate)
			invalidate();
		}
		synchronized (mOverlays) {
			for (TileOverlay t : mOverlays) {
				t.draw(canvas, this, true, this.getDrawingTime());
			}
		}

		synchronized (mOverlays) {
			for (TileOverlay t : mOverlays) {
				t.draw(canvas, this, false, this.getDrawingTime());
			}
		}
		
		canvas.restore();
	}

	/**
	 * Jumps to the location without animation and keeps the current zoom level.
	 */
	public void centerOnLocation(SemicirclePoint location) {
		configureViewport(location.getLat(), location.getLon(), mZoomLevel);
	}

	public void centerOnPoint(int centerLat, int centerLon) {
		configureViewport(centerLat, centerLon, mZoomLevel);		
	}

	/**
	 * Before layout getWidth and getHeight are 0, so the viewport has no area; onLayout and
	 * onSizeChanged rebuild it with the real size.
	 */
	private void configureViewport(int centerLat, int centerLon, int zoomLevel) {
		synchronized (mViewport) {
			mLastViewportUpdate = System.currentTimeMillis();
			mIsViewportDirty = true;
			mCenterLat = centerLat;
			mCenterLon = centerLon;
			mZoomLevel = zoomLevel;

			// The stored center is clamped and the viewport is built from it. Longitude bounds exclude Integer.MIN_VALUE alone.
			if (mCenterLat > MAX_POSITIVE_LAT) {
				mCenterLat = MAX_POSITIVE_LAT;
			}
			
			else if(mCenterLat<MAX_NEGATIVE_LAT)
				mCenterLat=MAX_NEGATIVE_LAT;
			if(mCenterLon>MAX_POSITIVE_LON)
				mCenterLon=MAX_POSITIVE_LON;
			else if(mCenterLon<MAX_NEGATIVE_LON)
				mCenterLon=MAX_NEGATIVE_LON;
			
			// The corners are built from the clamped center, so panning past a bound stops at that
			// bound.
			mViewport.configureViewport(mCenterLat, mCenterLon, getWidth(),
					getHeight(), zoomLevel);
			mTileManager.updateViewport(mViewport,true);
		}
		// postInvalidate may be called from any thread, and it runs outside the viewport lock.
		postInvalidate();
	}

	public SemicirclePoint getMapCenter() {
		return new SemicirclePoint(mCenterLat, mCenterLon);
	}

	/**
	 * A down event with edge flags is refused so that the parent can handle edge touches. Any down
	 * event stops a running fling, so a touch catches a moving map.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean gestureHandled = true;
		synchronized (mOverlays) {
			for (TileOverlay t : mOverlays) {
				if (t.onTouchEvent(ev, this))
					return true;
			}
		}

		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getEdgeFlags() != 0) {
			return false;
		}

		int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			mLastMotionX = x;
			mLastMotionY = y;
			break;
		}
		}

		// The gesture detector always sees the event; the touch is always consumed
		gestureHandled = mGestureDetector.onTouchEvent(ev)
				|| gestureHandled ? true : false;
		return gestureHandled;
	}

	/**
	 * Converts pixel coordinates on the view into the corresponding location
	 * on the map.
	 * 
	 * @param x
	 *            X-pixels on the view
	 * @param y
	 *            Y-pixels on the view
	 * @return The map location under the given pixels
	 */
	public SemicirclePoint getLocationFromPixels(int x, int y) {
		// Adds the view offset to the raw north-west corner to get world pixels, then inverts the
		// Mercator projection at the current zoom. For example, with the corner at raw (1000,
		// 2000), pixel (10, 20) becomes raw (1010, 2020).
		int nwRawX, nwRawY;
		synchronized (mViewport) {
			nwRawX = mViewport.mNwRawX;
			nwRawY = mViewport.mNwRawY;
		}
		nwRawX += x;
		nwRawY += y;
		int lat = MercatorProjection.yToLat(nwRawY, mZoomLevel);
		int lon = MercatorProjection.xToLon(nwRawX, mZoomLevel);
		return new SemicirclePoint(lat, lon);
	}

	/**
	 * Converts a geographic location to pixels on the view. The calling
	 * function must provide the output point, which is filled in and returned.
	 * 
	 * @param inLocation
	 *            The location you are interested in
	 * @param out
	 *            The pixel version of the given location
	 * @return The reference to out
	 * 
	 */
	public Point toPixels(SemicirclePoint inLocation, Point out) {
		// This is the inverse of getLocationFromPixels. Points outside the view give negative
		// values or values beyond the view size.
		int lat = inLocation.getLat();
		int lon = inLocation.getLon();
		int x = MercatorProjection.lonToX(lon, mZoomLevel);
		int y = MercatorProjection.latToY(lat, mZoomLevel);
		int nwRawX, nwRawY;
		synchronized (mViewport) {
			nwRawX = mViewport.mNwRawX;
			nwRawY = mViewport.mNwRawY;
		}
		out.x = x - nwRawX;
		out.y = y - nwRawY;
		return out;
	}

	/**
	 * The framework calls this while drawing, and it advances both animations. onDraw runs the
	 * same two steps in the opposite order.
	 */
	@Override
	public void computeScroll() {
		computeMapScroll();
		computeMapZoom();
	}

	private void computeMapScroll() {
		if (mScroller.computeScrollOffset()) {
			int oldX = mScrollX;
			int oldY = mScrollY;
			mScrollX = mScroller.getCurrX();
			mScrollY = mScroller.getCurrY();

			if (oldX != mScrollX || oldY != mScrollY) {
				pan(mScrollX - oldX, mScrollY - oldY);
			}

			postInvalidate();
		}
	}

	/**
	 * The fling starts at 0,0 with half the given velocity and is bounded by one view width and
	 * height in each direction. For example, on a view 480 wide, x stays within -480 to 480, so
	 * one fling moves the map at most one screen per axis.
	 */
	private void flingMap(int velocityX, int velocityY) {
		mScroller.fling(0, 0, velocityX / 2, velocityY / 2, -getWidth(),
				getWidth(), -getHeight(), getHeight());

		// 0,0 for the start for a smooth follow
		mScrollX = 0;
		mScrollY = 0;
	}

	/**
	 * Starts a 500 ms scroll from 0,0. computeMapScroll turns each step of its progress into an
	 * incremental pan.
	 */
	public void smoothScrollMapBy(int dx, int dy) {

		mScroller.startScroll(0, 0, dx, dy, 500);
		mScrollX = 0;
		mScrollY = 0;
		postInvalidate();
	}

	private void scrollMapBy(int dx, int dy) {
		pan(dx, dy);
	}

	/**
	 * The map jumps instead of scrolling while the center is exactly 0,0 or the view has no height
	 * yet. Otherwise it scrolls by the pixel difference at the current zoom; a target 300 px right
	 * and 100 px above gives smoothScrollMapBy(300, -100).
	 */
	public void animateTo(int semiCircleLat, int semiCircleLon) {
		if (((mCenterLat == 0) && (mCenterLon == 0)) || (getHeight() == 0)) {
			configureViewport(semiCircleLat, semiCircleLon, mZoomLevel);
		} else {
			int newX = MercatorProjection.lonToX(semiCircleLon, mZoomLevel);
			int newY = MercatorProjection.latToY(semiCircleLat, mZoomLevel);

			int x = MercatorProjection.lonToX(mCenterLon, mZoomLevel);
			int y = MercatorProjection.latToY(mCenterLat, mZoomLevel);

			if (newX != x || newY != y) {
				smoothScrollMapBy(newX - x, newY - y);
			}
		}
	}

	/**
	 * Rebuilds the viewport with the final size. Setting mHasLaidOut lets a deferred zoomToSpan go
	 * ahead.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureViewport(mCenterLat, mCenterLon, mZoomLevel);
		mHasLaidOut = true;
	}

	@Override
	public void scrollBy(int x, int y) {
		scrollMapBy(x, y);
	}

	/**
	 * Treats x,y as a pixel in the view and pans so that this pixel becomes the center. Adding the
	 * north-west corner gives its raw position, and scrollToRawXY pans by that position minus the
	 * raw center.
	 */
	@Override
	public void scrollTo(int x, int y) {
		int nwRawX, nwRawY;
		synchronized (mViewport) {
			nwRawX = mViewport.mNwRawX;
			nwRawY = mViewport.mNwRawY;
		}
		nwRawX += x;
		nwRawY += y;
		scrollToRawXY(nwRawX, nwRawY);
	}

	public void scrollToRawXY(int x, int y) {
		int centerX, centerY;
		synchronized (mViewport) {
			centerX = mViewport.mRawCenterX;
			centerY = mViewport.mRawCenterY;
		}
		pan(x - centerX, y - centerY);
	}

	/**
	 * Moves the center by a pixel offset at the current zoom, by a round trip through Mercator
	 * pixels. Positive dx moves it right and positive dy moves it down, because raw y grows from
	 * north-west toward south-east in ViewportInfo.
	 */
	private void pan(int dx, int dy) {

		int lat = mCenterLat;
		int lon = mCenterLon;

		int x = MercatorProjection.lonToX(lon, mZoomLevel);
		int y = MercatorProjection.latToY(lat, mZoomLevel);

		int newX = x + dx;
		int newY = y + dy;

		lat = MercatorProjection.yToLat(newY, mZoomLevel);
		lon = MercatorProjection.xToLon(newX, mZoomLevel);

		configureViewport(lat, lon, mZoomLevel);

		postInvalidate();
	}

	/**
	 * Animates only the canvas scale through mZoomF over 500 ms; mZoomLevel is not changed.
	 */
	public void smoothZoom(int dz) {
		mZoomer.startScroll(0, 0, dz, 0, 500);
		mZoom = 0;
	}

	private void computeMapZoom() {
		if (mZoomer.computeScrollOffset()) {
			int oldZoom = mZoom;
			mZoom = mZoomer.getCurrX();
			if (oldZoom != mZoom) {
				zoom(mZoom - oldZoom);
			}
			postInvalidate();
		}
	}

	private void zoom(int dz) {
		synchronized (mViewport) {
			mZoomF -= (float) dz / 100f;
		}
	}

	/**
	 * Clamps to the range 10 to 24 and rebuilds the viewport only when the level changes. At a
	 * limit, the button that would pass the limit is disabled. For example, zoomIn at 24 asks for
	 * 25, which is clamped to 24, so nothing changes and 24 is returned.
	 */
	public int setZoom(int zoom) {
		if (zoom < getMinZoom()) {
			zoom = getMinZoom();
		}
		if (zoom > getMaxZoom()) {
			zoom = getMaxZoom();
		}
		if (zoom != mZoomLevel) {
			configureViewport(mCenterLat, mCenterLon, zoom);

			if (mZoomLevel == getMinZoom()) {
				mZoomOutButton.setEnabled(false);
			} else {
				mZoomOutButton.setEnabled(true);
			}

			if (mZoomLevel == getMaxZoom()) {
				mZoomInButton.setEnabled(false);
			} else {
				mZoomInButton.setEnabled(true);
			}
		}
		return mZoomLevel;
	}

	public int getMinZoom() {
		return 10;
	}

	public int getMaxZoom() {
		return 24;
	}

	public int getZoom() {
		return mZoomLevel;
	}

	/**
	 * Returns true even when the level is already at its limit and nothing changes.
	 */
	public boolean zoomOut() {
		setZoom(getZoom() - 1);
		return true;
	}

	public boolean zoomIn() {
		setZoom(getZoom() + 1);
		return true;
	}

	public List<TileOverlay> getOverlays() {
		return mOverlays;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public void onLongPress(MotionEvent e) {
		}

		/**
		 * Turns the tap into a map point the same way getLocationFromPixels does, then offers it
		 * to the overlays in order. Returning false lets the tap go unhandled.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			int nwRawX, nwRawY;
			synchronized (mViewport) {
				nwRawX = mViewport.mNwRawX;
				nwRawY = mViewport.mNwRawY;
			}

			nwRawX += (int) e.getX();
			nwRawY += (int) e.getY();
			int lat = MercatorProjection.yToLat(nwRawY, mZoomLevel);
			int lon = MercatorProjection.xToLon(nwRawX, mZoomLevel);
			SemicirclePoint p = new SemicirclePoint(lat, lon);
			synchronized (mOverlays) {
				for (TileOverlay t : mOverlays) {
					if (t.onTap(p, TiledMapView.this))
						return true;
				}
			}
			return false;
		}

		/**
		 * First centers the map on the tapped pixel, then zooms in one level around that new
		 * center.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			scrollTo((int) (e.getX()), (int) e.getY());
			TiledMapView.this.zoomIn();
			return false;
		}

		/**
		 * The distance is the previous position minus the current one, so it serves directly as
		 * the pan delta. Dragging left gives a positive distanceX and moves the center right, so
		 * the map follows the finger.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			scrollMapBy((int) distanceX, (int) distanceY);
			return true;
		}

		/**
		 * {@inheritDoc} The scroll amount is proportional to the
		 * velocity of the fling.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Finger velocity points opposite to the way the center must move, so both axes are
			// negated.
			flingMap(-((int) velocityX), -((int) velocityY));
			return true;
		}
	};

	/**
	 * After the overlays, each D-pad press pans the center 10 px in its direction. Other keys go
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		synchronized (mOverlays) {
			for (TileOverlay t : mOverlays) {
				if (t.onKeyDown(keyCode, event, this)) {
					return handled;
				}
			}
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				scrollBy(0, -10);
				return handled;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				scrollBy(0, 10);
				return handled;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				scrollBy(-10, 0);
				return handled;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				scrollBy(10, 0);
				return handled;
			default:
				break;
			}
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		synchronized (mOverlays) {
			for (TileOverlay t : mOverlays) {
				if (t.onKeyUp(keyCode, event, this)) {
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {

		synchronized (mOverlays) {
			for (TileOverlay t : mOverlays) {
				if (t.onTrackballEvent(event, this)) {
					return true;
				}
			}
		}
		return super.onTrackballEvent(event);
	}

	/**
	 * Advances any zoom or scroll animation before painting, so each frame draws the latest center
	 * and scale.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		System.currentTimeMillis();
		computeMapZoom();
		computeMapScroll();
		doDraw(canvas);
	}

	/**
	 * The TileManager calls this when tiles change, and postInvalidate may be called from any
	 * thread.
	 */
	@Override
	public void OnTilesUpdated() {
		postInvalidate();
	}
	
	/**
	 * Rebuilds the viewport so the tile range and corners match the new width and height.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		configureViewport(mCenterLat, mCenterLon, mZoomLevel);
	}
	
	@Override
	  public void setVisibility(int visibility) {
	    super.setVisibility(visibility);

	    if (visibility == View.VISIBLE) {
	      postInvalidate();
	    }
	  }

	@Override
	public void onClick(View v) {
		if (v == mZoomInButton) { // just zoom
			zoomIn();
		} else if (v == mZoomOutButton) {
			zoomOut();
		}
	}
	
	/**
	 * Before the first layout the span cannot be measured, so the call reposts itself until
	 * mHasLaidOut is set. After that, each axis doubles or halves the current span to count whole
	 * levels. For example, a span of 1000 and a target of 3000 give 1000, 2000, 4000, which is -2.
	 * A span of 1000 and a target of 300 give 500, 250, which is +2, minus 1, so +1 and a span of
	 * 500 that still holds 300. The smaller change is applied, and setZoom clamps it.
	 */
	public void zoomToSpan(final long latSpan, final long lonSpan) {
		// Can't zoom unless the view is laid out
		if (!mHasLaidOut) {
			invalidate();
			post(new Runnable() {
				@Override
				public void run() {
					zoomToSpan(latSpan, lonSpan);
				}
			});
		} else {
			// Determine the zoom level for the latitude
			long curLatSpan = getLatitudeSpan();
			long curLonSpan = getLongitudeSpan();
			
			long targetLatSpan = latSpan < 0 ? -latSpan : latSpan;
			long targetLonSpan = lonSpan < 0 ? -lonSpan : lonSpan;

			// Determine what zoom level prevents the span from rendering
			// off the screen
			long latZoomChange = 0;
			if (curLatSpan < targetLatSpan) {
				while (curLatSpan < targetLatSpan) {
					curLatSpan <<= 1;
					latZoomChange -= 1;
				}
			} else {
				while (curLatSpan > targetLatSpan) {
					curLatSpan >>= 1;
					latZoomChange += 1;
				}
				latZoomChange -= 1;
			}

			// Determine what zoom level prevents the span from rendering
			// off the screen
			long lonZoomChange = 0;
			if (curLonSpan < targetLonSpan) {
				while (curLonSpan < targetLonSpan) {
					curLonSpan <<= 1;
					lonZoomChange -= 1;
				}
			} else {
				while (curLonSpan > targetLonSpan) {
					curLonSpan >>= 1;
					lonZoomChange += 1;
				}
				lonZoomChange -= 1;
			}

			// Apply the smaller of the two zoom changes so both spans fit
			if (latZoomChange < lonZoomChange) {
				setZoom(mZoomLevel + (int) latZoomChange);
			} else {
				setZoom(mZoomLevel + (int) lonZoomChange);
			}
		}
	}
	
	/**
	 * The northern latitude minus the southern one, taken from the unclamped raw corners, so the
	 * result can reach past the edge of the map.
	 */
	public long getLatitudeSpan()
	{
		
		int nwRawY,seRawY;
		
		synchronized(mViewport)
		{
			nwRawY = mViewport.mNwRawY;
			seRawY = mViewport.mSeRawY;
		}
		long lat = MercatorProjection.yToLat(nwRawY, mZoomLevel);
		long lat2=MercatorProjection.yToLat(seRawY, mZoomLevel);
		long curLatSpan =lat  -lat2 ;
		return curLatSpan;
		
	}
	
	/**
	 * The eastern longitude minus the western one, from the unclamped raw corners at the current
	 * zoom.
	 */
	public long getLongitudeSpan()
	{
		int nwRawX, seRawX;
		synchronized(mViewport)
		{
			nwRawX = mViewport.mNwRawX;
			seRawX = mViewport.mSeRawX;
		}
		long lon1=(long)MercatorProjection.xToLon(nwRawX, mZoomLevel);
		long lon2=(long)MercatorProjection.xToLon(seRawX, mZoomLevel);
		long curLonSpan=lon2-lon1;
		return curLonSpan;
	}
	
}
