/*
 * Provides a screen for creating or editing one scheduled check-in on a device that is looked up
 * in DeviceCache by the "deviceInfo" intent extra. onCreate fills the name, time, day and
 * recipient fields from a retained array, a saved bundle, the existing check-in or defaults, and
 * then shows them as preferences. Child activities and the time picker write their results back
 * into these fields. The save button runs SaveCheckInTask, and delete runs DeleteCheckInTask after
 * a confirmation. When either succeeds it stores the returned map on the device and chains
 * SendConfigToDeviceTask, which closes the progress dialog and finishes the activity.
 * mDialogMessage supplies the text for both the progress and error dialogs, and onPause cancels
 * all three tasks.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;
import com.garmin.android.apps.gtu.preference.NotificationInfoPreference;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.AccountUtil;
import com.garmin.android.apps.gtu.util.ActionBarManager;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.CheckInUtils;
import com.garmin.android.apps.gtu.util.DemoQueryManager;
import com.garmin.android.apps.gtu.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used for adding as well as editing a new scheduled check-in
 *
 */
public class ScheduledCheckInDetailsActivity extends PreferenceActivity implements View.OnClickListener{
	
	private static final String TAG = CTSessionDetailsActivity.class.getSimpleName();

    /**
     * These keys must match the preference keys in checkin_details_prefs, or findPreference
     * returns null and later summary updates fail.
     */
    private static final String KEY_REPEAT_PREFERENCE = "checkin_repeat";
    private static final String KEY_TIME_PREFERENCE = "checkin_time";
    private static final String KEY_CHECKIN_NAME_PREFERENCE = "checkin_name";
    private static final String KEY_RECIPIENTS = "notification_recipients";
    private static final String KEY_ADD_RECIPIENT = "addnotification";
    
    /**
     * Request codes that onActivityResult uses to decide which field a returned result updates.
     */
    private static final int ACTIVITY_ENTER_NAME = 1004;
    private static final int ACTIVITY_PICK_DAYS = 1003;
    private static final int ACTIVITY_ADD_METHOD = 1000;
    
    /**
     * Ids passed to showDialog and built in onCreateDialog; removeDialog with the same id drops
     * the cached instance so it is rebuilt next time.
     */
    private static final int DELETE_CHECKIN_WARNING_DIALOG = 101;
    private static final int TIME_PICKER_DIALOG = 100;
    private static final int PROGRESS_DIALOG = 102;
    private static final int ERROR_DIALOG = 103;

    /**
     * The time fields hold a 24-hour hour from Calendar.HOUR_OF_DAY and a minute from 0 to 59, and
     * they survive recreation through the bundle.
     */
    private int mMinutes;
    private int mHourOfDay;
    /**
     * Day indices that are cleared and refilled in place on a result; they survive recreation
     * through the retained array or the bundle.
     */
    private List<Integer> mSelectedDayNumbers;
    /**
     * The recipient list sent on save; populateNotifications rebuilds its contents, and each
     * entry's selected flag follows its checkbox.
     */
    private List<NotificationInfo> mNotifications;
    private String mCheckInName;
    /**
     * Text read by onCreateDialog for both the progress and error dialogs, so it must be set
     * before showDialog; it is saved in the bundle.
     */
    private String mDialogMessage;
    private Device mDeviceInfo;
    /**
     * Stays null unless mode 104 loaded a check-in; update and delete take their ids from it.
     */
    private ScheduledCheckIn mCheckIn;
    /**
     * Read from the "mode" extra with a default of 0; onCreate acts on 103 and 104.
     */
    private int mActivityMode;

    private ImageButton mSaveButton;
    private ImageButton mDeleteButton;
    private ActionBarManager mActionBarManager;
    private ProgressDialog mProgressDialog;
    
    /**
     * A task counts as running while it is non-null and its status is not FINISHED; a null
     * reference means none was started or it was cancelled.
     */
    private SaveCheckInTask mSaveTask;
    private DeleteCheckInTask mDeleteTask;
    private SendConfigToDeviceTask mSendConfigTask;
    
    private Preference mRepeatPreference;
    private Preference mTimePreference;
    private Preference mNamePreference;
    private Preference mAddRecipient;
    private PreferenceCategory mRecipients;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before any content is set, so this call precedes
    	// setContentView.
    	requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate(savedInstanceState);
        
        setContentView( R.layout.action_bar_list_layout );
        // The preferences are inflated here so the findPreference calls below can find them.
        addPreferencesFromResource(R.xml.checkin_details_prefs);

        String deviceId = getIntent().getStringExtra("deviceInfo");
        // A missing extra or unknown id leaves mDeviceInfo null, which falls through to the finish
        // branch.
        mDeviceInfo = DeviceCache.getInstance().get(deviceId);

        // Check-ins are read through the GtuDevice cast, so any other device type ends the
        // activity.
        if (mDeviceInfo != null && mDeviceInfo instanceof GtuDevice) {
        	mRecipients = (PreferenceCategory) findPreference(KEY_RECIPIENTS);
        	mAddRecipient = findPreference(KEY_ADD_RECIPIENT);
	    	mTimePreference = findPreference(KEY_TIME_PREFERENCE);
	    	mNamePreference = findPreference(KEY_CHECKIN_NAME_PREFERENCE);
	    	mRepeatPreference = findPreference(KEY_REPEAT_PREFERENCE);

	    	mSaveButton = (ImageButton) findViewById(R.id.savebtn);
	    	mDeleteButton = (ImageButton) findViewById(R.id.deletebtn);
	    	mSaveButton.setOnClickListener(this);
	    	mDeleteButton.setOnClickListener(this);
	    	
	        // After a configuration change the notification and day lists come from this retained
	        // array. When it is absent, the restore branch below fills them in.
	        Object retained = getLastNonConfigurationInstance();
	        // The array is built in onRetainNonConfigurationInstance, with notifications at index
	        // 0 and selected days at index 1.
	        if(retained instanceof Object[]){
	        	Object[] array = (Object[]) retained;
	        	mNotifications = (List<NotificationInfo>) array[0];
	        	mSelectedDayNumbers = (List<Integer>) array[1];
	        }

            mActivityMode = getIntent().getIntExtra("mode", 0);

            // -1 means no id was supplied.
            long checkInId = getIntent().getLongExtra("checkin_id", -1);
            // Mode 104: view/edit an existing check-in
            if(mActivityMode == 104){
            	// Edit mode needs both a valid id and a matching check-in; without them the
            	// activity finishes before any field is read from mCheckIn.
            	if(checkInId == -1){
            		Log.e(TAG, "Error....Activity started in edit mode but no valid check-in id found....");	
            		finish();
            		return;
            	}
            	
            	mCheckIn = ((GtuDevice)mDeviceInfo).getCheckIn(checkInId);
            	if(mCheckIn == null){
            		Log.e(TAG, "Error....No check-in found whose information can be edited....");
            		finish();
            		return;
            	}
            }
            
            // A null bundle means a fresh start, so fields come from the mode; otherwise they are
            // restored.
            if(savedInstanceState == null){
            	if(mActivityMode == 103){
            		// In 'Add new Checkin' mode. Set-up fields with default values.
                    mNotifications = new ArrayList<NotificationInfo>();
            		// Add-mode defaults are today's day, an empty name and the current time; for
            		// example, at 14:05 the hour is 14 and the minute is 5.
            		mSelectedDayNumbers = CheckInUtils.getCurrentDayIndex();
            		mCheckInName = "";
            		Calendar cal = Calendar.getInstance();
            		mHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            		mMinutes = cal.get(Calendar.MINUTE);
            		
            	}else if(mActivityMode == 104){
            		// In 'View/Edit Checkin' mode. So, show the checkin details
            		mNotifications = mCheckIn.getNotifications();
            		// The check-in's days are converted to the index form that CheckInUtils
            		// formats and CheckInDaysActivity edits.
            		mSelectedDayNumbers = CheckInUtils.getDaysIndices(mCheckIn.getAllDaysForCheckIn());
            		mHourOfDay = mCheckIn.getHourOfDay();
            		mMinutes = mCheckIn.getMinutes();
            		mCheckInName = mCheckIn.getName();
            	}

	            mDialogMessage = "";
 
            }else{
            	// The retained lists take precedence, and the bundle fills in the days only when
            	// no retained array was present.
            	mHourOfDay = savedInstanceState.getInt("hour");
            	mMinutes = savedInstanceState.getInt("minutes");
            	mCheckInName = savedInstanceState.getString("checkin_name");
            	mDialogMessage = savedInstanceState.getString("dialog_message");
            	if(mSelectedDayNumbers == null){
            		mSelectedDayNumbers = savedInstanceState.getIntegerArrayList("selected_days");
            	}
            	if(mNotifications == null){
            		// Notifications are not stored in the bundle, so without the retained array
            		// any unsaved recipient changes fall back to the check-in's list or an empty
            		// one.
            		mNotifications = (mCheckIn != null) ? mCheckIn.getNotifications() : new ArrayList<NotificationInfo>();
            	}
            	
            	// A flag written by onSaveInstanceState restarts the matching task, which sends
            	// the whole request again from the restored fields.
            	if(savedInstanceState.getBoolean("save_task_running")){
            		startSaveCheckInTask();
            	}else if(savedInstanceState.getBoolean("delete_task_running")){
            		startDeleteCheckInTask();
            	}
            }
            
	    	// The time summary is set here and in onTimeSet; the name and day summaries are set in
	    	// onResume.
	    	mTimePreference.setSummary(TimeUtils.getTimeString(this, mHourOfDay, mMinutes));

	    	updateActionBar();
	        // Runs once per instance and builds the recipient rows from mNotifications.
	        populateNotifications();
        } else {
            Log.e(TAG, "No Device found.....");
            finish();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so calling this here shows a name or day set that
        // has just been returned.
        updatePreferences();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	// Cancelling here keeps the task callbacks from acting on a paused activity; a cancelled
    	// AsyncTask does not reach onPostExecute.
    	stopSaveTaskIfRunning();
    	stopDeleteTaskIfRunning();
    	stopSendConfigTaskIfRunning();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putInt("hour", mHourOfDay);
    	outState.putInt("minutes", mMinutes);
    	outState.putString("checkin_name", mCheckInName);
    	outState.putString("dialog_message", mDialogMessage);
    	if(mSelectedDayNumbers != null){
    		// putIntegerArrayList needs an ArrayList, so the list is copied.
    		outState.putIntegerArrayList("selected_days", new ArrayList<Integer>(mSelectedDayNumbers));
    	}
    	
    	// At most one flag is written, and save is checked before delete.
    	if(isSaveTaskRunning()){
    		outState.putBoolean("save_task_running", true);	
    	}else if(isDeleteTaskRunning()){
    		outState.putBoolean("delete_task_running", true);
    	}
    	
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// The element order must match the reads in onCreate, which are notifications first and
    	// days second.
    	Object[] array = new Object[]{ mNotifications, mSelectedDayNumbers };
    	return array;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
		// Save starts at once, while delete waits for the confirmation dialog.
		switch(v.getId()){
		
		case R.id.savebtn:
			// Save/Update the checkin details by sending the values to GCS backend
			startSaveCheckInTask();
			break;
			
		case R.id.deletebtn:
			// Ask for confirmation before deleting the checkin
			showDialog(DELETE_CHECKIN_WARNING_DIALOG);
			break;
		}
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
    	switch(id){
    		case TIME_PICKER_DIALOG:
    			// The picker opens on the current fields; passing false selects the 12-hour view.
    			dialog = new TimePickerDialog(this, mTimeSetListener, mHourOfDay, mMinutes, false);
    			break;
    			
			case DELETE_CHECKIN_WARNING_DIALOG:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.delete_checkin_warning));
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removing the dialog after dismissal keeps a stale dialog from being
						// reused or restored.
						removeDialog(DELETE_CHECKIN_WARNING_DIALOG);
						startDeleteCheckInTask();
					}
				});
				
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeDialog(DELETE_CHECKIN_WARNING_DIALOG);
					}
				});
				
				dialog = builder.create();
				break;  	

            case PROGRESS_DIALOG:
            	// Any progress dialog already showing is closed first, so mProgressDialog tracks
            	// only the newest one.
            	dismissDialog();
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(mDialogMessage);
                // Cancelling with back stops a save or delete, but it does not stop a config send
                // already started.
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
        				dialog.dismiss();
                    	stopSaveTaskIfRunning();
                    	stopDeleteTaskIfRunning();
                        removeDialog(PROGRESS_DIALOG);
                    }
                });
                dialog = mProgressDialog;
                break;
                
            case ERROR_DIALOG:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				// The message is read only when the dialog is built, which is why callers remove
				// the dialog before showing it again with new text.
				builder1.setMessage(mDialogMessage);
				builder1.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeDialog(ERROR_DIALOG);
					}
				});
				dialog = builder1.create();
				break;  
    	}
    	
    	return dialog;
    }
    
    /**
     * This method is used to update the check-in preferences on the settings screen
     */
    private void updatePreferences() {
    	mRepeatPreference.setSummary(CheckInUtils.getFormattedCheckInDaysString(this, mSelectedDayNumbers));
    	mNamePreference.setSummary(mCheckInName);
    }
    
    /**
     * This method updates the action bar with fewer options
     */
    private void updateActionBar(){
    	// The two constructions differ only in the third argument, which is true when a check-in
    	// is being edited.
    	if(mCheckIn != null){
    		mActionBarManager = new ActionBarManager( this, false, true, true, false );
    	}else{
    		mActionBarManager = new ActionBarManager( this, false, true, false, false );
    	}
    	
    	mActionBarManager.updateActionBar(mDeviceInfo, R.string.check_in_details);
    }

    /**
     * This method populates all the notification sources into the recipients category to allow
     * selecting/unselecting as notification recipients.
     */
    private void populateNotifications() {
        // Recipients from every cached device are merged with the current list, and the result is
        // sorted by NotificationInfo's natural order.
        List<NotificationInfo> allNotifications = AccountUtil.getDistinctNotificationList(DeviceCache.getInstance()
                .getDeviceList(), mNotifications, false);
        Collections.sort(allNotifications);
        // The merged list replaces the contents of mNotifications in place, so the object kept in
        // the retained array stays current.
        mNotifications.clear();
        mNotifications.addAll(allNotifications);
        // The add-recipient entry comes first, followed by one checkbox preference for each
        // recipient.
        mRecipients.addPreference(mAddRecipient);
        for (NotificationInfo info : allNotifications) {
            NotificationInfoPreference item = new NotificationInfoPreference(this, info);
            mRecipients.addPreference(item);
        }
    }

    /**
     * This method is used to take appropriate action according to the item clicked by user.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Clicks on this screen's own entries count as handled; other clicks go to the superclass
        // result.
        boolean handled = true;

        if (preference == mAddRecipient) {
            startActivityForResult(new Intent(this, AddNotificationMethodActivity.class), ACTIVITY_ADD_METHOD);
        }else{	
        	if(preference == mNamePreference){
        		Intent intent = new Intent(this, CustomTextActivity.class);
        		intent.putExtra("text", mCheckInName);
        		intent.putExtra("mode", mActivityMode);
        		startActivityForResult(intent, ACTIVITY_ENTER_NAME);
        	}

        	if(preference == mTimePreference){
        		showDialog(TIME_PICKER_DIALOG);
        	}
        	
        	if(preference == mRepeatPreference){
        		Intent intent = new Intent(this, CheckInDaysActivity.class);
            	intent.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
            	intent.putIntegerArrayListExtra("selected_days", new ArrayList<Integer>(mSelectedDayNumbers));
        		startActivityForResult(intent, ACTIVITY_PICK_DAYS);
        	}
        	
            // A checkbox click copies the checked state into its NotificationInfo, so the list
            // sent on save reflects the selection.
            if (preference instanceof NotificationInfoPreference) {
                NotificationInfoPreference notificationInfoPref = (NotificationInfoPreference) preference;
                NotificationInfo info = notificationInfoPref.getNotificationInfo();
                info.setSelected(notificationInfoPref.isChecked());

            } else {
                // The name, time and repeat entries also reach this call after starting their
                // action, so the returned value comes from the superclass.
                handled = super.onPreferenceTreeClick(preferenceScreen, preference);
            }
        }

        return handled;
    }

    /**
     * Appends a single row for a newly added recipient without re-sorting or rebuilding the
     * category.
     */
    private void addNotification(NotificationInfo info) {
        NotificationInfoPreference item = new NotificationInfoPreference(this, info);
        mRecipients.addPreference(item);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results other than RESULT_OK, such as a back press, leave every field unchanged.
    	if(resultCode == Activity.RESULT_OK){
    		switch(requestCode) {
    		
	    		case ACTIVITY_ADD_METHOD:
	                NotificationInfo info = (NotificationInfo) data.getParcelableExtra("notificationInfo");
	                // Appending here means the new recipient is included in the next save and in
	                // the retained array.
	                mNotifications.add(info);
	                addNotification(info);
	                break;
	                
	    		case ACTIVITY_PICK_DAYS:
	    			List<Integer> daysList = data.getIntegerArrayListExtra("selected_days");
	    			// The list is refilled rather than replaced; for example, a returned [1, 3]
	    			// leaves mSelectedDayNumbers as [1, 3] on the same object.
	    			mSelectedDayNumbers.clear();
	    			
	    			for(int dayNo : daysList){
	    				mSelectedDayNumbers.add(dayNo);
	    			}
	    			break;
	    			
	    		case ACTIVITY_ENTER_NAME:
	    			// The new name appears once onResume calls updatePreferences.
	    			mCheckInName = data.getStringExtra("text");
	    			break;
    		}
    	}
    }
    
    /**
     * This method is used to dismiss the foreground progress dialog.
     */
    private void dismissDialog(){
    	// The guard makes this a no-op when no progress dialog is showing, and clearing the
    	// reference keeps later checks accurate.
    	if(mProgressDialog != null && mProgressDialog.isShowing()){
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    		removeDialog(PROGRESS_DIALOG);
    	}
    }
    
    /**
     * This method starts an async task to save the checkin details to GCS.
     */
	private void startSaveCheckInTask() {
		// Any earlier save is cancelled first, so no more than one SaveCheckInTask runs at a time.
		stopSaveTaskIfRunning();
		mSaveTask = new SaveCheckInTask();
		mSaveTask.execute( (Void[]) null );
	}
	
	/**
	 * This method starts an async task to delete the checkin details to GCS.
	 */
	private void startDeleteCheckInTask(){
		stopDeleteTaskIfRunning();
		mDeleteTask = new DeleteCheckInTask();
		mDeleteTask.execute( (Void[]) null );
	}
	
	/**
	 * This method starts an async task to send the check-in configuration to the device after a successful
	 * save or deletion.
	 */
	private void startSendConfigTask(){
		stopSendConfigTaskIfRunning();
		// The device id is captured when the task is created, and the task reads it from then on.
		mSendConfigTask = new SendConfigToDeviceTask(this, mDeviceInfo.getDeviceId());
		mSendConfigTask.execute( (Void[]) null );
	}
	
	/**
	 * This method is used to check whether the SaveCheckInTask is currently running. 
	 * @return True if SaveCheckInTask exists and currently running. False otherwise.
	 */
	private boolean isSaveTaskRunning(){
		// A task that is PENDING or RUNNING counts as running.
		return mSaveTask != null &&
		mSaveTask.getStatus() != AsyncTask.Status.FINISHED;
	}
	
	/**
	 * This method is used to check whether the DeleteCheckInTask is currently running. 
	 * @return True if DeleteCheckInTask exists and currently running. False otherwise.
	 */
	private boolean isDeleteTaskRunning(){
		return mDeleteTask != null &&
		mDeleteTask.getStatus() != AsyncTask.Status.FINISHED;
	}
	
	/**
	 * This method is used to check whether the SendConfigTask is currently running. 
	 * @return True if SendConfigTask exists and currently running. False otherwise.
	 */
	private boolean isSendConfigTaskRunning(){
		return mSendConfigTask != null &&
		mSendConfigTask.getStatus() != AsyncTask.Status.FINISHED;
	}
	
	/**
	 * This method stops the save checkin task if it is currently being executed.
	 */
	private void stopSaveTaskIfRunning(){
		if( isSaveTaskRunning() ){
			// Cancelling with true interrupts the worker thread, which can end the demo sleep
			// early with an exception that doInBackground catches.
			mSaveTask.cancel( true );
			mSaveTask = null;
		}
	}
	
	/**
	 * This method stops the delete checkin task if it is currently being executed.
	 */
	private void stopDeleteTaskIfRunning(){
		if( isDeleteTaskRunning() ){
			mDeleteTask.cancel( true );
			mDeleteTask = null;
		}
	}
	
	/**
	 * This method stops the send config task if it is currently being executed.
	 */
	private void stopSendConfigTaskIfRunning(){
		if( isSendConfigTaskRunning() ){
			mSendConfigTask.cancel( true );
			mSendConfigTask = null;
		}
	}

    /*
     * Listener for time set in the timePickerDialog.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    	mHourOfDay = hourOfDay;
    	mMinutes = minute;
    	mTimePreference.setSummary(TimeUtils.getTimeString(ScheduledCheckInDetailsActivity.this, mHourOfDay, mMinutes));
    	// Removing the dialog makes the next showDialog build a picker that starts at the newly
    	// chosen time.
    	removeDialog(TIME_PICKER_DIALOG);
    }
    };

    /**
     * The task of saving the checkin is executed in this task.
     */
    private class SaveCheckInTask extends AsyncTask<Void, Void, Map<Long, ScheduledCheckIn>> {
    	@Override
    	protected Map<Long, ScheduledCheckIn> doInBackground(Void... params) {
    		// The map starts empty, so an exception returns an empty map and onPostExecute takes
    		// the error branch.
    		Map<Long, ScheduledCheckIn> checkInMap = new HashMap<Long, ScheduledCheckIn>();
    		ApplicationMode.Mode appMode = ApplicationMode.getInstance().getApplicationMode();
    		
    		try {
    			com.garmin.android.framework.util.AsyncTask<Map<Long, ScheduledCheckIn>> task = null;
    			// Demo mode waits three seconds and uses DemoQueryManager; the other mode builds
    			// the query through QueryManager.
    			if(appMode.equals(ApplicationMode.Mode.DEMO)){
    				Thread.sleep(3000);
    				// Mode 103 adds a new check-in; any other mode updates mCheckIn, which is
    				// non-null only in mode 104.
    				if(mActivityMode == 103){
    					task = DemoQueryManager.addCheckIn(ScheduledCheckInDetailsActivity.this, mDeviceInfo.getDeviceId(),
    							mCheckInName, mHourOfDay, mMinutes, mSelectedDayNumbers, mNotifications);
    				}else{
    					task = DemoQueryManager.updateCheckIn(ScheduledCheckInDetailsActivity.this, mDeviceInfo.getDeviceId(), 
    							mCheckIn.getCheckInId(), mCheckInName, mHourOfDay, mMinutes, mSelectedDayNumbers, mNotifications);
    				}
    			}else{
    				if(mActivityMode == 103){
	    				// A new check-in has no id or device index yet, so -1L and -1 are passed
	    				// in their place.
	    				task = QueryManager.addOrUpdateCheckIn(ScheduledCheckInDetailsActivity.this, mDeviceInfo.getDeviceId(),
	    						mCheckInName, mHourOfDay, mMinutes, -1L, -1, mSelectedDayNumbers, mNotifications);
	    				
    				}else{
    					task = QueryManager.addOrUpdateCheckIn(ScheduledCheckInDetailsActivity.this, mDeviceInfo.getDeviceId(),
    							mCheckInName, mHourOfDay, mMinutes, mCheckIn.getCheckInId(), mCheckIn.getDeviceCheckInIndex(),
    							mSelectedDayNumbers, mNotifications);
    				}
    			}

    			// manageQuery runs the built query, and its result is cast to the check-in map.
    			checkInMap = (Map<Long, ScheduledCheckIn>) QueryManager.manageQuery(ScheduledCheckInDetailsActivity.this, task);
    			
    		} catch (Exception e) {
                e.printStackTrace();
            }
    		return checkInMap;
    	}

    	@Override
    	protected void onPostExecute(Map<Long, ScheduledCheckIn> checkInMap) {
    		super.onPostExecute(checkInMap);
    		
	    	// A null or empty map counts as a failure here, whereas DeleteCheckInTask treats only
	    	// a null map as a failure.
	    	if(checkInMap == null || checkInMap.size() == 0){
		    	// Error adding checkin or updating checkin.
	    		Log.e(TAG, "Error querying GCS.......");
	    		mDialogMessage = getString(R.string.error_saving_checkin);
	    		dismissDialog();
	    		removeDialog(ERROR_DIALOG);
	    		showDialog(ERROR_DIALOG);
	    		
	    	}else{
		    	// Successfully saved checkin information to GCS.
				((GtuDevice) mDeviceInfo).setScheduledCheckIns(checkInMap);
				startSendConfigTask();
	    	}
    	}

    	@Override
    	protected void onPreExecute() {
		    super.onPreExecute();
		    // The message must be set before showDialog, because onCreateDialog reads it when
		    // building the dialog.
		    mDialogMessage = getString(R.string.saving_checkin);
		    showDialog(PROGRESS_DIALOG);
		}

    }
    
    /**
     * The task of deleting a scheduled checkin is executed in this task.
     *
     */
    private class DeleteCheckInTask extends AsyncTask<Void, Void, Map<Long, ScheduledCheckIn>>{

    	@Override
    	protected Map<Long, ScheduledCheckIn> doInBackground(Void... params) {
    		
    		// The result starts as null, so a thrown exception reaches the error branch in
    		// onPostExecute.
    		Map<Long, ScheduledCheckIn> checkInMap = null;
    		ApplicationMode.Mode appMode = ApplicationMode.getInstance().getApplicationMode();
    		
    		try {
    			com.garmin.android.framework.util.AsyncTask<Map<Long, ScheduledCheckIn>> task = null;
    			if(appMode.equals(ApplicationMode.Mode.DEMO)){
    				Thread.sleep(3000);
    				// The check-in id comes from mCheckIn, so this task depends on a check-in
    				// having been loaded.
    				task = DemoQueryManager.deleteCheckIn(ScheduledCheckInDetailsActivity.this, mDeviceInfo.getDeviceId(), mCheckIn.getCheckInId());
    			}else{
    				task = QueryManager.deleteCheckIn(ScheduledCheckInDetailsActivity.this, mDeviceInfo.getDeviceId(), mCheckIn.getCheckInId());
    			}

    			checkInMap = (Map<Long, ScheduledCheckIn>) QueryManager.manageQuery(ScheduledCheckInDetailsActivity.this, task);
    			
    		} catch (Exception e) {
                e.printStackTrace();
            }
    		return checkInMap;
    	}
    	
    	@Override
        protected void onPostExecute(Map<Long, ScheduledCheckIn> checkInMap) {
    		super.onPostExecute(checkInMap);
    		
	    	// An empty map is accepted as a success here, and it replaces the device's check-ins.
	    	if(checkInMap == null){
		    	// Error deleting checkin.
	    		Log.e(TAG, "Error encountered while deleting check-in....");
	    		mDialogMessage = getString(R.string.error_deleting_checkin);
	    		dismissDialog();
	    		removeDialog(ERROR_DIALOG);
	    		showDialog(ERROR_DIALOG);
	    		
	    	}else{
		    	// Successfully deleted checkin from GCS.
				((GtuDevice) mDeviceInfo).setScheduledCheckIns(checkInMap);
				startSendConfigTask();
	    	}
		}
    	
    	@Override
    	protected void onPreExecute() {
		    super.onPreExecute();
		    mDialogMessage = getString(R.string.deleting_checkin);
		    showDialog(PROGRESS_DIALOG);
		}
    }
    
    /**
     * The task of sending the scheduled check-in information to the device is executed
     * in this task.
     *
     */
    private class SendConfigToDeviceTask extends AsyncTask<Void, Void, Boolean>{

    	Context mContext;
    	String mDeviceId;
    	
    	public SendConfigToDeviceTask(Context context, String deviceId){
    		mContext = context;
    		mDeviceId = deviceId;
    	}
    	
		@Override
		protected Boolean doInBackground(Void... params) {
			// The result stays false when the query throws, and also when no task is built.
			Boolean success = false;
			ApplicationMode.Mode appMode = ApplicationMode.getInstance().getApplicationMode();
			
			try{
				com.garmin.android.framework.util.AsyncTask<Boolean> task = null;
				if(appMode.equals(ApplicationMode.Mode.DEMO)){
					Thread.sleep(3000);
					task = DemoQueryManager.sendConfigToDevice();
				}else{
					task = QueryManager.sendConfigToDevice(mContext, mDeviceId);
				}
				
				// A null task skips the query, leaving success as false.
				if(task != null){
					success = (Boolean) QueryManager.manageQuery(ScheduledCheckInDetailsActivity.this, task);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return success;
		}
		
		@Override
		public void onPostExecute(Boolean success){
			// The result is not checked: the progress dialog closes and the activity finishes
			// whether or not the send succeeded.
			dismissDialog();
			finish();
		}
    }
}
