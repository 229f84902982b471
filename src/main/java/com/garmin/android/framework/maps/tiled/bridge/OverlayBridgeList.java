/*
 * Holds a map view's overlays in an indexed list that supports adding, clearing, lookup by
 * position and removal.
 */
package com.garmin.android.framework.maps.tiled.bridge;

public interface OverlayBridgeList {

    public abstract void add(OverlayBridge overlay);

    public abstract void clear();

    public abstract OverlayBridge get(int location);

    public abstract void remove(int location);

    public abstract int size();

}
