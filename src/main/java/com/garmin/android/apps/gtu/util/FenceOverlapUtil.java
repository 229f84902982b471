/*
 * Detects whether a geofence's shape overlaps another fence, using JTS geometries, and reports
 * which kind of relation was found. getOverlappingFence records that relation in the static mType,
 * which callers read afterwards through getIntersectType and pass to displayOverlapMessage, so the
 * type must be read before the next search replaces it. Two further methods look up by fence ID
 * whether a device's configuration holds a fence, or which other cached device holds it.
 */
package com.garmin.android.apps.gtu.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.List;

public class FenceOverlapUtil {
    
    private static final String TAG = FenceOverlapUtil.class.getSimpleName();
    
    /**
     * Reset to null at the start of each getOverlappingFence call and set only for the fence that
     * call returns, so it stays null when nothing overlaps.
     */
    private static FenceIntersectType mType;
    
    public enum FenceIntersectType {
        INTERSECTS,
        COVERED_BY,
        COVERS,
        TOUCHES,
        CROSSES,
        CONTAINS,
        OVERLAPS
    }
    
    /**
     * Searches the fences from AccountUtil.getAvailableGeoFences in list order and returns the
     * first that overlaps, or null when none does.
     */
    public static GeoFence getOverlappingFence(final GeoFence fence, final String deviceId) {
        
        mType = null;
        
        // Look up the device in the cache.
        DeviceCache.getInstance().get(deviceId);
        
        // Get all the available geofences.
        List<GeoFence> fences = AccountUtil.getAvailableGeoFences();
        
        // Create a geometry for the given fence.
        Geometry g1 = getFenceGeometry(fence);
        
        // For each fence, determine if it is overlapping.
        for (int i = 0; i < fences.size(); i++) {
            
            GeoFence fence1 = fences.get(i);
            Geometry g2 = getFenceGeometry(fence1);
            
            // The entry with the same ID as the given fence is skipped, so a fence already in the
            // list is not reported as overlapping itself.
            if (fence.getGemsGeoFenceId() != fence1.getGemsGeoFenceId()) {
                // Checked from most specific to most general, because JTS also counts covering and
                // touching shapes as intersecting; testing intersects first would hide the other
                // three kinds.
                if (g1.covers(g2)) {
                    mType = FenceIntersectType.COVERS;
                } else if (g2.covers(g1)) {
                    mType = FenceIntersectType.COVERED_BY;
                } else if (g1.touches(g2)) {
                    mType = FenceIntersectType.TOUCHES;
                } else if (g1.intersects(g2)) {
                    mType = FenceIntersectType.INTERSECTS;
                }
                
                // mType was null before the loop and a fence that fails all four tests leaves it
                // null, so a value here means this fence overlaps.
                if (mType != null) {
                    return fence1;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Same search over a list the caller supplies, with the same ID skip and test order.
     */
    public static GeoFence getOverlappingFence(final GeoFence fence, final List<GeoFence> fences) {
    
        mType = null;
        
        // Create a geometry for the given fence.
        Geometry g1 = getFenceGeometry(fence);
        
        // For each fence, determine if it is overlapping.
        for (GeoFence fence1 : fences) {

            Geometry g2 = getFenceGeometry(fence1);
            
            if (fence.getGemsGeoFenceId() != fence1.getGemsGeoFenceId()) {
                if (g1.covers(g2)) {
                    mType = FenceIntersectType.COVERS;
                } else if (g2.covers(g1)) {
                    mType = FenceIntersectType.COVERED_BY;
                } else if (g1.touches(g2)) {
                    mType = FenceIntersectType.TOUCHES;
                } else if (g1.intersects(g2)) {
                    mType = FenceIntersectType.INTERSECTS;
                }
                
                if (mType != null) {
                    return fence1;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Builds a polygon through the points in their stored order, closed back to the first point, with
     * latitude as x and longitude as y, so the relations above compare fence areas. Fewer than three
     * points give an open line string, and JTS rejects a line string of exactly one point.
     */
    public static Geometry getFenceGeometry(final GeoFence fence) {
        
        List<Location> points = fence.getPoints();
        boolean closed = points.size() >= 3;
        Coordinate[] coords = new Coordinate[closed ? points.size() + 1 : points.size()];
        
        for (int i = 0; i < points.size(); i++) {
            Location l = points.get(i);
            coords[i] = new Coordinate(l.getLatitude(), l.getLongitude());
        }
        
        if (closed) {
            // JTS needs a ring's first and last coordinates to be equal; three points give four
            // coordinates, the fewest a linear ring accepts.
            coords[points.size()] = new Coordinate(coords[0]);
        }
        
        GeometryFactory gf = new GeometryFactory(); 
        Geometry g =  closed ? gf.createPolygon(gf.createLinearRing(coords), null) : gf.createLineString(coords);
        
        return g;
    }
    
    /**
     * Fills the fence's label into the chosen message's format string; a null type shows the same
     * message as INTERSECTS, and a type with no case shows nothing. overlappingFence must not be
     * null.
     */
    public static void displayOverlapMessage(final Context context, final GeoFence overlappingFence, final FenceIntersectType type) {
        
        if (type != null) {
            
            switch (type) {
            
            case INTERSECTS:
                Toast.makeText(context, String.format(context.getString(R.string.fence_overlaps), overlappingFence.getLabel()), Toast.LENGTH_LONG).show();
                break;
            case COVERED_BY:
                Toast.makeText(context, String.format(context.getString(R.string.fence_is_covered), overlappingFence.getLabel()), Toast.LENGTH_LONG).show();
                break;
            case COVERS:
                Toast.makeText(context, String.format(context.getString(R.string.fence_covers), overlappingFence.getLabel()), Toast.LENGTH_LONG).show();
                break;
            case TOUCHES:
                Toast.makeText(context, String.format(context.getString(R.string.fence_touches), overlappingFence.getLabel()), Toast.LENGTH_LONG).show();
                break;
            default:
            }
            
        } else {
            Toast.makeText(context, String.format(context.getString(R.string.fence_overlaps), overlappingFence.getLabel()), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Gives the relation found by the most recent getOverlappingFence call, or null after a search
     * that found nothing.
     */
    public static FenceIntersectType getIntersectType() {
        return (mType != null) ? mType : null;
    }
    
    /**
     * Only a GtuDevice can match, by fence ID rather than by shape; any other Device type gives
     * false.
     */
    public static boolean isDeviceContainingFence(final Device device, final GeoFence fence) {
        
        if (device instanceof GtuDevice) {
            
            List<GeoFence> fences = ((GtuDevice) device).getDeviceConfig().getFences();
            
            boolean fenceExistsForDevice = false;
            for (GeoFence f : fences) {
                if (fence.getGemsGeoFenceId() == f.getGemsGeoFenceId()) {
                    Log.d(TAG, "Device with id " + device.getDeviceId() + " contains fence " + fence.getLabel());
                    fenceExistsForDevice = true;
                    break;
                }
            }
            
            if (fenceExistsForDevice) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Skips the device d itself by ID and returns the ID of the first other cached GtuDevice whose
     * configuration holds a fence with the same ID, or null.
     */
    public static String getDeviceIdContainingFence(final Device d, final GeoFence fence) {
        
        List<Device> devices = DeviceCache.getInstance().getDeviceList();
        
        for (Device device : devices) {
            
            // Skip the device you are actually changing the fence for!
            if (device.getDeviceId().equals(d.getDeviceId())) {
                continue;
            }
            
            if (device instanceof GtuDevice) {
                
                List<GeoFence> fences = ((GtuDevice) device).getDeviceConfig().getFences();
                
                boolean fenceExistsForDevice = false;
                for (GeoFence f : fences) {
                    if (fence.getGemsGeoFenceId() == f.getGemsGeoFenceId()) {
                        Log.d(TAG, "Device with id " + device.getDeviceId() + " contains fence " + fence.getLabel());
                        fenceExistsForDevice = true;
                        break;
                    }
                }
                
                if (fenceExistsForDevice) {
                    return device.getDeviceId();
                }
            }
        }
        
        return null;
    }
}
