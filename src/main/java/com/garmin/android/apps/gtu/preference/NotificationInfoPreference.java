package com.garmin.android.apps.gtu.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;

import com.garmin.android.apps.gtu.domain.NotificationInfo;

/**
 * This class extends from {@link android.preference.CheckBoxPreference} and is
 * used to display the notification info key values for the selection notifcation
 * screen.
 */
public class NotificationInfoPreference extends CheckBoxPreference
{
    private NotificationInfo mNotificationInfo; // The notification info

    /**
     * Constructor
     * 
     * @param context The context in which this preference belongs to
     * @param notificationInfo The notification info used to display the
     *            information.
     */
    public NotificationInfoPreference(Context context,
            NotificationInfo notificationInfo)
    {
        // The title and initial checked state are copied from the info once. Later changes to the
        // info do not reach this preference. notificationInfo must not be null.
        super(context);

        mNotificationInfo = notificationInfo;
        setTitle(mNotificationInfo.getDisplayValue());
        setChecked(mNotificationInfo.isSelected());
    }

    /* Getters */
    /**
     * Retrieves the associated notification info being displayed.
     * 
     * @return The notification info
     */
    public NotificationInfo getNotificationInfo()
    {
        return mNotificationInfo;
    }
}
