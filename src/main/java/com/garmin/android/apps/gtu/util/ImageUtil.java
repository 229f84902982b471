/*
 * Maps a battery percentage, a cell signal value and a GPS fix state to drawable resource ids.
 * Each method tests ordered thresholds and returns the first band that matches.
 */
package com.garmin.android.apps.gtu.util;

import com.garmin.android.apps.gtu.R;
import com.garmin.proto.generated.GoFetchProto;

public class ImageUtil {
    
    /**
     * Return batery level icon resource id, corresponding to the battery level.
     * 
     * @param batteryLevel Battery level, percentage: 0-100.
     * @return Integer resource identifier.
     */
    public static int getBatteryLevelResource(double batteryLevel) {
        int batteryRes;
        // Each bound is exclusive: 15 gives the 20 icon, exactly 80 gives the 100 icon, and values
        // below 0 still give the 10 icon.
        if (batteryLevel < 10) {
            batteryRes = R.drawable.icon_device_battery_10;
        } else if (batteryLevel < 20) {
            batteryRes = R.drawable.icon_device_battery_20;
        } else if (batteryLevel < 40) {
            batteryRes = R.drawable.icon_device_battery_40;
        } else if (batteryLevel < 60) {
            batteryRes = R.drawable.icon_device_battery_60;
        } else if (batteryLevel < 80) {
            batteryRes = R.drawable.icon_device_battery_80;
        } else {
            batteryRes = R.drawable.icon_device_battery_100;
        }
        return batteryRes;
    }
    /**
     * Return cell signal strength icon resource id.
     * @param gsmSignal
     * @return Integer resource identifier.
     */
    public static int getCommunicationSignalIconResource(double gsmSignal) {
        int signalIcon;
        // Lower values mean more bars here. Bounds are inclusive, so 79 gives five bars, 80 gives
        // four, and anything above 107 gives none.
        if (gsmSignal <= 79) {
            signalIcon = R.drawable.stat_sys_signal_5;
        } else if (gsmSignal <= 88) {
            signalIcon = R.drawable.stat_sys_signal_4;
        } else if (gsmSignal <= 97) {
            signalIcon = R.drawable.stat_sys_signal_3;
        } else if (gsmSignal <= 103) {
            signalIcon = R.drawable.stat_sys_signal_2;
        } else if (gsmSignal <= 107) {
            signalIcon = R.drawable.stat_sys_signal_1;
        } else {
            signalIcon = R.drawable.stat_sys_signal_0;
        }
        return signalIcon;
    }
    
    /**
     * Return GPS signal strength icon resource id.
     * @param gpsSNR 
     * @param numSatellites
     * @param satelliteStatus
     * @return Integer resource identifier.
     */
    public static int getGPSSignalIconResource(int gpsSNR, int numSatellites, GoFetchProto.SatelliteStatus satelliteStatus) {
      int signalLevel;
      boolean hasFix;
      // Only the three fix statuses count as a fix; every other status means no fix. A null status
      // throws when switched on.
      switch (satelliteStatus) {
        case TRACKING_LESS_THAN_FIVE_SATELLITES_FIX:
        case TRACKING_AT_LEAST_FIVE_SATELLITES_FIX:
        case TRACKING_AT_LEAST_SIX_SATELLITES_FIX:
          hasFix = true;
          break;
        default:
          hasFix = false;
      }
      // A fix always earns at least three bars, scaled by satellite count. Without a fix, three or
      // more satellites give two bars, and only below that does the SNR matter. For example, with
      // no fix, 2 satellites and an SNR of 20, the result is one bar.
      if (hasFix && numSatellites >= 7) {
        signalLevel = R.drawable.stat_sys_signal_5;
      } else if (hasFix && numSatellites >= 5) {
        signalLevel = R.drawable.stat_sys_signal_4;
      } else if (hasFix) { // hasFix && numSatellites < 5
        signalLevel = R.drawable.stat_sys_signal_3;
      } else if (numSatellites >= 3) {
        signalLevel = R.drawable.stat_sys_signal_2;
      } else if (gpsSNR >= 15) {
        signalLevel = R.drawable.stat_sys_signal_1;
      } else {
        signalLevel = R.drawable.stat_sys_signal_0;
      }
      return signalLevel;
    }
    }
