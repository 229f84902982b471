/*
 * Runs a startup screen that plays a short animation while it works out where to send the user,
 * then routes to the one-time update screen, the home page, sign-in or MainActivity, or shows a
 * status message with buttons or a dialog. onResume either picks a target intent straight away or
 * starts a chain of background tasks. The chain is authentication, then the device list when
 * credentials are stored, then the session lookup. Each callback records its outcome in
 * mDeviceListStatus, mSessionStatus, mIsMainSessionExpired, mIsSessionError and the saved and
 * expired id lists, and updateStatus reads them all to choose the outcome. onPause cancels any
 * running task, and the next onResume starts the chain again from the beginning.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.garmin.android.apps.gtu.db.DatabaseManager;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.apps.gtu.query.SessionManager;
import com.garmin.android.apps.gtu.util.ITransactionListener;
import com.garmin.android.apps.gtu.util.UrlParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GtuLaunchActivity extends Activity implements MyGarminAccountManager.IAuthenticationListener, SessionManager.ISessionTaskListener, ITransactionListener<List<Device>>,
                                                          View.OnClickListener, MediaPlayer.OnCompletionListener, MyGarminAccountManager.IGtuSessionsListener {
  private static final String TAG = GtuLaunchActivity.class.getSimpleName();

  /**
   * Dialog ids passed to showDialog and resolved in onCreateDialog.
   */
  private static final int SERVICE_ERROR_DIALOG = 1002;
  private static final int ERROR_DIALOG = 1003;
  private static final int MAIN_SESSION_EXPIRED_DIALOG = 1004;
  private static final int ALL_SESSIONS_EXPIRED_DIALOG = 1005;
  private static final int NO_CONNECTIVITY_DIALOG = 1006;

  private SessionManager mSessionManager;
  private MyGarminAccountManager mAccountManager;
  private String mSession;
  private String mUrl;
  /**
   * True only when the launching intent carried a non-empty data string. The parsed link then
   * supplies the main session id and token, and can select the one-time update route.
   */
  private boolean mFoundSessionUrl;

  /**
   * Set when the link's session is reported expired or fails the token check. In updateStatus it
   * turns the automatic jump to MainActivity into a message with a view sessions button.
   */
  private boolean mIsMainSessionExpired;
  /**
   * Reset on each onResume and set by checkSessionStatus when the link's session info was not
   * retrieved. It stops the device loop early and replaces updateStatus with ERROR_DIALOG.
   */
  private boolean mIsSessionError;
  /**
   * Reloaded from the database on each onResume and passed to the session lookup. It is then
   * pruned of expired or invalid ids and written back, and its size fills the count in several
   * status messages.
   */
  private List<String> mSavedSessions;
  /**
   * Created on the first onSessionExpired call and only appended to afterwards, so ids from
   * earlier passes on the same instance stay in it.
   */
  private List<String> mExpiredSessions;
  private SessionStatus mSessionStatus;
  private DeviceListStatus mDeviceListStatus;
  /**
   * Stays true until cancelProgressDialog runs. When the animation ends, a loading dialog is shown
   * only while work is still pending.
   */
  private boolean mShowDialog;
  /**
   * A non-null value means the destination was chosen without any network work, and onCompletion
   * starts it once the animation ends.
   */
  private Intent mIntent;

  private VideoView mTrackerVideo;
  private ProgressDialog mProgressDialog;
  private Button mLoginButton;
  private Button mViewSessionsButton;
  private Button mViewDevicesButton;
  private Button mExitButton;
  private TextView mStatusText;

  private enum SessionStatus {
    NO_SESSIONS_AVAILABLE, ALL_SESSIONS_EXPIRED, SESSIONS_AVAILABLE
  }

  private enum DeviceListStatus {
    /**
     * DEVICE_LIST_UNAVAILABLE means no credentials were stored, so the device list was never
     * requested.
     */
    NO_DEVICES_REGISTERED, DEVICE_LIST_ERROR, DEVICE_LIST_FOUND, DEVICE_LIST_UNAVAILABLE
  }

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.start_up_layout);

    // set up database
    DatabaseManager.setUpDatabase(this);

    // Fetch the session url from the intent and parse it
    Intent intent = getIntent();
    if (intent != null) {
      String dataString = intent.getDataString();
      if (!TextUtils.isEmpty(dataString)) {
        mUrl = dataString;
        mFoundSessionUrl = true;

        // Fills the shared UrlParser instance, which onResume and checkSessionStatus read later.
        UrlParser.getInstance().parseUrl(mUrl);
      } else {
        mFoundSessionUrl = false;
      }
    }

    // Initialize views
    mLoginButton = (Button) findViewById(R.id.log_in_btn);
    mViewSessionsButton = (Button) findViewById(R.id.view_sessions);
    mViewDevicesButton = (Button) findViewById(R.id.map_btn);
    mExitButton = (Button) findViewById(R.id.exit);
    mStatusText = (TextView) findViewById(R.id.status_msg);

    // Set up video display
    Uri uri = Uri.parse("android.resource://com.garmin.android.apps.gtu/raw/tracker_small");
    mTrackerVideo = (VideoView) findViewById(R.id.tracker_animation);
    mTrackerVideo.setVideoURI(uri);

    // Add the listeners
    mLoginButton.setOnClickListener(this);
    mViewSessionsButton.setOnClickListener(this);
    mViewDevicesButton.setOnClickListener(this);
    mExitButton.setOnClickListener(this);

    // Initialize variable
    mAccountManager = new MyGarminAccountManager();
    mSessionManager = new SessionManager();
    mIsMainSessionExpired = false;
    mIsSessionError = false;
    // Until a result or an error cancels it, the end of the animation shows a loading dialog.
    mShowDialog = true;
    // Stays at this value when no session lookup happens. Most branches of updateStatus treat it
    // the same as ALL_SESSIONS_EXPIRED.
    mSessionStatus = SessionStatus.NO_SESSIONS_AVAILABLE;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Retrieve session ids if available from database
    mSavedSessions = getExistingSessionIds();
    mIsSessionError = false;

    if (mFoundSessionUrl) {
      mSession = UrlParser.getInstance().getTrackingSessionId();
    }

    // A one-time update link skips authentication entirely. The raw link goes to
    // OneTimeUpdateActivity under the "url" extra.
    if (mFoundSessionUrl && UrlParser.getInstance().isOneTimeUpdateRequest()) {
      mIntent = new Intent(this, OneTimeUpdateActivity.class);
      mIntent.putExtra("url", mUrl);
    } else {
      // With no credentials, no link session and no saved ids there is nothing to look up, so the
      // home page opens after the animation. Otherwise authentication runs while the animation
      // plays.
      if (!areCredentialsAvailable() && TextUtils.isEmpty(mSession) && mSavedSessions.size() == 0) {
        mIntent = new Intent(this, GtuHomePageActivity.class);
      } else {
        startAuthenticationTask();
      }
    }

    mTrackerVideo.start();
    mTrackerVideo.setOnCompletionListener(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops pending tasks so their callbacks do not reach a paused screen. onResume starts the
    // whole chain again.
    cancelAllTasks();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // showDialog caches each dialog by id, so this runs once per id and the message of each dialog
    // is fixed from then on.
    Dialog dialog = null;
    switch (id) {
    case SERVICE_ERROR_DIALOG:
      dialog = setupRetryMessageDialog(R.string.login_validation_failed);
      break;
    case ERROR_DIALOG:
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.server_error));
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
          finish();
        }
      });
      dialog = builder.create();
      break;
    case MAIN_SESSION_EXPIRED_DIALOG:
      builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.session_exp_msg));
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
          Intent i = new Intent(GtuLaunchActivity.this, GtuHomePageActivity.class);
          startActivity(i);
          finish();
        }
      });
      dialog = builder.create();
      break;
    case ALL_SESSIONS_EXPIRED_DIALOG:
      builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.tracking_session_expired));
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
          Intent i = new Intent(GtuLaunchActivity.this, GtuHomePageActivity.class);
          startActivity(i);
          finish();
        }
      });
      dialog = builder.create();
      break;
    case NO_CONNECTIVITY_DIALOG:
      dialog = setupRetryMessageDialog(R.string.no_connectivity);
      break;
    }
    return dialog;
  }

  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.log_in_btn:
      Intent i = new Intent(this, SignInActivity.class);
      startActivity(i);
      finish();
      break;
    case R.id.view_sessions:
      // 1 means the device list was retrieved, whether it held devices or none. 2 covers a device
      // list error or no credentials, which matches the values updateStatus passes.
      int loginStatus = 1;
      if (DeviceListStatus.NO_DEVICES_REGISTERED.equals(mDeviceListStatus) || DeviceListStatus.DEVICE_LIST_FOUND.equals(mDeviceListStatus)) {
        loginStatus = 1;
      } else {
        loginStatus = 2;
      }
      startMainActivity(loginStatus, false);
      break;
    case R.id.map_btn:
      // The map button always passes 1, so MainActivity receives the device-list login status
      // whatever the retrieval outcome was.
      startMainActivity(1, false);
      break;
    case R.id.exit:
      finish();
      break;
    }
  }

  public void onCompletion(MediaPlayer mediaPlayer) {
    // Replaces the last video frame with a static background before the screen changes or the
    // loading dialog appears.
    mTrackerVideo.setBackgroundResource(R.drawable.bknd);
    if (mIntent != null) {
      startActivity(mIntent);
      finish();
    } else if (mShowDialog) {
      showProgressDialog();
    }
  }

  public void onAuthenticationComplete() {
    Log.d(TAG, "Authentication complete......");
    // Credentials are read again from preferences. When present, the device list and sessions are
    // requested. When absent, the device list is marked unavailable and the session lookup starts
    // directly.
    if (areCredentialsAvailable()) {
      startDeviceListTask();
    } else {
      mDeviceListStatus = DeviceListStatus.DEVICE_LIST_UNAVAILABLE;
      startSessionTask();
    }
  }

  public void onAuthenticationError() {
    Log.d(TAG, "Error encountered while authenticating.....");
    // INVALID_CREDENTIALS goes on to the session lookup without a device list. SERVICE_ERROR and
    // NO_CONNECTIVITY stop and offer a retry. Any other status leaves the screen unchanged.
    switch (mAccountManager.getStatus()) {
    case MyGarminAccountManager.INVALID_CREDENTIALS:
      startSessionTask();
      break;
    case MyGarminAccountManager.SERVICE_ERROR:
      // Spins on the calling thread until the animation stops, so the retry dialog appears only
      // after the animation has finished.
      while (mTrackerVideo.isPlaying()) {
        Log.d(TAG, "Animation still playing.........");
      }
      cancelProgressDialog();
      showDialog(SERVICE_ERROR_DIALOG);
      break;
    case MyGarminAccountManager.NO_CONNECTIVITY:
      while (mTrackerVideo.isPlaying()) {
        Log.d(TAG, "Animation still playing.........");
      }
      cancelProgressDialog();
      showDialog(NO_CONNECTIVITY_DIALOG);
      break;
    default:
      break;
    }
  }

  public void onAuthenticationPreExecute() {
    Log.d(TAG, "Starting Authentication task.......");
  }

  /**
   * Receives the device list result. A null or empty list counts as NO_DEVICES_REGISTERED, and the
   * session lookup follows in either case.
   */
  public void onComplete(List<Device> devices) {
    if (devices != null && devices.size() > 0) {
      DeviceCache cache = DeviceCache.getInstance();
      for (int i = 0; i < devices.size(); i++) {
        Device d = devices.get(i);
        // Devices are cached under their device id.
        cache.add(d.getDeviceId(), d);
      }
      mDeviceListStatus = DeviceListStatus.DEVICE_LIST_FOUND;
    } else {
      mDeviceListStatus = DeviceListStatus.NO_DEVICES_REGISTERED;
    }
    startSessionTask();
  }

  public void onCancelled() {
    // nothing to do here
  }

  public void onError() {
    // A device list failure does not stop the flow; updateStatus shows a device-list-failed
    // message once the session lookup ends.
    mDeviceListStatus = DeviceListStatus.DEVICE_LIST_ERROR;
    startSessionTask();
  }

  public void onPreExecute() {
    // Clears the cache before the device list task runs, so afterwards it holds only the devices
    // from this pass.
    DeviceCache.getInstance().clear();
  }

  public void onSessionTaskBegin() {
    Log.d(TAG, "Querying server for session information..........");
    // Clears the friend cache at the start of each lookup, so only devices from this result are
    // cached.
    FriendDeviceCache.getInstance().clear();
  }

  public void onSessionTaskComplete(List<Device> data, Device.DeviceType type) {
    // data is used without a null check, so the session task must pass a list. An empty list means
    // every requested session has expired.
    if (data.size() > 0) {
      FriendDeviceCache cache = FriendDeviceCache.getInstance();
      Iterator<Device> iterator = data.iterator();
      while (iterator.hasNext()) {
        Device d = iterator.next();
        // Only the device whose session id equals the link's session goes through the token check.
        // Every other device is cached: under its session id when its info was not retrieved,
        // otherwise under its device id.
        if (mSession != null && d.getSessionId().equals(mSession)) {
          checkSessionStatus(d);
          if (mIsSessionError) {
            // Leaves the remaining devices uncached, because the error path closes the screen
            // through ERROR_DIALOG.
            break;
          }
        } else {
          if (d.getSessionInfoStatus().equals(Device.SessionInfoStatus.INFO_NOT_RETRIEVED)) {
            cache.addDevice(d.getSessionId(), d);
            mSessionStatus = SessionStatus.SESSIONS_AVAILABLE;
          } else {
            cache.addDevice(d.getDeviceId(), d);
            mSessionStatus = SessionStatus.SESSIONS_AVAILABLE;
          }
        }
      }
    } else {
      mSessionStatus = SessionStatus.ALL_SESSIONS_EXPIRED;
    }

    // Drops each expired id from the saved list, removing its first match only. For example, saved
    // [A, B, C] with expired [B] becomes [A, C]. Breaking right after the removal avoids stepping
    // over the shifted list.
    if (!mIsSessionError) {
      // Remove the expired sessions ids from the saved sessions list
      if (mExpiredSessions != null) {
        Iterator<String> iterator = mExpiredSessions.iterator();
        while (iterator.hasNext()) {
          String expiredSessionId = iterator.next();
          String savedSessionId;
          for (int i = 0; i < mSavedSessions.size(); i++) {
            savedSessionId = mSavedSessions.get(i);
            if (savedSessionId.equals(expiredSessionId)) {
              mSavedSessions.remove(savedSessionId);
              break;
            }
          }
        }
      }

      // Writes back the pruned saved ids and deletes the expired ones before the outcome is shown.
      updateSessionInfoInDb();

      while (mTrackerVideo.isPlaying()) {
        Log.d(TAG, "Animation still playing.....");
      }
      updateStatus();
    } else {
      cancelProgressDialog();
      showDialog(ERROR_DIALOG);
    }
  }

  public void onSessionExpired(String expiredSessionId, Device.DeviceType type) {
    // The expired id is always recorded, so onSessionTaskComplete can prune it and
    // updateSessionInfoInDb can delete it. It also flags the main session when it equals the
    // link's session id.
    if (!TextUtils.isEmpty(mSession) && mSession.equals(expiredSessionId)) {
      mIsMainSessionExpired = true;
    }

    if (mExpiredSessions == null) {
      mExpiredSessions = new ArrayList<String>();
    }
    mExpiredSessions.add(expiredSessionId);
  }

  /**
   * Shared by the SERVICE_ERROR and NO_CONNECTIVITY dialogs. Retry shows the loading dialog and
   * restarts the whole chain from authentication.
   */
  private AlertDialog setupRetryMessageDialog(int message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        showProgressDialog();
        startAuthenticationTask();
      }
    });
    builder.setNegativeButton(R.string.exit_app, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
      }
    });
    return builder.create();
  }

  private void cancelProgressDialog() {
    // Clearing the flag first means a later end of the animation no longer pops up a loading
    // dialog.
    mShowDialog = false;
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
  }

  private void showProgressDialog() {
    // Dismisses any dialog already showing, so at most one loading dialog is on screen.
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
      mProgressDialog = null;
    }

    mProgressDialog = new ProgressDialog(this);
    mProgressDialog.setMessage(getString(R.string.loading));
    mProgressDialog.show();
  }

  private void startAuthenticationTask() {
    TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    String imei = telephonyManager.getDeviceId();
    // ANDROID_ID is looked up through Settings.System first and through Settings.Secure only when
    // that result is empty.
    String androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

    if (TextUtils.isEmpty(androidId)) {
      androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Missing credentials default to empty strings. areCredentialsAvailable reads the same
    // preference keys.
    SharedPreferences sharedPreferences = getSharedPreferences("loginmode", Context.MODE_PRIVATE);
    mAccountManager.setUsername(sharedPreferences.getString("username", ""));
    mAccountManager.setPassword(sharedPreferences.getString("password", ""));
    mAccountManager.setClientDeviceImei(imei);
    mAccountManager.setClientAndroidId(androidId);
    // The outcome returns through onAuthenticationComplete or onAuthenticationError on this
    // activity.
    mAccountManager.authenticate(this, this);
  }

  private void startDeviceListTask() {
    // The device list result arrives through onComplete or onError, and the sessions arrive
    // through sessionRetrieved.
    mAccountManager.retrieveDeviceList(this, this);
    mAccountManager.retrieveGtuSessions(this, this);
  }

  private void startSessionTask() {
    // The lookup runs only when there is a link session or at least one saved id. Otherwise
    // updateStatus runs at once with the statuses already set.
    if (!TextUtils.isEmpty(mSession) || (mSavedSessions.size() > 0)) {
      mSessionManager.retrieveSessionInfo(this, this, mSession, mSavedSessions, Device.DeviceType.FRIEND_DEVICE);
    } else {
      while (mTrackerVideo.isPlaying()) {
        Log.d(TAG, "Animation still playing.....");
      }
      updateStatus();
    }
  }

  private void cancelAllTasks() {
    if (mAccountManager.isRunningAuthentication()) {
      mAccountManager.cancelAuthentication();
    }

    if (mAccountManager.isRunningDeviceList()) {
      mAccountManager.cancelDeviceListTask();
    }

    if (mSessionManager.isRunningSessionTask()) {
      mSessionManager.cancelSessionTaskIfRunning();
    }
  }

  private List<String> getExistingSessionIds() {
    // Always returns a new mutable list. A null or empty database result gives an empty list, so
    // callers can call size and remove safely.
    List<String> sessionIds = new ArrayList<String>();
    List<String> idsFromDb = DatabaseManager.getSessionIdsFromDb();
    if (idsFromDb != null && idsFromDb.size() > 0) {
      sessionIds.addAll(idsFromDb);
    }
    return sessionIds;
  }

  private void updateSessionInfoInDb() {
    // add sessions id's to db
    Iterator<String> iterator = mSavedSessions.iterator();
    String sessionId;
    while (iterator.hasNext()) {
      sessionId = iterator.next();
      // Inserts only ids that the database does not already hold.
      if (!DatabaseManager.doesSessionIdAlreadyExist(sessionId)) {
        DatabaseManager.insertIntoDb(sessionId);
      }
    }

    // delete expired session ids
    if (mExpiredSessions != null) {
      iterator = mExpiredSessions.iterator();
      while (iterator.hasNext()) {
        sessionId = iterator.next();
        if (DatabaseManager.doesSessionIdAlreadyExist(sessionId)) {
          DatabaseManager.deleteFromDb(sessionId);
        }
      }
    }
  }

  /**
   * For the link's session, INFO_NOT_RETRIEVED is an error. A token that differs from the link's
   * token (case ignored), or a token missing on either side, marks the main session expired.
   */
  private void checkSessionStatus(Device d) {
    if (d.getSessionInfoStatus().equals(Device.SessionInfoStatus.INFO_NOT_RETRIEVED)) {
      mIsSessionError = true;
    } else {
      String token = d.getToken();
      String urlToken = UrlParser.getInstance().getSessionToken();
      if ((token == null) || (urlToken == null) || !token.equalsIgnoreCase(urlToken)) {
        Log.d(TAG, "Token not valid.....Invalid session");
        // The rejected id is removed from the saved list, so it is left out of the session counts
        // and is not inserted by updateSessionInfoInDb.
        mSavedSessions.remove(d.getSessionId());
        mIsMainSessionExpired = true;
      } else {
        Log.d(TAG, "Token validated successfully..........");
        mSessionStatus = SessionStatus.SESSIONS_AVAILABLE;
        // A valid link session is cached under its session id, like the other sessions whose info
        // was retrieved.
        FriendDeviceCache.getInstance().addDevice(d.getSessionId(), d);
      }
    }
  }

  /**
   * Invalid credentials take precedence over every device list status, so mDeviceListStatus is
   * checked only after that case. For example, with a device list found, a link present, sessions
   * available and the main session valid, MainActivity opens with status 1.
   */
  private void updateStatus() {
    cancelProgressDialog();
    if (mAccountManager.getStatus() == MyGarminAccountManager.INVALID_CREDENTIALS) {
      if (mSessionStatus.equals(SessionStatus.SESSIONS_AVAILABLE)) {
        mViewSessionsButton.setVisibility(View.VISIBLE);
        mStatusText.setText(getString(R.string.invalid_credentials_sessions_available));
      } else {
        mStatusText.setText(R.string.invalid_credentials);
      }
      mLoginButton.setVisibility(View.VISIBLE);
      mExitButton.setVisibility(View.VISIBLE);
    } else if (mDeviceListStatus.equals(DeviceListStatus.DEVICE_LIST_FOUND)) {
      if (mFoundSessionUrl) {
        if (mSessionStatus.equals(SessionStatus.SESSIONS_AVAILABLE)) {
          if (!mIsMainSessionExpired) {
            startMainActivity(1, false);
          } else {
            mViewSessionsButton.setVisibility(View.VISIBLE);
            mExitButton.setVisibility(View.VISIBLE);
            // The count is the saved list size after expired and invalid ids were removed.
            mStatusText.setText(String.format(getString(R.string.other_active_sessions), mSavedSessions.size()));
          }
        } else if (mSessionStatus.equals(SessionStatus.ALL_SESSIONS_EXPIRED) || mSessionStatus.equals(SessionStatus.NO_SESSIONS_AVAILABLE)) {
          mViewDevicesButton.setVisibility(View.VISIBLE);
          mExitButton.setVisibility(View.VISIBLE);
          mStatusText.setText(getString(R.string.tracking_session_expired));
        }
      } else { // normal login
        startMainActivity(1, false);
      }
    } else if (mDeviceListStatus.equals(DeviceListStatus.NO_DEVICES_REGISTERED)) {
      if (mSessionStatus.equals(SessionStatus.SESSIONS_AVAILABLE)) {
        mViewSessionsButton.setVisibility(View.VISIBLE);
        mExitButton.setVisibility(View.VISIBLE);
        mStatusText.setText(String.format(getString(R.string.no_device_session_available), mSavedSessions.size()));
      } else {
        // With no devices and no sessions, MainActivity is asked to show the device list.
        startMainActivity(1, true);
      }
    } else if (mDeviceListStatus.equals(DeviceListStatus.DEVICE_LIST_UNAVAILABLE)) {
      // With no credentials and no link, the user reached here through saved sessions only, so
      // when none remain the all-expired dialog sends them to the home page.
      if (!mFoundSessionUrl) { // normal login
        if (mSessionStatus.equals(SessionStatus.ALL_SESSIONS_EXPIRED) || mSessionStatus.equals(SessionStatus.NO_SESSIONS_AVAILABLE)) {
          showDialog(ALL_SESSIONS_EXPIRED_DIALOG);
        } else if (mSessionStatus.equals(SessionStatus.SESSIONS_AVAILABLE)) {
          startMainActivity(2, false);
        }
      } else {
        if (mSessionStatus.equals(SessionStatus.SESSIONS_AVAILABLE)) {
          if (!mIsMainSessionExpired) {
            startMainActivity(2, false);
          } else {
            mViewSessionsButton.setVisibility(View.VISIBLE);
            mExitButton.setVisibility(View.VISIBLE);
            mStatusText.setText(String.format(getString(R.string.other_active_sessions), mSavedSessions.size()));
          }
        } else if (mSessionStatus.equals(SessionStatus.ALL_SESSIONS_EXPIRED) || mSessionStatus.equals(SessionStatus.NO_SESSIONS_AVAILABLE)) {
          // The link's session and every other session are gone, so the dialog returns to the home
          // page.
          showDialog(MAIN_SESSION_EXPIRED_DIALOG);
        }
      }
    } else if (mDeviceListStatus.equals(DeviceListStatus.DEVICE_LIST_ERROR)) {
      if (mSessionStatus.equals(SessionStatus.ALL_SESSIONS_EXPIRED)) {
        mStatusText.setText(getString(R.string.device_list_failed_sessions_exp));
      } else if (mSessionStatus.equals(SessionStatus.SESSIONS_AVAILABLE)) {
        mViewSessionsButton.setVisibility(View.VISIBLE);
        mStatusText.setText(String.format(getString(R.string.device_list_failed_active_sessions), mSavedSessions.size()));
      } else {
        mStatusText.setText(getString(R.string.login_device_list_failed));
      }
      // After a device list failure the screen never moves on by itself; only the exit button and,
      // when sessions remain, the view sessions button are offered.
      mExitButton.setVisibility(View.VISIBLE);
    }
  }

  private boolean areCredentialsAvailable() {
    SharedPreferences sharedPreferences = getSharedPreferences("loginmode", Context.MODE_PRIVATE);
    String username = sharedPreferences.getString("username", "");
    String password = sharedPreferences.getString("password", "");
    boolean areCredsAvailable = false;
    // Both the username and the password must be non-empty.
    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
      areCredsAvailable = true;
    }
    return areCredsAvailable;
  }

  /**
   * Passes the login status and device-list flag as extras, then finishes so the back button does
   * not return to this startup screen.
   */
  private void startMainActivity(int loginStatus, boolean showDeviceList) {
    Intent i = new Intent(GtuLaunchActivity.this, MainActivity.class);
    i.putExtra("loginstatus", loginStatus);
    i.putExtra("showDeviceList", showDeviceList);
    startActivity(i);
    finish();
  }

  public void sessionRetrieved(List<ContinuousTrackingSession> data) {
    data.size();
  }
}
