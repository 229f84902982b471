/*
 * Builds one sample fence for demo use and records a matching device location. getFences picks a
 * landmark from the default time zone's display name, adds four fixed corner points and geocodes
 * the landmark's address. In any other zone, the points come from reverse-geocoding near the last
 * known fix. The first geocoded address, or else the last known fix, is stored in the static
 * sDeviceLocation, which getDeviceLocation returns, so that call gives null until getFences has
 * run.
 */
package com.garmin.android.apps.gtu.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.garmin.android.apps.gtu.domain.GeoFence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DemoLocationHelper {
	
	private static Location sDeviceLocation;

    /**
     * GPS is preferred: when GPS is enabled, its cached fix is returned even if that fix is null,
     * and the network provider is asked only when GPS is disabled. The result is null when neither
     * provider is enabled.
     */
    private static Location getLastKnownLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        
        Location loc = null;
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        	loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        	loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return loc;
		
	}
    
    /**
     * Adds zero to three points, one for each address the reverse geocoder returns. A geocoder
     * failure or an empty result leaves points unchanged.
     */
    private static void setPointsForLastKnownLocation(Context context, List<Location> points){
    	Location loc = getLastKnownLocation(context);
    	// no location known yet, nothing to add
    	if (null == loc) {
    		return;
    	}
    	// The query is shifted 0.01 degrees north and east, so a fix at 38.90, -77.03 is queried
    	// at 38.91, -77.02.
    	double lat = loc.getLatitude() + .01;
        double lon = loc.getLongitude() + .01;
        Geocoder coder = new Geocoder(context);
        List<Address> list = null;
        try {
			list = coder.getFromLocation(lat, lon, 3);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        if (null != list && list.size()>0) {
            for (Address address : list) {
                // Only latitude and longitude are copied; the provider name is left empty.
                Location l = new Location("");
                l.setLatitude(address.getLatitude());
                l.setLongitude(address.getLongitude());
                points.add(l);
            }
        }
    }

    public static List<GeoFence> getFences(Context context) {
		List<GeoFence> fenceList = new ArrayList<GeoFence>();
		List<Location> points = new ArrayList<Location>();
		List<Address> addresses = new ArrayList<Address>();
        Geocoder coder = new Geocoder(context);
        TimeZone zone = TimeZone.getDefault();
        
        // getDisplayName() returns the long standard-time name in the default locale, even during
        // daylight time, so these branches match only where that locale produces these English
        // names.
        if (zone.getDisplayName().equals("Central Standard Time")) {
			try {
				// The geocode call runs before the fixed points are added, so an IOException here
				// skips all four points and leaves the fence with none.
				addresses = coder.getFromLocationName(
						"Kauffman Stadium, 1 Royal Way, Kansas City, Jackson, MO", 1);
				Location loc = new Location("");
				loc.setLatitude(39.050862);
				loc.setLongitude(-94.484060);
				points.add(loc);
				Location loc1 = new Location("");
				loc1.setLatitude(39.048762);
				loc1.setLongitude(-94.481699);
				points.add(loc1);
				Location loc2 = new Location("");
				loc2.setLatitude(39.047096);
				loc2.setLongitude(-94.484231);
				points.add(loc2);
				Location loc3 = new Location("");
				loc3.setLatitude(39.049029);
				loc3.setLongitude(-94.486463);
				points.add(loc3);
	        } catch (IOException e) {
			    e.printStackTrace();
	        }
        } else if (zone.getDisplayName().equals("Pacific Standard Time")){ 
        	try {
				addresses = coder.getFromLocationName("Golden Gate Bridge San Francisco, California", 1);
				Location loc = new Location("");
				loc.setLatitude(37.835297);
				loc.setLongitude(-122.497573);
				points.add(loc);
				Location loc1 = new Location("");
				loc1.setLatitude(37.836246);
				loc1.setLongitude(-122.486844);
				points.add(loc1);
				Location loc2 = new Location("");
				loc2.setLatitude(37.828179);
				loc2.setLongitude(-122.484269);
				points.add(loc2);
				Location loc3 = new Location("");
				loc3.setLatitude(37.825128);
				loc3.setLongitude(-122.501092);
				points.add(loc3);
			} catch (IOException e) {
				e.printStackTrace();
			} 
        } else if (zone.getDisplayName().equals("Mountain Standard Time")) {
        	try {
				addresses = coder.getFromLocationName("Grand Canyon Village Loop Rd, Grand Canyon, AZ", 1);
				Location loc = new Location("");
				loc.setLatitude(36.587525);
				loc.setLongitude(-112.615814);
				points.add(loc);
				Location loc1 = new Location("");
				loc1.setLatitude(36.346766);
				loc1.setLongitude(-113.027802);
				points.add(loc1);
				Location loc2 = new Location("");
				loc2.setLatitude(36.240507);
				loc2.setLongitude(-112.854767);
				points.add(loc2);
				Location loc3 = new Location("");
				loc3.setLatitude(36.379943);
				loc3.setLongitude(-112.544403);
				points.add(loc3);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }  else if (zone.getDisplayName().equals("Eastern Standard Time")) {
        	try {
        		addresses = coder.getFromLocationName("Theatre District - Times Square New York, NY", 1);
				Location loc = new Location("");
				loc.setLatitude(40.760693);
				loc.setLongitude(-73.979924);
				points.add(loc);
				Location loc1 = new Location("");
				loc1.setLatitude(40.759263);
				loc1.setLongitude(-73.976748);
				points.add(loc1);
				Location loc2 = new Location("");
				loc2.setLatitude(40.757410);
				loc2.setLongitude(-73.978250);
				points.add(loc2);
				Location loc3 = new Location("");
				loc3.setLatitude(40.758613);
				loc3.setLongitude(-73.981383);
				points.add(loc3);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        } else {
        	// In any other zone, addresses stays empty, so the device location below falls back to
        	// the last known fix.
        	setPointsForLastKnownLocation(context, points);
        }
        
        // The null check also covers a geocoder that returns null instead of a list.
        if (null != addresses && addresses.size() > 0) {
	        Address address = addresses.get(0);
	        sDeviceLocation = new Location("");
	        sDeviceLocation.setLatitude(address.getLatitude());
	        sDeviceLocation.setLongitude(address.getLongitude());
        } else {
        	sDeviceLocation = getLastKnownLocation(context);
        }
        
        GeoFence fence = new GeoFence();
		fence.setColor(Consts.COLOR_10);
		// The pre-increment of the shared counter FenceUtil.sFenceId gives each call an id one
		// higher than the previous one.
		fence.setGemsGeoFenceId(++FenceUtil.sFenceId);
		fence.setLabel("Sample");
		fence.setPoints(points);
		
		fenceList.add(fence);

		return fenceList;
	}
    
    /**
     * Returns whatever the latest getFences call stored. The value is null before the first call,
     * or when neither an address nor a fix was found.
     */
    public static Location getDeviceLocation() {
    	return sDeviceLocation;
    }

}
