/*
 * Lets the user choose one battery alert threshold between 10 and 90 percent, in steps of ten, for
 * the device whose id comes in the "deviceInfo" extra. The chosen value is returned as a double in
 * the "alert_value" extra with RESULT_OK. Checkbox preferences come from an XML resource; onResume
 * checks the box for the current value, and a click stores its percentage and finishes
 * immediately. The value survives recreation through the saved instance state.
 */
package com.garmin.android.apps.gtu;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Window;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.util.NavBarManager;

public class BatteryAlertOptionsActivity extends PreferenceActivity {

    /**
     * These keys look up the checkbox preferences declared in the XML resource loaded in onCreate.
     */
    private static final String KEY_BATTERY_TWENTY_PERCENT = "20_percent";

    private static final String KEY_BATTERY_TEN_PERCENT = "10_percent";

    private static final String KEY_BATTERY_FORTY_PERCENT = "40_percent";

    private static final String KEY_BATTERY_THIRTY_PERCENT = "30_percent";

    private static final String KEY_BATTERY_SIXTY_PERCENT = "60_percent";

    private static final String KEY_BATTERY_FIFTY_PERCENT = "50_percent";

    private static final String KEY_BATTERY_EIGHTY_PERCENT = "80_percent";

    private static final String KEY_BATTERY_SEVENTY_PERCENT = "70_percent";

    private static final String KEY_BATTERY_NINETY_PERCENT = "90_percent";

    private Device mDeviceInfo;

    private CheckBoxPreference mTenPercentPref;

    private CheckBoxPreference mTwentyPercentPref;

    private CheckBoxPreference mThirtyPercentPref;

    private CheckBoxPreference mFortyPercentPref;

    private CheckBoxPreference mFiftyPercentPref;

    private CheckBoxPreference mSixtyPercentPref;

    private CheckBoxPreference mSeventyPercentPref;

    private CheckBoxPreference mEightyPercentPref;

    private CheckBoxPreference mNinetyPercentPref;

    /**
     * Current threshold in percent; starts from the caller's "alert_value" extra, or 0 when the
     * extra is absent.
     */
    private double mValue;

    private NavBarManager mNavBarManager;

    private static final String TAG = BatteryAlertOptionsActivity.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and setContentView, since it must
        // be set before content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_alert_options);
        addPreferencesFromResource(R.xml.battery_alert_options_prefs);
        String deviceId = getIntent().getStringExtra("deviceInfo");
        mDeviceInfo = DeviceCache.getInstance().get(deviceId);
        // An unknown device id ends the screen without setting up the preference fields.
        if (mDeviceInfo == null) {
            Log.e(TAG,"No Device found.....");
            finish();
        } else {
            // A fresh launch reads the caller's value, while a recreation reads the saved one, so
            // a value survives rotation.
            if (savedInstanceState == null) {
                mValue = getIntent().getDoubleExtra("alert_value", 0);
            } else {
                mValue = savedInstanceState.getDouble("alert_value");
            }
            mNavBarManager = new NavBarManager(this);
            mTenPercentPref = (CheckBoxPreference) findPreference(KEY_BATTERY_TEN_PERCENT);
            mTwentyPercentPref = (CheckBoxPreference) findPreference(KEY_BATTERY_TWENTY_PERCENT);
            mThirtyPercentPref = (CheckBoxPreference) findPreference(KEY_BATTERY_THIRTY_PERCENT);
            mFortyPercentPref = (CheckBoxPreference) findPreference(KEY_BATTERY_FORTY_PERCENT);
            mFiftyPercentPref = (CheckBoxPreference) findPreference(KEY_BATTERY_FIFTY_PERCENT);
            mSixtyPercentPref = (CheckBoxPreference) findPreference(KEY_BATTERY_SIXTY_PERCENT);
            mSeventyPercentPref = (CheckBoxPreference) findPreference(KEY_BATTERY_SEVENTY_PERCENT);
            mEightyPercentPref = (CheckBoxPreference) findPreference(KEY_BATTERY_EIGHTY_PERCENT);
            mNinetyPercentPref = (CheckBoxPreference) findPreference(KEY_BATTERY_NINETY_PERCENT);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mNavBarManager.update(mDeviceInfo);
        setSelectedBatteryAlertLevel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("alert_value", mValue);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // Each checkbox maps to a fixed percentage, e.g. tapping the thirty box returns 30.0; any
        // other preference keeps mValue but still returns it and finishes.
        if (preference == mTenPercentPref) {
            mValue = 10;
        }

        if (preference == mTwentyPercentPref) {
            mValue = 20;
        }
        if (preference == mThirtyPercentPref) {
            mValue = 30;
        }
        if (preference == mFortyPercentPref) {
            mValue = 40;
        }
        if (preference == mFiftyPercentPref) {
            mValue = 50;
        }
        if (preference == mSixtyPercentPref) {
            mValue = 60;
        }
        if (preference == mSeventyPercentPref) {
            mValue = 70;
        }
        if (preference == mEightyPercentPref) {
            mValue = 80;
        }
        if (preference == mNinetyPercentPref) {
            mValue = 90;
        }
        Intent i = new Intent();
        i.putExtra("alert_value", mValue);
        setResult(RESULT_OK, i);
        finish();
        return super.onPreferenceTreeClick(preferenceScreen, preference);

    }

    private void setSelectedBatteryAlertLevel() {
        // The cast truncates, so 30.9 checks the thirty box; any value that is not an exact step,
        // such as 0 or 25, checks the twenty box, while mValue itself is not changed.
        int val = (int) mValue;
        switch (val) {
            case 10:
                mTenPercentPref.setChecked(true);
                break;
            case 20:
                mTwentyPercentPref.setChecked(true);
                break;
            case 30:
                mThirtyPercentPref.setChecked(true);
                break;
            case 40:
                mFortyPercentPref.setChecked(true);
                break;
            case 50:
                mFiftyPercentPref.setChecked(true);
                break;
            case 60:
                mSixtyPercentPref.setChecked(true);
                break;
            case 70:
                mSeventyPercentPref.setChecked(true);
                break;

            case 80:
                mEightyPercentPref.setChecked(true);
                break;

            case 90:
                mNinetyPercentPref.setChecked(true);
                break;

            default:
                mTwentyPercentPref.setChecked(true);
                break;
        }

    }

}
