package com.garmin.android.framework.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Utility of information pertaining to the user's current external network.
 */
public class NetworkUtil {

    /* Average speeds for each network type. */
    public static final int AVERAGE_SPEED_WIFI = 375000;
    /**
     * Speeds are divisors in getEstimatedDownloadTime, in fileSize units per second. For example,
     * WIFI at 375000 turns 750000 into 2000 ms.
     */
    public static final int AVERAGE_SPEED_EVDO_0 = 64000;
    public static final int AVERAGE_SPEED_EVDO_A = 64000;
    public static final int AVERAGE_SPEED_UMTS = 125000;
    public static final int AVERAGE_SPEED_HSDPA = 125000;
    public static final int AVERAGE_SPEED_HSUPA = 125000;
    public static final int AVERAGE_SPEED_HSPA = 125000;
    public static final int AVERAGE_SPEED_EDGE = 12500;
    public static final int AVERAGE_SPEED_GPRS = 125000;
    public static final int AVERAGE_SPEED_CDMA = 125000;
    public static final int AVERAGE_SPEED_XRTT = 125000;
    
    /**
     * Not used by the estimate, because UNKNOWN returns -1 before any division.
     */
    public static final int AVERAGE_SPEED_UNKNOWN = 1;

    /**
     * Enum of All the available network types.
     */
    public enum NetworkType {
        UNKNOWN,
        GPRS,
        EDGE,
        UMTS,
        CDMA,
        EVDO_0,
        EVDO_A,
        XRTT,
        HSDPA,
        HSUPA,
        HSPA,
        WIFI
    };
        
    /**
     * Gets the user's current network status by checking all available connection capabilities.
     * 
     * @param context - An Android Context, used for accessing system services.
     * @return The current active network type, from the enum of all network options.
     */
    public static NetworkType getNetworkType(Context context) {
        
        // Cellular is checked first. A connected, listed mobile type wins even when Wi-Fi is also
        // enabled. Unlisted mobile types fall through to the Wi-Fi check.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        if (telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
            int networkType = telephonyManager.getNetworkType();
            
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return NetworkType.EVDO_0;            
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return NetworkType.EVDO_A;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return NetworkType.UMTS;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return NetworkType.GPRS;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return NetworkType.EDGE;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return NetworkType.CDMA;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return NetworkType.HSDPA;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return NetworkType.HSPA;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return NetworkType.HSUPA;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return NetworkType.XRTT;
            }
        }
        
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        
        // Wi-Fi is reported whenever it is enabled and any connection info is returned. The info's
        // contents are not examined.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                return NetworkType.WIFI;
            }
        }
        
        return NetworkType.UNKNOWN;       
    }
    
    /**
     * Guesstimates the current estimated download time (based on reasonable average speeds for overall consistency).
     * 
     * @param context - An Android Context, used for accessing system services.
     * @param fileSize The total file size of the download.
     * @return An estimated download time (in milliseconds).
     */
    public static long getEstimatedDownloadTime(Context context, long fileSize){
        
        // The network is sampled at call time, so the estimate can change between calls.
        NetworkType networkType = getNetworkType(context);
        
        return getEstimatedDownloadTime(context, networkType, fileSize);
    }
    
    /**
     * 
     * Guesstimates the current estimated download time (based on reasonable average speeds for overall consistency).
     * 
     * @param context - An Android Context, used for accessing system services.
     * @param networkType - The network type under which this file will be downloaded.
     * @param fileSize - The total file size of the download.
     * @return An estimated download time (in milliseconds). Heuristically, this is an estimate. This does not 
     *         guarantee anything. This value is estimated using reasonable default values for the network type.
     */
    public static long getEstimatedDownloadTime(Context context, NetworkType networkType, long fileSize) {
        
        // Stays -1 for a fileSize of zero or less, or for an UNKNOWN network.
        long estimatedTime = -1L;
        
        if (fileSize > 0 && networkType != NetworkType.UNKNOWN) {
        
            // Every type reaching the switch sets a real speed. This default only guards against
            // dividing by zero.
            int averageSpeed = 1;
            
            switch (networkType) {
                case CDMA: averageSpeed = AVERAGE_SPEED_CDMA; break;           
                case EDGE: averageSpeed = AVERAGE_SPEED_EDGE; break;
                case EVDO_0: averageSpeed = AVERAGE_SPEED_EVDO_0; break;
                case EVDO_A: averageSpeed = AVERAGE_SPEED_EVDO_A; break;
                case GPRS: averageSpeed = AVERAGE_SPEED_GPRS; break;
                case HSDPA: averageSpeed = AVERAGE_SPEED_HSDPA; break;
                case HSPA: averageSpeed = AVERAGE_SPEED_HSPA; break;
                case HSUPA: averageSpeed = AVERAGE_SPEED_HSUPA; break;
                case UMTS: averageSpeed = AVERAGE_SPEED_UMTS; break;
                case XRTT: averageSpeed = AVERAGE_SPEED_XRTT; break;
                case WIFI: averageSpeed = AVERAGE_SPEED_WIFI; break;
                case UNKNOWN: break;
            }
            
            // Multiplying before dividing keeps millisecond precision. For example, fileSize 25000
            // on EDGE at 12500 gives 2000 ms.
            estimatedTime = (fileSize * 1000) / averageSpeed;
        }
        
        return estimatedTime;
    }
}
