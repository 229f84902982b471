/*
 * Shows the service-plan status and feature limits for one device as preference summaries. The
 * device is looked up in DeviceCache by the id passed in the "deviceInfo" intent extra, and the
 * screen closes if the lookup fails. onCreate fills in the basic and deluxe plan rows and records
 * whether the deluxe plan is active. It then calls setPlanFeatures, which reads that flag. Every
 * cast assumes the cached Device is a GtuDevice; any other type throws ClassCastException.
 */
package com.garmin.android.apps.gtu;

import android.os.Bundle;
import android.preference.PreferenceCategory;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FeatureSets;
import com.garmin.android.apps.gtu.domain.GtuDevice;

import java.text.DateFormat;
import java.util.Date;

public class DiagnosticsActivity extends AbsStatusActivity
{
    @SuppressWarnings("unused")
    private static final String TAG =
                                      DiagnosticsActivity.class.getSimpleName();

    private Device              mDeviceInfo;

    /**
     * Set in onCreate before setPlanFeatures reads it. It is true only when the deluxe expiration
     * lies in the future.
     */
    private boolean             mIsContinuousPlanEnabled;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The preferences must be loaded before the summaries are set and before the
        // findPreference lookup below.
        addPreferencesFromResource(R.xml.device_diagnostics);

        final String deviceId = getIntent().getStringExtra("deviceInfo");

        mDeviceInfo = DeviceCache.getInstance().get(deviceId);
        // finish() does not stop onCreate, so the return is what keeps the code below from
        // dereferencing null.
        if (mDeviceInfo == null)
        {
            finish();
            return;
        }

        setSummaryText("device_id", mDeviceInfo.getDeviceId());

        Date basicdate = new Date();
        Date deluxedate = new Date();

        final java.text.DateFormat dateFormatter =
                                                   android.text.format.DateFormat
                                                           .getDateFormat(this);

        // Basic plan info
        if (((GtuDevice) mDeviceInfo).getBasicPlanExpirationDate() == 0)
        {
            // An expiration value of exactly zero is shown as the expired warning, without a date.
            setSummaryText("basic_plan_info",
                    getString(R.string.device_plan_expired_warning));
        }
        else
        {
            // The expiration is taken as milliseconds since the epoch, which is the unit
            // Date.setTime expects.
            basicdate.setTime(((GtuDevice) mDeviceInfo)
                    .getBasicPlanExpirationDate());
            setSummaryText(
                    "basic_plan_info",
                    String.format(getString(R.string.expires_format),
                            dateFormatter.format(basicdate))

            );
        }

        // Deluxe plan info
        deluxedate.setTime(((GtuDevice) mDeviceInfo)
                .getContinousTrackingPlanExpirationDate());

        // There are three cases. A future time shows "expires" with the date. A past positive
        // time, e.g. 1000, shows "expired" with the date. Zero or a negative value removes the
        // row.
        if (((GtuDevice) mDeviceInfo)
                .getContinousTrackingPlanExpirationDate() > System
                .currentTimeMillis())
        {
            setSummaryText("deluxe_plan_info",
                    String.format(getString(R.string.expires_format),
                            dateFormatter.format(deluxedate)));
            mIsContinuousPlanEnabled = true;
        }
        else if (((GtuDevice) mDeviceInfo)
                .getContinousTrackingPlanExpirationDate() > 0)
        {
            setSummaryText(
                    "deluxe_plan_info",
                    String.format(
                            getString(R.string.deluxe_plan_expired_format),
                            dateFormatter.format(deluxedate))

            );
            mIsContinuousPlanEnabled = false;
        }
        else
        {
            // This assumes the XML has a "service_plans" category that contains the
            // deluxe_plan_info row.
            final PreferenceCategory category =
                                                (PreferenceCategory) findPreference("service_plans");
            category.removePreference(findPreference("deluxe_plan_info"));
            mIsContinuousPlanEnabled = false;
        }

        setPlanFeatures();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // If the cache has been emptied while this screen was in the background, it closes instead
        // of showing stale data.
        if (DeviceCache.getInstance().size() == 0)
        {
            finish();
        }
    }

    /**
     * Must run after mIsContinuousPlanEnabled is set in onCreate, since the tracking-history text
     * depends on it.
     */
    private void setPlanFeatures()
    {
        final FeatureSets featureSets =
                                        ((GtuDevice) mDeviceInfo)
                                                .getFeatureSets();

        // Set email info
        setSummaryText("email", getString(R.string.no_limit));

        // Set SMS info
        if (featureSets.isSMSAlertFeatureSupported()
                && featureSets.isSMSMessageLimitSupported())
        {
            // The value is only read when both SMS flags are true. Otherwise the "sms" summary
            // stays as defined in the XML.
            final int smsMessageLimit = featureSets.getSMSMessageLimit();
            // -1 shows "no limit". A positive value, e.g. 50, is formatted into limited_msg. Zero
            // leaves the summary unchanged.
            if (smsMessageLimit == -1)
            {
                setSummaryText("sms", getString(R.string.no_limit));
            }
            else if (smsMessageLimit != 0)
            {
                setSummaryText("sms", String.format(
                        getString(R.string.limited_msg), smsMessageLimit));
            }
        }

        // Set 'Tracking History' info
        if (this.mIsContinuousPlanEnabled)
        {
            setSummaryText("trk_history",
                    getString(R.string.unlimited_trk_history));
        }
        else
        {
            setSummaryText("trk_history",
                    getString(R.string.limited_trk_history));
        }
    }

}
