/*
 * Holds a single process-wide, mutable fence id that starts at zero.
 */
package com.garmin.android.apps.gtu.util;

public class FenceUtil {
   
    public static long sFenceId = 0;
}
