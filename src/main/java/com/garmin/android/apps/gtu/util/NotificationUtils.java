package com.garmin.android.apps.gtu.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Helpers for the alert recipients and alert levels of a device.
 */
public class NotificationUtils {

    /**
     * True when the text is a plain e-mail address; null or empty text is not.
     */
    public static boolean isEmailAddressValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The battery alert level (10 to 90) as shown in the alert's title, such as "20%".
     */
    public static String getBatteryAlertFormattedString(double level) {
        return StatusManager.getReadableBatteryLevel(level);
    }
}
