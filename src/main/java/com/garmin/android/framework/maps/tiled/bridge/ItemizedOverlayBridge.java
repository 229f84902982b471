package com.garmin.android.framework.maps.tiled.bridge;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class represents a collection of {@link OverlayItemBridge}s and is responsible
 * to draw markers at the given locations. It also controls the placement of the focus.<p>
 * 
 * The class implements {@link OverlayBridge} so it can be directly added to the list of overlays
 * in a MapView.
 */
public abstract class ItemizedOverlayBridge<Item extends OverlayItemBridge> extends DefaultOverlayBridge {

    /**
     * Used for both focus fields. It matches what ArrayList.indexOf returns for an item that is
     * not in the list.
     */
    private static final int NO_FOCUS = -1;

    /**
     * Index into mItems, or NO_FOCUS.
     */
    private int mFocusedItem = NO_FOCUS;
    private int mLastFocusedItem = NO_FOCUS;

    /**
     * Filled only by populate(). Until it runs, getItem and getCenter have nothing to return.
     */
    private ArrayList<Item> mItems;
    /**
     * Holds item indices sorted by latitude. Later entries are drawn on top and are hit-tested
     * first.
     */
    private ArrayList<Integer> mDrawOrder;
    private boolean mDrawFocusedItem = true;

    private Drawable mDefaultMarker;
    
    private double minLat;
    private double maxLat;
    private double minLon;
    private double maxLon;
    
    /**
     * Set by setFocus and cleared by the next draw call. The listener therefore hears about focus
     * changes only at draw time, at most once per draw.
     */
    private boolean mNotifyFocusChanged = false;

    private OnFocusChangeListener mFocusChangeListener;

    /**
     * Creates an empty list of items.
     * 
     * @param defaultMarker
     *            If an item does not define a marker, that specific overlay
     *            is rendered using this marker. A default marker can be provided
     *            with {@link #boundCenterBottom(Drawable)} if needed.
     *            The marker given to this constructor must have its bounds already set, see also
     *            {@link #boundCenterBottom(Drawable)} and {@link #boundCenter(Drawable)}.
     */
    public ItemizedOverlayBridge(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
        mItems = new ArrayList<Item>();
        mDrawOrder = new ArrayList<Integer>();
    }

    /**
     * @param drawable A marker that is assumed to have its bottom center at the origin. 
     * @return Set the bounds of the marker to have the proper offset such that the tip of the drop of the marker
     * is properly associated with the location of the overlay item.
     * @see OverlayItemBridge
     */
    protected static Drawable boundCenterBottom(Drawable drawable) {
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        // Integer division drops odd pixels. For a 20x30 marker the bounds are (-10, -29, 10, 1),
        // so the tip sits one pixel below the anchor row.
        drawable.setBounds(-width / 2, 1 - height, width / 2, 1);
        return drawable;
    }

    /**
     * @param drawable A marker that is assumed to have its center at the origin. 
     * @return Set the bounds of the marker to have the proper offset such that the center of the marker
     * is properly associated with the location of the overlay item.
     * @see OverlayItemBridge
     */
    protected static Drawable boundCenter(Drawable drawable) {
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        // For a 20x30 marker the bounds are (-10, -15, 10, 15).
        drawable.setBounds(-width / 2, -height / 2, width / 2, height / 2);
        return drawable;
    }

    /** @return The number of overlay items in this collection. */
    public abstract int size();

    /**
     * @param i
     *            the position of the OverlayItemBridge object in the collection. This
     *            should be a value between 0 and size()-1.
     * @return The OverlayItemBridge object at the given location. */
    public Item getItem(final int i) {
        // Indexes the list built by populate(), not size(). The two differ until populate() has
        // run after a data change.
        return mItems.get(i);
    }

    /**
     * The default marker is the same for all OverlayItemBridge objects that don't explicitly
     * define a marker.
     */
    private Drawable getDrawable(Item item, final int state) {
        Drawable marker = item.getMarker(state);
        if (marker == null) {
            // The shared default marker is returned as is, so any state applied to it affects
            // every item that falls back on it.
            marker = mDefaultMarker;
        }
        return marker;
    }

    /**
     * A subclass should override this method to create a new overlay item.
     * Typically, this method will just delegate to the constructor of the
     * Item class. However, this method also allows for overlays of different
     * classes to be intermixed, which may be desirable in some situations.
     * 
     * @param i
     *            the index of the item to be returned.
     * @return The newly created item that is to be inserted into this
     *         ItemizedOverlayBridge list. */
    protected abstract Item createItem(int i);

    /** @return the location of the first item in drawing order. */
    public SemicirclePoint getCenter() {
        // Throws when no items are populated.
        return getItem(getIndexToDraw(0)).getPoint();
    }

    /** @see #setFocus(OverlayItemBridge) */
    public Item getFocus() {
        return mFocusedItem < 0 ? null : getItem(mFocusedItem);
    }

    /**
     * Maps a drawing position to the index of the item drawn there. Normally, this doesn't have to
     * be overridden by subclasses, but can be if desired.
     * 
     * @param drawingOrder
     *            an index into the mDrawOrder array.
     * @return An index into the mItems array.
     */
    protected int getIndexToDraw(int drawingOrder) {
        return mDrawOrder.get(drawingOrder);
    }

    /**
     * By default, the x,y coordinates are checked to lie within the intrinsic width and height
     * of the marker.
     * <p>
     * This can be refined by a subclass to get more fine-grained control of the hit-zone
     * for determining whether user taps are relevant targets for the associated item.
     * @param item
     *            the item that is checked for being hit
     * @param marker
     *            the item's marker: Its bounds can be used to adjust the hit-test precision.
     * @param hitX
     *            X touch coordinate, relative to the top left corner of the marker's bounds.
     * @param hitY
     *            Y touch coordinate, relative to the top left corner of the marker's bounds.
     * @return true in case the point lies on the item in question, false in case the item should not
     *         receive the UI event.
     */
    protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
        boolean result = false;
        // The bounds are inclusive on both ends, so the check spans intrinsic width + 1 by
        // intrinsic height + 1 pixels.
        if (hitX >= 0 && hitX <= marker.getIntrinsicWidth() && hitY >= 0 && hitY <= marker.getIntrinsicHeight()) {
            result = true;
        }
        return result;
    }

    /**
     * Override this method to react to taps on an item, or else return false in case
     * it wasn't handled here.
     * 
     * @param index
     *            position of the tapped item, counted from the topmost drawn item
     * @return true if you handled the tap, false to pass it on
     */
    protected boolean onTap(int index) {
        return false;
    }

    /**
     * @see com.garmin.android.framework.maps.tiled.bridge.OverlayBridge#onTap(com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint, com.garmin.android.framework.maps.tiled.bridge.MapViewBridge)
     */
    @Override
    public boolean onTap(SemicirclePoint location, MapViewBridge mapView) {
        boolean result = false;
        Point tapPoint = new Point();
        Point markerPoint = new Point();

        // Both the returned point and points filled in place are relied on from toPixels.
        tapPoint = mapView.toPixels(location, tapPoint);
        Drawable marker;
        int index = 0;
        // Walks from the topmost drawn item down, so the item on top wins when markers overlap.
        for (int drawOrder = mDrawOrder.size() - 1; drawOrder >= 0; drawOrder--) {
            int indexToDraw = getIndexToDraw(drawOrder);
            Item item = getItem(indexToDraw);
            mapView.toPixels(item.getPoint(), markerPoint);
            marker = getDrawable(item, 0);
            // Shifts the anchor to the marker's top-left corner, so hitTest gets coordinates
            // relative to the bounds rather than the anchor.
            markerPoint.x += marker.getBounds().left;
            markerPoint.y += marker.getBounds().top;
            if (hitTest(item, marker, tapPoint.x - markerPoint.x, tapPoint.y - markerPoint.y)) {
                // We have a hit.
                setFocus(item);
                // Passes the position counted from the top of the drawing order, not the mItems
                // index.
                boolean tapHandled = onTap(index);
                if (tapHandled == true) {
                    result = true;
                    break;
                }
            }
            // Counts every item visited, hit or not, so the index stays a drawing position.
            index++;
        }
        return result;
    }

    Item nextFocus(boolean forward) {
        if (mItems == null || mItems.size() == 0) {
            return null;
        }

        // With no focus, a forward step lands on item 0 and a backward step on the last item.
        int focusedIndex = mFocusedItem != -1 ? mFocusedItem : forward ? -1 : mItems.size();
        if (forward) {
            // Returns null past either end instead of wrapping. The current focus is left
            // unchanged.
            if (++focusedIndex >= mItems.size())
                return null;
        } else {
            if (--focusedIndex < 0)
                return null;
        }
        return getItem(focusedIndex);
    }

    /**
     * @see com.garmin.android.framework.maps.tiled.bridge.OverlayBridge#draw(android.graphics.Canvas, com.garmin.android.framework.maps.tiled.bridge.MapViewBridge, boolean)
     */
    @Override
    public void draw(Canvas canvas, MapViewBridge mapView, boolean shadow) {
        // Runs before the shadow check, so the notification fires on whichever pass comes first.
        if (mNotifyFocusChanged) {
            mNotifyFocusChanged = false;
            if (mFocusChangeListener != null) {
                mFocusChangeListener.onFocusChanged(this,
                        mFocusedItem == -1 ? null : getItem(mFocusedItem));
            }
        }

        if (shadow == true) {
            // Every marker is skipped on the shadow pass.
            return; // we currently don't support the drawing of shadow images.
        }
        Point markerPoint = new Point();

        // draw in mDrawOrder
        for (int i = 0; i < mDrawOrder.size(); i++) {
            int indexToDraw = getIndexToDraw(i);
            if (indexToDraw == mFocusedItem && mDrawFocusedItem == false)
                continue;
            Item item = getItem(indexToDraw);
            Drawable initDrawable = item.getMarker(0);
            if (initDrawable == null) {
                // A zero state bitset gives the default marker its normal, unpressed look.
                initDrawable = OverlayItemBridge.setState(mDefaultMarker, 0);
            }
            SemicirclePoint itemPoint = item.getPoint();
            mapView.toPixels(itemPoint, markerPoint);
            // Only draw markers that lie within the view plus a margin.
            final int MAGIC = 50;
            Rect bounding = new Rect();
            bounding.left = -MAGIC;
            bounding.right = mapView.getMapView().getWidth() + MAGIC;
            bounding.bottom = mapView.getMapView().getHeight() + MAGIC;
            bounding.top = -MAGIC;
            // Rect.contains excludes the right and bottom edges.
            if (bounding.contains(markerPoint.x, markerPoint.y)) {
                canvas.save();
                // The marker's bounds were set relative to the origin, so translating to the
                // anchor positions it.
                canvas.translate(markerPoint.x, markerPoint.y);
                initDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * @return The latitude span
     */
    public double getLatSpan() {
        // Spans are in semicircles, because getLat returns raw semicircle ints.
        return maxLat - minLat;
    }

    /**
     * @return The longitude span
     */
    public double getLonSpan() {
        return maxLon - minLon;
    }

    /**
     * Rebuilds the item list from {@link #size()} and {@link #createItem(int)}.
     * This should also be called in case the data is updated on this overlay class.
     */
    protected void populate() {
        // With size() of 0 both lists end empty and the span bounds keep their previous values.
        mItems.clear();
        mDrawOrder.clear();

        int size = size();
        for (int i = 0; i < size; i++) {
            Item item = createItem(i);
            SemicirclePoint place = item.getPoint();
            double lat = place.getLat();
            double lon = place.getLon();

            // The first item seeds all four bounds, so the spans need no sentinel values.
            if (i == 0) {
                minLat = lat;
                maxLat = lat;
                minLon = lon;
                maxLon = lon;
            } else {
                if (lat < minLat) {
                    minLat = lat;
                }
                if (lat > maxLat) {
                    maxLat = lat;
                }
                if (lon < minLon) {
                    minLon = lon;
                }
                if (lon > maxLon) {
                    maxLon = lon;
                }
            }

            mItems.add(item);
            mDrawOrder.add(i);
        }

        // Collections.sort is stable, so items with equal latitude keep their index order.
        Collections.sort(mDrawOrder, new DrawComparator());
    }

    public interface OnFocusChangeListener {
        void onFocusChanged(ItemizedOverlayBridge overlay, OverlayItemBridge newFocus);
    }

    public int getLastFocusedIndex() {
        return mLastFocusedItem;
    }

    protected void setLastFocusedIndex(int lastFocusedIndex) {
        this.mLastFocusedItem = lastFocusedIndex;
    }

    public void setOnFocusChangeListener( OnFocusChangeListener l ) {
        mFocusChangeListener = l;
    }

    /**
     * Set the focus to the given item. Setting the focus to <code>null</code>
     * removes any current focus.
     * 
     * @param item
     *            the item to focus, must be one of the items in this overlay,
     *            or <code>null</code>.
     */
    public void setFocus(Item item) {
        // Records the previous focus even when the same item is focused again.
        setLastFocusedIndex(mFocusedItem);
        if (item != null) {
            // Uses equals via indexOf. An item not in the list yields -1, which means no focus.
            mFocusedItem = mItems.indexOf(item);
        } else {
            mFocusedItem = NO_FOCUS;
        }

        mNotifyFocusChanged = true;
    }

    /**
     * If an item is focused, it could be drawn or not.
     * @param doDrawFocusedItem Draw check.
     */
    public void setDrawFocusedItem( boolean doDrawFocusedItem ) {
        mDrawFocusedItem = doDrawFocusedItem;
    }

    private class DrawComparator implements Comparator<Integer> {

        public int compare(Integer arg0, Integer arg1) {
            // Compares indices by item latitude, ascending. Northern items come later and are
            // drawn over southern ones.
            Item item0 = mItems.get(arg0);
            Item item1 = mItems.get(arg1);
            double lat0 = item0.getPoint().getLat();
            double lat1 = item1.getPoint().getLat();
            if (lat0 < lat1) {
                return -1;
            } else if (lat0 > lat1) {
                return 1;
            } else {
                return 0;
            }
        }

    }

}
