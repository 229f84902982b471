/*
 * Shows and edits the alert settings of one device taken from DeviceCache by the "deviceInfo"
 * extra. All edits go to a cloned DeviceConfig, so the cached device's own config is written only
 * after a save succeeds. Clicks and change callbacks set alert flags on the clone, while battery
 * levels, speed, timezone and new recipients come back from child activities through
 * onActivityResult, and each edit sets mConfigChanged. onResume rebuilds the recipient list and
 * hands it to the clone. Back with pending changes runs SaveConfigTask behind a progress dialog,
 * and its result decides whether the clone is copied onto the cached device or the activity closes
 * with RESULT_CANCELED.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.FeatureSets;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.preference.AlertNotificationPreference;
import com.garmin.android.apps.gtu.preference.NotificationInfoPreference;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.AccountUtil;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.DemoQueryManager;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.apps.gtu.util.NavBarManager;
import com.garmin.android.apps.gtu.util.NotificationUtils;
import com.garmin.android.apps.gtu.util.TimezoneUtil;
import com.garmin.proto.generated.GoFetchProto;

import java.util.Collections;
import java.util.List;

/**
 * Notification list activity: lets the user configure device alerts and their notification methods
 */
public class NotificationListActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /***** Activity result codes *****/
    private static final int ACTIVITY_ADD_METHOD = 100;
    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them to know
     * which child screen returned, so each must be distinct.
     */
    private static final int ACTIVITY_ENTER_SPEED = 101;
    private static final int ACTIVITY_SELECT_BATTERY_PERCENTAGE = 103;
    private static final int ACTIVITY_SELECT_TIMEZONE = 104;

    /***** Category/Preference keys *****/
    private static final String KEY_ALERTS_CATEGORY = "alerts_category";
    /**
     * Keys looked up with findPreference in onCreate; they have to match keys in
     * R.xml.notification_prefs, because findPreference returns null for an unknown key and the
     * listener setup in onCreate would then throw.
     */
    private static final String KEY_NOTIFICATIONS = "notifications";

    private static final String KEY_BATTERY_ALERT_1 = "battery_alert_1";
    private static final String KEY_BATTERY_ALERT_2 = "battery_alert_2";
    private static final String KEY_POWERED_OFF = "powered_off";
    private static final String KEY_LOST_POWER = "lost_power";
    private static final String KEY_LOST_GPS = "lost_gps";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_SET_TIMEZONE = "timezone";
    private static final String KEY_TIMEZONE_SUMMARY = "timezone_summary";
    private static final String KEY_ADD_NOTIFICATION = "addnotification";

    /**
     * Built in onCreate and given the device so it can draw the navigation bar for it.
     */
    private NavBarManager mNavBarManager;
    /**
     * The cached device itself; its config is changed only by updateDeviceConfiguration after a
     * successful save.
     */
    private Device mDeviceInfo;
    /**
     * Supported-feature flags of the device; updateAlertPreferences removes every alert preference
     * whose feature is reported as unavailable.
     */
    private FeatureSets mFeatureSets;
    /**
     * Working copy that every edit on this screen goes to and that SaveConfigTask sends; retained
     * across configuration changes.
     */
    private DeviceConfig mDeviceConfig;

    private Preference mTimezonePref;
    private PreferenceCategory mAlertCategory;
    private PreferenceCategory mNotifications;
    private Preference mAddNotification;
    private AlertNotificationPreference mBatteryAlertPref1;
    private AlertNotificationPreference mBatteryAlertPref2;
    private AlertNotificationPreference mPoweredOffPref;
    private AlertNotificationPreference mLostPowerPref;
    private AlertNotificationPreference mLostGpsPref;
    private AlertNotificationPreference mSpeedPref;

    /**
     * Timezone key from TimezoneUtil.getTimezoneKey, shown as the timezone summary and passed to
     * TimezoneActivity; TimezoneUtil.getTimezoneValue turns it back into the config value.
     */
    private String mTimezoneSummary;

    /**
     * Current alert values kept apart from the config so they can go into the saved-instance
     * Bundle, feed the child screens and build the preference titles.
     */
    private double mBatteryAlertValue1;
    private double mBatteryAlertValue2;
    private int mSpeed;
    /**
     * Speed unit as the enum constant name, so it can be stored in a Bundle and turned back with
     * SpeedAlertMetric.valueOf.
     */
    private String mSpeedMetric;
    /**
     * After populateNotifications this is the same list object the config holds, so adding to it
     * also changes the config.
     */
    private List<NotificationInfo> mNotificationMethods;

    private ProgressDialog mProgressDialog;
    private SaveConfigTask mTask;
    /**
     * Set by any edit; while true, back saves instead of closing.
     */
    private boolean mConfigChanged = false;
    /**
     * Both battery preferences start BatteryAlertOptionsActivity with the same request code, so
     * these flags record which one did, and onActivityResult reads them to pick the level to
     * update.
     */
    private boolean mIsFirstBatteryPrefSelected = false;
    private boolean mIsSecondBatteryPrefSelected = false;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private final static int PROGRESS_DIALOG = 1001;
    private final static int SAVE_SETTINGS_WARNING_DIALOG = 1002;
    private static final String TAG = NotificationListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to run before any content view is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);
        addPreferencesFromResource(R.xml.notification_prefs);

        // A missing extra or an id not in the cache gives null here, and a device that is not a
        // GtuDevice has no feature sets or device config to edit; both cases end the activity.
        final String deviceId = getIntent().getStringExtra("deviceInfo");
        mDeviceInfo = DeviceCache.getInstance().get(deviceId);
        if (mDeviceInfo == null || !(mDeviceInfo instanceof GtuDevice)) {
            Log.e(TAG,"Error.......device not found");
            // finish() does not return from onCreate, so all setup stays inside the else branch.
            finish();
        } else {
            mFeatureSets = ((GtuDevice) mDeviceInfo).getFeatureSets();
            // Placeholder only; the block below replaces it with the retained or cloned config.
            mDeviceConfig = new DeviceConfig();

            // The casts assume the XML declares these keys with these preference types; a
            // different type throws ClassCastException.
            mTimezonePref = findPreference(KEY_SET_TIMEZONE);
            mAlertCategory = (PreferenceCategory) findPreference(KEY_ALERTS_CATEGORY);
            mNotifications = (PreferenceCategory) findPreference(KEY_NOTIFICATIONS);
            mAddNotification = (Preference) findPreference(KEY_ADD_NOTIFICATION);
            mBatteryAlertPref1 = (AlertNotificationPreference) findPreference(KEY_BATTERY_ALERT_1);
            mBatteryAlertPref2 = (AlertNotificationPreference) findPreference(KEY_BATTERY_ALERT_2);
            mPoweredOffPref = (AlertNotificationPreference) findPreference(KEY_POWERED_OFF);
            mLostPowerPref = (AlertNotificationPreference) findPreference(KEY_LOST_POWER);
            mLostGpsPref = (AlertNotificationPreference) findPreference(KEY_LOST_GPS);
            mSpeedPref = (AlertNotificationPreference) findPreference(KEY_SPEED);


            // Routes toggles of the six alert checkboxes into onPreferenceChange, which writes the
            // enabled flags into mDeviceConfig.
            mBatteryAlertPref1.setOnPreferenceChangeListener(this);
            mBatteryAlertPref2.setOnPreferenceChangeListener(this);
            mPoweredOffPref.setOnPreferenceChangeListener(this);
            mLostPowerPref.setOnPreferenceChangeListener(this);
            mLostGpsPref.setOnPreferenceChangeListener(this);
            mSpeedPref.setOnPreferenceChangeListener(this);

            // The two battery alerts and the speed alert open a value screen when touched, so
            // their summary says so.
            mBatteryAlertPref1.setSummary(getString(R.string.touch_to_change));
            mBatteryAlertPref2.setSummary(getString(R.string.touch_to_change));
            mSpeedPref.setSummary(getString(R.string.touch_to_change));


            // Nav Bar
            mNavBarManager = new NavBarManager(this);

            // Restore settings, if restoring, otherwise, get correct values from the device
            if (savedInstanceState == null) {
                // First start: read the values from the cached device's config. After a restart
                // they come from the Bundle written in onSaveInstanceState instead.
                mBatteryAlertValue1 = ((GtuDevice) mDeviceInfo).getDeviceConfig().getBatteryAlertLevel1();
                mBatteryAlertValue2 = ((GtuDevice) mDeviceInfo).getDeviceConfig().getBatteryAlertLevel2();
                // The speed level is cast to int because the speed entry screen and the Bundle
                // both work with an int.
                mSpeed = (int) ((GtuDevice) mDeviceInfo).getDeviceConfig().getSpeedAlertLevel();
                mSpeedMetric = ((GtuDevice) mDeviceInfo).getDeviceConfig().getSpeedAlertMetric().toString();
                mTimezoneSummary = TimezoneUtil
                        .getTimezoneKey(((GtuDevice) mDeviceInfo).getDeviceConfig().getTimezone());
            } else {
                // The current field value, false, is the default if the key is absent.
                mConfigChanged = savedInstanceState.getBoolean("configChanged", mConfigChanged);
                mBatteryAlertValue1 = savedInstanceState.getDouble("battery_alert_1");
                mBatteryAlertValue2 = savedInstanceState.getDouble("battery_alert_2");
                mIsFirstBatteryPrefSelected = savedInstanceState
                        .getBoolean("first_battery_alert_selected");
                mIsSecondBatteryPrefSelected = savedInstanceState
                        .getBoolean("second_battery_alert_selected");
                mSpeed = savedInstanceState.getInt("speed");
                mSpeedMetric = savedInstanceState.getString("metric");
                String summary = savedInstanceState.getString("timezone_summary");
                // An empty or missing saved summary leaves mTimezoneSummary at its null default
                // instead of storing an empty string.
                if (!TextUtils.isEmpty(summary)) {
                    mTimezoneSummary = summary;
                }
            }

            mTimezonePref.setSummary(mTimezoneSummary);
            // getLastNonConfigurationInstance returns what onRetainNonConfigurationInstance
            // returned in the instance destroyed by a configuration change, so unsaved edits in
            // the clone survive rotation; otherwise a fresh clone of the cached config is made.
            final Object config = getLastNonConfigurationInstance();
            if (config != null && config instanceof DeviceConfig) {
                mDeviceConfig = (DeviceConfig) config;
            } else {
                mDeviceConfig = ((GtuDevice) mDeviceInfo).getDeviceConfig().clone();
            }

            // populateNotifications makes the merged list both this one and the config's, so
            // methods added in onActivityResult and checks made on the list's entries outlast the
            // merge on the following onResume.
            mNotificationMethods = mDeviceConfig.getBatteryAlertNotifications();
            // Runs after the config and values are set, because updateAlertPreferences reads
            // mDeviceConfig, mFeatureSets and the restored values for titles and check states.
            mNavBarManager.update(mDeviceInfo);
            updateAlertPreferences();
        }
    }

    @Override
    protected void onResume() {

        // Runs on every resume, including the return from a child activity, after onActivityResult
        // has already changed mNotificationMethods.
        super.onResume();

        // Rebuilds the whole recipients list, so edits from onActivityResult appear sorted.
        populateNotifications();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        // Handed to the next instance after a configuration change and picked up in onCreate
        // through getLastNonConfigurationInstance.
        return mDeviceConfig;
    }

    private void populateNotifications() {

        // Clears the category, including the add button, which is added again as the first entry
        // below.
        mNotifications.removeAll();

        //Get all of the distinct recipients across all devices
        List<NotificationInfo> niList = AccountUtil.getDistinctNotificationList(
                DeviceCache.getInstance().getDeviceList(), mNotificationMethods, false);

        //sort them
        Collections.sort(niList);

        //add the add notification button first
        mNotifications.addPreference(mAddNotification);

        // Config and field now point at the same list, so later additions and selection changes
        // reach the config being saved.
        mDeviceConfig.setBatteryAlertNotifications(niList);
        mNotificationMethods = niList;


        // One checkbox row per recipient, each bound to its NotificationInfo.
        for (NotificationInfo info : niList) {
            NotificationInfoPreference item = new NotificationInfoPreference(this, info);
            mNotifications.addPreference(item);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        // The add button and recipient rows are handled here and report the click as consumed;
        // every other preference also goes to the default handling.
        boolean retVal = true;

        // The chosen method comes back to onActivityResult under ACTIVITY_ADD_METHOD.
        if (preference == mAddNotification) {
            // Launch an Activity to choose a notification method
            startActivityForResult(new Intent(this, AddNotificationMethodActivity.class), ACTIVITY_ADD_METHOD);
        } else if (preference instanceof NotificationInfoPreference) {
            // Copies the row's checkbox state into the NotificationInfo the row was built with,
            // which populateNotifications took from the list the config holds.
            NotificationInfoPreference notificationInfoPref = (NotificationInfoPreference) preference;
            NotificationInfo info = notificationInfoPref.getNotificationInfo();
            info.setSelected(notificationInfoPref.isChecked());
            mConfigChanged = true;
        } else {

            // Toggling an alert checkbox writes its enabled flag into the working config;
            // onPreferenceChange writes the same flags when it is called.
            if (preference == mBatteryAlertPref1) {
                mConfigChanged = true;
                mDeviceConfig.setBatteryAlert1Enabled(mBatteryAlertPref1.isChecked());
            }
            if (preference == mBatteryAlertPref2) {
                mConfigChanged = true;
                mDeviceConfig.setBatteryAlert2Enabled(mBatteryAlertPref2.isChecked());
            }
            if (preference == mSpeedPref) {
                mConfigChanged = true;
                mDeviceConfig.setSpeedAlertEnable(mSpeedPref.isChecked());
            }
            if (preference == mLostPowerPref) {
                mConfigChanged = true;
                mDeviceConfig.setLostExternalPowerAlertEnable(mLostPowerPref.isChecked());
            }
            if (preference == mPoweredOffPref) {
                mConfigChanged = true;
                mDeviceConfig.setPoweredOffAlertEnable(mPoweredOffPref.isChecked());
            }
            if (preference == mLostGpsPref) {
                mConfigChanged = true;
                mDeviceConfig.setGpsFixLostAlertEnable(mLostGpsPref.isChecked());
            }
            // A battery alert click also opens the level picker with the current value; the flags
            // record which of the two alerts to update when it returns.
            if (preference == mBatteryAlertPref1) {
                mIsFirstBatteryPrefSelected = true;
                mIsSecondBatteryPrefSelected = false;
                Intent intent = new Intent(this, BatteryAlertOptionsActivity.class);
                intent.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
                intent.putExtra("alert_value", mBatteryAlertValue1);
                startActivityForResult(intent, ACTIVITY_SELECT_BATTERY_PERCENTAGE);
            }
            if (preference == mBatteryAlertPref2) {
                mIsFirstBatteryPrefSelected = false;
                mIsSecondBatteryPrefSelected = true;
                Intent intent = new Intent(this, BatteryAlertOptionsActivity.class);
                intent.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
                intent.putExtra("alert_value", mBatteryAlertValue2);
                startActivityForResult(intent, ACTIVITY_SELECT_BATTERY_PERCENTAGE);
            }
            // The speed entry screen gets the current speed as text and the unit name, and returns
            // both in the same extras.
            if (preference == mSpeedPref) {
                Intent intent = new Intent(this, CustomTextActivity.class);
                intent.putExtra("text", Integer.toString(mSpeed));
                intent.putExtra("unit", mSpeedMetric);
                startActivityForResult(intent, ACTIVITY_ENTER_SPEED);
            }
            // TimezoneActivity gets the current timezone key and the device id.
            if (preference == mTimezonePref) {
                Intent intent = new Intent(this, TimezoneActivity.class);
                intent.putExtra("timezone", mTimezoneSummary);
                intent.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
                startActivityForResult(intent, ACTIVITY_SELECT_TIMEZONE);
            }
            // Lets the base class finish handling the click and uses its answer as the return
            // value.
            retVal = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return retVal;
    }

    /**
     * Appends one row without sorting; the onResume that follows the child activity's return
     * rebuilds the list in sorted order.
     */
    private void addNotification(NotificationInfo info) {

        NotificationInfoPreference item = new NotificationInfoPreference(this, info);
        mNotifications.addPreference(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, such as backing out of a child screen, changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_ADD_METHOD:
                    NotificationInfo info = (NotificationInfo) data
                            .getParcelableExtra("notificationInfo");
                    // mNotificationMethods is the config's list here, so the new method is also in
                    // the config that gets saved.
                    mNotificationMethods.add(info);
                    mConfigChanged = true;
                    addNotification(info);
                    break;
                case ACTIVITY_ENTER_SPEED:
                    mConfigChanged = true;
                    // Unreadable text becomes 0: "65" gives 65, while "abc" or a missing extra
                    // makes parseInt throw NumberFormatException and sets 0.
                    try {
                        mSpeed = Integer.parseInt(data.getStringExtra("text"));
                    } catch (NumberFormatException exception) {
                        mSpeed = 0;
                    }
                    mSpeedMetric = data.getStringExtra("unit");
                    mSpeedPref.setTitle(String.format(getString(R.string.speed_exceeds),
                            GeoUtil.formatSpeed(mSpeed, mSpeedMetric)));
                    mDeviceConfig.setSpeedAlertLevel(mSpeed);
                    // valueOf needs the exact name of a SpeedAlertMetric constant, or it throws
                    // IllegalArgumentException.
                    mDeviceConfig.setSpeedAlertMetric(GoFetchProto.SpeedAlertMetric.valueOf(mSpeedMetric));
                    break;
                case ACTIVITY_SELECT_BATTERY_PERCENTAGE:
                    mConfigChanged = true;
                    // The picker shares one request code for both alerts, so the flag set at click
                    // time chooses the target; 0.0 is used when the result has no value.
                    if (mIsFirstBatteryPrefSelected) {
                        mBatteryAlertValue1 = data.getDoubleExtra("alert_value", 0.0);
                        mBatteryAlertPref1.setTitle(String.format(getString(R.string.battery_alert),
                                NotificationUtils.getBatteryAlertFormattedString(mBatteryAlertValue1)));
                        mDeviceConfig.setBatteryAlert1Level(mBatteryAlertValue1);
                    } else {
                        mBatteryAlertValue2 = data.getDoubleExtra("alert_value", 0.0);
                        mBatteryAlertPref2.setTitle(String.format(getString(R.string.battery_alert),
                                NotificationUtils.getBatteryAlertFormattedString(mBatteryAlertValue2)));
                        mDeviceConfig.setBatteryAlert2Level(mBatteryAlertValue2);
                    }
                    break;
                case ACTIVITY_SELECT_TIMEZONE:
                    mTimezoneSummary = data.getStringExtra("timezone");
                    String value = TimezoneUtil.getTimezoneValue(mTimezoneSummary);
                    // Choosing the zone the config already has does not mark a change, so it alone
                    // does not trigger a save on back. The config may have no zone yet.
                    if (!TextUtils.equals(mDeviceConfig.getTimezone(), value)) {
                        mDeviceConfig.setTimezone(value);
                        mConfigChanged = true;
                    }
                    // The summary shows the chosen zone even when the config value stayed the
                    // same.
                    mTimezonePref.setSummary(mTimezoneSummary);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean retVal;

        // With unsaved changes, back saves first and SaveConfigTask.onPostExecute finishes the
        // activity; without changes back works as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mConfigChanged) {
            showDialog(PROGRESS_DIALOG);
            // A previous save still in flight is cancelled so only the newest task reports a
            // result.
            if (mTask != null && !mTask.isCancelled()) {
                mTask.cancel(true);
            }
            // Save settings, then finish activity
            mTask = new SaveConfigTask();
            // The working config reaches doInBackground as params[0].
            mTask.execute(mDeviceConfig);
            // Consuming the key keeps the activity open until the save finishes.
            retVal = true;
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }

    @Override
    public Dialog onCreateDialog(int dialogId) {

        Dialog dialog = null;

        switch (dialogId) {
            case PROGRESS_DIALOG:
                // Dismisses any progress dialog still showing before a new one replaces it.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getString(R.string.saving_config));
                // Cancelling the dialog cancels the save; a cancelled AsyncTask does not call
                // onPostExecute, so the activity stays open with mConfigChanged still set and the
                // next back tries to save again.
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
                            mTask.cancel(true);
                        }
                    }
                });
                dialog = mProgressDialog;
                break;

            // Shown after a successful save; OK closes the screen with RESULT_OK.
            case SAVE_SETTINGS_WARNING_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.save_settings_warning);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        NotificationListActivity.this.finish();
                    }
                });
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    /**
     * Sends the config off the UI thread, then closes the activity on the UI thread according to
     * the result.
     */
    private class SaveConfigTask extends AsyncTask<DeviceConfig, Void, Boolean> {

        @Override
        protected Boolean doInBackground(DeviceConfig... params) {

            // Demo mode uses DemoQueryManager and a fixed delay in place of the real query.
            final ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();
            com.garmin.android.framework.util.AsyncTask<Boolean> task;

            if (mode.equals(ApplicationMode.Mode.DEMO)) {

                // artificial delay in demo mode
                try {
                    // Sleeps 3000 ms; an interrupt returns false, which leads to the error toast.
                    Thread.sleep(3000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    return false;
                }
                task = DemoQueryManager.saveDeviceSettings(NotificationListActivity.this, params[0]);
            } else {
                task = QueryManager.saveDeviceSettings(NotificationListActivity.this, params[0]);
            }
            boolean returnValue = false;
            try {
                // Any exception from the query leaves false; a null result also ends here, since
                // unboxing it throws and the catch keeps false.
                returnValue = (Boolean) QueryManager.manageQuery(NotificationListActivity.this, task);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // The dialog may already be gone, for example if it was dismissed elsewhere, hence the
            // check.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // On success the saved values are copied onto the cached device before the warning
            // dialog; on failure the cached device is left as it was and the edits in the clone
            // are dropped when the activity finishes.
            if (success != null && success.booleanValue()) {
                updateDeviceConfiguration();
                showDialog(SAVE_SETTINGS_WARNING_DIALOG);
            } else {
                Toast.makeText(NotificationListActivity.this, getString(R.string.error_saving_config),
                        Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                NotificationListActivity.this.finish();
            }
        }
    }

    /**
     * Copies each edited field from the working config onto the cached device's own config, so the
     * cache matches what was just saved.
     */
    private void updateDeviceConfiguration() {

        ((GtuDevice) mDeviceInfo).getDeviceConfig().setBatteryAlert1Enabled(mDeviceConfig.isBatteryAlert1Enabled());
        ((GtuDevice) mDeviceInfo).getDeviceConfig().setBatteryAlert2Enabled(mDeviceConfig.isBatteryAlert2Enabled());
        ((GtuDevice) mDeviceInfo).getDeviceConfig().setBatteryAlert1Level(mDeviceConfig.getBatteryAlertLevel1());
        ((GtuDevice) mDeviceInfo).getDeviceConfig().setBatteryAlert2Level(mDeviceConfig.getBatteryAlertLevel2());
        ((GtuDevice) mDeviceInfo).getDeviceConfig().setSpeedAlertEnable(mDeviceConfig.isSpeedAlertEnabled());
        ((GtuDevice) mDeviceInfo).getDeviceConfig().setSpeedAlertLevel(mDeviceConfig.getSpeedAlertLevel());
        ((GtuDevice) mDeviceInfo).getDeviceConfig().setSpeedAlertMetric(mDeviceConfig.getSpeedAlertMetric());
        ((GtuDevice) mDeviceInfo).getDeviceConfig().setGpsFixLostAlertEnable(mDeviceConfig.isGpsFixLostAlertEnabled());
        ((GtuDevice) mDeviceInfo).getDeviceConfig().setLostExternalPowerAlertEnable(
                mDeviceConfig.isLostExternalPowerAlertEnabled());
        ((GtuDevice) mDeviceInfo).getDeviceConfig().setPoweredOffAlertEnable(mDeviceConfig.isPowerOffAlertEnabled());
        ((GtuDevice) mDeviceInfo).getDeviceConfig().setTimezone(mDeviceConfig.getTimezone());
        ((GtuDevice) mDeviceInfo).getDeviceConfig().setBatteryAlertNotifications(
                mDeviceConfig.getBatteryAlertNotifications());
    }

    /**
     * Drops the preference of each alert the device's feature set lacks, and sets the title and
     * check state of each one that stays.
     */
    private void updateAlertPreferences() {

        // Battery Alert #1
        if (!mFeatureSets.isCustomLowBatteryAlertAvailable()) {
            mAlertCategory.removePreference(mBatteryAlertPref1);
        } else {
            // The title carries the current level through the battery_alert format string and
            // NotificationUtils' formatting.
            mBatteryAlertPref1.setTitle(String.format(getString(R.string.battery_alert),
                    NotificationUtils.getBatteryAlertFormattedString(mBatteryAlertValue1)));
            mBatteryAlertPref1.setChecked(mDeviceConfig.isBatteryAlert1Enabled());
        }

        // Battery Alert #2
        if (!mFeatureSets.isCustomCriticalLowBatteryAlertAvailable()) {
            mAlertCategory.removePreference(mBatteryAlertPref2);
        } else {
            mBatteryAlertPref2.setTitle(String.format(getString(R.string.battery_alert),
                    NotificationUtils.getBatteryAlertFormattedString(mBatteryAlertValue2)));
            mBatteryAlertPref2.setChecked(mDeviceConfig.isBatteryAlert2Enabled());
        }

        // External power lost
        if (!mFeatureSets.isLostExternalPowerAlertAvailable()) {
            mAlertCategory.removePreference(mLostPowerPref);
        } else {
            mLostPowerPref.setChecked(mDeviceConfig.isLostExternalPowerAlertEnabled());
        }

        // Device powered off
        if (!mFeatureSets.isPowerOffAlertAvailable()) {
            mAlertCategory.removePreference(mPoweredOffPref);
        } else {
            mPoweredOffPref.setChecked(mDeviceConfig.isPowerOffAlertEnabled());
        }

        // GPS reception alerts
        if (!mFeatureSets.isGPSReceptionAlertsAvailable()) {
            mAlertCategory.removePreference(mLostGpsPref);
        } else {
            mLostGpsPref.setChecked(mDeviceConfig.isGpsFixLostAlertEnabled());
        }

        // Speed exceeds limit
        if (!mFeatureSets.isSpeedAlertFeatureSupported()) {
            mAlertCategory.removePreference(mSpeedPref);
        } else {
            // The title shows the speed limit formatted with its unit by GeoUtil.formatSpeed.
            mSpeedPref.setTitle(String.format(getString(R.string.speed_exceeds),
                    GeoUtil.formatSpeed(mSpeed, mSpeedMetric)));
            mSpeedPref.setChecked(mDeviceConfig.isSpeedAlertEnabled());
        }

        // Hide alert category completely if there are no alerts to show
        if (mAlertCategory.getPreferenceCount() == 0) {
            final PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(mAlertCategory);
        } else {
            // add a title to the notification methods, so the ones below can be separate
            mNotifications.setTitle(getString(R.string.notification_header));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Keys match the ones onCreate reads when savedInstanceState is not null; the working
        // config itself is not stored here and travels through onRetainNonConfigurationInstance.
        outState.putBoolean("configChanged", mConfigChanged);
        outState.putBoolean("first_battery_alert_selected", mIsFirstBatteryPrefSelected);
        outState.putBoolean("second_battery_alert_selected", mIsSecondBatteryPrefSelected);
        outState.putDouble("battery_alert_1", mBatteryAlertValue1);
        outState.putDouble("battery_alert_2", mBatteryAlertValue2);
        outState.putInt("speed", mSpeed);
        outState.putString("metric", mSpeedMetric);
        outState.putString("timezone_summary", mTimezoneSummary);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Only the six alert preferences register this listener in onCreate, so the cast holds for
        // every caller.
        AlertNotificationPreference pref = (AlertNotificationPreference) preference;
        boolean isChecked = pref.isChecked();
        if (pref == mBatteryAlertPref1) {
            mDeviceConfig.setBatteryAlert1Enabled(isChecked);
        } else if (pref == mBatteryAlertPref2) {
            mDeviceConfig.setBatteryAlert2Enabled(isChecked);
        } else if (pref == mPoweredOffPref) {
            mDeviceConfig.setPoweredOffAlertEnable(isChecked);
        } else if (pref == mLostPowerPref) {
            mDeviceConfig.setLostExternalPowerAlertEnable(isChecked);
        } else if (pref == mLostGpsPref) {
            mDeviceConfig.setGpsFixLostAlertEnable(isChecked);
        } else if (pref == mSpeedPref) {
            mDeviceConfig.setSpeedAlertEnable(isChecked);
        }
        // Returning true lets the preference take the new value; any change here marks the config
        // for saving on back.
        mConfigChanged = true;
        return true;
    }

}
