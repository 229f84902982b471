/*
 * Lets the user create, edit, stop or delete one continuous-tracking session for a device found in
 * DeviceCache, shown as a preference screen with date, time, duration, message and recipient rows.
 * onCreate picks the add flow (mode 100) or the update flow (mode 101), restores or seeds the
 * editable fields, and builds the recipient list. Pickers and child activities write their results
 * back into fields. The buttons lead through validation and confirmation dialogs into four
 * AsyncTask inner classes, which run server or demo queries off the UI thread, update the cached
 * session objects, chain into one another and finish the activity. Task references, the shared
 * progress and error dialogs, and mDialogMessage live in fields so a task that was in flight can
 * be restarted after the activity is recreated.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.preference.NotificationInfoPreference;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.AccountUtil;
import com.garmin.android.apps.gtu.util.ActionBarManager;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.DateUtils;
import com.garmin.android.apps.gtu.util.DemoQueryManager;
import com.garmin.android.apps.gtu.util.TimeUtils;
import com.garmin.android.apps.gtu.widget.DurationPickerDialog;
import com.garmin.android.framework.widget.RestrictedDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on the save, stop and delete action-bar buttons, and receives the chosen
 * hours and minutes from the DurationPickerDialog it builds in onCreateDialog.
 */
public class CTSessionDetailsActivity extends PreferenceActivity implements 
                View.OnClickListener, DurationPickerDialog.OnDurationSetListener {

    /**
     * Ids passed to showDialog. onCreateDialog builds the matching dialog the first time each id
     * is shown, and the framework reuses it until removeDialog is called for that id.
     */
    private static final int DATE_PICKER_DIALOG         = 101;
    private static final int PROGRESS_DIALOG            = 102;
    private static final int ERROR_DIALOG               = 103;
    private static final int STOP_DELETE_SESSION_WARNING_DIALOG      = 104;
    private static final int TIME_PICKER_DIALOG         = 105;
    private static final int DURATION_PICKER_DIALOG     = 106;
    private static final int TERMS_AND_CONDITIONS_DIALOG = 108; 
    
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to tell a newly
     * added recipient apart from an edited session message.
     */
    private static final int ACTIVITY_ADD_METHOD        = 1000;
    private static final int ACTIVITY_ENTER_MESSAGE     = 1001;

    /**
     * Keys must match the preference keys in the ct_session_details_prefs XML resource, or
     * findPreference returns null and onCreate fails at the first use.
     */
    private static final String KEY_RECIPIENTS          = "notification_recipients";
    private static final String KEY_ADD_RECIPIENT       = "addnotification";
    private static final String KEY_DETAILS             = "session_details";
    private static final String KEY_DATE_PREFERENCE     = "date";
    private static final String KEY_TIME_PREFERENCE     = "start_time";
    private static final String KEY_DURATION_PREFERENCE = "duration";
    private static final String KEY_MESSAGE_PREFERENCE  = "message";
    
    private static final String TAG = CTSessionDetailsActivity.class.getSimpleName();
    
    /**
     * The operation the background tasks perform. onSaveInstanceState stores it by name and
     * onCreate restores it with valueOf, so renaming a constant breaks the restore of a stop or
     * delete in flight. UNKNOWN makes both the save task and the stop/delete task return early
     * without querying.
     */
    private enum UserAction { 
        ADD_SESSION,
        UPDATE_SESSION, 
        STOP_SESSION,
        DELETE_SESSION,
        UNKNOWN
    };

    private PreferenceCategory  mRecipients;
    private PreferenceCategory  mDetails;
    private Preference          mDatePreference;
    private Preference          mTimePreference;
    private Preference          mDurationPreference;
    private Preference          mAddRecipient;
    private Preference          mMessagePreference;
    
    /**
     * The one progress dialog shared by every task. dismissDialog clears it, and SaveSessionTask
     * reuses it when it is still showing.
     */
    private ProgressDialog      mProgressDialog;
    /**
     * At most one of these tasks is meant to run at a time. stopTasksIfRunning cancels all of them
     * before a new save, stop/delete or subscriber task starts, and the is...Running helpers
     * decide what onSaveInstanceState records.
     */
    private SaveSessionTask     mSaveSessionTask;
    private StopDeleteSessionTask mStopDeleteTask;
    private AddRemoveSubscribersTask  mSubscribersTask;  
    private SendConfigToDeviceTask mSendConfigTask;
    /**
     * Set in onCreate from the mode and in onClick for stop or delete. The background tasks read
     * it on their worker threads when they run.
     */
    private UserAction mAction;
    
    /**
     * Text for the next progress, error or warning dialog, set just before showDialog. The
     * stop/delete warning chooses its text by comparing this field with the stopping_session
     * string, so onClick must set it first.
     */
    private String mDialogMessage;
    private String mSessionMessage;
    
    /**
     * Start date and time as the pickers report them. mMonth is zero-based, as in Calendar, so 0
     * is January.
     */
    private int    mYear;
    private int    mMonth;
    private int    mDay;
    /**
     * Duration kept as whole hours plus minutes. getSessionDuration turns 1 h 30 min into
     * 3,600,000 + 1,800,000 = 5,400,000 ms.
     */
    private int    mHrsDuration;
    private int    mMinutesDuration;
    private int    mHourOfDay;
    private int    mMinutes;
    
    /**
     * mStartTime is epoch milliseconds. mEndTime is computed in onSaveButtonClicked as start plus
     * duration, and saveSessionInformation and the save task read both.
     */
    private long   mEndTime;
    private long   mStartTime;
    /**
     * Record whether the user picked a value. setSessionStartTime rebuilds mStartTime only when
     * date or time was picked, and AddRemoveSubscribersTask skips the save step when none of the
     * three was picked.
     */
    private boolean mIsDateSet;
    private boolean mIsTimeSet;
    private boolean mIsDurationSet;
    /**
     * Guards the one-time snapshot into mInitialNotifications. It is saved in the bundle so
     * recreation does not take a second snapshot of already edited selections.
     */
    private boolean mIsInitialNotificationListPopulated;
    /**
     * Set by the Agree button. While it is false, an add in real mode stops at the terms dialog
     * instead of saving.
     */
    private boolean mHasUserAgreedToTerms;
    /**
     * 100 for adding a new session and 101 for updating an existing one. Any other value leaves
     * mAction as UNKNOWN.
     */
    private int    mMode;
    
    private ImageButton mSaveButton;
    private ImageButton mStopButton;
    private ImageButton mDeleteButton;
    
    /**
     * The cached device whose session list the tasks update after each successful query.
     */
    private GtuDevice mDeviceInfo;
    /**
     * Null in the add flow. In the update flow it is the master session looked up by uuid, and its
     * status decides which rows are editable and which checks apply.
     */
    public  ContinuousTrackingMasterSession mMasterSession;
    private ActionBarManager mActionBarManager;
    
    /**
     * mInitialNotifications holds copies of the type-1 recipients as first shown, with their
     * selection. mFinalNotifications holds the live objects the user toggles.
     * getAddNotificationList and getCancelledSessionIds compare the two by email address, and both
     * lists survive a configuration change through onRetainNonConfigurationInstance.
     */
    private List<NotificationInfo> mInitialNotifications;
    private List<NotificationInfo> mFinalNotifications;
   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window feature was requested before this call and before setContentView, which the
        // framework requires for requestWindowFeature to take effect.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_bar_list_layout);
        // Inflates the preference rows into the custom action-bar list layout set on the line
        // above.
        addPreferencesFromResource(R.xml.ct_session_details_prefs);

        String info = getIntent().getStringExtra("deviceInfo");
        // The device is looked up by the string key passed in the intent. When nothing is cached
        // under it the activity finishes with every other field still unset, so the code below
        // assumes a non-null device.
        mDeviceInfo = (GtuDevice) DeviceCache.getInstance().get(info);

        if (mDeviceInfo == null) {
            Log.e(TAG, "No Device found.....");
            finish();
        } else {
            mRecipients = (PreferenceCategory) findPreference(KEY_RECIPIENTS);
            mDetails = (PreferenceCategory) findPreference(KEY_DETAILS);
        
            mAddRecipient = (Preference) findPreference(KEY_ADD_RECIPIENT);
            mDatePreference = (Preference) findPreference(KEY_DATE_PREFERENCE);
            mTimePreference = (Preference) findPreference(KEY_TIME_PREFERENCE);
            mDurationPreference = (Preference) findPreference(KEY_DURATION_PREFERENCE);
            mMessagePreference =(Preference) findPreference(KEY_MESSAGE_PREFERENCE);
        
            mSaveButton     = (ImageButton) findViewById(R.id.savebtn);
            mStopButton     = (ImageButton) findViewById(R.id.stopbtn);
            mDeleteButton   = (ImageButton) findViewById(R.id.deletebtn);
        
            mSaveButton.setOnClickListener(this);
            mStopButton.setOnClickListener(this);
            mDeleteButton.setOnClickListener(this);

            mMode = getIntent().getIntExtra("mode", 0);
            mAction = UserAction.UNKNOWN;
        
            // Lists retained across a configuration change take priority over rebuilding them, so
            // recipient toggles and added recipients are not lost on rotation.
            Object[] object = (Object[]) getLastNonConfigurationInstance();
            if (object != null) {
                mInitialNotifications = (List<NotificationInfo>) object[0];
                mFinalNotifications = (List<NotificationInfo>) object[1];
            }

            if (mInitialNotifications == null) {
                mInitialNotifications = new ArrayList<NotificationInfo>();
            }

            // The add flow starts with no recipients, and the update flow seeds them from the
            // master session's children.
            if (mMode == 100) {
                if (mFinalNotifications == null) {
                    mFinalNotifications = new ArrayList<NotificationInfo>();
                }
                mAction = UserAction.ADD_SESSION;
            } else if (mMode == 101) {
                mAction = UserAction.UPDATE_SESSION;
                String mMasterSessionUuid = getIntent().getStringExtra(
                        "continuous_tracking_session_id");
                // Looks up the master session by the uuid passed in the intent. The lines below
                // read its children directly, so a missing session fails here.
                mMasterSession = mDeviceInfo.getCTSession(mMasterSessionUuid);
            
                if (mFinalNotifications == null) {
                    // Seeds the recipient list with the notifications of child sessions that are
                    // type 1 and selected, which are the recipients the session currently has.
                    List<ContinuousTrackingSession> childList = mMasterSession.getChildSessions();
                    mFinalNotifications = new ArrayList<NotificationInfo>();
                    for (ContinuousTrackingSession s : childList) {
                        NotificationInfo ni = s.getNotification();
                        if (ni != null && ni.getType() == 1 && ni.isSelected()) {
                            mFinalNotifications.add(s.getNotification());
                        }
                    }
                }
            }
        
            // Recreated activity: the picked values come back from the bundle. At most one task
            // flag is set, because onSaveInstanceState records them in an else-if chain, so at
            // most one task is restarted from its beginning.
            if (savedInstanceState != null) {
                mYear = savedInstanceState.getInt("year");
                mMonth = savedInstanceState.getInt("month");
                mDay = savedInstanceState.getInt("day");
                mHrsDuration = savedInstanceState.getInt("hours_duration");
                mMinutesDuration = savedInstanceState.getInt("minute_duration");
                mHourOfDay = savedInstanceState.getInt("hour");
                mMinutes = savedInstanceState.getInt("minute");
                mStartTime = savedInstanceState.getLong("start_time");
                mIsDateSet = savedInstanceState.getBoolean("date_set");
                mIsTimeSet = savedInstanceState.getBoolean("time_set");
                mIsDurationSet = savedInstanceState.getBoolean("duration_set");
                mIsInitialNotificationListPopulated = savedInstanceState.getBoolean("initial_list_populated");
                mHasUserAgreedToTerms = savedInstanceState.getBoolean("terms");
                mDialogMessage = savedInstanceState.getString("dialog_message");
                mSessionMessage = savedInstanceState.getString("session_message");
            
                if (savedInstanceState.getBoolean("stopDeleteTaskRunning")) {
                    String action = savedInstanceState.getString("user_action");
                    mAction = UserAction.valueOf(action);
                    // Reruns the stop or delete with the restored action. The progress label comes
                    // from the mDialogMessage restored above.
                    startStopDeleteTask();
                } else if (savedInstanceState.getBoolean("saveTaskRunning")) {
                    // mEndTime is restored before saveSessionInformation runs, because its
                    // allowance check and the save task both read it.
                    mEndTime = savedInstanceState.getLong("end_time");
                    saveSessionInformation();
                } else if (savedInstanceState.getBoolean("addRemoveTaskRunning")) {
                    // Restarts the subscriber update with its saved finish flag. The add and
                    // remove lists are recomputed from the retained notification lists.
                    startAddRemoveSubscribersTask(savedInstanceState.getBoolean("finish_on_complete"));
                }
            } else {
                // First launch: defaults come from the existing session's start and total
                // duration. For example, 5,400,000 ms gives 5,400,000 / 3,600,000 = 1 hour and the
                // 1,800,000 ms remainder / 60,000 = 30 minutes. A new session starts now with a
                // 1-hour duration.
                Calendar c = Calendar.getInstance();
                if (mMasterSession != null) {
                    c.setTimeInMillis(mMasterSession.getStartTime());
                
                    mHrsDuration = (int) (mMasterSession.getTotalDuration() / 3600000L);
                    mMinutesDuration = (int) ((int) (mMasterSession.getTotalDuration() % 3600000L) / 60000L);
                } else {
                    mHrsDuration = 1;
                    mMinutesDuration = 0;
                }
            
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                mHourOfDay = c.get(Calendar.HOUR_OF_DAY);
                mMinutes = c.get(Calendar.MINUTE);
            
                // The flags start false, so unless the user picks a date or time,
                // setSessionStartTime leaves this start time as it is.
                mStartTime = c.getTimeInMillis();
                mIsInitialNotificationListPopulated = false;
                mHasUserAgreedToTerms = false;
                mIsDateSet = false;
                mIsTimeSet = false;
                mIsDurationSet = false;

                mSessionMessage = "";
            }
        
            // Both calls need the fields set above: updateDisplay reads mMasterSession and the
            // time fields, and populateNotifications reads and rewrites mFinalNotifications.
            updateDisplay();
            populateNotifications();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels every running task whenever the screen leaves the foreground. cancel(true)
        // interrupts the worker thread, and onPostExecute is then not delivered. Its progress
        // dialog goes too, so no restored spinner waits on a cancelled task.
        stopTasksIfRunning();
        dismissDialog();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each key written here must match the key read in onCreate.
        super.onSaveInstanceState(outState);
        outState.putInt("year", mYear);
        outState.putInt("month", mMonth);
        outState.putInt("day", mDay);
        outState.putInt("hour", mHourOfDay);
        outState.putInt("minute", mMinutes);
        outState.putInt("hours_duration", mHrsDuration);
        outState.putInt("minute_duration", mMinutesDuration);
        outState.putLong("start_time", mStartTime);
        outState.putBoolean("date_set", mIsDateSet);
        outState.putBoolean("time_set", mIsTimeSet);
        outState.putBoolean("duration_set", mIsDurationSet);
        outState.putString("dialog_message", mDialogMessage);
        outState.putString("session_message", mSessionMessage);
        outState.putBoolean("initial_list_populated", mIsInitialNotificationListPopulated);
        outState.putBoolean("terms", mHasUserAgreedToTerms);
        
        // The else-if order records only the first running task. Save takes precedence over
        // stop/delete, and stop/delete over the subscriber update.
        if (isSaveTaskRunning()) {
            outState.putBoolean("saveTaskRunning", true);
            outState.putLong("end_time", mEndTime);
        } else if (isStopDeleteTaskRunning()) {
            outState.putBoolean("stopDeleteTaskRunning", true);
            outState.putString("user_action", mAction.toString());
        } else if (isAddRemoveSubscribersTaskRunning()) {
            outState.putBoolean("addRemoveTaskRunning", true);
            outState.putBoolean("finish_on_complete", mSubscribersTask.finishActivityOnComplete()); 
        }
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands over the list objects themselves, not bundle copies, so the selected flags on the
        // live NotificationInfo objects carry over to the new instance.
        Object[] object = new Object[] { mInitialNotifications, mFinalNotifications };
        return object;
    }

    @Override
    public void onClick(View v) {
        // Stop and delete share one warning dialog. The message set before showDialog picks the
        // warning text and later labels the progress dialog, and mAction tells the task which
        // query to run.
        switch(v.getId()) {
            case R.id.stopbtn:
                mAction = UserAction.STOP_SESSION;
                mDialogMessage = getString(R.string.stopping_session);
                showDialog(STOP_DELETE_SESSION_WARNING_DIALOG);
                break;
            case R.id.savebtn:
                onSaveButtonClicked();
                break;
            case R.id.deletebtn:
                mAction = UserAction.DELETE_SESSION;
                mDialogMessage = getString(R.string.deleting_session);
                showDialog(STOP_DELETE_SESSION_WARNING_DIALOG);
                break;
        }
    }

    /**
     * Stores the picked date, marks it as set, refreshes the row summary, and removes the dialog
     * so the next showing is rebuilt from the current fields.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            mIsDateSet = true;
            mDatePreference.setSummary(DateUtils.getFormattedDateString(mMonth, mDay, mYear));
            removeDialog(DATE_PICKER_DIALOG);
        }
    };

    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHourOfDay = hourOfDay;
            mMinutes = minute;
            mIsTimeSet = true;
            mTimePreference.setSummary(TimeUtils.getTimeString(CTSessionDetailsActivity.this, mHourOfDay, mMinutes));
            removeDialog(TIME_PICKER_DIALOG);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case PROGRESS_DIALOG:
                // Closes any progress dialog still showing, so two spinners never stack.
                dismissDialog();

                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(mDialogMessage);
                // Backing out of the spinner cancels every running task and removes the dialog, so
                // the user can abandon a slow query.
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        stopTasksIfRunning();
                        removeDialog(PROGRESS_DIALOG);
                    }
                });

                dialog = mProgressDialog;
                break;

            case DATE_PICKER_DIALOG:
                // selectable dates run from now until 30 days after the plan expires
                dialog = new RestrictedDatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay, System.currentTimeMillis(), 
                        (mDeviceInfo.getContinousTrackingPlanExpirationDate() + 2592000000L));
                break;
            
            case DURATION_PICKER_DIALOG:
                // Opens at the current duration. The activity is passed as the listener, so the
                // result arrives in onDurationSet.
                DurationPickerDialog.Builder builder = new DurationPickerDialog.Builder(this, this, null, mHrsDuration, mMinutesDuration);
                dialog = builder.create();
                break;
                
            case TIME_PICKER_DIALOG:
                // The last argument turns off 24-hour display in TimePickerDialog.
                dialog = new TimePickerDialog(this, mTimeSetListener, mHourOfDay, mMinutes, false);
                break;

            case ERROR_DIALOG:
                AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
                // The message is fixed when the dialog is built. Both the OK button and cancelling
                // remove the dialog, so the next error is rebuilt with the new mDialogMessage.
                errorDialog.setMessage(mDialogMessage);
                errorDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        removeDialog(ERROR_DIALOG);
                    }
                });

                errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(ERROR_DIALOG);
                    }
                });

                dialog = errorDialog.create();
                break;

            case STOP_DELETE_SESSION_WARNING_DIALOG:
                AlertDialog.Builder stopDeleteDialog = new AlertDialog.Builder(this);
                // Compares against the stopping_session string that onClick stores for a stop. Any
                // other message gets the delete warning.
                if (mDialogMessage.equals(getString(R.string.stopping_session))) {
                    stopDeleteDialog.setMessage(getString(R.string.stop_session_warning));
                } else {
                    stopDeleteDialog.setMessage(getString(R.string.delete_session_warning));
                }

                stopDeleteDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Starts the task for the mAction that onClick set. That task cancels any
                        // other running task first.
                        startStopDeleteTask();
                    }
                });

                stopDeleteDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog = stopDeleteDialog.create();

                break;

            case TERMS_AND_CONDITIONS_DIALOG:

                AlertDialog.Builder termsDialog = new AlertDialog.Builder(this);

                termsDialog.setMessage(getString(R.string.session_terms_conditions));
                termsDialog.setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        removeDialog(TERMS_AND_CONDITIONS_DIALOG);
                        // Records the agreement before rerunning saveSessionInformation, so the
                        // second pass skips the terms dialog and starts the save task.
                        mHasUserAgreedToTerms = true;

                        saveSessionInformation();
                    }
                });

                termsDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        removeDialog(TERMS_AND_CONDITIONS_DIALOG);
                    }
                });

                dialog = termsDialog.create();

                break;
        }

        return dialog;
    }

    @Override
    public void onDurationSet(int hrs, int min) {
        // a zero duration becomes 15 minutes
        if (hrs == 0 && min == 0){
            min = 15;
        }
        
        mHrsDuration = hrs;
        mMinutesDuration = min;
        mIsDurationSet = true;
        
        mDurationPreference.setSummary(TimeUtils.getDurationString(this, mHrsDuration, mMinutesDuration));
        removeDialog(DURATION_PICKER_DIALOG);
    }

    /**
     * Sets the action bar and row summaries from the mode and session status. Add mode and expired
     * sessions share one button set, while active and future sessions each get another. Active and
     * expired sessions also have their time rows locked.
     */
    private void updateDisplay() {
        if (mMode == 100) {
            mActionBarManager = new ActionBarManager(this, false, true, false, false);
        } else if (mMode == 101 && mMasterSession != null) {
                ContinuousTrackingMasterSession.CTSessionStatus status = mMasterSession.getCTSessionStatus();
            
                if (status != null && status.equals(ContinuousTrackingMasterSession.CTSessionStatus.CURRENTLY_ACTIVE)) {
                    mActionBarManager = new ActionBarManager(this, false, true, false, true);
                    disablePreferences();
                } else if (status != null && status.equals(ContinuousTrackingMasterSession.CTSessionStatus.SCHEDULED_FOR_FUTURE)) {
                    mActionBarManager = new ActionBarManager(this, false, true, true, false);
                } else if (status != null && status.equals(ContinuousTrackingMasterSession.CTSessionStatus.EXPIRED)) {
                    mActionBarManager = new ActionBarManager(this, false, true, false, false);
                    disablePreferences();
                }
            }

        // Uses whichever manager the branch above built.
        mActionBarManager.updateActionBar(mDeviceInfo, R.string.session_details);
    
        // The date summary comes from mStartTime, not from mYear, mMonth and mDay. The date
        // listener later overwrites it with the picked date.
        mDatePreference.setSummary(DateUtils.getFormattedDateString(mStartTime, false));
        mTimePreference.setSummary(TimeUtils.getTimeString(this, mHourOfDay, mMinutes));
        mDurationPreference.setSummary(TimeUtils.getDurationString(this, mHrsDuration, mMinutesDuration));
        mMessagePreference.setSummary(mSessionMessage);
    }
    
    /**
     * Locks the date, time and duration rows, and removes the message row entirely because
     * removePreference detaches it from the category.
     */
    private void disablePreferences() {
        mDatePreference.setEnabled(false);
        mTimePreference.setEnabled(false);
        mDurationPreference.setEnabled(false);
        mDetails.removePreference(mMessagePreference);
    }
    
    /**
     * Rebuilds the recipient rows. It merges the current recipients with the distinct
     * notifications from every cached device, sorts them, and writes the result back into
     * mFinalNotifications. The add row is left out only for expired sessions, which also list only
     * their selected recipients.
     */
    private void populateNotifications() {
        mRecipients.removeAll();
        ContinuousTrackingMasterSession.CTSessionStatus status = null;
        
        List<NotificationInfo> niList = AccountUtil.getDistinctNotificationList(
                DeviceCache.getInstance().getDeviceList(), mFinalNotifications, true); 

        // Sorts with the natural ordering of NotificationInfo, so rows keep a stable order across
        // rebuilds.
        Collections.sort(niList);
        if (mMasterSession != null) {
             status = mMasterSession.getCTSessionStatus();
            
             if (status == null || !(status.equals(ContinuousTrackingMasterSession.CTSessionStatus.EXPIRED))) {
                 mRecipients.addPreference(mAddRecipient);
             }
        } else {
            mRecipients.addPreference(mAddRecipient);
        }
    
        // Refills the existing list in place rather than replacing it, so the object retained for
        // configuration changes stays the one being edited.
        mFinalNotifications.clear();
        mFinalNotifications.addAll(niList);

        // The snapshot takes new objects holding only the email address and selected flag, so
        // later toggles on the live entries leave it unchanged. Only type-1 entries are copied,
        // matching what the diff methods compare.
        if(!mIsInitialNotificationListPopulated) {
            for (NotificationInfo ni : niList) {
                if (ni != null && ni.getType() == 1) {
                    NotificationInfo n = new NotificationInfo();
                    n.setEmailAddress(ni.getEmailAddress());
                    if (ni.isSelected() == true) {
                        n.setSelected(true);
                    }
                    mInitialNotifications.add(n);
                }
            }

            mIsInitialNotificationListPopulated = true;
        }

        // Each row wraps the same NotificationInfo object that is in mFinalNotifications, so
        // toggling a row changes the list the diff reads.
        for (NotificationInfo info : niList) {
            NotificationInfoPreference item = new NotificationInfoPreference(this, info);
            if (status != null && status.equals(ContinuousTrackingMasterSession.CTSessionStatus.EXPIRED)) {
                if (info.isSelected()) {
                    mRecipients.addPreference(item);
                }
            } else {
                mRecipients.addPreference(item);
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean handled = true;

        if (preference == mAddRecipient) {
            Intent intent = new Intent(this, AddEmailNotificationActivity.class);
            startActivityForResult(intent, ACTIVITY_ADD_METHOD);
        } else {
            if (preference == mDatePreference) {
                showDialog(DATE_PICKER_DIALOG);
            } 
            
            if (preference == mTimePreference) {
                showDialog(TIME_PICKER_DIALOG);
            }
            
            if (preference == mDurationPreference) {
                showDialog(DURATION_PICKER_DIALOG);
            }
            
            if (preference == mMessagePreference) {
                Intent intent = new Intent(this, CustomTextActivity.class);
                // Passes the mode and the current text so CustomTextActivity can open with it. The
                // edited text returns through ACTIVITY_ENTER_MESSAGE.
                intent.putExtra("mode", mMode);
                intent.putExtra("text", mSessionMessage);
                startActivityForResult(intent, ACTIVITY_ENTER_MESSAGE);
            }
            
            if (preference instanceof NotificationInfoPreference){
                NotificationInfoPreference notificationInfoPref = (NotificationInfoPreference) preference;
                NotificationInfo info = notificationInfoPref.getNotificationInfo();
                // Writes the toggle into the shared object immediately. No list rebuild is needed
                // before saving.
                info.setSelected(notificationInfoPref.isChecked());
            } else {
                handled = super.onPreferenceTreeClick(preferenceScreen, preference);
            }
        }

        return handled;
    }
    
    /**
     * Appends a single row without sorting. The next full populateNotifications places it in
     * order.
     */
    private void addNotification(NotificationInfo info) {
        NotificationInfoPreference item = new NotificationInfoPreference(this, info);
        mRecipients.addPreference(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled child activities change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_ADD_METHOD:
                    NotificationInfo info = (NotificationInfo) data.getParcelableExtra("notificationInfo");
                    // The new recipient is in the live list but not in the initial snapshot, so
                    // getAddNotificationList reports it as added if it is selected.
                    mFinalNotifications.add(info);
                    addNotification(info);
                    break;
                
                case ACTIVITY_ENTER_MESSAGE:
                    // The message is sent with new sessions and added subscribers. It is not part
                    // of editSessionDuration.
                    mSessionMessage = data.getStringExtra("text");
                    mMessagePreference.setSummary(mSessionMessage);
                    break;
                    
                default:
                    break;
            }
        }
    }  
    
    /**
     * Acts only when a spinner is showing. removeDialog makes the next showDialog(PROGRESS_DIALOG)
     * rebuild it with the current mDialogMessage.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            removeDialog(PROGRESS_DIALOG);
        } 
    }

    /**
     * Works out start and end, then validates and saves. For example, a start of 10:00 today with
     * 1 h 30 min gives an end of 11:30. If the end check applies and 11:30 is already past, an
     * error dialog appears and nothing is sent.
     */
    private void onSaveButtonClicked() {
        //get the session start date and time
        setSessionStartTime();
        //get the session end date and time
        mEndTime = mStartTime + getSessionDuration();

        //check whether the session end time needs to be validated
        if (checkSessionEndTime()) {
            //validate session end time
            if (isSessionEndTimeValid(mEndTime)) {
                //save the validated information
                saveSessionInformation();
            } else {
                //let the user know that the session end time is invalid
                mDialogMessage = getString(R.string.time_invalid);
                showDialog(ERROR_DIALOG);
            }
        } else {
            //no end time validation needed, save the chosen start time/ duration/ email addresses
            saveSessionInformation();
        }
    }

    /**
     * Demo mode skips every check and saves directly. Otherwise the duration is checked against
     * the remaining tracking allowance while the details are editable. Then the add flow goes to
     * terms or saving, and the update flow goes to the subscriber task, whose completion may chain
     * into saving.
     */
    private void saveSessionInformation() {
        //cancel any tasks that are running
        stopTasksIfRunning();

        ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();
    
        if (mode.equals(ApplicationMode.Mode.DEMO)) {
            startSaveSessionTask();
        } else {
        //check the duration against the remaining tracking time
            if(canEditDetails()) {
                // Equals the picked duration, because mEndTime was computed as start plus
                // duration.
                long duration = mEndTime - mStartTime;
                if(mStartTime < mDeviceInfo.getContinousTrackingPlanExpirationDate()) {
                    if(duration > mDeviceInfo.getCTRemaining()) {
                        // Converts the remaining allowance for the message. For example, 5,430,000
                        // ms is 5,430 s, which is 1 hour and (5,430 − 3,600) / 60 = 30 minutes.
                        int seconds = (int) (mDeviceInfo.getCTRemaining() / 1000);
                        int hours = (int) (seconds / 3600);
                        int minutes = (int) ((seconds - (hours * 3600)) / 60);
                        
                        mDialogMessage = String.format(getString(R.string.ctsession_invalid_duration), hours, minutes);
                        showDialog(ERROR_DIALOG);
                        return;
                    }
                } else {
                    // A session starting at or after the plan expiration date is measured against
                    // the next period's allowance instead of the current one.
                    if(duration > mDeviceInfo.getCTNextRemaining()) { 
                        int seconds = (int) (mDeviceInfo.getCTNextRemaining() / 1000);
                        int hours = (int) (seconds / 3600);
                        int minutes = (int) ((seconds - (hours * 3600)) / 60);
                        
                        mDialogMessage = String.format(getString(R.string.ctsession_invalid_duration), hours, minutes);
                        showDialog(ERROR_DIALOG);
                        return;
                    }
                }
            }

            if (mMode == 100) {
                // The terms dialog appears only for an add before the user agrees. The agreement
                // lasts for this activity and its restored instances.
                if (mAction.equals(UserAction.ADD_SESSION) && !mHasUserAgreedToTerms) {
                    showDialog(TERMS_AND_CONDITIONS_DIALOG);
                } else {
                    startSaveSessionTask();
                }
            } else {
                //if edit mode
                if(mMasterSession != null) {
                    ContinuousTrackingMasterSession.CTSessionStatus status = mMasterSession.getCTSessionStatus();
                
                    if(status != null && status.equals(ContinuousTrackingMasterSession.CTSessionStatus.SCHEDULED_FOR_FUTURE)) {
                        //if session is scheduled for future start time, don't finish activity on complete
                        startAddRemoveSubscribersTask(false);
                    } else { 
                        // Active or expired sessions cannot have their times edited, so finishing
                        // right after the recipient change is the whole save.
                        startAddRemoveSubscribersTask(true);
                    }
                }
            }
        }
    }
    
    /**
     * Does nothing while a send is already running. Its onPostExecute finishes the activity
     * whatever the result, so this is the last step of a save, stop or delete.
     */
    private void startSendConfigToDeviceTask() {
        if (!isSendConfigToDeviceTaskRunning()) {
            mSendConfigTask = new SendConfigToDeviceTask(this, mDeviceInfo.getDeviceId());
            mSendConfigTask.execute((Void[]) null); 
        }
    }
    
    /**
     * Does not cancel other tasks itself. Callers arrive either through saveSessionInformation,
     * which already cancelled them, or from the finishing subscriber task. The master uuid is null
     * in the add flow.
     */
    private void startSaveSessionTask() {
        if (mMasterSession != null) {
            mSaveSessionTask = new SaveSessionTask(this, mDeviceInfo.getTrackerId(), mMasterSession.getMasterSessionUuid());
        } else {
            mSaveSessionTask = new SaveSessionTask(this, mDeviceInfo.getTrackerId(), null);
        }

        mSaveSessionTask.execute((Void[]) null);
    }
    
    /**
     * Needs mMasterSession, so it works only in the update flow where a session was looked up.
     */
    private void startStopDeleteTask() {
        stopTasksIfRunning();
    
        mStopDeleteTask = new StopDeleteSessionTask(this, mMasterSession.getMasterSessionUuid());
        mStopDeleteTask.execute((Void[]) null);
    }
    
    /**
     * The add and remove lists are computed now from the current selections, so toggles made while
     * the task runs are not included.
     */
    private void startAddRemoveSubscribersTask(boolean finishActivityOnComplete) {
        stopTasksIfRunning();
    
        mSubscribersTask = new AddRemoveSubscribersTask(finishActivityOnComplete);
        mSubscribersTask.setAddRemoveNotificationLists(getAddNotificationList(), getCancelledSessionIds());
    
        mSubscribersTask.execute((Void[]) null);
    }
    
    /**
     * Cancels every unfinished task and drops its reference, so the is...Running helpers report
     * false afterwards.
     */
    private void stopTasksIfRunning() {
        if (isSaveTaskRunning()) {
            mSaveSessionTask.cancel(true);
            mSaveSessionTask = null;
        }

        if (isStopDeleteTaskRunning()) {
            mStopDeleteTask.cancel(true);
            mStopDeleteTask = null;
        }
    
        if (isAddRemoveSubscribersTaskRunning()) {
            mSubscribersTask.cancel(true);
            mSubscribersTask = null;
        }
    
        if (isSendConfigToDeviceTaskRunning()) {
            mSendConfigTask.cancel(true);
            mSendConfigTask = null;
        }
    }

    /**
     * A task counts as running from creation until FINISHED, so one that is still PENDING also
     * counts.
     */
    private boolean isSaveTaskRunning() {
        return (mSaveSessionTask != null && (mSaveSessionTask.getStatus() != AsyncTask.Status.FINISHED));
    }

    private boolean isStopDeleteTaskRunning() {
        return (mStopDeleteTask != null && (mStopDeleteTask.getStatus() != AsyncTask.Status.FINISHED));
    }

    private boolean isAddRemoveSubscribersTaskRunning() {
        return (mSubscribersTask != null && (mSubscribersTask.getStatus() != AsyncTask.Status.FINISHED));
    }
    
    private boolean isSendConfigToDeviceTaskRunning() {
        return (mSendConfigTask != null && (mSendConfigTask.getStatus() != AsyncTask.Status.FINISHED));
    }

    /**
     * Combines the picked fields into epoch milliseconds in the default time zone. When neither
     * date nor time was picked, mStartTime keeps its value from onCreate.
     */
    private void setSessionStartTime() {
        //set the session start date and time if either date or time was changed
        if (mIsDateSet || mIsTimeSet) {
            //set the session start time
            Calendar c = Calendar.getInstance();
            c.set(mYear, mMonth, mDay, mHourOfDay ,mMinutes, 0); //set seconds as 0
            mStartTime = c.getTimeInMillis();
        }
    }
    
    //return the session duration
    private long getSessionDuration() {
        // For example, 2 h 15 min gives 7,200,000 + 900,000 = 8,100,000 ms. The long literals keep
        // the multiplication from overflowing int.
        return (mHrsDuration * 3600000L) + (mMinutesDuration * 60000L);
    }
    
    //return true if the end time must be validated: an Add/ Update operation on
    //a new session or on a session scheduled for the future, false otherwise
    private boolean checkSessionEndTime() {
        // In the update flow, a session that is active, expired or has a null status skips the
        // end-time check. With any action other than add or update, no check is made.
        boolean isTimeCheckNeeded = false;
        if ((mAction != null) && (mAction.equals(UserAction.ADD_SESSION) || mAction.equals(UserAction.UPDATE_SESSION))) {
            if(mMasterSession != null) {
                ContinuousTrackingMasterSession.CTSessionStatus status = mMasterSession.getCTSessionStatus();
                              
                if(status != null && status.equals(ContinuousTrackingMasterSession.CTSessionStatus.SCHEDULED_FOR_FUTURE)) {
                   //session in the future
                    isTimeCheckNeeded = true;
                }
            } else {
               //"Add Session" mode
                isTimeCheckNeeded = true;
            }
        } 
        return isTimeCheckNeeded;
    }
    
    //return true if the session end time is not before the current time, false otherwise
    private boolean isSessionEndTimeValid(long endTime) {
        // An end time equal to the current millisecond still counts as valid.
        return (endTime >= System.currentTimeMillis());
    }
    
    /**
     * Mirrors a successful stop in the cached objects. The master and each child are marked
     * expired, ending now, with duration now minus their own start. For example, a start at 10:00
     * and a stop at 10:45 give 2,700,000 ms.
     */
    private void stopCurrentSession(String masterSessionUuid) {
        ContinuousTrackingMasterSession session = mDeviceInfo.getCTSession(masterSessionUuid);
        session.setCTSessionStatus(ContinuousTrackingMasterSession.CTSessionStatus.EXPIRED);

        long now = System.currentTimeMillis();
        session.setEndTime(now);
        session.setTotalDuration(now - session.getStartTime());
        List<ContinuousTrackingSession> list = session.getChildSessions();

        for (ContinuousTrackingSession s : list) {
            s.setCTSessionStatus(ContinuousTrackingMasterSession.CTSessionStatus.EXPIRED);
            s.setEndTime(now);
            s.setTotalDuration(now - s.getStartTime());
        }
    }
    
    /**
     * Drops the master session from the device cache after the server delete succeeded.
     */
    private void deleteCurrentSession(String masterSessionUuid) {
        mDeviceInfo.removeCTSession(masterSessionUuid);
    }
     
    /**
     * Called from the subscriber task's worker thread after the server removed these children. It
     * removes each uuid from the cached master.
     */
    private void deleteChildSessions(String masterSessionUuid, List<String> uuids) {
        ContinuousTrackingMasterSession master = mDeviceInfo.getCTSession(masterSessionUuid);
    
        for (String uuid : uuids) {
            master.removeChildSession(uuid);
        }
    }

    /**
     * Returns recipients that are selected now but were not selected, or not present, at the
     * start. For example, initial {a selected, b unselected} and current {a, b, c all selected}
     * give b and c. Entries are keyed by email address, so a later entry with the same address
     * overwrites an earlier one.
     */
    private List<NotificationInfo> getAddNotificationList() {
        Map<String, Boolean> notificationMap = new HashMap<String, Boolean>();
        List<NotificationInfo> selectedNotifications = new ArrayList<NotificationInfo>();

        for (NotificationInfo ni : mInitialNotifications) {
            if (ni != null && ni.getType() == 1) {
                notificationMap.put(ni.getEmailAddress(), ni.isSelected());
            }
        }

        for (NotificationInfo ni : mFinalNotifications) {
            if (ni != null && ni.getType() == 1 && ni.isSelected()) {
                if (!notificationMap.containsKey(ni.getEmailAddress()) || 
                        notificationMap.get(ni.getEmailAddress()) == false) {
                    selectedNotifications.add(ni);
                }
            }
        }

        return selectedNotifications;
    }
    
    //Checks which email addresses have been unselected. 
    //Returns a list of child session ids for the given email addresses
    private List<String> getCancelledSessionIds() {
        // Looks for addresses that were selected in the snapshot and are unselected now, then maps
        // each one to the uuid of the child session that carries it. For example, initial {a
        // selected} and current {a unselected} give the child uuid of a.
        Map<String, Boolean> notificationMap = new HashMap<String, Boolean>();
        List<NotificationInfo> removedNotifications = new ArrayList<NotificationInfo>();
        List<String> sessionIds = new ArrayList<String>();

        for (NotificationInfo ni : mInitialNotifications) {
            if (ni != null && ni.getType() == 1) {
                notificationMap.put(ni.getEmailAddress(), ni.isSelected());
            }
        }

        for (NotificationInfo ni : mFinalNotifications) {
            if (ni != null && ni.getType() == 1 && 
                    notificationMap.containsKey(ni.getEmailAddress()) && 
                    ni.isSelected() == false) {
                if (notificationMap.get(ni.getEmailAddress()) == true) {
                    removedNotifications.add(ni);
                }
            }
        }
        
        // Recipient removal applies only to an existing session. The null returned in the add flow
        // becomes an empty list in setAddRemoveNotificationLists.
        if ((mMasterSession != null)) {
            List<ContinuousTrackingSession> sessions = mMasterSession.getChildSessions();
            Map<String, String> sessionUuidByEmail = new HashMap<String, String>();

            for (ContinuousTrackingSession session : sessions) {
                NotificationInfo ni = session.getNotification();
                if (ni != null && ni.getType() == 1) {
                    sessionUuidByEmail.put(ni.getEmailAddress(), session.getSessionUuid());
                }
            }
   
            //get the session ids for the removed notifications
            for (NotificationInfo ni : removedNotifications) {
                sessionIds.add(sessionUuidByEmail.get(ni.getEmailAddress()));
            }
        } else {
            //mMasterSession is null, e.g. Add new session workflow
            sessionIds = null;
        }
        return sessionIds;
    }
    
    /**
     * Creates or updates the master session through the query layer, or through the demo query
     * layer in demo mode, on a worker thread. It reads mAction, the times, the message and the
     * recipients from the activity when it runs. A non-empty map of master sessions counts as
     * success.
     */
    private class SaveSessionTask extends AsyncTask<Void, Void, Map<String, ContinuousTrackingMasterSession>> {
        private Context mContext;

        private String  mTrackerId;
        private String  mMasterSessionId;

        public SaveSessionTask(Context context, String trackerId, String masterSessionId) {
            mContext          = context;
            mTrackerId        = trackerId;
            mMasterSessionId  = masterSessionId;
        }
        
        @Override
        protected Map<String, ContinuousTrackingMasterSession> doInBackground(Void... params) {
            // An empty map is the failure value: onPostExecute shows an error for it, and that
            // includes the UNKNOWN-action return and any caught exception.
            Map<String, ContinuousTrackingMasterSession> map = new HashMap<String, ContinuousTrackingMasterSession>();
            com.garmin.android.framework.util.AsyncTask<Map<String, ContinuousTrackingMasterSession>> task = null;
        
            if (mAction.equals(UserAction.UNKNOWN)) {
                Log.e(TAG, "Unknown mode of action.....");
                return map;
            }

            ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();
            try {
                if (mode.equals(ApplicationMode.Mode.DEMO)) {
                    // Demo mode waits three seconds before building the demo query.
                    Thread.sleep(3000);

                    if (mAction.equals(UserAction.ADD_SESSION)) {
                        task = DemoQueryManager.addContinuousTrackingSession(mContext, mStartTime, mEndTime, mFinalNotifications);
                    } else if (mAction.equals(UserAction.UPDATE_SESSION)) {
                        task = DemoQueryManager.updateContinuousTrackingSession(mContext, mDeviceInfo.getDeviceId(), 
                                mMasterSessionId, mStartTime, mEndTime, mFinalNotifications);
                    }

                } else {
                    if (mAction.equals(UserAction.ADD_SESSION)) {
                        // The real add sends a start time and a duration, for example a start S
                        // with 5,400,000 ms. The real update sends start and end times and touches
                        // only the timing, because recipients go through AddRemoveSubscribersTask.
                        task = QueryManager.addContinuousTrackingSession(mContext, mTrackerId, mSessionMessage, mDeviceInfo.getName(),
                                mStartTime, (mEndTime - mStartTime), mFinalNotifications);
                    } else if (mAction.equals(UserAction.UPDATE_SESSION)) {
                        task = QueryManager.editSessionDuration(mContext, mMasterSessionId, mStartTime, mEndTime);
                    }
                }
                if (task != null) {
                    // The built query runs through QueryManager.manageQuery with the activity, and
                    // its map becomes the result. When no query was built, the empty map stays.
                    map = QueryManager.manageQuery(CTSessionDetailsActivity.this, task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, ContinuousTrackingMasterSession> result) {
            super.onPostExecute(result);
            dismissDialog();
            
            if (result != null && result.size() != 0) {
                mDeviceInfo.addAllCTSessions(result);
                
                long now = System.currentTimeMillis();
                // send the configuration to the device if the session starts within a day
                if ((mStartTime - 86400000L) < now) {
                    startSendConfigToDeviceTask();
                } else {
                    finish();
                }
            } else {
                Log.e(TAG, "Error querying GCS.......");
                mDialogMessage = getString(R.string.error_saving_session);
                showDialog(ERROR_DIALOG);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // When this task is chained from AddRemoveSubscribersTask, that task's spinner is
            // still showing, so it is reused and no second dialog is built.
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mDialogMessage = getString(R.string.saving_session);
                showDialog(PROGRESS_DIALOG);
            }
        }
    }
    
    /**
     * Stops or deletes the whole master session, by querying on a worker thread. Success comes
     * back as a Boolean, which onPostExecute uses to update the cache and send the config, or to
     * show an error.
     */
    private class StopDeleteSessionTask extends AsyncTask<Void, Void, Boolean> {

        private Context mContext;
        private String mMasterSessionUuid;

        public StopDeleteSessionTask(Context context, String masterSessionUuid) {
            mContext = context;
            mMasterSessionUuid = masterSessionUuid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false for the UNKNOWN action, for an exception, or when no query succeeded, so
            // each of those paths ends in an error dialog.
            boolean isQuerySuccessful = false;
            com.garmin.android.framework.util.AsyncTask<Boolean> task = null;
            
            if (mAction.equals(UserAction.UNKNOWN)) {
                Log.e(TAG, "Unknown mode of action.....");
                return Boolean.valueOf(isQuerySuccessful);
            }

            ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();
            try {
                if (mode.equals(ApplicationMode.Mode.DEMO)) {
                    Thread.sleep(3000);

                    if (mAction.equals(UserAction.STOP_SESSION)) {
                        task = DemoQueryManager.stopCurrentSession(mContext, mMasterSessionUuid);
                    } else if (mAction.equals(UserAction.DELETE_SESSION)) {
                        task = DemoQueryManager.deleteContinuousTrackingSession(mContext, mMasterSessionUuid, null);
                    }
                } else {
                    if (mAction.equals(UserAction.STOP_SESSION)) {
                        // The real stop query returns a string, and a non-empty string is taken as
                        // success. Every other branch builds a Boolean query that runs further
                        // below.
                        com.garmin.android.framework.util.AsyncTask<String> stopQuery = QueryManager.stopContinuousTrackingSession(mContext, mMasterSessionUuid);
                        String stoppedSession = QueryManager.manageQuery(CTSessionDetailsActivity.this, stopQuery);
                        
                        if (!TextUtils.isEmpty(stoppedSession)) {
                            isQuerySuccessful = true;
                        } 
                    } else if (mAction.equals(UserAction.DELETE_SESSION)) {
                        // Passes null for the child ids, where the subscriber task passes a list
                        // of child uuids.
                        task = QueryManager.deleteContinuousTrackingSession(mContext, mMasterSessionUuid, null);
                    }
                }
                
                if (task != null) {
                    isQuerySuccessful = QueryManager.manageQuery(CTSessionDetailsActivity.this, task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return Boolean.valueOf(isQuerySuccessful);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissDialog();

            if (mAction.equals(UserAction.STOP_SESSION)) {
                // Unboxing cannot fail, because doInBackground returns Boolean.valueOf on every
                // path.
                if (!result) {
                    mDialogMessage = getString(R.string.error_stopping_session);
                    showDialog(ERROR_DIALOG);
                } else {
                    stopCurrentSession(mMasterSessionUuid);
                    startSendConfigToDeviceTask();
                }
            } else if (mAction.equals(UserAction.DELETE_SESSION)) {
                if (!result) {
                    mDialogMessage = getString(R.string.error_deleting_session);
                    showDialog(ERROR_DIALOG);
                } else {
                    deleteCurrentSession(mMasterSessionUuid);
                    startSendConfigToDeviceTask();
                }
            } else {
                // Reached only when mAction is neither stop nor delete.
                mDialogMessage = getString(R.string.task_error);
                showDialog(ERROR_DIALOG);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The label is the stopping or deleting text that onClick stored, or the value
            // restored from the bundle after recreation.
            showDialog(PROGRESS_DIALOG);
        }
    }
    
    /**
     * Applies recipient changes to an existing session: first it removes the child sessions of
     * unselected recipients, then it adds subscribers for newly selected ones. A failed removal
     * skips the adds. onPostExecute then finishes the activity, chains into SaveSessionTask, or
     * shows an error.
     */
    private class AddRemoveSubscribersTask extends AsyncTask<Void, Void, Map<String, ContinuousTrackingSession>> {

        private List<NotificationInfo> mAddNotificationList;
        private List<String> mCancelledSessionIds;
        /**
         * mIsFinishActivity is saved in the bundle so a restarted task keeps the same ending.
         * mIsQuerySuccessful is set on the worker thread and read in onPostExecute.
         */
        private boolean mIsFinishActivity;
        private boolean mIsQuerySuccessful;

        public AddRemoveSubscribersTask(boolean finishActivityOnComplete) {
            mIsFinishActivity = finishActivityOnComplete;
            mIsQuerySuccessful =false;
        }

        /**
         * Null lists become empty lists, so the size checks in doInBackground and
         * areNotificationListsEmpty never see null.
         */
        public void setAddRemoveNotificationLists(List<NotificationInfo> addList, List<String> removeList) {
            if (addList == null) {
                mAddNotificationList = new ArrayList<NotificationInfo>();
            } else {
                mAddNotificationList = addList;
            }
    
            if (removeList == null) {
                mCancelledSessionIds = new ArrayList<String>();
            } else {
                mCancelledSessionIds = removeList;
            }
        }
    
        public boolean finishActivityOnComplete() {
            return mIsFinishActivity;
        }
    
        /**
         * With nothing to add or remove no query runs, and onPostExecute treats that as success.
         */
        private boolean areNotificationListsEmpty() {
            return (mAddNotificationList.size() == 0) && (mCancelledSessionIds.size() == 0);
        }

        @Override
        protected Map<String, ContinuousTrackingSession> doInBackground(Void... params) {
            // With only removals and no additions, the empty map is returned, and success rests on
            // the delete result alone.
            Map<String, ContinuousTrackingSession> map = new HashMap<String, ContinuousTrackingSession>();

            //First cancel the child sessions for the removed notification list
            if (mCancelledSessionIds.size() > 0) {
                try {
                    com.garmin.android.framework.util.AsyncTask<Boolean> deleteTask = QueryManager.deleteContinuousTrackingSession(CTSessionDetailsActivity.this,
                            mMasterSession.getMasterSessionUuid(), mCancelledSessionIds);
                    mIsQuerySuccessful = QueryManager.manageQuery(CTSessionDetailsActivity.this, deleteTask);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed removal returns before any adds are sent, so the server never gets a
                // half-applied change from this task.
                if (!mIsQuerySuccessful) {
                    return map;
                } else {
                    //remove the cancelled sessions from the mMasterSession child set if the request was successful
                    deleteChildSessions(mMasterSession.getMasterSessionUuid(), mCancelledSessionIds);
                }
            }

            //Add the child sessions for the added email addresses
            if (mAddNotificationList.size() > 0) {
                try {
                    com.garmin.android.framework.util.AsyncTask<Map<String, ContinuousTrackingSession>> task = QueryManager.addSubscribers(CTSessionDetailsActivity.this, mMasterSession.getMasterSessionUuid(),
                            mSessionMessage, mAddNotificationList);
                    map = QueryManager.manageQuery(CTSessionDetailsActivity.this, task);

                    // A null or empty map from addSubscribers counts as failure, even when the
                    // earlier removal succeeded.
                    if (map != null && map.size() != 0) {
                        mIsQuerySuccessful = true;
                    } else {
                        mIsQuerySuccessful = false;
                    }
                } catch (Exception e ) {
                    e.printStackTrace();
                    mIsQuerySuccessful = false;
                }
            }

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, ContinuousTrackingSession> result) {
            super.onPostExecute(result);

            // For example, a future session where only recipients changed has no set flags, so the
            // activity finishes. If the duration was also changed, the save task starts with the
            // spinner still up.
            if (mIsQuerySuccessful || areNotificationListsEmpty()) {
                if (result != null && result.size() > 0) {
                    // Merges the newly created child sessions into the cached master before
                    // leaving or saving.
                    mMasterSession.addAllChildSessions(result);
                }

                if (finishActivityOnComplete() || (!mIsDateSet && !mIsTimeSet && !mIsDurationSet)) {
                    dismissDialog();
                    finish();
                } else {
                    startSaveSessionTask();
                }
            } else {
                dismissDialog();
                showError();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        
            mDialogMessage = getString(R.string.saving_session);
            showDialog(PROGRESS_DIALOG);
        }
    }

    /**
     * Shows the generic save error, whichever step of the subscriber update failed.
     */
    private void showError() {
        Log.e(TAG, "Error encountered while running this task....");
        mDialogMessage = getString(R.string.error_saving_session);
        showDialog(ERROR_DIALOG);
    }

    /**
     * The add flow is always editable, and the update flow only while the start time is in the
     * future. For example, a session that started a minute ago returns false, so
     * saveSessionInformation skips the allowance check.
     */
    private boolean canEditDetails() {
     
        Date now = new Date();
        Date start = new Date(mStartTime);
        return mMode == 100 || now.before(start);
    }

    /**
     * Pushes the configuration to the device after a save, stop or delete. Demo mode waits three
     * seconds and uses the demo query.
     */
    private class SendConfigToDeviceTask extends AsyncTask<Void, Void, Boolean> {
        Context mContext;
        String mDeviceId;
    
        public SendConfigToDeviceTask(Context context, String deviceId){
            mContext = context;
            mDeviceId = deviceId;
        }
         
        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is collected but not used, because onPostExecute finishes the activity
            // whether the send succeeded or not.
            Boolean result = false;
            ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();
            try{
                com.garmin.android.framework.util.AsyncTask<Boolean> task = null;
                if (mode.equals(ApplicationMode.Mode.DEMO)) {
                    Thread.sleep(3000);
                    task = DemoQueryManager.sendConfigToDevice();
                    
                } else {
                    task = QueryManager.sendConfigToDevice(mContext, mDeviceId); 
                }
                
                if(task != null) {
                    result = QueryManager.manageQuery(CTSessionDetailsActivity.this, task);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return result;
        }
     
        @Override
        public void onPostExecute(Boolean result) {
            // Closes the screen once the send attempt ends, even when it failed or threw.
            finish();
        }
    } 
}
