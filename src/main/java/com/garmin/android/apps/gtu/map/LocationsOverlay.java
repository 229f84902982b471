/*
 * Keeps its items in two collections: a map keyed by each item's snippet, used for lookup and
 * removal by snippet, and a list in insertion order that backs size(), createItem(i) and, through
 * getIndexToDraw, the drawing order. Adding and removing change both collections under the lock on
 * mOverlays, clear the focus and the last focused index, and call populate() unless told not to.
 * Passing false lets a caller make several changes and then call populateOverlay() once. draw
 * takes the same lock, so changes made on another thread do not interleave with a draw.
 */
package com.garmin.android.apps.gtu.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.garmin.android.framework.maps.tiled.bridge.ItemizedOverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayItemBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationsOverlay extends ItemizedOverlayBridge<OverlayItemBridge>
{

	protected LinkedHashMap<String, OverlayItemBridge> mOverlays = new LinkedHashMap<String, OverlayItemBridge>(); 
	protected ArrayList<OverlayItemBridge> mOverlayList = new ArrayList<OverlayItemBridge>();
	
	public LocationsOverlay(Drawable defaultMarker)
	{
		// The marker is anchored at its bottom centre, so its tip sits on the item's point.
		super(boundCenterBottom(defaultMarker));
		populate();
	}
	
	public void addOverlay(OverlayItemBridge item)
	{
		addOverlay(item, true);
	}

	public void addOverlay(OverlayItemBridge item, boolean populate)
	{
		synchronized (mOverlays) {
			Drawable d = item.getMarker(0);
			if (d != null)
			{
				item.setMarker(boundCenterBottom(d));
			}

			// A second item with the same snippet replaces the first in the map, but both stay in
			// the list.
			mOverlays.put(item.getSnippet(), item);
			mOverlayList.add(item);
			// Focus is cleared because indexes into the list may shift after this change.
			setFocus((OverlayItemBridge) null);
			setLastFocusedIndex(-1);

			if (populate)
			{
				populate();
			}
		}
	}
	
	public void removeOverlay(String snippet)
	{
		synchronized (mOverlays) {
			OverlayItemBridge item = mOverlays.get(snippet);
			if (item != null)
			{
				removeOverlay(item, true);
			}
		}
	}

	public void removeOverlay(OverlayItemBridge item)
	{
		removeOverlay(item, true);
	}

	public void removeOverlay(OverlayItemBridge item, boolean populate)
	{
		synchronized (mOverlays) {
			// The map entry is removed by snippet even if it now holds a different item with the
			// same snippet.
			mOverlays.remove(item.getSnippet());
			mOverlayList.remove(item);
			setFocus((OverlayItemBridge) null);
			setLastFocusedIndex(-1);

			if (populate)
			{
				populate();
			}
		}
	}
	
	public void populateOverlay()
	{
		populate();
	}
	
	public List<SemicirclePoint> getPoints()
	{
		List<SemicirclePoint> points = new ArrayList<SemicirclePoint>();
		// Gives one point per distinct snippet, in the order the snippets were first added.
		for (Map.Entry<String, OverlayItemBridge> e : mOverlays.entrySet())
		{
			points.add(e.getValue().getPoint());
		}
		return points;
	}

	public void removeAll()
	{
		// Focus and populate() are left to the caller, for example through populateOverlay().
		synchronized (mOverlays) {
			mOverlays.clear();
			mOverlayList.clear();
		}
	}
	
    @Override
    protected OverlayItemBridge createItem(int i)
    {
        return mOverlayList.get(i);
    }

    @Override
    public int size()
    {
        return mOverlayList.size();
    }
    
    @Override
    public void draw(Canvas canvas, MapViewBridge mapView, boolean shadow)
    {
    	synchronized (mOverlays) {
    		// The shadow pass is skipped, so items are drawn only on the main pass.
    		if (!shadow)
    		{
    			super.draw(canvas, mapView, shadow);
    		}
    	}
    }

    @Override
	protected int getIndexToDraw(int drawingOrder) {
    	// Items are drawn in list order, so later items are drawn over earlier ones.
    	return drawingOrder;
	}
}
