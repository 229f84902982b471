/*
 * Power settings screen for a GtuDevice, showing a power level choice, a standby checkbox and an
 * estimated battery life summary. Edits go into a DeviceConfig cloned from the cached device and
 * seeded from the "standby_enable" and "power_level" intent extras. The config is retained across
 * configuration changes through onRetainNonConfigurationInstance. Each preference change updates
 * the config, the standby checkbox and the battery summary; extra power saving forces standby off
 * and disabled. The back key returns "configChanged", "standby_enable" and "power_level" to the
 * caller.
 */
package com.garmin.android.apps.gtu;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.preference.PowerOptionPreference;
import com.garmin.android.apps.gtu.util.NavBarManager;
import com.garmin.proto.generated.GoFetchProto;

public class PowerOptionsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
    private static final String KEY_ESTIMATED_BATTERY_LIFE = "estimated_battery_life";
    private static final String KEY_EXTRA_POWER_SAVING = "extra_power_saving";
    private static final String KEY_POWER_SAVING = "power_saving";
    private static final String KEY_NORMAL = "normal";
    private static final String KEY_HIGH_AVAILABILITY = "high_availability";
    private static final String KEY_STANDBY_MODE = "standby";
    private static final String TAG = PowerOptionsActivity.class.getSimpleName();

    private Preference mEstimatedBatteryLife;
    private CheckBoxPreference mStandbyMode;
    private PowerOptionPreference mExtraPowerSaving;
    private PowerOptionPreference mPowerSaving;
    private PowerOptionPreference mNormal;
    private PowerOptionPreference mHighAvailability;
    /**
     * Set by any accepted preference change and returned to the caller on back.
     */
    private boolean mConfigChanged = false;
    private Device mDeviceInfo;
    private DeviceConfig mDeviceConfig;
    /**
     * The user's standby choice, kept apart from the checkbox so that leaving extra power saving
     * restores it. Unchecking the box for extra power saving does not change it, and it also
     * selects the "with standby" battery estimates.
     */
    private boolean mIsCurrentStandbyModeEnabled;
    private NavBarManager mNavBarManager;

    public void onCreate(Bundle savedInstanceState)
    {
        // The window feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);
        addPreferencesFromResource(R.xml.power_option_prefs);
        getListView().setItemsCanFocus(true);

        String deviceId = getIntent().getStringExtra("deviceInfo");
        mDeviceInfo = DeviceCache.getInstance().get(deviceId);

        if (mDeviceInfo != null && mDeviceInfo instanceof GtuDevice)
        {
            mDeviceConfig = new DeviceConfig();
            mNavBarManager = new NavBarManager(this);
            mEstimatedBatteryLife = (Preference) findPreference(KEY_ESTIMATED_BATTERY_LIFE);
            mEstimatedBatteryLife.setLayoutResource(R.layout.estimated_battery_life_preference);

            mExtraPowerSaving = (PowerOptionPreference) findPreference(KEY_EXTRA_POWER_SAVING);
            mExtraPowerSaving.setOnPreferenceChangeListener(this);
            mPowerSaving = (PowerOptionPreference) findPreference(KEY_POWER_SAVING);
            mPowerSaving.setOnPreferenceChangeListener(this);
            mNormal = (PowerOptionPreference) findPreference(KEY_NORMAL);
            mNormal.setOnPreferenceChangeListener(this);
            mHighAvailability = (PowerOptionPreference) findPreference(KEY_HIGH_AVAILABILITY);
            mHighAvailability.setOnPreferenceChangeListener(this);

            mStandbyMode = (CheckBoxPreference) findPreference(KEY_STANDBY_MODE);
            mStandbyMode.setOnPreferenceChangeListener(this);

            // After a configuration change the retained config carries the in-progress edits;
            // otherwise the config starts from the device and intent extras.
            Object obj = this.getLastNonConfigurationInstance();

            if (obj != null && obj instanceof DeviceConfig)
            {
                mDeviceConfig = (DeviceConfig) obj;
            }
            else
            {
                mDeviceConfig = ((GtuDevice) mDeviceInfo).getDeviceConfig().clone();
                mDeviceConfig.setStandbyEnable(getIntent().getBooleanExtra("standby_enable", false));
                // valueOf on the generated enum requires "power_level" to name a constant; a
                // missing or unknown name throws.
                mDeviceConfig.setPowerLevel(GoFetchProto.DevicePowerLevel.valueOf(getIntent().getStringExtra(
                        "power_level")));
            }

            mIsCurrentStandbyModeEnabled = mDeviceConfig.isStandbyEnable();
            mStandbyMode.setChecked(mIsCurrentStandbyModeEnabled);
            updateEstimatedBatteryLife();
        }
        else
        {
            // A missing or non-Gtu device closes the screen.
            Log.e(TAG, "Error.......device not found");
            finish();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // An empty device cache closes the screen instead of showing stale settings.
        if (DeviceCache.getInstance().size() == 0)
        {
            finish();
        }
        else
        {
            updateDisplay();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return mDeviceConfig;
    }

    /**
     * Marks the option that matches the config's level. Only extra power saving changes the
     * standby checkbox here, unchecking and disabling it.
     */
    private void updateDisplay()
    {
        mNavBarManager.update(mDeviceInfo);
        GoFetchProto.DevicePowerLevel level = mDeviceConfig.getPowerLevel();
        switch (level)
        {
            case EXTRA_POWER_SAVING:
                mStandbyMode.setChecked(false);
                mStandbyMode.setEnabled(false);
                mExtraPowerSaving.setChecked();
                break;
            case POWER_SAVING:
                mPowerSaving.setChecked();
                break;
            case NORMAL:
                mNormal.setChecked();
                break;
            case HIGH_AVAILABILITY:
                mHighAvailability.setChecked();
                break;
        }
    }

    /**
     * Returns true only for the five known preferences, which lets the preference take the new
     * value. Power level branches other than extra power saving restore the checkbox to
     * mIsCurrentStandbyModeEnabled and enable it.
     */
    public boolean onPreferenceChange(Preference preference, Object objValue)
    {
        boolean result = false;
        if (preference == mStandbyMode)
        {
            // The standby checkbox reports its new value as a Boolean.
            boolean value = ((Boolean)objValue);
            mDeviceConfig.setStandbyEnable(value);
            mIsCurrentStandbyModeEnabled = value;
            mConfigChanged = true;
            updateEstimatedBatteryLife();
            result = true;
        }
        else if (preference == mExtraPowerSaving)
        {
            mDeviceConfig.setPowerLevel(GoFetchProto.DevicePowerLevel.EXTRA_POWER_SAVING);
            mConfigChanged = true;
            mStandbyMode.setChecked(false);
            mStandbyMode.setEnabled(false);
            updateEstimatedBatteryLife();
            result = true;
        }
        else if (preference == mPowerSaving)
        {
            mDeviceConfig.setPowerLevel(GoFetchProto.DevicePowerLevel.POWER_SAVING);
            mConfigChanged = true;
            mStandbyMode.setChecked(mIsCurrentStandbyModeEnabled);
            mStandbyMode.setEnabled(true);
            updateEstimatedBatteryLife();
            result = true;
        }
        else if (preference == mNormal)
        {
            mDeviceConfig.setPowerLevel(GoFetchProto.DevicePowerLevel.NORMAL);
            mConfigChanged = true;
            mStandbyMode.setChecked(mIsCurrentStandbyModeEnabled);
            mStandbyMode.setEnabled(true);
            updateEstimatedBatteryLife();
            result = true;
        }
        else if (preference == mHighAvailability)
        {
            mDeviceConfig.setPowerLevel(GoFetchProto.DevicePowerLevel.HIGH_AVAILABILITY);
            mConfigChanged = true;
            mStandbyMode.setChecked(mIsCurrentStandbyModeEnabled);
            mStandbyMode.setEnabled(true);
            updateEstimatedBatteryLife();
            result = true;
        }

        return result;
    }

    /**
     * Picks the summary string from the level, and for the three levels other than extra power
     * saving also from mIsCurrentStandbyModeEnabled. For example, NORMAL with standby on shows
     * n_level_estimation_wstandby.
     */
    private void updateEstimatedBatteryLife()
    {
        GoFetchProto.DevicePowerLevel level = mDeviceConfig.getPowerLevel();
        switch (level)
        {
            case EXTRA_POWER_SAVING:
                mEstimatedBatteryLife.setSummary(getString(R.string.eps_level_estimation));
                break;
            case POWER_SAVING:
                if (mIsCurrentStandbyModeEnabled)
                {
                    mEstimatedBatteryLife.setSummary(getString(R.string.ps_level_estimation_wstandby));
                }
                else
                {
                    mEstimatedBatteryLife.setSummary(getString(R.string.ps_level_estimation));
                }
                break;
            case NORMAL:
                if (mIsCurrentStandbyModeEnabled)
                {
                    mEstimatedBatteryLife.setSummary(getString(R.string.n_level_estimation_wstandby));
                }
                else
                {
                    mEstimatedBatteryLife.setSummary(getString(R.string.n_level_estimation));
                }
                break;
            case HIGH_AVAILABILITY:
                if (mIsCurrentStandbyModeEnabled)
                {
                    mEstimatedBatteryLife.setSummary(getString(R.string.ha_level_estimation_wstandby));
                }
                else
                {
                    mEstimatedBatteryLife.setSummary(getString(R.string.ha_level_estimation));
                }
                break;
        }
    }

    /**
     * A tap on an unchecked power option checks it and consumes the click; taps on a checked
     * option or any other preference go to the default handling.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        if (preference instanceof PowerOptionPreference)
        {
            PowerOptionPreference pref = (PowerOptionPreference) preference;
            if (!pref.isChecked())
            {
                pref.setChecked();
                return true;
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent i = new Intent();
            i.putExtra("configChanged", mConfigChanged);
            i.putExtra("standby_enable", mDeviceConfig.isStandbyEnable());
            // The level is sent as its enum name, the same form onCreate parses with valueOf.
            i.putExtra("power_level", mDeviceConfig.getPowerLevel().toString());
            setResult(RESULT_OK, i);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
