/*
 * Lists every key from TimezoneUtil as a checkable TimeZonePreference and marks the one that
 * matches the "timezone" extra. When Back is pressed, it returns the chosen key to the caller in a
 * "timezone" result extra. Each preference's key is the timezone value and its summary is the
 * timezone key, so the summary is what gets compared and returned. A click checks a preference
 * through onPreferenceTreeClick, onPreferenceChange records the summary in mSelectedTimezone, and
 * onKeyDown sends that field back.
 */
package com.garmin.android.apps.gtu;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.preference.TimeZonePreference;
import com.garmin.android.apps.gtu.util.TimezoneUtil;

import java.util.List;

public class TimezoneActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    private static final String TAG = TimezoneActivity.class.getSimpleName();
    /**
     * Holds a timezone key, which is the summary form and not the value; it stays null if the
     * caller passed no extra and nothing gets picked.
     */
    private String mSelectedTimezone;
    private Device mDeviceInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.timezone_list);
        addPreferencesFromResource(R.xml.time_zone_prefs);
        getListView().setItemsCanFocus(true);
        mSelectedTimezone = getIntent().getStringExtra("timezone");
        PreferenceScreen root = (PreferenceScreen) getPreferenceManager().findPreference("rootScreen");
        List<String> timezoneKeys = TimezoneUtil.getTimezoneKeys();
        
        final int numKeys = timezoneKeys.size();
        for (int i = 0; i < numKeys; i++) 
        {
            String key = timezoneKeys.get(i);
            TimeZonePreference pref = new TimeZonePreference(this);
            
            pref.setKey(TimezoneUtil.getTimezoneValue(key));
            pref.setSummary(key);
            pref.setOnPreferenceChangeListener(this);
            // The match is made against the key, so the caller must pass the same key form that
            // this screen later returns.
            if( key.equals(mSelectedTimezone) )
            {
                pref.setChecked();
            }
            root.addPreference(pref);
        }
        String deviceId = getIntent().getStringExtra("deviceInfo");
        mDeviceInfo = DeviceCache.getInstance().get(deviceId);
        // The device is looked up only to confirm it exists and is a GtuDevice; if not, the screen
        // closes.
        if( (mDeviceInfo == null) || !(mDeviceInfo instanceof GtuDevice))
        {
            Log.e(TAG, "Error.......device not found");
            finish();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if( preference instanceof TimeZonePreference )
        {
            TimeZonePreference pref = (TimeZonePreference) preference;
            // Clicking an unchecked entry checks it and consumes the click; clicking an already
            // checked one falls through to default handling.
            if (!pref.isChecked()) 
            {
                pref.setChecked();
                return true;
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        TimeZonePreference pref = (TimeZonePreference) preference;
        // Storing the summary keeps the result in the same key form that onCreate compares
        // against. Returning false tells the framework not to persist the new value.
        mSelectedTimezone = pref.getSummary().toString();
        
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            Intent i = new Intent();
            // The value sent back is null if nothing was passed in and nothing was chosen.
            i.putExtra("timezone", mSelectedTimezone);
            setResult(RESULT_OK, i);
            
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
