/*
 * Shows device markers through LocationsOverlay, with one shared DeviceBubbleView floating above
 * the focused marker. The bubble is added to the map view once, hidden, and moved by changing the
 * point of the shared layout params. Its tag holds the marker's snippet, used as the device id, so
 * bubble clicks report that id to the OnBubbleTapListener. The displayBubble overloads chain index
 * to item to Device to view, and each path ends hidden when a lookup fails.
 */
package com.garmin.android.apps.gtu.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayItemBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;

public class DeviceBubblesOverlay extends LocationsOverlay implements OnClickListener {
	private MapViewBridge mMapView;
	private DeviceBubbleView mFocusedItemBubble;
	private MapViewBridge.LayoutParams mBubbleParams;
	private boolean mDrawBubbleOnFocus;
	private OnBubbleTapListener mOnBubbleTapListener;
	
	public DeviceBubblesOverlay(MapViewBridge mapView, Drawable defaultMarker) {
		super(defaultMarker);
		mMapView = mapView;

		mFocusedItemBubble = new DeviceBubbleView(mapView.getMapView().getContext());
		mFocusedItemBubble.setVisibility(View.GONE);
		mFocusedItemBubble.setOnClickListener(this);
		
		// Bottom-centre gravity puts the bubble above its anchor point; the (0,0) point is only a
		// placeholder until displayBubble sets the marker's point.
		mBubbleParams = mapView.createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				new SemicirclePoint(0,0),
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		
		// The bubble is shifted left by the map_bubble_offset_x dimension, in pixels.
		int x = -mFocusedItemBubble.getResources().getDimensionPixelSize(R.dimen.map_bubble_offset_x);
		mBubbleParams.setX(x);
		mBubbleParams.setMode(0);
		mMapView.addView(mFocusedItemBubble, mBubbleParams);
	}
	
	@Override
	public void draw(Canvas canvas, MapViewBridge mapView, boolean shadow) {
	    // Drawing holds the mOverlays lock, and the shadow pass is skipped entirely.
	    synchronized (mOverlays) {
			if (! shadow) {
				super.draw(canvas, mapView, shadow);
			}
	    }
	}
	
	@Override
	public boolean onTap(SemicirclePoint p, MapViewBridge mapView) {
		// A true result means a marker took the tap; otherwise the tap was on empty map, so focus
		// is cleared and the bubble hidden.
		if (super.onTap(p, mapView)) {
			return true;
		}
		else {
			setFocus((OverlayItemBridge)null);
			displayBubble((Device)null);
		}
		return false;
	}
	
	@Override
	protected boolean onTap(int index) {
		// The bubble follows the current focus item rather than the index, and only when
		// draw-on-focus was enabled.
		if (mDrawBubbleOnFocus) {
			OverlayItemBridge focusItem = getFocus();
			displayBubble(focusItem);
		}
		return true;
	}
	
	public void displayBubble(Device info) {
		if (info != null) {
			// mOverlays is keyed by device id; a device without a marker hides the bubble instead.
			final OverlayItemBridge item = (OverlayItemBridge) mOverlays.get(info.getDeviceId());
			
			if (item != null) {
				mFocusedItemBubble.update(info);
				mFocusedItemBubble.setTag(item.getSnippet());
				mBubbleParams.setPoint(item.getPoint());
				// The params are set again so the map view lays the bubble out at the new point.
				mFocusedItemBubble.setLayoutParams((ViewGroup.LayoutParams) mBubbleParams);
				mFocusedItemBubble.setVisibility(View.VISIBLE);
				return;
			}
		} 
		mFocusedItemBubble.setVisibility(View.GONE);
	}

	public void displayBubble(final OverlayItemBridge item) {
		if (item == null) {
			displayBubble((Device)null);
			return;
		}
		
		// The snippet is looked up as a device id, first among own devices and then among friend
		// devices; if both miss, info is null and the bubble is hidden.
		Device info = DeviceCache.getInstance().get((String)item.getSnippet());
		if (info == null) {
			info = FriendDeviceCache.getInstance().getDevice((String)item.getSnippet());
		}
		
		displayBubble(info);
	}
	
	public void displayBubble(int index) {
		OverlayItemBridge item = null;
		
		// An out-of-range index, such as -1 or size(), leaves item null and hides the bubble.
		if (index >= 0 && index < size()) {
			item = getItem(index);
		}
		
		displayBubble(item);
	}
	
	public void updateBubble(Device info) {
		// The visibility check comes first, so getTag is read only after displayBubble has set it.
		// The bubble refreshes only when it is already showing this device.
		if (mFocusedItemBubble.getVisibility() == View.VISIBLE && mFocusedItemBubble.getTag().equals(info.getDeviceId())) {
			displayBubble(info);
		}
	}
	
	/**
	 * Setting the focus to an item with the given device id 
	 * @param deviceId the device id of the item to be set as the focus 
	 */
	public void setFocus(String deviceId) {
		OverlayItemBridge item = mOverlays.get(deviceId);
		setFocus(item);
	}
	
	/**
	 * Enables/disables the drawing of a bubble on tap of an item.
	 * @param drawBubbleOnFocus
	 */
	public void setDrawBubbleOnFocus(boolean drawBubbleOnFocus) {
		mDrawBubbleOnFocus = drawBubbleOnFocus;
	}
	
	/**
	 * Sets a listener to execute on bubble taps.
	 * @param listener
	 */
	public void setOnBubbleTapListener(OnBubbleTapListener listener) {
		mOnBubbleTapListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mOnBubbleTapListener != null) {
			mOnBubbleTapListener.onBubbleTap((String)v.getTag());
		}
	}
	
    public static interface OnBubbleTapListener {
    	/**
    	 * @param deviceId The id of the tapped device.
    	 */
    	public void onBubbleTap(String deviceId);
    }

}
