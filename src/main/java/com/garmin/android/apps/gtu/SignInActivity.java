/*
 * Collects a username and password, authenticates them through the account manager, then loads the
 * account's data before handing off to the next screen. On the normal path a successful sign-in
 * stores the user id, transaction key and credentials, fills DeviceCache from the device list,
 * fetches tracking sessions, resolves them into FriendDeviceCache, and finally opens MainActivity
 * or just returns a result. When started for a follow-me invite it skips the device list and
 * instead checks, and if needed activates, the invited device's subscriber before opening
 * TrackDeviceActivity. One progress dialog, created on demand and relabelled between steps, covers
 * the chain and is dismissed by each terminal callback.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.query.SessionManager;
import com.garmin.android.apps.gtu.util.ITransactionListener;
import com.garmin.android.apps.gtu.util.Preferences;
import com.garmin.android.framework.garminonline.query.GcsUtil;

import java.util.ArrayList;
import java.util.List;

public class SignInActivity extends Activity implements View.OnClickListener, MyGarminAccountManager.IAuthenticationListener, ITransactionListener<List<Device>>, SessionManager.IActivateSubscriberTaskListener, MyGarminAccountManager.IGtuSessionsListener, SessionManager.ISessionTaskListener {
	
	private static final String TAG = SignInActivity.class.getSimpleName();
	
	/**
	 * Besides its own id, onCreateDialog also falls through to the progress dialog for any id it
	 * does not recognise.
	 */
	private static final int PROGRESS_DIALOG = 1000;

	// Dialog IDs
	private static final int INVALID_CREDENTIALS_DIALOG = 1001;
	private static final int SERVICE_ERROR_DIALOG = 1002;
	private static final int DEVICE_LIST_ERROR_DIALOG = 1005;
	private static final int NO_CONNECTIVITY_DIALOG = 1006;
	private static final int INVALID_FOLLOW_ME_USER_DIALOG = 1007;
	private static final int SERVER_DIALOG = 1008;
	
	/**
	 * Read from the "mode" extra, default 0; startMainActivity skips launching MainActivity when
	 * it is 100 and only sets the result.
	 */
	private int mMode;
	
	private EditText mUsername;
	private EditText mPassword;
	private Button mSignInBtn;
	
	/**
	 * Replaced with a new instance on every sign-in attempt and null before the first one, which
	 * is why the lifecycle and cancel paths null-check it.
	 */
	private MyGarminAccountManager mAccountManager;
	
	private SessionManager mSessionManager;
	
	/**
	 * Filled by sessionRetrieved with session UUIDs and then passed whole to the session-info
	 * request in startSessionTask.
	 */
	private List <String> mSessions;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Set only on the follow-me path from FriendDeviceCache; startSessionActivity reads its device
	 * and session ids, so it must be assigned before that call.
	 */
	private Device mDeviceInfo;
	/**
	 * Chooses, in onAuthenticationComplete, between the device-list path and the invite path.
	 */
	private boolean mIsFollowMeInvite;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);
		
		mUsername = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		mSignInBtn = (Button) findViewById(R.id.sign_in_btn);
		mSignInBtn.setOnClickListener(this);
		
		Intent i = getIntent();
		mMode = i.getIntExtra("mode", 0);
		
		mIsFollowMeInvite = i.getBooleanExtra("follow_me", false);
		
		// Both watchers call the same check, so the button is enabled only while neither field is
		// empty.
		mUsername.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				
				enableOrDisableLogin();
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		mPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				
				enableOrDisableLogin();
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		mSessionManager = new SessionManager();
		mSessions = new ArrayList<String>();
		
		// Auto-login fills the fields from extras and calls onClick directly, so authentication
		// starts during onCreate without the button's enabled state being consulted.
		boolean autoLogin = i.getBooleanExtra("autologin", false);
		if (autoLogin) {
			String username = i.getStringExtra("username");
			String password = i.getStringExtra("password");
			
			mUsername.setText(username);
			mPassword.setText(password);
			
			onClick(mSignInBtn);
		}
						
	}		
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onPause cancelled any running work, so a saved running flag restarts authentication from
		// the beginning with the restored field text.
		boolean isRunningTask = savedInstanceState.getBoolean("isRunningTask", false);
		if (isRunningTask) {
			startAuthenticationTask();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluated on each resume so the button matches whatever the fields hold now.
		enableOrDisableLogin();
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		// Work is cancelled whenever the activity leaves the foreground; the flag written in
		// onSaveInstanceState is what lets it resume after recreation.
		if (mAccountManager != null) {
			mAccountManager.cancelAllTasks();
		}
		if (mSessionManager != null) {
			mSessionManager.cancelSubscriberTaskIfRunning();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mAccountManager != null) {
			// Any one of authentication, device-list retrieval or subscriber activation still
			// running is enough to mark the state; mSessionManager is always set by onCreate.
			if (mAccountManager.isRunningAuthentication() || mAccountManager.isRunningDeviceList() || mSessionManager.isRunningSubscriberTask()) {
				outState.putBoolean("isRunningTask", true);
			}
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	
	@Override
	public void onClick(View view) {
		// Only the sign-in button is routed here, both from the UI and from auto-login.
		switch (view.getId()) {
			case R.id.sign_in_btn:
				startAuthenticationTask();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back tells the caller the sign-in was cancelled instead of returning a result.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public Dialog onCreateDialog(int dialogId) {
		AlertDialog alertDialog = null;
		
		// Message dialogs are built once per id and reused by showDialog; the progress dialog is
		// removed after use so each showDialog builds a fresh one.
		switch(dialogId) {
			case INVALID_CREDENTIALS_DIALOG:
				alertDialog = setupMessageDialog(R.string.invalid_credentials);
				break;
	
			case SERVICE_ERROR_DIALOG:
				alertDialog = setupMessageDialog(R.string.login_validation_failed);
				break;
				
			case DEVICE_LIST_ERROR_DIALOG:
				alertDialog = setupMessageDialog(R.string.login_device_list_failed);
				break;
	
			case NO_CONNECTIVITY_DIALOG:
				alertDialog = setupMessageDialog(R.string.no_connectivity);
				break;
				
			case SERVER_DIALOG:
				alertDialog = createServerDialog(this);
				break;
			
			// Unlike the plain message dialogs, acknowledging this one also finishes the activity.
			case INVALID_FOLLOW_ME_USER_DIALOG:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setMessage(getString(R.string.session_exp_msg));
				builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			    {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}

			    });
				alertDialog = builder1.create();
				break;
							
			
			case PROGRESS_DIALOG:
			default:
				// An older progress dialog still on screen is dismissed first so mProgressDialog
				// always refers to the live one.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				
			    mProgressDialog = new ProgressDialog(this);
			    mProgressDialog.setMessage(getString(R.string.logging_in));
			    mProgressDialog.setCancelable(true);
			    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// User cancellation stops the account manager's tasks and removes the
						// dialog so the next attempt starts with a new one.
						if (mAccountManager != null) {
							mAccountManager.cancelAllTasks();
						}
						SignInActivity.this.removeDialog(PROGRESS_DIALOG);
					}

				});
			    alertDialog = mProgressDialog;
			    break;
		}		
		
		return alertDialog;
	}
	
	/**
	 * The environment chooser: the server the app talks to. MainActivity's environment menu item
	 * shows it too.
	 */
	static AlertDialog createServerDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Select Environment");
		final CharSequence[] seq = {"Bronze", "Silver", "Gold", "Tin", "Internal"};
		// The preselected row is the first name found in the current server URL, checked in the
		// order bronze, silver, gold, tin; any other URL selects Internal, index 4. A URL
		// containing "gold" therefore preselects 2.
		int sel = 0;
		if (GcsUtil.GARMIN_GCS_SERVER_URL.contains("bronze")) {
			sel = 0;
		} else if (GcsUtil.GARMIN_GCS_SERVER_URL.contains("silver")) {
			sel = 1;
		} else if (GcsUtil.GARMIN_GCS_SERVER_URL.contains("gold")) {
			sel = 2;
		} else if (GcsUtil.GARMIN_GCS_SERVER_URL.contains("tin")) {
			sel = 3;
		} else {
			sel = 4;
		}
		builder.setSingleChoiceItems(seq, sel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen index matches the order of seq; its server URL is stored through
				// Preferences and the dialog closes immediately.
				switch(which) {
					case 0:
						Preferences.setServerUrl(activity, "http://bronze.server.example/OBN/OBNServlet");
						break;

					case 1:
						Preferences.setServerUrl(activity, "http://silver.server.example/OBN/OBNServlet");
						break;

					case 2:
						Preferences.setServerUrl(activity, "http://gold.server.example/OBN/OBNServlet");
						break;

					case 3:
						Preferences.setServerUrl(activity, "http://tin.server.example/OBN/OBNServlet");
						break;

					case 4:
						Preferences.setServerUrl(activity, "http://203.0.113.49:8080/OBN/OBNServlet");
						break;
				}

				dialog.dismiss();
			}
		});

		return builder.create();
	}

	/**
	 * Builds a message dialog whose OK button only dismisses it, leaving the sign-in screen open
	 * for another attempt.
	 */
	private AlertDialog setupMessageDialog(int message) {
		AlertDialog alertDialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
	    {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

	    });
		alertDialog = builder.create();
		return alertDialog;
	}

	@Override
	public void onAuthenticationComplete() {
		
		Log.d(TAG, "Authentication completed successfully......");
		
		// Stored before branching because the follow-me path reads the user id back through
		// Preferences.getUserId.
		Preferences.setUserId(this, mAccountManager.getUserId());
		
		QueryManager.setTransactionKey(mAccountManager.getTxnKey());
		
		// Saved before branching so the follow-me activation below can read "username" from the
		// same preferences.
		saveToPreferences();
		
		if (!mIsFollowMeInvite) {
			mAccountManager.retrieveDeviceList(this, this);
		} else {
			getIntent().getStringExtra("deviceInfo");
			String sessionId = getIntent().getStringExtra("session");
			
			mDeviceInfo = FriendDeviceCache.getInstance().getDevice(sessionId);
			
			// If activation is needed, a one-element id list is sent to the session manager and
			// the outcome arrives in onSubscriberActivated or onActivateSubscriberTaskError.
			if (((GtuDevice)mDeviceInfo).isSubscriberActivationRequired()) {				
				SharedPreferences preferences = getSharedPreferences("loginmode", MODE_PRIVATE);
				
				List<String> ids = new ArrayList<String>(1);
				ids.add(sessionId);
				
				mSessionManager.activateSubscriber(this, Preferences.getUserId(this), preferences.getString("username", ""), ids, this);					
			} else {
				dismissProgressDialog();
				String myGarminIdentifier = ((GtuDevice)mDeviceInfo).getMyGarminIdentifier();
				// Without activation, the tracking screen opens only when the device's identifier
				// equals the signed-in user id, ignoring case; otherwise the invite dialog ends
				// the activity.
				if (Preferences.getUserId(this).equalsIgnoreCase(myGarminIdentifier)) {
					startSessionActivity();
				} else {
					showDialog(INVALID_FOLLOW_ME_USER_DIALOG);
				}
			}
			
		}
		
	}

	@Override
	public void onAuthenticationError() {
		Log.d(TAG, "Error while authenticating.....");
		dismissProgressDialog();
		// Status 2 shows the invalid-credentials dialog, 3 the service error and 5 the
		// connectivity message; any other status only dismisses the progress dialog.
		switch(mAccountManager.getStatus()) {
			case 2:
				showDialog(INVALID_CREDENTIALS_DIALOG);
				break;
			case 3:
				showDialog(SERVICE_ERROR_DIALOG);
				break;
			case 5:
				showDialog(NO_CONNECTIVITY_DIALOG);
				break;
		}
	}

	@Override
	public void onAuthenticationPreExecute() {
		Log.d(TAG, "Before begining authentication task.....");
		// Shown when authentication starts; the device-list step later reuses it with a new
		// message.
		showDialog(PROGRESS_DIALOG);
	}
	
	@Override
	public void onCancelled() {
		
	}

	@Override
	public void onError() {
		// A failed device-list request ends the chain here and leaves the user on the sign-in
		// screen.
		dismissProgressDialog();
		showDialog(DEVICE_LIST_ERROR_DIALOG);
	}

	@Override
	public void onPreExecute() {
		
		Log.d(TAG, "Retrieving list of devices......");
		
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.setMessage(getString(R.string.getting_devices));
			}
		}
		
		// Cleared before the new list arrives so devices from an earlier session cannot linger in
		// the cache.
		DeviceCache.getInstance().clear();
	}

	@Override
	public void onComplete(List<Device> devices) {
		
		// A null or empty list leaves the cache empty, but sessions are still retrieved either
		// way.
		if (devices != null && devices.size() > 0) {
			DeviceCache deviceCache = DeviceCache.getInstance();
			Device device;
			for (int i = 0; i < devices.size(); i++) {
				device = devices.get(i);
				deviceCache.add(device.getDeviceId(), device);
			}			
		}
		
		// Next link in the chain; its result arrives in sessionRetrieved.
		mAccountManager.retrieveGtuSessions(this, this);		
		
	}
	
	@Override
	public void onSubscriberActivated(String sessionId, String userId) {
		// Records the activated user id on the invited device and clears its activation-required
		// flag.
		Log.d(TAG, "Subscriber activated successfully......");
		((GtuDevice)mDeviceInfo).setMyGarminIdentifier(userId);
		((GtuDevice)mDeviceInfo).setSubscriberActivationEnable(false);
	}
	
	@Override
	public void onActivateSubscriberTaskError(String sessionId) {
		Log.e(TAG, "Error activating subscriber.......");
		// The dialog work is posted to the UI thread with runOnUiThread before the progress dialog
		// is dismissed and the invite dialog shown.
		runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				dismissProgressDialog();
				showDialog(INVALID_FOLLOW_ME_USER_DIALOG);
			}
		});
	}

	private void startAuthenticationTask() {
		// Any earlier attempt is cancelled and discarded so only the newest manager delivers
		// callbacks.
		if (mAccountManager != null) {
			mAccountManager.cancelAllTasks();
			mAccountManager = null;
		}
		
		mAccountManager = new MyGarminAccountManager();
		mAccountManager.setUsername(mUsername.getText().toString());
		mAccountManager.setPassword(mPassword.getText().toString());
		// The IMEI comes from TelephonyManager and is sent along with the credentials.
		mAccountManager.setClientDeviceImei(getDeviceImei());
		mAccountManager.authenticate(this, this);	
	}
	
	@Override
	public void onTaskComplete() {
		dismissProgressDialog();
		startSessionActivity();
	}
	
	private void startMainActivity(boolean showDeviceList) {
		// In every mode the caller receives RESULT_OK with "mode" 1 and this activity finishes;
		// only mode 100 skips opening MainActivity.
		if (mMode != 100) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("loginstatus", 1);
			intent.putExtra("showDeviceList", showDeviceList);
			startActivity(intent);
		}
		
		Intent intent = new Intent();
		intent.putExtra("mode", 1);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void startSessionActivity() {
		Intent i = new Intent(this, TrackDeviceActivity.class);
		// The tracking screen gets the device id and session id from mDeviceInfo and is told it is
		// showing a friend's device.
		i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
		i.putExtra("session", mDeviceInfo.getSessionId());
		i.putExtra("isFriend", true);
		i.putExtra("show_info_menu", true);
		startActivity(i);
		finish();
	}

	private String getDeviceImei() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = manager.getDeviceId();
		return imei;
	}
	
	private void saveToPreferences() {
		SharedPreferences preferences = getSharedPreferences("loginmode", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		// The stored version is rewritten only when it differs from the installed versionCode; a
		// first sign-in reads 0 and so always stores it.
		int versionCode = preferences.getInt("version", 0);
		PackageManager pm = getPackageManager();
        try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			if (versionCode != pi.versionCode) {
	            editor.putInt("version", pi.versionCode);
	        }
		} catch (PackageManager.NameNotFoundException e) {
			// the stored version is left unchanged
		}		
		
		editor.putString("username", mUsername.getText().toString());
		editor.putString("password", mPassword.getText().toString());
		
		// commit writes synchronously, so the values are in place before the follow-me path reads
		// "username" back.
		editor.commit();
	}
	
	private void enableOrDisableLogin() {
		String username = mUsername.getText().toString();
		String password = mPassword.getText().toString();
		
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			mSignInBtn.setEnabled(true);
		} else {
			mSignInBtn.setEnabled(false);
		}
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			// Only a showing dialog is dismissed; removeDialog makes the next
			// showDialog(PROGRESS_DIALOG) rebuild it through onCreateDialog instead of reusing
			// this instance.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
				removeDialog(PROGRESS_DIALOG);
			}
		}
	}
	
	@Override
	public void sessionRetrieved(List<ContinuousTrackingSession> sessions) {
		String session;
		ContinuousTrackingSession cts;
		// The sessions list must be non-null here; its UUIDs are appended to mSessions.
		int numSessions = sessions.size();
		
		for (int i = 0; i < numSessions; i++) {
			cts = sessions.get(i);
			session = cts.getSessionUuid();
			mSessions.add(session);
		}
		
		// Any session leads to resolving friend devices; with none, the flow ends here.
		// showDeviceList is true when DeviceCache is empty, e.g. an account with no devices and no
		// sessions opens MainActivity with showDeviceList true.
		if (mSessions != null && mSessions.size() > 0) {
			startSessionTask();
		}
		else {
			dismissProgressDialog();
			DeviceCache cache = DeviceCache.getInstance();
			int size = cache.size();
			startMainActivity(size == 0);
		}
		
	}

	private void startSessionTask() {
		// Requests details for every collected session as friend devices; results come back
		// through the ISessionTaskListener callbacks.
		mSessionManager.retrieveSessionInfo(this, this, null, mSessions, Device.DeviceType.FRIEND_DEVICE);		
	}

	@Override
	public void onSessionExpired(String session, Device.DeviceType type) {
		// An expired session only dismisses the progress dialog; the activity stays open.
		dismissProgressDialog();
	}

	@Override
	public void onSessionTaskBegin() {		
	}

	@Override
	public void onSessionTaskComplete(List<Device> list, Device.DeviceType type) {
		
		dismissProgressDialog();
		
		FriendDeviceCache cache = FriendDeviceCache.getInstance();
		
		// Devices are keyed by session id, the same key the follow-me path uses to look them up.
		for (Device device : list) {
			cache.addDevice(device.getSessionId(), device);
		}
		
		DeviceCache cacheDev = DeviceCache.getInstance();		
		int size = cacheDev.size();
		
		// Same rule as the no-session path: the device list is requested only when DeviceCache
		// holds no devices.
		startMainActivity(size == 0);
	}


}
