/*
 * Turns an invitation URL, passed as the "url" extra, into the next screen. onCreate reads the URL
 * and the playVideo setting. onResume parses the URL through the shared UrlParser and either
 * queues a one time update intent, launched when the animation ends, or starts authentication. A
 * successful authentication triggers the session info query. Its result is checked against the URL
 * token, the device kind, the session start time and the stored credentials to choose tracking,
 * sign-in, subscriber activation or an error dialog. mShowProgressDialog, mIsTaskError and
 * mIsLoginRequired carry state between these asynchronous callbacks and the dialogs.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.VideoView;

import com.garmin.android.apps.gtu.db.DatabaseManager;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.Device.DeviceType;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.apps.gtu.domain.MyGarminAccountManager.IAuthenticationListener;
import com.garmin.android.apps.gtu.domain.PNDDevice;
import com.garmin.android.apps.gtu.query.SessionManager;
import com.garmin.android.apps.gtu.query.SessionManager.IActivateSubscriberTaskListener;
import com.garmin.android.apps.gtu.query.SessionManager.ISessionTaskListener;
import com.garmin.android.apps.gtu.util.DateUtils;
import com.garmin.android.apps.gtu.util.Preferences;
import com.garmin.android.apps.gtu.util.UrlParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles a tracking invitation link: plays the start-up animation,
 * authenticates, retrieves the session info and then opens the tracking,
 * sign-in or one time update screen.
 */
public class SessionInvitationActivity extends Activity implements IAuthenticationListener, ISessionTaskListener, OnCompletionListener,
		IActivateSubscriberTaskListener {

	private static final String TAG = SessionInvitationActivity.class.getSimpleName();

	/**
	 * Dialog ids passed to showDialog; onCreateDialog and its shared click listener both switch on
	 * these values.
	 */
	private static final int PROGRESS_DIALOG = 101;

	private static final int SERVICE_ERROR_DIALOG = 102;

	private static final int NO_CONNECTIVITY_DIALOG = 103;

	private static final int SESSION_EXPIRED_DIALOG = 104;

	private static final int TERMS_AND_CONDITIONS_DIALOG = 105;

	private static final int INVALID_FOLLOW_ME_USER_DIALOG = 106;
	
	private static final int SESSION_NOT_STARTED_DIALOG = 107;

	private String mUrl;

	private VideoView mTrackerVideoView;

	private MyGarminAccountManager mAccountManager;

	private SessionManager mSessionManager;

	private ProgressDialog mProgressDialog;

	/**
	 * Cleared by dismissProgressDialog, so if a result arrives before the animation ends,
	 * onCompletion no longer shows the loading dialog.
	 */
	private boolean mShowProgressDialog;

	/**
	 * Set only when the user presses retry; it makes onAuthenticationPreExecute show the loading
	 * dialog itself, because no animation completion follows a retry.
	 */
	private boolean mIsTaskError;

	private String mTrackingSessionId;

	/**
	 * First device returned by the session query; the not-started dialog and both launch intents
	 * read it, so it must be set before they run.
	 */
	private Device mDeviceInfo;

	/**
	 * Non-null only for a one time update link; onCompletion then launches it instead of showing
	 * the loading dialog.
	 */
	private Intent mOneTimeUpdateIntent;

	/**
	 * Read from the "playVideo" setting, which defaults to true.
	 */
	private boolean mPlayVideo;

	/**
	 * Chosen before TERMS_AND_CONDITIONS_DIALOG is shown: true sends the agree button to sign-in,
	 * false sends it to tracking.
	 */
	private boolean mIsLoginRequired;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_up_layout);

		final Uri videoUri = Uri.parse("android.resource://com.garmin.android.apps.gtu/raw/tracker_small");

		mTrackerVideoView = (VideoView) findViewById(R.id.tracker_animation);
		mTrackerVideoView.setVideoURI(videoUri);
		// The invitation link must arrive as the "url" extra; without it the activity closes at
		// once.
		mUrl = getIntent().getStringExtra("url");

		if (TextUtils.isEmpty(mUrl)) {
			Log.e(TAG, "Error........no url found");
			finish();
		} else {
			mAccountManager = new MyGarminAccountManager();
			mSessionManager = new SessionManager();
			mShowProgressDialog = true;
			mIsTaskError = false;

			final SharedPreferences settingsSharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
			mPlayVideo = settingsSharedPref.getBoolean("playVideo", true);
			mTrackerVideoView = (VideoView) findViewById(R.id.tracker_animation);

			if (mPlayVideo) {
				mTrackerVideoView.setVideoURI(videoUri);
			} else {
				// With the animation turned off, the completion handler runs immediately.
				// mOneTimeUpdateIntent is still null at this point and mShowProgressDialog is
				// true, so the loading dialog appears without waiting for playback.
				onCompletion(null);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		final UrlParser parser = UrlParser.getInstance();
		// always parse the url
		parser.parseUrl(mUrl);

		// A one time update plays the animation whatever the playVideo setting is, and its intent
		// is launched only from onCompletion.
		if (parser.isOneTimeUpdateRequest()) {
			mTrackerVideoView.start();
			mTrackerVideoView.setOnCompletionListener(this);

			// start the one time update activity
			mOneTimeUpdateIntent = new Intent(this, OneTimeUpdateActivity.class);
			mOneTimeUpdateIntent.putExtra("url", mUrl);
		} else {
			mTrackingSessionId = parser.getTrackingSessionId();

			if (TextUtils.isEmpty(mTrackingSessionId)) {
				Log.e(TAG, "No tracking session uuid found.......error");
				finish();
			} else {
				if (mPlayVideo) {
					mTrackerVideoView.start();
					mTrackerVideoView.setOnCompletionListener(this);
				}
				// Authentication runs while the animation plays; on the first attempt the loading
				// dialog appears only when the video ends.
				startAuthenticationTask();
			}
		}

	}

	@Override
	public void onCompletion(final MediaPlayer arg0) {
		// Replaces the last video frame with the static background.
		mTrackerVideoView.setBackgroundResource(R.drawable.bknd);
		if (mOneTimeUpdateIntent != null) {
			startActivity(mOneTimeUpdateIntent);
			finish();
		} else {
			// Skipped when a result has already arrived and dismissProgressDialog has cleared the
			// flag.
			if (mShowProgressDialog) {
				showDialog(PROGRESS_DIALOG);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		final Dialog dialog;
		// One listener serves every alert dialog. It switches on the dialog id captured here, not
		// on the dialog instance it receives.
		final OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (id) {
				case SESSION_NOT_STARTED_DIALOG:
					finish();
					break;
				case INVALID_FOLLOW_ME_USER_DIALOG:
				case SESSION_EXPIRED_DIALOG:
					dialog.dismiss();
					finish();
					break;
				case TERMS_AND_CONDITIONS_DIALOG:
					dialog.dismiss();
					// Agree continues to tracking or sign-in according to mIsLoginRequired; cancel
					// closes the activity.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						if (!mIsLoginRequired) {
							startSessionActivity();
						} else {
							startLoginActivity();
						}
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						finish();
					}
					break;
				}
			}
		};
		switch (id) {
		case PROGRESS_DIALOG:
			dismissProgressDialog();
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			// Cancelling the loading dialog stops both pending network tasks. It also removes the
			// dialog, so the next showDialog builds a fresh one.
			mProgressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(final DialogInterface dialog) {
					mAccountManager.cancelAllTasks();
					mSessionManager.cancelSessionTaskIfRunning();
					removeDialog(PROGRESS_DIALOG);
				}
			});
			dialog = mProgressDialog;
			break;
		case SERVICE_ERROR_DIALOG:
			dialog = setupRetryMessageDialog(R.string.server_error);
			break;
		case NO_CONNECTIVITY_DIALOG:
			dialog = setupRetryMessageDialog(R.string.no_connectivity);
			break;
		case SESSION_EXPIRED_DIALOG:
			final Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.session_exp_msg));
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, listener);
			dialog = builder.create();
			break;
		case SESSION_NOT_STARTED_DIALOG:
			final Builder builder2 = new AlertDialog.Builder(this);
			// Built from mDeviceInfo, so this dialog can only be shown after onSessionTaskComplete
			// has stored a device.
			final String dateString = DateUtils.getFormattedDateString(mDeviceInfo.getSessionStartTime(), true);
			builder2.setMessage(String.format(getString(R.string.ct_session_not_started), dateString));
			builder2.setPositiveButton(R.string.ok, listener);
			dialog = builder2.create();
			break;
		case TERMS_AND_CONDITIONS_DIALOG:
			final Builder builder3 = new AlertDialog.Builder(this);
			builder3.setMessage(getString(R.string.secure_tracking_message));
			builder3.setCancelable(false);
			builder3.setPositiveButton(R.string.agree, listener);
			builder3.setNegativeButton(R.string.cancel, listener);
			dialog = builder3.create();
			break;
		case INVALID_FOLLOW_ME_USER_DIALOG:
			final Builder builder4 = new AlertDialog.Builder(this);
			builder4.setMessage(getString(R.string.invalid_user));
			builder4.setPositiveButton(R.string.ok, listener);
			dialog = builder4.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Builds the retry-or-exit dialog for server and connectivity errors. Retry restarts the whole
	 * chain from authentication, not only the failed step, and sets mIsTaskError so the loading
	 * dialog comes back.
	 */
	private AlertDialog setupRetryMessageDialog(final int message) {
		final Builder builder = new AlertDialog.Builder(this);
		final OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				mIsTaskError = true;
				startAuthenticationTask();
			}
		};
		final OnClickListener listener2 = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				finish();
			}
		};

		builder.setMessage(message);
		builder.setPositiveButton(R.string.retry, listener);
		builder.setNegativeButton(R.string.exit_app, listener2);

		return builder.create();
	}

	private void startAuthenticationTask() {
		final TelephonyManager telephonyManger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		final String deviceImei = telephonyManger.getDeviceId();

		// The Android ID is read from the system settings table first. If that value is null or
		// empty, the value from the secure table is used instead.
		String deviceId = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);

		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		final SharedPreferences sharedPref = getSharedPreferences("loginmode", Context.MODE_PRIVATE);
		// Empty strings are passed when no account has been saved under "loginmode".
		mAccountManager.setUsername(sharedPref.getString("username", ""));
		mAccountManager.setPassword(sharedPref.getString("password", ""));
		mAccountManager.setClientDeviceImei(deviceImei);
		mAccountManager.setClientAndroidId(deviceId);
		mAccountManager.authenticate(this, this);
	}

	private void startSessionTask() {
		if (mSessionManager == null) {
			mSessionManager = new SessionManager();
		}
		final List<String> uuidList = new ArrayList<String>();
		mSessionManager.retrieveSessionInfo(this, this, mTrackingSessionId, uuidList, DeviceType.FRIEND_DEVICE);
	}

	private void startActivateSubscriberTask() {
		if (mSessionManager == null) {
			mSessionManager = new SessionManager();
		}
		// Sized for the single session id being activated.
		final List<String> uuidList = new ArrayList<String>(1);
		uuidList.add(mTrackingSessionId);

		// Uses the user id and name held by the authenticated account manager, so this must follow
		// a successful authentication.
		mSessionManager.activateSubscriber(this, mAccountManager.getUserId(), mAccountManager.getUsername(), uuidList, this);

	}

	private boolean areCredentialsAvailable() {
		final SharedPreferences sharedPref = getSharedPreferences("loginmode", Context.MODE_PRIVATE);
		final String userName = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");

		// Both the stored username and the stored password must be non-empty.
		return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
	}

	private void dismissProgressDialog() {
		// The flag is cleared even when no dialog is showing, so a later onCompletion will not
		// open one.
		mShowProgressDialog = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// removeDialog discards the cached instance, so onCreateDialog runs again on the next
			// showDialog.
			removeDialog(PROGRESS_DIALOG);
		}
	}

	@Override
	public void onAuthenticationComplete() {
		Log.d(TAG, "Authentication complete......");
		// Success chains straight into the session query; failures arrive in onAuthenticationError
		// instead.
		startSessionTask();
	}

	@Override
	public void onAuthenticationError() {
		Log.d(TAG, "Error encountered while authenticating.....");
		dismissProgressDialog();
		// Only a connectivity failure gets its own message; every other status, SERVICE_ERROR
		// included, shows the server error retry dialog.
		switch (mAccountManager.getStatus()) {
		case MyGarminAccountManager.SERVICE_ERROR:
			showDialog(SERVICE_ERROR_DIALOG);
			break;
		case MyGarminAccountManager.NO_CONNECTIVITY:
			showDialog(NO_CONNECTIVITY_DIALOG);
			break;
		//the rest of the errors offer retry or exit
		default:
			showDialog(SERVICE_ERROR_DIALOG);
			break;
		}
	}

	@Override
	public void onAuthenticationPreExecute() {
		Log.d(TAG, "Starting Authentication task.......");
		// On the first attempt the loading dialog waits for the animation; on a retry it is shown
		// here.
		if (mIsTaskError) {
			showDialog(PROGRESS_DIALOG);
		}
	}

	@Override
	public void onSessionTaskBegin() {
		// Empties the shared friend device cache before the new result is added to it.
		FriendDeviceCache.getInstance().clear();
		Log.d(TAG, "Begining the session task.....");
	}

	@Override
	public void onSessionTaskComplete(final List<Device> devices, final DeviceType type) {
		dismissProgressDialog();
		// With an empty list nothing further is shown, and the loading dialog has already been
		// dismissed.
		if (devices.size() > 0) {
			mDeviceInfo = devices.get(0);
			// Checks run in this order: token mismatch shows the expired dialog, a missing session
			// id shows the server error, a PND opens tracking, and any other device is checked
			// against its start time and then against the stored credentials and owner id. For
			// example, a device whose session start time is later than now shows the not-started
			// dialog even when the credentials match.
			if (!isTokenValidationSuccessful()) {
				// token from the url is not same as the one from session info
				showDialog(SESSION_EXPIRED_DIALOG);
			} else {
				if (!TextUtils.isEmpty(mDeviceInfo.getSessionId())) {
					FriendDeviceCache.getInstance().addDevice(mDeviceInfo.getSessionId(), mDeviceInfo);

					// A PND session needs no login and no terms: its id is stored once in the
					// database and tracking opens directly.
					if (mDeviceInfo instanceof PNDDevice) {
						Log.d(TAG, "We are tracking a PND here......");
						if (!DatabaseManager.doesSessionIdAlreadyExist(mTrackingSessionId)) {
							DatabaseManager.insertIntoDb(mTrackingSessionId);
						}
						startSessionActivity();
					} else {
						// The start time is compared with System.currentTimeMillis, so it is read
						// as epoch milliseconds.
						if (System.currentTimeMillis() < mDeviceInfo.getSessionStartTime()) {
							showDialog(SESSION_NOT_STARTED_DIALOG);
						} else {
							if (areCredentialsAvailable()) {

								// Every device that is not a PND is cast to GtuDevice here.
								final GtuDevice gtuDevice = (GtuDevice) mDeviceInfo;

								final String myGarminId = gtuDevice.getMyGarminIdentifier();

								// For a device carrying the invalidated-user marker, the signed-in
								// user is first activated as subscriber; onSubscriberActivated
								// then shows the terms.
								if (myGarminId.equalsIgnoreCase("INVALIDATED_MY_GARMIN_USER")) {
									// this is an invalidated mygarmin user
									startActivateSubscriberTask();
								} else {

									final String userId = Preferences.getUserId(this);

									// Following is allowed only when the stored user id matches
									// the device's owner id, ignoring case; anyone else sees the
									// invalid-user dialog.
									if (userId.equalsIgnoreCase(myGarminId)) {
										mIsLoginRequired = false;
										showDialog(TERMS_AND_CONDITIONS_DIALOG);
									} else {
										showDialog(INVALID_FOLLOW_ME_USER_DIALOG);
									}
								}
							} else {
								// Without stored credentials, the user must sign in after
								// accepting the terms.
								mIsLoginRequired = true;
								showDialog(TERMS_AND_CONDITIONS_DIALOG);
							}
						}
					}
				} else {
					showDialog(SERVICE_ERROR_DIALOG);
				}
			}
		}
	}

	@Override
	public void onSessionExpired(final String trackingSessionId, final DeviceType type) {
		// runOnUiThread keeps the dialog work on the main thread, whichever thread delivers this
		// callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog();
				showDialog(SESSION_EXPIRED_DIALOG);
			}
		});
	}

	@Override
	public void onTaskComplete() {
		// nothing to do
	}

	private boolean isTokenValidationSuccessful() {
		final String sessionToken = mDeviceInfo.getToken();
		final String tokenFromUrl = UrlParser.getInstance().getSessionToken();
		boolean isSuccessful = true;
		// Validation fails when a token is missing on either side, or when the two differ
		// ignoring case. For example, "AbC" against "abc" passes.
		if (sessionToken == null || tokenFromUrl == null || !sessionToken.equalsIgnoreCase(tokenFromUrl)) {
			Log.d(TAG, "Token not valid.....Invalid session");
			isSuccessful = false;
		}

		return isSuccessful;
	}

	private void startLoginActivity() {
		final Intent i = new Intent(this, SignInActivity.class);
		// Passes the tracking session id taken from the URL, whereas startSessionActivity passes
		// the session id reported by the server.
		i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
		i.putExtra("session", mTrackingSessionId);
		i.putExtra("follow_me", true);
		startActivity(i);
		finish();
	}

	private void startSessionActivity() {
		final Intent i = new Intent(SessionInvitationActivity.this, TrackDeviceActivity.class);
		i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
		i.putExtra("session", mDeviceInfo.getSessionId());
		// The "isFriend" and "show_info_menu" extras mark the device for the tracking screen as a
		// followed friend's and turn on its info menu.
		i.putExtra("isFriend", true);
		i.putExtra("show_info_menu", true);
		startActivity(i);
		finish();
	}

	@Override
	public void onSubscriberActivated(final String subId, final String myGarminUserId) {
		// Set before posting, so the agree button leads to tracking.
		mIsLoginRequired = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(TERMS_AND_CONDITIONS_DIALOG);
			}
		});
	}

	@Override
	public void onActivateSubscriberTaskError(final String sessionToken) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A failed activation is reported with the invalid-user dialog, whose OK button
				// closes the screen.
				showDialog(INVALID_FOLLOW_ME_USER_DIALOG);
			}
		});
	}
}
