/*
 * Starts the app from a splash screen and sends the user on to the invitation screen, the home
 * page or the main map. An incoming link goes straight to the invitation screen. With no stored
 * login and no saved session ids, the user goes to the home page. Otherwise a chain of callbacks
 * runs: authenticate, then the device list if credentials exist, then the account's sessions, then
 * the session query, and finally the main activity. The boolean fields carry state between these
 * callbacks, the video completion and the dialogs. The splash video is played only on the first
 * launch.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.VideoView;

import com.garmin.android.apps.gtu.db.DatabaseManager;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.apps.gtu.query.SessionManager;
import com.garmin.android.apps.gtu.util.ITransactionListener;
import com.garmin.android.apps.gtu.util.TimezoneUtil;
import com.garmin.android.apps.gtu.util.UrlParser;

import java.util.ArrayList;
import java.util.List;

public class GarminTrackerLaunchActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MyGarminAccountManager.IAuthenticationListener, ITransactionListener<List<Device>>,
        SessionManager.ISessionTaskListener, MyGarminAccountManager.IGtuSessionsListener {

    /**
     * The tag used by logging methods to identify logging output created by this application.
     */
    private static final String TAG = GtuLaunchActivity.class.getSimpleName();

    /**
     * Dialog ids passed to showDialog and mapped to dialogs in onCreateDialog; they only need to
     * be distinct from each other.
     */
    private static final int PROGRESS_DIALOG        = 101;
    private static final int SERVICE_ERROR_DIALOG   = 102;
    private static final int NO_CONNECTIVITY_DIALOG = 103;
    private static final int DEVICE_LIST_ERROR_DIALOG = 104;
    private static final int INVALID_CREDENTIALS_DIALOG = 105;

    private MyGarminAccountManager mAccountManager;
    private SessionManager mSessionManager;
    /**
     * Session ids read from the database in onCreate. sessionRetrieved later appends server
     * session ids to this list, and startSessionTask queries it.
     */
    private List<String> mSavedSessions;

    private boolean mFoundSessionUrl;
    private boolean mPlayVideo;
    private boolean mIsUserLoggedIn;
    /**
     * Stays true unless the device list comes back non-empty in onComplete, and is forwarded to
     * MainActivity as "showDeviceList".
     */
    private boolean mShowDeviceListInMap;
    /**
     * Starts true; dismissProgressDialog clears it, so a video that ends after a task has already
     * finished or failed does not open the progress dialog again.
     */
    private boolean mShowProgressDialog;
    /**
     * Set by a retry button so the pre-execute callbacks reopen the progress dialog; on the first
     * run that dialog comes from onCompletion instead.
     */
    private boolean mIsTaskError;

    /**
     * Assigned only in onResume's no-credentials, no-sessions branch; onCompletion launches it
     * once the video ends.
     */
    private Intent mTrackerHomeIntent;
    private VideoView mTrackerVideo;
    private ProgressDialog mProgressDialog;
    private String mUrl;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start_up_layout);

        // Database setup must come before getExistingSessionIds below, which reads session ids
        // from it.
        DatabaseManager.setUpDatabase(this);
        com.garmin.android.apps.gtu.util.Preferences.loadServerUrl(this);

        TimezoneUtil.initializeTimezoneMappings(this);

        Intent i = getIntent();

        if (i != null) {
            String url = i.getDataString();

            // A non-empty data string means the app was opened from a link. If the intent is null,
            // mFoundSessionUrl keeps its default of false.
            if (!TextUtils.isEmpty(url)) {
                mUrl = url;
                UrlParser.getInstance().parseUrl(mUrl);
                mFoundSessionUrl = true;
            } else {
                mFoundSessionUrl = false;
            }
        }

        Uri video = Uri.parse("android.resource://com.garmin.android.apps.gtu/raw/tracker_small");

        mAccountManager = new MyGarminAccountManager();
        mSessionManager = new SessionManager();
        mSavedSessions = getExistingSessionIds();
        mShowDeviceListInMap = true;
        mIsUserLoggedIn = false;
        mShowProgressDialog = true;
        mIsTaskError = false;

        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to true on a fresh install; onCompletion writes false, so later launches skip
        // the video.
        mPlayVideo = prefs.getBoolean("playVideo", true);

        mTrackerVideo = (VideoView) findViewById(R.id.tracker_animation);

        // Show the splash screen only once.
        if (mPlayVideo) {
            mTrackerVideo.setVideoURI(video);
        } else {
            // Runs the end-of-video path directly. mTrackerHomeIntent is still null here because
            // onResume has not run, so this shows the progress dialog, since mShowProgressDialog
            // was just set true.
            onCompletion(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An invitation link takes precedence over the login flow, and this activity finishes so
        // Back does not return to it.
        if (mFoundSessionUrl) {
            Intent intent = new Intent(GarminTrackerLaunchActivity.this, SessionInvitationActivity.class);
            intent.putExtra("url", mUrl);
            startActivity(intent);
            finish();
        } else {
            if (mPlayVideo) {
                mTrackerVideo.start();
                // From here the end of playback calls onCompletion.
                mTrackerVideo.setOnCompletionListener(this);
            }

            // Without stored credentials or saved sessions go to the home page, otherwise try to login.
            if (!areCredentialsAvailable() && (mSavedSessions == null || mSavedSessions.size() == 0)) {
                mTrackerHomeIntent = new Intent(GarminTrackerLaunchActivity.this, GtuHomePageActivity.class);
                // When the video is playing, the home page is started later from onCompletion, so
                // the video is not cut short.
                if (!mPlayVideo) {
                    startActivity(mTrackerHomeIntent);
                    finish();
                }
            } else {
                startAuthenticationTask();
            }
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        mTrackerVideo.setBackgroundResource(R.drawable.bknd);

        // A pending home-page intent wins over the progress dialog, because no task runs in that
        // case.
        if (mTrackerHomeIntent != null) {
            startActivity(mTrackerHomeIntent);
            finish();
        } else if (mShowProgressDialog) {
            showDialog(PROGRESS_DIALOG);
        }

        // Prevent the video from repeating
        if (mPlayVideo) {
            // The flag is persisted so later launches start with mPlayVideo false.
            SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("playVideo", false);
            editor.commit();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case PROGRESS_DIALOG:
                // Clears any earlier dialog instance and sets mShowProgressDialog false before a
                // new one is built.
                dismissProgressDialog();

                mProgressDialog = new ProgressDialog(GarminTrackerLaunchActivity.this);
                mProgressDialog.setMessage(getString(R.string.loading));
                mProgressDialog.setCancelable(true);
                // Cancelling the dialog cancels tasks on both managers, so neither the account
                // chain nor the session query carries on in the background.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        mAccountManager.cancelAllTasks();
                        mSessionManager.cancelSessionTaskIfRunning();
                        removeDialog(PROGRESS_DIALOG);
                    }
                });
                return mProgressDialog;
            case NO_CONNECTIVITY_DIALOG:
                return setupRetryMessageDialog(R.string.no_connectivity);
            case DEVICE_LIST_ERROR_DIALOG:
                return setupRetryMessageDialog(R.string.login_device_list_failed);
            case INVALID_CREDENTIALS_DIALOG:

                AlertDialog.Builder alert = new AlertDialog.Builder(GarminTrackerLaunchActivity.this);

                alert.setMessage(getString(R.string.invalid_credentials));

                // Invalid credentials offer no retry; OK leaves for the home page instead.
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        Intent i = new Intent(GarminTrackerLaunchActivity.this, GtuHomePageActivity.class);
                        startActivity(i);
                        finish();
                    }
                });

                return alert.create();
            case SERVICE_ERROR_DIALOG:
                return setupRetryMessageDialog(R.string.server_error);
            default:
                return null;
        }
    }

    /**
     * The message resource id also decides what the retry button does: the device-list message
     * retries only that step, and any other message restarts authentication.
     */
    private AlertDialog setupRetryMessageDialog(final int message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(GarminTrackerLaunchActivity.this);
        alert.setMessage(message);

        alert.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                // Set before the retry so onAuthenticationPreExecute or onPreExecute shows the
                // progress dialog again.
                mIsTaskError = true;

                if (message == R.string.login_device_list_failed) {
                    // Retry just the device list task.
                    mAccountManager.retrieveDeviceList(GarminTrackerLaunchActivity.this,
                            GarminTrackerLaunchActivity.this);
                } else {
                    // Retry the entire authentication task.
                    startAuthenticationTask();
                }
            }
        });

        alert.setNegativeButton(R.string.exit_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                finish();
            }
        });

        return alert.create();
    }

    /**
     * Always returns a new, non-null list, even if the database returns null or nothing, so
     * sessionRetrieved can append to it.
     */
    private List<String> getExistingSessionIds() {
        List<String> sessionsList = new ArrayList<String>();
        List<String> sessionsFromDb = DatabaseManager.getSessionIdsFromDb();

        if ((sessionsFromDb != null) && sessionsFromDb.size() > 0) {
            sessionsList.addAll(sessionsFromDb);
        }

        return sessionsList;
    }

    @Override
    public void onAuthenticationComplete() {
        Log.d(TAG, "Authentication complete......");

        // Success only moves the chain on; the progress dialog stays up until a later step ends.
        updateStatus();
    }

    @Override
    public void onAuthenticationError() {
        Log.d(TAG, "Error encountered while authenticating.....");
        // Dismissed first so the error dialog is not shown behind the progress dialog.
        dismissProgressDialog();

        // Any status without its own dialog falls back to the service error dialog.
        switch (mAccountManager.getStatus()) {
            case MyGarminAccountManager.INVALID_CREDENTIALS:
                showDialog(INVALID_CREDENTIALS_DIALOG);
                break;
            case MyGarminAccountManager.SERVICE_ERROR:
                showDialog(SERVICE_ERROR_DIALOG);
                break;
            case MyGarminAccountManager.NO_CONNECTIVITY:
                showDialog(NO_CONNECTIVITY_DIALOG);
                break;
            default:
                showDialog(SERVICE_ERROR_DIALOG);
                break;
        }
    }

    @Override
    public void onAuthenticationPreExecute() {
        Log.d(TAG, "Starting Authentication task.......");

        // Shown only after a retry; on the first run the dialog is shown from onCompletion.
        if (mIsTaskError) {
            showDialog(PROGRESS_DIALOG);
        }
    }

    @Override
    public void onComplete(final List<Device> result) {
        // This callback is the device-list result, so the user counts as logged in even if the
        // list is empty.
        mIsUserLoggedIn = true;

        if ((result != null) && (result.size() > 0)) {
            DeviceCache cache = DeviceCache.getInstance();

            for (int i = 0; i < result.size(); i++) {
                Device d = result.get(i);
                // Each device is cached under its device id before the main activity reads the
                // cache.
                cache.add(d.getDeviceId(), d);
            }

            mShowDeviceListInMap = false;
        }

        // The next step is sessionRetrieved, which comes back to this listener.
        mAccountManager.retrieveGtuSessions(this, this);
    }

    @Override
    public void onError() {
        Log.e(TAG, "Error retrieving device list......");

        dismissProgressDialog();

        showDialog(DEVICE_LIST_ERROR_DIALOG);
    }

    @Override
    public void onCancelled() {
        Log.e(TAG, "Task canceled.......");

        dismissProgressDialog();

        // A cancelled task ends the launch entirely rather than falling through to another screen.
        finish();
    }

    @Override
    public void onPreExecute() {
        // Emptied at the start of each device-list task so a retry does not keep devices from an
        // earlier attempt.
        DeviceCache.getInstance().clear();

        if (mIsTaskError) {
            showDialog(PROGRESS_DIALOG);
        }
    }

    @Override
    public void onSessionTaskBegin() {
        Log.d(TAG, "Querying server for session information..........");

        // Cleared before each session query so only sessions still active are cached.
        FriendDeviceCache.getInstance().clear();
    }

    @Override
    public void onSessionTaskComplete(final List<Device> result, final Device.DeviceType type) {
        dismissProgressDialog();

        // No active sessions and no login means there is nothing to show, so the user goes to the
        // home page. With credentials, the flow goes on to the main activity anyway.
        if (result.size() == 0) {
            Log.e(TAG, "All sessions have expired and there are no more active sessions......");

            if (!areCredentialsAvailable()) {
                Intent i = new Intent(GarminTrackerLaunchActivity.this, GtuHomePageActivity.class);
                startActivity(i);
                finish();
                return;
            }
        }

        for (Device d : result) {
            // Friend devices are keyed by session id, not device id.
            FriendDeviceCache.getInstance().addDevice(d.getSessionId(), d);
        }

        // Mode 1 is passed after a device list was loaded, and mode 2 when only saved sessions
        // were queried.
        if (mIsUserLoggedIn) {
            startMainActivity(1);
        } else {
            startMainActivity(2);
        }
    }

    @Override
    public void onSessionExpired(final String sessionId, final Device.DeviceType type) {
        // Deleting expired ids keeps them from being loaded by getExistingSessionIds on the next
        // launch.
        if (DatabaseManager.doesSessionIdAlreadyExist(sessionId)) {
            DatabaseManager.deleteFromDb(sessionId);
        }
    }

    private void dismissProgressDialog() {
        // Cleared even when no dialog is showing, so a video that ends later will not open one.
        mShowProgressDialog = false;

        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            // Removing the cached dialog makes the next showDialog(PROGRESS_DIALOG) build a fresh
            // one through onCreateDialog.
            removeDialog(PROGRESS_DIALOG);
        }
    }

    private void startMainActivity(final int mode) {
        Intent i = new Intent(GarminTrackerLaunchActivity.this, MainActivity.class);
        // MainActivity reads "loginstatus" and "showDeviceList" from these extras.
        i.putExtra("loginstatus", mode);
        i.putExtra("showDeviceList", mShowDeviceListInMap);
        startActivity(i);
        finish();
    }

    /**
     * Both username and password must be non-empty; missing keys read as empty strings, so a
     * missing or half-stored login counts as unavailable.
     */
    private boolean areCredentialsAvailable() {
        boolean areCredentialsAvailable = false;

        SharedPreferences preferences = getSharedPreferences("loginmode", Context.MODE_PRIVATE);

        String username = preferences.getString("username", "");
        String password = preferences.getString("password", "");

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            areCredentialsAvailable = true;
        }

        return areCredentialsAvailable;
    }

    private void startAuthenticationTask() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI and Android ID are sent to the account manager along with the stored login.
        String deviceImei = tm.getDeviceId();
        String androidId = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);

        // If the System settings table gives an empty Android ID, the Secure table is read
        // instead.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        SharedPreferences preferences = getSharedPreferences("loginmode", Context.MODE_PRIVATE);

        String username = preferences.getString("username", "");
        String password = preferences.getString("password", "");

        mAccountManager.setUsername(username);
        mAccountManager.setPassword(password);
        mAccountManager.setClientDeviceImei(deviceImei);
        mAccountManager.setClientAndroidId(androidId);

        // Results come back through onAuthenticationPreExecute, onAuthenticationComplete or
        // onAuthenticationError.
        mAccountManager.authenticate(this, this);
    }

    private void startSessionTask() {
        // Results come back through onSessionTaskBegin, onSessionExpired and
        // onSessionTaskComplete.
        mSessionManager.retrieveSessionInfo(this, this, null, mSavedSessions, Device.DeviceType.FRIEND_DEVICE);
    }

    /**
     * Continue after authentication: load the device list for a logged in user, or query the saved sessions.
     */
    private void updateStatus() {
        // If credentials are available, then load the device list, else query
        // the saved sessions.
        if (areCredentialsAvailable()) {
            mAccountManager.retrieveDeviceList(this, this);
        } else {
            startSessionTask();
        }
    }

    @Override
    public void sessionRetrieved(List<ContinuousTrackingSession> sessions) {
        // This is requested only from onComplete, so the user is already logged in here.
        int numSessions = sessions.size();
        ContinuousTrackingSession cts;

        for (int i = 0; i < numSessions; i++) {
            cts = sessions.get(i);
            // Server session UUIDs are appended to the saved ids without removing duplicates. For
            // example, two ids from the database plus one from the server gives three ids to
            // query.
            mSavedSessions.add(cts.getSessionUuid());
        }

        // If neither the database nor the server has any session, the session query is skipped and
        // the main activity opens in logged-in mode.
        if ((mSavedSessions != null) && (mSavedSessions.size() > 0)) {
            startSessionTask();
        } else {
            dismissProgressDialog();
            startMainActivity(1);
        }
    }
}
