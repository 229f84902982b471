/*
 * Presents a settings screen for one cached device, found by the id in the "deviceInfo" intent
 * extra, and hides the entries for features the device lacks. Edits to power level, standby and
 * battery alert go into a working DeviceConfig held in mDeviceConfig, and mConfigChanged records
 * whether anything is waiting to be sent. When Back is pressed with pending edits, SaveConfigTask
 * sends them, and only after a successful result are selected fields copied into the cached
 * device's config. Clearing track history runs DeleteTracklogTask the same way, and both tasks
 * share one progress dialog whose cancel stops them. Photos chosen from the gallery, or taken with
 * the camera and then cropped, are stored as a PNG named after the device id.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.FeatureSets;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.TrackLog;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.DemoQueryManager;
import com.garmin.android.apps.gtu.util.NavBarManager;
import com.garmin.android.apps.gtu.util.PhotoManager;
import com.garmin.android.apps.gtu.util.StatusManager;
import com.garmin.android.framework.util.io.IOAssistant;
import com.garmin.proto.generated.GoFetchProto.DevicePowerLevel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity allows the user to modify the settings of a particular device, such as the
 * power level, notifications, geofences and photo. Only those features supported by the
 * activity's device are shown here.
 *
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

    // Request codes of the activities started from here
	private final static int ACTIVITY_SELECT_PHOTO = 2;
	private final static int ACTIVITY_TAKE_PICTURE = 3;
    /**
     * onActivityResult switches on all four request codes, so each must stay distinct.
     */
    private final static int ACTIVITY_POWER_OPTIONS = 101;
    private final static int ACTIVITY_SET_NOTIFICATIONS = 102;

    // Log tag
    private static final String TAG = "SettingsActivity";
    
    // Keys of the preferences in the Preference Screen tree
    private static final String KEY_SET_NICKNAME = "setalias";
    /**
     * Each key is passed to findPreference or compared in onPreferenceChange, so it must equal the
     * key of a preference in the settings XML loaded in onCreate.
     */
    private static final String KEY_POWER_LEVEL = "powerlevel";
    private static final String KEY_BATTERY_ALERT = "batteryalertenable";
    private static final String KEY_NOTIFICATIONS = "notifications";
	private static final String KEY_PHOTO = "photo";
	private static final String KEY_GEOFENCES = "geofences";
	private static final String KEY_CONTINUOUS_TRACKING = "continuous_tracking";
	private static final String KEY_CHECKINS = "checkins";
    private static final String KEY_CLEAR_TRACK_HISTORY = "clear_trk_history";
    
    /**
     * These are Bundle keys for onSaveInstanceState. The changed flag uses the literal key
     * "configChanged" instead.
     */
    private static final String KEY_PROGRESS_MESSAGE = "progress_message";
    private static final String KEY_CURRENT_PHOTO_FILE = "photo_file";

    /**
     * These are ids passed to showDialog and switched on in onCreateDialog.
     */
    private static final int PROGRESS_DIALOG = 1001;
    private static final int SAVE_SETTINGS_WARNING_DIALOG = 1002;
    private static final int SET_PICTURE_DIALOG = 1003;
    private static final int CLEAR_TRACK_HISTORY_WARNING_DIALOG = 1004;

    /**
     * Holds the pending edits. It is written back into the cached device's config only after a
     * save succeeds.
     */
    private DeviceConfig mDeviceConfig;    // The Device configuration
    private FeatureSets mFeatureSets;  // The Device's supported features
    private Device mDeviceInfo;        // Information about the Device
    
	/**
	 * Each task start cancels any earlier task of the same kind that is still running, and the
	 * progress dialog's cancel listener stops both tasks.
	 */
	private DeleteTracklogTask mDeleteLogTask;
	private SaveConfigTask mTask;

    /**
     * Set when an edit needs sending. It decides whether Back starts a save or simply leaves.
     */
    private boolean mConfigChanged;
    private ProgressDialog mProgressDialog;
    /**
     * Text for the next progress dialog. It is kept in the saved state so that a rebuilt dialog
     * shows the same text.
     */
    private String mProgressDialogMessage;
    
    // Navigation bar manager
    private NavBarManager mNavBarManager;
    
    private Preference mSetAliasPref;
    private Preference mNotificationPref;
    private Preference mPowerLevelPref;
    private Preference mClearTrackHistoryPref;
    
    private Preference mGeofencePref;
    private Preference mScheduledCheckInsPref;
    private Preference mContinuousTrackingSessionsPref;
    
    private Preference mChangePhotoPref;
    
    /**
     * Passed to both the gallery pick intent and the crop intent.
     */
    private static final int ICON_SIZE = 64;
    
    /**
     * Target file for the camera app. It is saved in the instance state so that the path is still
     * known in onActivityResult if the activity was recreated while the camera ran.
     */
    private File mCurrentPhotoFile;
    /**
     * Built once when the class loads, from the external storage directory at that time.
     */
    private final static File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/gtu/cache");
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature has to run before any content is set, so it comes ahead of
    	// super.onCreate and setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);

        // A missing or unknown id leaves mDeviceInfo null, and the else branch below then finishes
        // the activity.
        String deviceId = getIntent().getStringExtra("deviceInfo");
        mDeviceInfo = DeviceCache.getInstance().get(deviceId);
		
        addPreferencesFromResource(R.xml.settings_prefs);

        // Only a GtuDevice is handled, because later methods cast mDeviceInfo to GtuDevice
        // throughout.
        if(mDeviceInfo != null && mDeviceInfo instanceof GtuDevice){
            // set up the indicated device
        	mFeatureSets = mDeviceInfo.getFeatureSets();
        	
        	// This value is replaced further down by either the retained config or the cloned one.
        	mDeviceConfig = new DeviceConfig();
        	
            mNavBarManager = new NavBarManager(this);
            
            mPowerLevelPref = (Preference) findPreference(KEY_POWER_LEVEL);
            // Of the preferences looked up here, only the power level one is registered as a
            // change listener.
            mPowerLevelPref.setOnPreferenceChangeListener(this);
            
            mGeofencePref = (Preference) findPreference(KEY_GEOFENCES);
            
            mNotificationPref = (Preference) findPreference(KEY_NOTIFICATIONS);
            
            mChangePhotoPref = (Preference) findPreference(KEY_PHOTO);
            
            mSetAliasPref = (Preference) findPreference(KEY_SET_NICKNAME);
            
            mContinuousTrackingSessionsPref = (Preference) findPreference(KEY_CONTINUOUS_TRACKING);
            
            mScheduledCheckInsPref = (Preference) findPreference(KEY_CHECKINS);
            
            mClearTrackHistoryPref = (Preference) findPreference(KEY_CLEAR_TRACK_HISTORY);
            
            // A first launch starts with no pending changes and an empty progress message. A
            // restore reads both, plus the camera file path, from the saved Bundle.
            if(savedInstanceState == null){
                mConfigChanged = false;
            	mProgressDialogMessage = "";  // initialize
            }
            else{			
            	mConfigChanged = savedInstanceState.getBoolean("configChanged", mConfigChanged);
            	
				String fileName = savedInstanceState.getString(KEY_CURRENT_PHOTO_FILE);
				if (!TextUtils.isEmpty(fileName)) {
					mCurrentPhotoFile = new File(fileName);
				}
            	
            	 mProgressDialogMessage = savedInstanceState.getString(KEY_PROGRESS_MESSAGE);
            }
            
            PreferenceScreen prefScreen = getPreferenceScreen();
            
            // Removing an unsupported entry keeps its field non-null, but the entry no longer
            // shows, so no tree click for it can arrive.
            if(!mFeatureSets.isContinuousTrackingFeatureSupported()){
            	prefScreen.removePreference(mContinuousTrackingSessionsPref);
            }
            
            if(!mFeatureSets.isScheduledQueryFeatureSupported()){
            	prefScreen.removePreference(mScheduledCheckInsPref);
            }
            
	        // After a configuration change, the pending edits come back from
	        // onRetainNonConfigurationInstance. Otherwise editing starts from the result of
	        // clone() on the cached config, so the cached config is only updated later through
	        // updateDeviceConfiguration.
	        Object data = getLastNonConfigurationInstance();
	        if (data != null && data instanceof DeviceConfig) {
	        	mDeviceConfig = (DeviceConfig) data;
	        } else {
	        	mDeviceConfig = (((GtuDevice) mDeviceInfo).getDeviceConfig()).clone();
	        }
        }
        else{
            Log.e(TAG, "Error........device not found");
            finish();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// An empty cache leaves nothing to show, so the screen closes. Otherwise the summaries are
		// refreshed each time the activity comes back to the front, which picks up changes made on
		// child screens such as the geofence list.
		if (DeviceCache.getInstance().size() == 0) {
			// User does not have any devices, so exit out
			finish();
		} else {
			// Update the display
			updateDisplay();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Passes the working config to the next instance across a configuration change. onCreate
		// reads it back with getLastNonConfigurationInstance.
		return mDeviceConfig;
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // mDeviceConfig itself is not put in the Bundle; it survives only through the retained
        // instance.
        outState.putBoolean("configChanged", mConfigChanged);
        if(mCurrentPhotoFile != null){
        	outState.putString(KEY_CURRENT_PHOTO_FILE, mCurrentPhotoFile.toString());
        }
        outState.putString(KEY_PROGRESS_MESSAGE, mProgressDialogMessage);
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean retVal = true;
        String key = preference.getKey();
        
        // newValue arrives as a String. It is parsed to an int, mapped with
        // DevicePowerLevel.valueOf, and then narrowed: HIGH_AVAILABILITY and NORMAL are kept, and
        // any other level is stored as POWER_SAVING.
        if (KEY_POWER_LEVEL.equals(key)) {
            
            try {
				int newPowerLevel = Integer.parseInt((String) newValue);
                
                // The summary shows the raw number here. updateDisplay later replaces it with the
                // mode text from StatusManager.
                mPowerLevelPref.setSummary(String.valueOf(newPowerLevel));
                
                DevicePowerLevel powerLevel = DevicePowerLevel.valueOf(newPowerLevel);
                // Comparing against the working config means that picking the level already set
                // leaves mConfigChanged untouched.
                if (powerLevel != mDeviceConfig.getPowerLevel()) {
                	if (powerLevel.compareTo(DevicePowerLevel.HIGH_AVAILABILITY) == 0) {
                		mDeviceConfig.setPowerLevel(DevicePowerLevel.HIGH_AVAILABILITY);
                	} else if (powerLevel.compareTo(DevicePowerLevel.NORMAL) == 0) {
                		mDeviceConfig.setPowerLevel(DevicePowerLevel.NORMAL);
                	} else {
                		mDeviceConfig.setPowerLevel(DevicePowerLevel.POWER_SAVING);
                	}
                	mConfigChanged = true;
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "Error while changing battery alert value.", e);
                retVal = false;
            }
            
        } else if (KEY_BATTERY_ALERT.equals(key)) {
        	// The cast expects a Boolean value. Any change marks the config as changed, even one
        	// back to the earlier setting.
        	boolean batteryAlertEnable = (Boolean)newValue;
        	mDeviceConfig.setBatteryAlert1Enabled(batteryAlertEnable);
        	mConfigChanged = true;
            
        }
        
        return retVal;
    }
	
    /**
     * The geofence count is read from the cached device config, where fences edited on their own
     * screen are held. The power level text comes from the working copy, so unsaved edits show.
     */
    private void updateDisplay() {     
    	if (mDeviceInfo != null) { 
    		// Update the navigation bar
            mNavBarManager.update(mDeviceInfo);
            
            // Update the view
            mGeofencePref.setSummary(String.format(getString(R.string.num_defined), ((GtuDevice)mDeviceInfo).getDeviceConfig().getFences().size()));
            mPowerLevelPref.setSummary(StatusManager.getBatteryUsageMode(this, mDeviceConfig.getPowerLevel()));
        	
            // The photo entry's title reflects whether a custom image is set.
            if (((GtuDevice)mDeviceInfo).getCustomImage() == null)
            	mChangePhotoPref.setTitle(R.string.set_photo);
            else
            	mChangePhotoPref.setTitle(R.string.edit_pic);
        }
        
    }
	
	/**
	 * Cancelling first keeps at most one DeleteTracklogTask started from this activity running at
	 * a time.
	 */
	private void startDeleteTracklogTask() {
		stopDeleteLogTaskIfRunning();
		mDeleteLogTask = new DeleteTracklogTask();
		mDeleteLogTask.execute((Void[])null);
	}

	private boolean isDeleteLogTaskRunning() {
		// A task counts as running while its status is PENDING or RUNNING, that is, anything but
		// FINISHED.
		return (mDeleteLogTask != null && mDeleteLogTask.getStatus() != AsyncTask.Status.FINISHED);
	}
	
	private void stopDeleteLogTaskIfRunning() {
		if (isDeleteLogTaskRunning()) {
			// cancel(true) may interrupt the worker thread, which ends the demo sleep early with a
			// false result.
			mDeleteLogTask.cancel(true);
			mDeleteLogTask = null;
		}
	}
	
	/**
	 * Asks for the device's track log to be deleted, off the UI thread. On success it clears the
	 * locally cached log, and on failure it shows an error and closes the screen.
	 */
	private class DeleteTracklogTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
    		ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();
    		com.garmin.android.framework.util.AsyncTask<Boolean> deleteTracklogAsyncTask;
    		
    		// In demo mode the thread sleeps 3000 ms before building the query from
    		// DemoQueryManager. An interrupt makes the task return false.
    		if (mode.equals(ApplicationMode.Mode.DEMO)) {
    			try {
    				Thread.sleep(3000);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    				return false;
    			}
    		
    			deleteTracklogAsyncTask = DemoQueryManager.deleteTracklog(SettingsActivity.this, mDeviceInfo.getDeviceId());
    		} else {
    			deleteTracklogAsyncTask = QueryManager.deleteTracklog(SettingsActivity.this, mDeviceInfo.getDeviceId());
    		}

    		// Any exception from manageQuery leaves the result false, so every failure ends in the
    		// error toast.
    		Boolean result = false;
			try {
				result = (Boolean) QueryManager.manageQuery(SettingsActivity.this, deleteTracklogAsyncTask);
			} catch (Exception e) {
				e.printStackTrace();
			}

    		return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The progress dialog closes before the outcome is handled. On failure the whole
			// screen finishes, which drops any unsaved edits in mDeviceConfig.
			dismissDialog();
			
			if (result != null && result) {
				// Only after the query reports success is the cached track log cleared.
				clearDeviceTrackHistory();
			} else {
				Toast.makeText(SettingsActivity.this, getString(R.string.error_clearing_history), Toast.LENGTH_LONG).show();
				finish();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// onPreExecute runs on the UI thread before doInBackground, so the message is set
			// before showDialog builds the dialog from it.
			mProgressDialogMessage = getString(R.string.clearing_history_progress);
			showDialog(PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Sends the config passed as params[0], which onKeyDown supplies as mDeviceConfig, using the
	 * same demo and real query split as DeleteTracklogTask.
	 */
	private class SaveConfigTask extends AsyncTask<DeviceConfig, Void, Boolean> {

		@Override
		protected Boolean doInBackground(DeviceConfig... params) {
    		ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();
    		com.garmin.android.framework.util.AsyncTask<Boolean> deviceConfigAsyncTask;
    		
    		if (mode.equals(ApplicationMode.Mode.DEMO)) {
    			try {
    				Thread.sleep(3000);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    				return false;
    			}
 
    			deviceConfigAsyncTask = DemoQueryManager.saveDeviceSettings(SettingsActivity.this, params[0]);
    		} else {
    			deviceConfigAsyncTask = QueryManager.saveDeviceSettings(SettingsActivity.this, params[0]);
    		}

    		boolean result = false;
			try {
				// The cast and unboxing sit inside the try, so a null or failing query result is
				// caught and leaves result false.
				result = (Boolean) QueryManager.manageQuery(SettingsActivity.this, deviceConfigAsyncTask);
			} catch (Exception e) {
				e.printStackTrace();
			}

    		return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {		
			dismissDialog();
			
			// On success the selected fields are copied into the cached config, and then the
			// warning dialog is shown; its OK button finishes the activity.
			if (result != null && result) {
				// Update the cached device configuration with the local changes
				updateDeviceConfiguration();
				showDialog(SAVE_SETTINGS_WARNING_DIALOG);
			} else {
				Toast.makeText(SettingsActivity.this, getString(R.string.error_saving_config), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	/*
	 * @see android.preference.PreferenceActivity#onPreferenceTreeClick(android.preference.PreferenceScreen,
	 * android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		// The photo and nickname clicks match neither the notifications nor the power level
		// branch, so they also reach the final else and call super. Only the notifications and
		// power level clicks return true without calling super.
		boolean retVal = true;
		
		if (preference == mChangePhotoPref){
			showDialog(SET_PICTURE_DIALOG);
		}
		
		if (preference == mSetAliasPref){
			Intent i = new Intent(this, SetNicknameActivity.class);
			i.putExtra("deviceInfo", (mDeviceInfo).getDeviceId());
			startActivity(i);
		}
				
		if (preference == mNotificationPref) {
            Intent i = new Intent(this, NotificationListActivity.class);
            i.putExtra("deviceInfo", (mDeviceInfo).getDeviceId());
            // Started for a result so that, on RESULT_OK, onActivityResult can pull the
            // notification settings from the cached config.
            startActivityForResult(i, ACTIVITY_SET_NOTIFICATIONS);
        }
		
		else if(preference == mPowerLevelPref){
            Intent i = new Intent(this, PowerOptionsActivity.class);
            i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
            // The current standby flag and power level name are sent as extras. onActivityResult
            // reads extras with the same names back.
            i.putExtra("standby_enable", mDeviceConfig.isStandbyEnable());
            i.putExtra("power_level", mDeviceConfig.getPowerLevel().toString());
            startActivityForResult(i, ACTIVITY_POWER_OPTIONS);
		}
		
		else{
			if (preference == mGeofencePref) {
	            Intent i = new Intent(this, DeviceFenceActivity.class);
	            i.putExtra("deviceInfo", (mDeviceInfo).getDeviceId());
	            startActivity(i);
	        }
			
			if (preference == mContinuousTrackingSessionsPref) {
	            Intent i = new Intent(this, ContinuousTrackingSessionsActivity.class);
	            i.putExtra("deviceInfo", (mDeviceInfo).getDeviceId());
	            startActivity(i);
	        }
			
			if (preference == mScheduledCheckInsPref) {
	            Intent i = new Intent(this, ScheduledCheckInsListActivity.class);
	            i.putExtra("deviceInfo", (mDeviceInfo).getDeviceId());
	            startActivity(i);
	        }
			
			if (preference == mClearTrackHistoryPref) {
				showDialog(CLEAR_TRACK_HISTORY_WARNING_DIALOG);
			}
			
			// The return value for these entries comes from the framework's default handling.
			retVal = super.onPreferenceTreeClick(preferenceScreen, preference);
		}	
		
		return retVal;
	}


    /*
     * Handles the results of the power options, notifications and photo screens.
     * 
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any other result code, such as a cancelled picker, is ignored.
        if(resultCode == Activity.RESULT_OK){    // only process the event of the user accepting changes
        	
	        switch(requestCode){
	            case ACTIVITY_POWER_OPTIONS:
	            {
	            	// This screen only ever raises the flag and never clears it, so an earlier
	            	// edit stays pending even when the power screen reports no change. Standby and
	            	// power level are still copied either way.
	            	if (data.getBooleanExtra("configChanged", false)) {
	            		mConfigChanged = true;
	            	}
	            		
	            	mDeviceConfig.setStandbyEnable(data.getBooleanExtra("standby_enable", false));
	            	// valueOf(String) needs the exact constant name in the "power_level" extra.
	            	mDeviceConfig.setPowerLevel(DevicePowerLevel.valueOf(data.getStringExtra("power_level")));
	            }
	            	break;
	            	
	            case ACTIVITY_SET_NOTIFICATIONS:
	            {
	            	// Convert from DeviceConfiguration to local device config 
	            	updateLocalDeviceConfiguration();
	            }
	            	break;
	        	case ACTIVITY_SELECT_PHOTO:
	        	{
	        		// The pick or crop activity returns the bitmap in the "data" extra. Without
	        		// it, nothing is saved and no toast appears.
	        		Bundle b = data.getExtras();
	        		if (b != null && b.getParcelable("data") != null) {
	        			Bitmap bitmap = b.getParcelable("data");
	        			
	        			File loc = getFilesDir();	
	        			FileOutputStream fOut = null;
	        		 		        			
	        			try {
	        				// The image is stored in app-private files as <deviceId>.png, the same
	        				// path that the delete choice removes.
	        				fOut = new FileOutputStream(loc.toString() + "/" + mDeviceInfo.getDeviceId() + ".png");
	        				BufferedOutputStream bos = new BufferedOutputStream(fOut);
	        				// PNG is lossless, so the quality value of 100 has no effect on the
	        				// output.
	        				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
	    	        		bos.flush();
	        				bos.close();
	        				
	        				mNavBarManager.setImageBitmap(bitmap);
	            			((GtuDevice)mDeviceInfo).setCustomImage(bitmap);
	            			updateDisplay();
	        				// This break leaves the switch after finally runs, so the toast below
	        				// is reached only when writing throws.
	        				break;
	        					
	        			} catch (FileNotFoundException e) {
	        				 e.printStackTrace();
	        			} catch (IOException e) {
	        				e.printStackTrace();
	        			} finally {
	        				if (fOut != null) {
	        					// closeQuietly releases the raw stream on the error paths, where
	        					// bos.close() was never reached.
	        					IOAssistant.closeQuietly(fOut);
	        				}
	        			}
	        		
	        			Toast.makeText(this, getString(R.string.unable_to_save_photo), Toast.LENGTH_LONG).show();
	        			
	        		}
	        	}
	        		break;
	        	case ACTIVITY_TAKE_PICTURE:
	        	{
 					// The camera has written to mCurrentPhotoFile. Cropping then reuses
 					// ACTIVITY_SELECT_PHOTO, so the crop result is saved by the same code as a
 					// gallery pick.
 					doCropPhoto(mCurrentPhotoFile);
	        	}
	            	break;
	        }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = true;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With pending edits, Back starts a save instead of leaving. Returning true
                // consumes the key, and the task's onPostExecute later finishes the activity.
                if (mConfigChanged) {
                    mProgressDialogMessage = getString(R.string.saving_config);
                    showDialog(PROGRESS_DIALOG);
                    // Any earlier save that has not been cancelled is cancelled, so only the
                    // newest config is sent.
                    if (mTask != null && !mTask.isCancelled()) {
                    	mTask.cancel(true);
                    }
                    mTask = new SaveConfigTask();
                    mTask.execute(mDeviceConfig);
                    
                } else {
                	retVal = super.onKeyDown(keyCode, event);
                }
                
                break;
            
            default:
                retVal = super.onKeyDown(keyCode, event);
        }
        
        return retVal;    
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {	
	        case PROGRESS_DIALOG: {
	        	// dismiss any prior dialog
	        	dismissDialog();
	        	
	            mProgressDialog = new ProgressDialog(SettingsActivity.this);
	            mProgressDialog.setMessage(mProgressDialogMessage);
	            // A cancelable dialog closes on Back, and its listener then stops whichever task
	            // is running.
	            mProgressDialog.setCancelable(true);
	            
	            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                @Override
	                public void onCancel(DialogInterface dialog) {
	                    if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
	                    	mTask.cancel(true);
	                    }
	                    stopDeleteLogTaskIfRunning();
	                }
	            });
	            
	            dialog = mProgressDialog;
	            break;
	        }
	        
	        case SAVE_SETTINGS_WARNING_DIALOG: {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setMessage(R.string.save_settings_warning);
	            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	                    // explicitly remove this dialog so that it is created again next time
	                    removeDialog(SAVE_SETTINGS_WARNING_DIALOG);
	                    finish();
	                }
	            });
	        
	            dialog = builder.create();
	            break;
	        }
	        case CLEAR_TRACK_HISTORY_WARNING_DIALOG: {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setMessage(R.string.clear_history_warning);
	            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	                    startDeleteTracklogTask();
	                }
	            });
	            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	                }
	            });
	        
	            dialog = builder.create();
	            break;
	        }
	        case SET_PICTURE_DIALOG: {
		
	    		// Positions matter here: the click handler maps 0 to the gallery, 1 to the camera
	    		// and 2 to delete, and the delete entry is added only when a custom image is set.
	    		List<String> choicelist = new ArrayList<String>(3);
	    		
	    		choicelist.add(getString(R.string.from_gallery));
	    		choicelist.add(getString(R.string.from_camera));
	    		if (((GtuDevice)mDeviceInfo).getCustomImage() != null) {
	    			choicelist.add(getString(R.string.delete_pic));
	    		}
	    		
	    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.textview, choicelist);    		
	    		
	    		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	    		
	    		builder2.setTitle(getString(R.string.set_photo));
	    		builder2.setAdapter(adapter, new DialogInterface.OnClickListener() {
	    		  public void onClick(DialogInterface dialog, int which) {	
	    		    switch(which) {
	    		    case 0:
	    		    	// from gallery
	    		    	doPickPhotoFromGallery();
	    		    	break;
	    		    case 1:
	    		    	doTakePhoto();
	    		    	// from camera
	    		    	break;
	    		    case 2:
	    		    {
		    			// Deleting resets the nav bar icon, clears the cached image and removes
		    			// the stored PNG, so that updateDisplay shows the set-photo title again.
		    			mNavBarManager.setImageResource(R.drawable.deviceicon);
		    			
		    			((GtuDevice)mDeviceInfo).setCustomImage(null);
		    			File loc = getFilesDir();
		    				
		    			// attempt to delete image if already existed
		    			File f = new File(loc + "/" + mDeviceInfo.getDeviceId() + ".png");
		    			if (f.exists())
		    				f.delete();
		    		
		    			updateDisplay();
	    		    }
	    		    	break;
	    		    }
	    		    
	    		    // Removing the dialog after each choice makes it rebuild next time, so the
	    		    // delete entry follows whether a custom image exists.
	    		    removeDialog(SET_PICTURE_DIALOG);
	    		  }
	    		});
	    		
	    		dialog = builder2.create();
	    		break;
	    	}	    	
        }
        
        return dialog;
    }
    
    private void clearDeviceTrackHistory() {
    	// A device without a track log is left as it is.
    	TrackLog masterLog = ((GtuDevice)mDeviceInfo).getTrackLog();
    	if (masterLog != null) {
    		masterLog.clearLog();
    	}
    }
    
    /**
     * Copies back only battery alert 1, standby, power level and timezone. Other fields of the
     * working config are not written to the cached one here.
     */
    private void updateDeviceConfiguration() {
    	// Update the cached device configuration
    	((GtuDevice)mDeviceInfo).getDeviceConfig().setBatteryAlert1Enabled(mDeviceConfig.isBatteryAlert1Enabled());
        ((GtuDevice)mDeviceInfo).getDeviceConfig().setStandbyEnable(mDeviceConfig.isStandbyEnable());
        ((GtuDevice)mDeviceInfo).getDeviceConfig().setPowerLevel(mDeviceConfig.getPowerLevel());
        ((GtuDevice)mDeviceInfo).getDeviceConfig().setTimezone(mDeviceConfig.getTimezone());
    	
    }
    
    /**
     * Pulls the alert, speed, timezone and notification fields from the cached config after the
     * notification screen returns. Power level and standby in the working copy keep their pending
     * values.
     */
    private void updateLocalDeviceConfiguration() {
    	// Update the local device configuration
    	mDeviceConfig.setBatteryAlert1Enabled(((GtuDevice)mDeviceInfo).getDeviceConfig().isBatteryAlert1Enabled());
    	mDeviceConfig.setBatteryAlert2Enabled(((GtuDevice)mDeviceInfo).getDeviceConfig().isBatteryAlert2Enabled());
    	mDeviceConfig.setBatteryAlert1Level(((GtuDevice)mDeviceInfo).getDeviceConfig().getBatteryAlertLevel1());
    	mDeviceConfig.setBatteryAlert2Level(((GtuDevice)mDeviceInfo).getDeviceConfig().getBatteryAlertLevel2());
    	mDeviceConfig.setSpeedAlertEnable(((GtuDevice)mDeviceInfo).getDeviceConfig().isSpeedAlertEnabled());
    	mDeviceConfig.setSpeedAlertLevel(((GtuDevice)mDeviceInfo).getDeviceConfig().getSpeedAlertLevel());
    	mDeviceConfig.setSpeedAlertMetric(((GtuDevice)mDeviceInfo).getDeviceConfig().getSpeedAlertMetric());
    	mDeviceConfig.setTimezone(((GtuDevice)mDeviceInfo).getDeviceConfig().getTimezone());
    	mDeviceConfig.setGpsFixLostAlertEnable(((GtuDevice)mDeviceInfo).getDeviceConfig().isGpsFixLostAlertEnabled());
    	mDeviceConfig.setLostExternalPowerAlertEnable(((GtuDevice)mDeviceInfo).getDeviceConfig().isLostExternalPowerAlertEnabled());
    	mDeviceConfig.setPoweredOffAlertEnable(((GtuDevice)mDeviceInfo).getDeviceConfig().isPowerOffAlertEnabled());
    	mDeviceConfig.setBatteryAlertNotifications(((GtuDevice)mDeviceInfo).getDeviceConfig().getBatteryAlertNotifications());
    }
    
    /**
     * Acts only when the dialog is showing. removeDialog drops the managed instance, so the next
     * showDialog(PROGRESS_DIALOG) calls onCreateDialog again with the current message.
     */
    private void dismissDialog() {
    	if (mProgressDialog != null && mProgressDialog.isShowing()) {
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    		this.removeDialog(PROGRESS_DIALOG);
    	}
    }
 
    
	/**
	 * If no activity can handle the pick intent, a toast is shown instead.
	 */
	protected void doPickPhotoFromGallery() {
		try {
		    Intent i = PhotoManager.getPhotoPickIntent(ICON_SIZE);
		    startActivityForResult(i, ACTIVITY_SELECT_PHOTO);
		} 
		catch (ActivityNotFoundException e) {
		    Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_LONG).show();
		}
    }
	
	protected void doTakePhoto() {
		try {
			// Creates the cache folder if needed, then names a new file in it with PhotoManager.
			// The path is kept in mCurrentPhotoFile for the crop step.
			PHOTO_DIR.mkdirs();
		    mCurrentPhotoFile = new File(PHOTO_DIR, PhotoManager.getPhotoFileName());
		    Intent i = PhotoManager.getTakePickIntent(mCurrentPhotoFile);
		    startActivityForResult(i, ACTIVITY_TAKE_PICTURE);
		} 
		catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Catches any Exception, not just ActivityNotFoundException. For example, a null f makes
	 * Uri.fromFile throw, and the same toast is shown.
	 */
	protected void doCropPhoto(File f) {
		try {
		    // Launch the activity to crop the photo
		    Intent i = PhotoManager.getCropImageIntent(Uri.fromFile(f), ICON_SIZE);
		    startActivityForResult(i, ACTIVITY_SELECT_PHOTO);
		    
		} catch (Exception e) {
		    Log.e(TAG, "Cannot crop image", e);
		    Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_LONG).show();
		}
	}
	
}
