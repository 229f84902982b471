/*
 * Presents the option list for one tracked device and routes each option to its own screen. The
 * device is resolved from a "deviceInfo" id through DeviceCache and treated as a GtuDevice.
 * onCreate picks the status row layout from the alert state and disables the navigate and follow
 * entries without a valid last location. Each resume refreshes the nav bar and status summary, and
 * disables entries when the plan has expired. Clicks start other activities with the same id. The
 * refresh menu item returns a result asking the caller to refresh.
 */
package com.garmin.android.apps.gtu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceStatus;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.map.MapUtil;
import com.garmin.android.apps.gtu.util.NavBarManager;
import com.garmin.android.apps.gtu.util.StatusManager;

/**
 * Displays the option preferences for the device.
 */
public class DetailsActivity extends PreferenceActivity {
    private static final String TAG = DetailsActivity.class.getSimpleName();
    private static final String KEY_NAVIGATE_TO = "navigate_to";
    private static final String KEY_TRACKLOG = "tracklog";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_DIAGNOSTICS = "diagnostics";
    private static final String KEY_STATUS = "status";
    private static final String KEY_FOLLOW = "follow";

    private Preference mNavigateToPref;
    private Preference mTrackLogPref;
    private Preference mSettingsPref;
    private Preference mDiagnosticsPref;
    private Preference mStatusPref;
    private Preference mFollowPref;

    private Device mDeviceInfo;
    private NavBarManager mNavBarManager;
    
    /**
     * The last reported location, captured once in onCreate and used later by the navigate option.
     */
    private Location mLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.details);

        String deviceId = getIntent().getStringExtra("deviceInfo");
        
        mDeviceInfo = DeviceCache.getInstance().get(deviceId);

        // A missing device closes the screen, and the else branch keeps the preference setup from
        // running.
        if (mDeviceInfo == null) {
            finish();
        } else {
            addPreferencesFromResource(R.xml.device_prefs);
            mNavBarManager = new NavBarManager(this);
            
            
            mNavigateToPref = findPreference(KEY_NAVIGATE_TO);
            mTrackLogPref = findPreference(KEY_TRACKLOG);
            mSettingsPref = findPreference(KEY_SETTINGS);
            mDiagnosticsPref = findPreference(KEY_DIAGNOSTICS);
            mStatusPref = findPreference(KEY_STATUS);
            mFollowPref = findPreference(KEY_FOLLOW);
            
            // The cache entry must be a GtuDevice or this cast throws. Alert state 1 shows the
            // warning layout, 2 shows the unknown layout, and any other value shows the normal
            // layout.
            switch (((GtuDevice)mDeviceInfo).getAlertState()){
            case 1:
                mStatusPref.setLayoutResource(R.layout.status_warning_preference);
                break;
                
            case 2:
                mStatusPref.setLayoutResource(R.layout.status_unknown_preference);
                break;

            default:
                mStatusPref.setLayoutResource(R.layout.status_preference);
                break;
            }
            
            final DeviceStatus status = ((GtuDevice)mDeviceInfo).getDeviceStatus();

            if (status != null) {
                mLocation = status.getLocation();
            }
            
            // Without a usable location there is nothing to navigate to or follow, so both entries
            // are disabled. This is also what keeps startNavigationActivity from receiving a null
            // location.
            if (mLocation == null || !MapUtil.isValidLocation(mLocation)) {
                mNavigateToPref.setEnabled(false);
                mFollowPref.setEnabled(false);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // An empty cache means device data is no longer held, so the screen closes instead of
        // showing stale details.
        if (DeviceCache.getInstance().size() == 0) {
            finish();
        }
        else {
            updateDisplay();
        }
    } 
    
    private void updateDisplay() {
        if (mDeviceInfo != null) {
            mNavBarManager.update(mDeviceInfo);
            // An expired plan overrides the normal summary with a warning and disables track log,
            // navigate, follow and settings, while status and diagnostics stay usable.
            if (hasDevicePlanExpired()) {
                mStatusPref.setLayoutResource(R.layout.status_warning_preference);
                mStatusPref.setSummary(getString(R.string.device_plan_expired_warning));
                mTrackLogPref.setEnabled(false);
                mNavigateToPref.setEnabled(false);
                mFollowPref.setEnabled(false);
                mSettingsPref.setEnabled(false);
            } else {
                final DeviceStatus status = ((GtuDevice)mDeviceInfo).getDeviceStatus();
                
                // A missing status, a reported date of 0 or a null location are all treated as
                // never having reported a position.
                if (status == null || status.getReportedDate() == 0 || status.getLocation() == null) {
                    mStatusPref.setSummary(getString(R.string.no_prior_location));
                } else {
                    mStatusPref.setSummary(StatusManager.getReadableStatus(DetailsActivity.this, mDeviceInfo));
                }
            }
        }
            
    }
    
    /**
     * Compares against System.currentTimeMillis, so the expiration date must be in epoch
     * milliseconds. The plan counts as expired only strictly after that instant.
     */
    private boolean hasDevicePlanExpired() {
        long now = System.currentTimeMillis();
        return (now > ((GtuDevice)mDeviceInfo).getBasicPlanExpirationDate());   
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // Each target screen gets just the device id under "deviceInfo" and looks the device up in
        // the same cache.
        if (preference == mFollowPref) {
            Intent i = new Intent(this, TrackDeviceActivity.class);
            i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
            startActivity(i);
        } else if ( preference == mDiagnosticsPref ) {
            Intent i = new Intent(this, DiagnosticsActivity.class);
            i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
            startActivity(i);
        }else if ( preference == mStatusPref ) {
            Intent i = new Intent(this, StatusActivity.class);
            i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
            startActivity(i);
        } else if ( preference == mSettingsPref ) {
            Intent i = new Intent(this, SettingsActivity.class);
            i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
            startActivity(i);
        } else if (preference == mTrackLogPref) {
            Intent i = new Intent(this, TrackHistoryActivity.class);
            i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
            startActivity(i);
        }else if(preference == mNavigateToPref) {
            startNavigationActivity(mLocation);
        }
        // Returning true marks every click as handled, including clicks on entries not matched
        // above.
        return true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.details_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refreshmenu:
            Intent data = new Intent();
            // The caller reads "refresh" to decide whether to reload device data after this screen
            // closes.
            data.putExtra("refresh", true);
            setResult(RESULT_OK, data);
            finish();
            break;
        }
        
        return true;
    }
    
    private void startNavigationActivity(Location loc) {
        // Builds a navigation URI from the coordinates. A location at 10.5, -20.25 gives
        // "google.navigation:q=10.5,-20.25".
        Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("google.navigation:" + "q=" + loc.getLatitude()
                        + "," + loc.getLongitude()));
        
        //check if navigation software is present in this device
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the URI, a toast is shown instead of letting the
            // exception end the activity.
            Toast.makeText(this, R.string.no_navigation_software, Toast.LENGTH_LONG).show();
        }
    }
}
