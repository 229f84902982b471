package com.garmin.android.apps.gtu.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.framework.maps.tiled.bridge.DefaultOverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import java.util.HashMap;
import java.util.Map;

/**
 * Overlay which renders the last known position for all devices that are registered
 * with this overlay as shaded circles sized by the location accuracy.
 */
public class GPSFixCircleOverlay extends DefaultOverlayBridge {
	private static final String TAG = GPSFixCircleOverlay.class.getSimpleName();
	
	/**
	 * Keyed by device id; adding the same id again replaces its entry.
	 */
	private Map<String, Device> mDeviceMap;

	public GPSFixCircleOverlay() {
		mDeviceMap = new HashMap<String, Device>();
	}
	
	/**
	 * Adds a device to be rendered.
	 * 
	 * @param deviceId
	 * @param deviceInfo
	 */
	public void addDevice(String deviceId, Device deviceInfo) {
		mDeviceMap.put(deviceId, deviceInfo);
	}
	
	/**
	 * Removes a device from the map renderer
	 * 
	 * @param deviceId
	 */
	public void removeDevice(String deviceId) {
		mDeviceMap.remove(deviceId);
	}
	
	/**
	 * OverlayBridge to manage drawing a circle at device's cached location
	 */
	@Override
	public void draw(Canvas canvas, MapViewBridge mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		
		for (String key : mDeviceMap.keySet()) {
			Device device = mDeviceMap.get(key);

			//Only GtuDevices are drawn on this layer
			if (!(device instanceof GtuDevice)) {
				continue;
			}
			Location cachedLocation = ((GtuDevice)device).getDeviceStatus().getLocation();
			if (cachedLocation == null) {
				Log.e(TAG, "Error.......no location found for this device");
				continue;
			}
			
			Point pixelPoint = new Point();
			mapView.toPixels(GeoUtil.semiFromLocation(cachedLocation), pixelPoint);
			
	        final int x = pixelPoint.x;
	        final int y = pixelPoint.y;
	        final float accuracy = cachedLocation.getAccuracy();
	        
	        MapView map = (MapView) mapView.getMapView();
		    Projection proj = map.getProjection();
		    
		    float pixels = proj.metersToEquatorPixels(accuracy);
		    
		    // The accuracy in metres is converted to equator pixels, with a floor of 30 px so a
		    // precise fix still shows as a visible circle.
		    float radius = ( pixels < 30 ) ?  30 : pixels;
			
	        //Creates a filled circle to be drawn
			final Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
	        // This colour has a zero alpha byte. setAlpha must follow setColor, which replaces the
	        // alpha, and here gives a faint fill of 40/255.
	        paint.setColor(0x1F90E8);
	        paint.setAntiAlias(true);
	        paint.setAlpha(40);
	        
	        final Paint pathFill = new Paint();
	        pathFill.setStyle(Paint.Style.STROKE);
	        pathFill.setStrokeWidth(2);
	        // Same order as above: the colour has zero alpha, and setAlpha then makes the outline
	        // opaque.
	        pathFill.setColor(0x007CFF);
	        pathFill.setAntiAlias(true);
	        pathFill.setAlpha(255);
	        
	        // Fill first, then the outline on top.
	        canvas.drawCircle(x, y, radius, paint);
	        canvas.drawCircle(x, y, radius, pathFill);
		}
	}
}
