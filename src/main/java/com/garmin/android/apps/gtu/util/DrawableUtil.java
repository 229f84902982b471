/*
 * Positions map marker drawables on their anchor point and picks marker and fence colors. The two
 * bound methods change the drawable passed in and return that same object; the color methods cycle
 * through five marker resources or return the first palette color no given fence uses.
 */
package com.garmin.android.apps.gtu.util;

import android.graphics.drawable.Drawable;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.GeoFence;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DrawableUtil {
    
    /**
     * Centers the drawable on the origin: width 30 and height 40 give bounds (-15, -20, 15, 20);
     * integer division makes an odd width of 31 come out 30 wide.
     */
    public static Drawable boundCenter(final Drawable marker) {
        
        int centerX = marker.getIntrinsicWidth()/2;
        int centerY = marker.getIntrinsicHeight()/2;
        marker.setBounds(-1 * centerX, -1 * centerY, centerX, centerY);
        
        return marker;
    }
    
    /**
     * Puts the bottom center on the origin so the marker's lower edge sits on the point: width 30
     * and height 40 give (-15, -40, 15, 0).
     */
    public static Drawable boundCenterBottom(final Drawable marker) {
        
        int centerX = marker.getIntrinsicWidth()/2;
        int bottom = marker.getIntrinsicHeight();
        marker.setBounds(-1 * centerX, -1 * bottom, centerX, 0);
        
        return marker;
    }
    
    /**
     * Cycles every five positions, so 7 gives 7 % 5 = 2 and the chocolate marker; a negative
     * position such as -1 gives -1, which falls to the orange default.
     */
    public static int getDeviceMarkerResId(int markerPosition) {
        
        int resourceId;
        
        switch(markerPosition % 5) {
        case 1: 
            resourceId = R.drawable.marker_purple;
            break;
        case 2: 
            resourceId = R.drawable.marker_chocolate;
            break;
        case 3: 
            resourceId = R.drawable.marker_blue;
            break;
        case 4: 
            resourceId = R.drawable.marker_lemon;
            break;
        case 0:
        default: 
            resourceId = R.drawable.marker_orange;
            break;
        }
        
        return resourceId;
    }
    
    /**
     * The LinkedHashMap keeps the ten colors in insertion order, so with the first two already
     * used by fences the third, 0xff7ab6dc, is returned; 0 is returned when all ten are used.
     */
    public static int getFirstUnusedFenceColor(final List<GeoFence> fences) {
        
        Map<Integer, Boolean> colorSet = new LinkedHashMap<Integer, Boolean>(10);
        
        colorSet.put(Integer.valueOf(0xffd7cb7e), false);
        colorSet.put(Integer.valueOf(0xffe6aa29), false);
        colorSet.put(Integer.valueOf(0xff7ab6dc), false);
        colorSet.put(Integer.valueOf(0xffa3e45c), false);
        colorSet.put(Integer.valueOf(0xff92304c), false);
        colorSet.put(Integer.valueOf(0xff796e54), false);
        colorSet.put(Integer.valueOf(0xff997c96), false);
        colorSet.put(Integer.valueOf(0xff451d6a), false);
        colorSet.put(Integer.valueOf(0xff74adb6), false);
        colorSet.put(Integer.valueOf(0xff46697c), false);
        
        for (int i = 0; i < fences.size(); i++) {
            GeoFence fence = fences.get(i);
            int fenceColor = fence.getColor();
            // Fence colors outside the palette are ignored; re-putting an existing key keeps its
            // place in the order.
            if (colorSet.containsKey(Integer.valueOf(fenceColor))) {
                colorSet.put(fenceColor, true);
            }
        }
        
        Iterator<Integer> colorIterator = colorSet.keySet().iterator();
        Integer returnColor = 0;
        
        while (colorIterator.hasNext()) {
            Integer color = colorIterator.next();
            if (!colorSet.get(color)) {
                returnColor = color;
                break;
            }
        }
        
        return returnColor;
    }
}
