/*
 * Shows the status of one tracked PND device as a preference screen. onCreate finds the device in
 * one of two caches: by session ID in the friend cache when the isFriend extra is true, otherwise
 * by device ID in the main cache. If no device is found the activity finishes; otherwise it loads
 * the pnd_status preferences and keeps their status_category. onResume calls updateDisplay on
 * every return, which fills row summaries or removes rows from that category.
 */
package com.garmin.android.apps.gtu;

import android.location.Location;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.view.Window;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.apps.gtu.domain.PNDDevice;
import com.garmin.android.apps.gtu.map.MapUtil;
import com.garmin.android.apps.gtu.util.FormatUtil;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.apps.gtu.util.NavBarManager;

public class PNDStatusActivity extends AbsStatusActivity {
    private PreferenceCategory mCategory;
    private Device mDeviceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate so the window feature is set before any content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String garminDeviceId = getIntent().getStringExtra("deviceInfo");
        String sessionID = getIntent().getStringExtra("session");
        boolean isFriend = getIntent().getBooleanExtra("isFriend", false);
        // The isFriend extra defaults to false, so without it the device is looked up by
        // garminDeviceId.
        if (isFriend) {// get devicE from friends map
            mDeviceInfo = FriendDeviceCache.getInstance().getDevice(sessionID);
        } else {// get device from main devices map
            mDeviceInfo = DeviceCache.getInstance().get(garminDeviceId);
        }

        // When no device is found, mCategory is never assigned.
        if (null == mDeviceInfo) {
            finish();
        } else {
            addPreferencesFromResource(R.xml.pnd_status);
            mCategory = (PreferenceCategory) findPreference("status_category");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDisplay();
    }

    private void updateDisplay() {
        // Devices that are not PNDDevice instances leave every row exactly as the XML defines it.
        if (mDeviceInfo instanceof PNDDevice) {

            // Show general status
            String status = mDeviceInfo.getStatus();
            if (!TextUtils.isEmpty(status)) {
                setSummaryText("nearest_address", status);
            }

            Location lastKnownLocation = ((PNDDevice) mDeviceInfo)
                    .getLastKnownLocation();

            // The coordinates row is filled only for a non-null location that MapUtil accepts as
            // valid.
            if (lastKnownLocation != null
                    && MapUtil.isValidLocation(lastKnownLocation)) {
                setSummaryText(
                        "location",
                        GeoUtil.formatCoordinates(
                                lastKnownLocation.getLatitude(),
                                lastKnownLocation.getLongitude()));
            }

            // Destination
            String destination = ((PNDDevice) mDeviceInfo)
                    .getDestinationName();
            if (TextUtils.isEmpty(destination)) {
                removePreference("destination");
            } else {
                setSummaryText("destination", destination);
            }

            // Speed
            float currentSpeed = ((PNDDevice) mDeviceInfo).getSpeed();
            // Speed is shown whenever a location exists, even one that failed the validity check
            // above.
            if (lastKnownLocation != null) {
                setSummaryText("speed",
                        FormatUtil.formatSpeedforPND(currentSpeed));
            }

            // Arrival time
            long arrivalTime = ((PNDDevice) mDeviceInfo).getArrivalTime();
            // Zero means no arrival time, so that row is dropped from the screen.
            if (arrivalTime != 0L) {
                setSummaryText("arrival_time",
                        NavBarManager.getSimpleTimestamp(this, arrivalTime,
                                false));
            } else {
                removePreference("arrival_time");
            }

            // /Session expiry time
            if (mDeviceInfo.getDeviceType().equals(
                    Device.DeviceType.FRIEND_DEVICE)) {
                long expiryTime = mDeviceInfo.getSessionStopTime();
                // The expiry title is formatted with an empty string as its argument.
                setTitleText(
                        "expiry",
                        String.format(getString(R.string.expires_format), ""));
                setSummaryText("expiry",
                        NavBarManager.getSimpleTimestamp(this, expiryTime,
                                false));
            } else {
                removePreference("expiry");
            }
        }
    }

    /**
     * Looks up the row by key and drops it from status_category. A key that is already gone is
     * skipped, so repeated onResume calls are harmless.
     */
    private void removePreference(String key) {
        Preference pref = findPreference(key);
        if (null != pref) {
            mCategory.removePreference(pref);
        }
    }
}
