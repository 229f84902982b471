package com.garmin.android.framework.maps.tiled.bridge;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An OverlayItem represents a point in space with an associated title, snippet, and marker.
 * 
 * The location is given as a {@link SemicirclePoint}.
 */
public class OverlayItemBridge {

    /** Focused state, avail. for markers */
    public static final int ITEM_STATE_FOCUSED_MASK = 0x01;
    /** Selected state, avail. for markers */
    public static final int ITEM_STATE_SELECTED_MASK = 0x02;
    /** Pressed state, avail. for markers */
    public static final int ITEM_STATE_PRESSED_MASK = 0x04;

    /**
     * When null, getMarker returns null and the itemized overlay falls back to its default marker.
     */
    private Drawable mMarker;

    private String mTitle;
    private String mSnippet;
    private SemicirclePoint mPlace;

    public OverlayItemBridge(final SemicirclePoint point, final String title, final String snippet) {
        mPlace = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public void setMarker(final Drawable marker) {
        mMarker = marker;
    }

    /**
     * @param stateBitset
     *            Choose a combination for the marker states you require.<br>
     *            e.g. <code>ITEM_STATE_PRESSED_MASK | ITEM_STATE_FOCUSED_MASK</code> would get you the pressed focused marker.
     * @return The Drawable instance associated with the item in the state given by the bitset,
     *         or null if the item has no marker of its own.
     */
    public Drawable getMarker(final int stateBitset) {
        final Drawable category = mMarker;

        if (null == category) {
            return null;
        }
        return setState(category, stateBitset);
    }

    /** A set bit in the given bitset means the related state is applied */
    public static Drawable setState(final Drawable setDrawable, final int stateBitset) {
        // Capacity 3 covers the three state masks.
        final ArrayList<Integer> arrayList = new ArrayList<Integer>(3);
        if ((stateBitset & ITEM_STATE_FOCUSED_MASK) != 0)
            arrayList.add(android.R.attr.state_focused);
        if ((stateBitset & ITEM_STATE_SELECTED_MASK) != 0)
            arrayList.add(android.R.attr.state_selected);
        if ((stateBitset & ITEM_STATE_PRESSED_MASK) != 0)
            arrayList.add(android.R.attr.state_pressed);
        // A zero bitset clears the drawable's state back to its normal look.
        if (arrayList.size() > 0) {
            int[] states = new int[arrayList.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                states[i] = arrayList.get(i);
            }
            // Mutates the passed drawable itself, so a marker shared by several items changes for
            // all of them.
            setDrawable.setState(states);
        } else {
            setDrawable.setState(new int[0]);
        }
        return setDrawable;
    }

    /**
     * @return the title associated with the item
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the snippet associated with the item
     */
    public String getSnippet() {
        return mSnippet;
    }

    /**
     * @return the location of the item
     */
    public SemicirclePoint getPoint() {
        return mPlace;
    }

    public String routableAddress() {
        // Joins raw semicircle ints as "lat, lon", not degrees.
        return mPlace.getLat() + ", " + mPlace.getLon();
    }
}
