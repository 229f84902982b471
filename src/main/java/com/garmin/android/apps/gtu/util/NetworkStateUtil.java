package com.garmin.android.apps.gtu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateUtil {
    /**
     * Sleeps the calling thread in 100 ms steps, maxWait/100 + 1 times at most. For example, 1000
     * ms allows about 1.1 s. Below 100 ms it still sleeps once when disconnected.
     */
    public static boolean checkConnectivity(Context ctx, int maxWaitInMillis) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

        // poll every 100 ms until connected or the wait time is used up
        int count = 0;
        int maxCount = maxWaitInMillis/100;
        while((activeNetInfo == null || !activeNetInfo.isConnected()) && count <= maxCount) {
            count++;
            try {
                Thread.sleep(100);   
            } catch(InterruptedException e) {
                // not a perfect solution, but boolean return values are not very good either
                Thread.currentThread().interrupt();
                break;
            }
            activeNetInfo = cm.getActiveNetworkInfo();   
        }
        return (activeNetInfo != null && activeNetInfo.isConnected());
    }
}
