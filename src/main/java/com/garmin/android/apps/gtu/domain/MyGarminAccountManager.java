/*
 * Signs a user in and fetches that user's device list and continuous tracking sessions, each on
 * its own Android AsyncTask, using the demo query source or QueryManager according to the
 * application mode. Sign-in progress lives in a single status field: the background loop retries
 * while the status allows, and onPostExecute turns the final status into a listener callback. A
 * successful sign-in stores the user id in Preferences, and the device list and session tasks read
 * it back from there, so they depend on an earlier successful authenticate. Each start method
 * cancels the previous task of the same kind first.
 */
package com.garmin.android.apps.gtu.domain;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.DemoQueryManager;
import com.garmin.android.apps.gtu.util.ITransactionListener;
import com.garmin.android.apps.gtu.util.NetworkStateUtil;
import com.garmin.android.apps.gtu.util.Preferences;

import java.util.List;

public class MyGarminAccountManager  {
	
	/**
	 * Values of mStatus. A new manager starts at NOT_VALIDATED, and onCancelled sets CANCELLED.
	 */
	public static final int NOT_VALIDATED = 1;
	public static final int INVALID_CREDENTIALS = 2;
	public static final int SERVICE_ERROR = 3;
	public static final int VALID = 4;
	public static final int NO_CONNECTIVITY  = 5;
	public static final int CANCELLED = 6;
	
	/**
	 * Retry loops run while their counter, starting at zero, is at most this value, so a task
	 * makes up to six requests.
	 */
	private static final int MAX_ATTEMPTS = 5;
	
	private String mUsername;
	private String mPassword;
	private String mTxnKey;
	private String mUserId;
	private String mDeviceImei;
	private String mDeviceAndroidId;
	private int mStatus;
	
	private boolean mUseSSL = true; // use SSL by default
		
	private AuthenticationTask mAuthenticationTask;
	private DeviceListTask mDeviceListTask;	
	private GtuSessionsTask mGtuSessionsTask;
	
	public MyGarminAccountManager() {
		mStatus = NOT_VALIDATED;
	}

	
	/**
	 * Only one authentication task is tracked: a running one is cancelled with interruption before
	 * its replacement starts. The task reads the application mode to pick the demo or live query
	 * path.
	 */
	public void authenticate(Context context, IAuthenticationListener listener) {
		
		ApplicationMode.getInstance().setApplicationMode(this);
		
		if (mAuthenticationTask != null) mAuthenticationTask.cancel(true);
		mAuthenticationTask = new AuthenticationTask(context,listener);
		mAuthenticationTask.execute();
	}
	
	/**
	 * Does nothing once the task has finished; otherwise it cancels the task and drops the
	 * reference, so isRunningAuthentication then reports false.
	 */
	public void cancelAuthentication() {
		if (mAuthenticationTask != null && mAuthenticationTask.getStatus() != AsyncTask.Status.FINISHED) { 
			mAuthenticationTask.cancel(true);
			mAuthenticationTask = null;
		}
	}
	
	public void cancelDeviceListTask() {
		if(mDeviceListTask != null && mDeviceListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mDeviceListTask.cancel(true);
			mDeviceListTask = null;
		}
	}
	
	/**
	 * The user id comes from Preferences, which a VALID authentication writes. A missing or
	 * non-numeric id fails Long.parseLong inside the task and ends in onError.
	 */
	public void retrieveDeviceList(final Context context, final ITransactionListener<List<Device>> listener) {
		if (mDeviceListTask != null) mDeviceListTask.cancel(true);
		mDeviceListTask = new DeviceListTask(context,listener);
		mDeviceListTask.execute(Preferences.getUserId(context));
	}

	/**
	 * Replaces any earlier sessions task; the listener hears only about a non-null result.
	 */
	public void retrieveGtuSessions(final Context context, final IGtuSessionsListener listener) {
		if(mGtuSessionsTask != null) mGtuSessionsTask.cancel(true);
		mGtuSessionsTask = new GtuSessionsTask(context,listener);
		mGtuSessionsTask.execute(Preferences.getUserId(context));
	}
	
	/**
	 * Leaves a running sessions task alone; only the next retrieveGtuSessions call cancels that
	 * one.
	 */
	public void cancelAllTasks() {
		cancelAuthentication();
		cancelDeviceListTask();
	}
	
	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		this.mUsername = username;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public String getTxnKey() {
		return mTxnKey;
	}

	public void setTxnKey(String txnKey) {
		this.mTxnKey = txnKey;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public int getStatus() {
		return mStatus;
	}
	
	public void setStatus(int status) {
		this.mStatus = status;
	}
	
	public void setClientDeviceImei(String imei) {
		this.mDeviceImei = imei;
	}
	
	public String getClientDeviceImei() {
		return mDeviceImei;
	}
	
	public void setClientAndroidId(String androidId) {
		this.mDeviceAndroidId = androidId;
	}
	
	public String getClientAndroidId() {
		return mDeviceAndroidId;
	}

	public boolean getUseSSL() {
		return mUseSSL;
	}
	
	public void setUseSSL(boolean useSSL) {
		this.mUseSSL = useSSL;
	}
	
	public boolean isValid() {
		return mStatus == VALID;
	}
	
	public boolean isRunningAuthentication() {
		boolean status = false;
		if (mAuthenticationTask != null && mAuthenticationTask.getStatus() != AsyncTask.Status.FINISHED ) {
			status = true;
		}
		return status;
		
	}
	
	public boolean isRunningDeviceList() {
		boolean status = false;
		if (mDeviceListTask != null && mDeviceListTask.getStatus() != AsyncTask.Status.FINISHED ) {
			status = true;
		}
		return status;
	}
	
	public interface IAuthenticationListener {
		public void onAuthenticationPreExecute();
		public void onAuthenticationComplete();
		public void onAuthenticationError();
	}
	
	public interface IGtuSessionsListener {
		public void sessionRetrieved(List<ContinuousTrackingSession> ctSessions);
	}
	
	private class AuthenticationTask extends AsyncTask<Void,Void,Void> {
		
		private IAuthenticationListener mListener;
		private Context mContext;
		
		public AuthenticationTask(Context c, IAuthenticationListener listener) {
			this.mContext = c;
			this.mListener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Without connectivity no request is made, and onPostExecute then reports
			// NO_CONNECTIVITY as an error.
			if (!NetworkStateUtil.checkConnectivity(mContext, 5000)) {
				MyGarminAccountManager.this.setStatus(MyGarminAccountManager.NO_CONNECTIVITY);
				return null;
			}
			int attempts = 0;
			
			try {
				com.garmin.android.framework.util.AsyncTask<MyGarminAccountManager> c = null;
				MyGarminAccountManager tmpMyGarminAccount = MyGarminAccountManager.this;
				ApplicationMode.Mode appMode = ApplicationMode.getInstance().getApplicationMode();
								
				// Retries only while the status is SERVICE_ERROR, NOT_VALIDATED,
				// INVALID_CREDENTIALS (on entry only) or NO_CONNECTIVITY (left by an earlier run, so a retry once the
				// network is back signs in). If the status is already VALID or CANCELLED on entry,
				// no request is made.
				while((tmpMyGarminAccount.getStatus() == MyGarminAccountManager.SERVICE_ERROR || tmpMyGarminAccount.getStatus() == MyGarminAccountManager.NOT_VALIDATED
						|| (tmpMyGarminAccount.getStatus() == MyGarminAccountManager.INVALID_CREDENTIALS && attempts == 0)
						|| tmpMyGarminAccount.getStatus() == MyGarminAccountManager.NO_CONNECTIVITY) && attempts <= MAX_ATTEMPTS)  {
					attempts++;
					if(appMode.equals(ApplicationMode.Mode.DEMO)) {
						//Introduce a delay for Demo mode
						try {
							// An interrupt from cancel(true) ends this sleep early, but the demo
							// request is still made.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						c = DemoQueryManager.myGarminLogin(mContext, tmpMyGarminAccount);
					} else {
						c = QueryManager.authenticate(mContext, tmpMyGarminAccount);
					}
			
					// The loop condition reads the status of the account object that call()
					// returns, while onPostExecute reads this manager's status.
					tmpMyGarminAccount = c.call();
				}
			} catch (Exception ex) {
				Log.d("MyGarminAccountDelegate", "Exception: " + ex.getMessage());
				// Any exception stops further retries, because the catch sits outside the loop,
				// and leaves SERVICE_ERROR for onPostExecute.
				MyGarminAccountManager.this.setStatus(MyGarminAccountManager.SERVICE_ERROR);
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			
			// After cancellation AsyncTask calls onCancelled instead of onPostExecute, so the
			// authentication listener gets neither a completion nor an error callback.
			MyGarminAccountManager.this.setStatus(MyGarminAccountManager.CANCELLED);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			if (mListener != null) mListener.onAuthenticationPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			MyGarminAccountManager tmpMyGarminAccount = MyGarminAccountManager.this;
			// CANCELLED matches no case and produces no listener callback.
			switch(tmpMyGarminAccount.getStatus()) {
			case MyGarminAccountManager.NOT_VALIDATED:
			case MyGarminAccountManager.INVALID_CREDENTIALS:
			case MyGarminAccountManager.SERVICE_ERROR:
			case MyGarminAccountManager.NO_CONNECTIVITY: // Fall through
				if (mListener != null) mListener.onAuthenticationError();
				break;
			case MyGarminAccountManager.VALID:
				// Saves the user id and hands the key and credentials to QueryManager before
				// notifying the listener, so any work the listener starts finds them already set.
				Preferences.setUserId(mContext,tmpMyGarminAccount.getUserId());
				QueryManager.setTransactionKey(tmpMyGarminAccount.getTxnKey());
				QueryManager.setCredentials(tmpMyGarminAccount);
				if (mListener != null) mListener.onAuthenticationComplete();
				break;
			}
		}
	}
	
	private class DeviceListTask extends AsyncTask<String,Void,List<Device>> {
		
		private Context mContext;
		private ITransactionListener<List<Device>> mListener;
		/**
		 * Counts requests for this task only; each retrieveDeviceList call creates a fresh task
		 * and therefore a fresh count.
		 */
		private int mAttempts = 0;
		
		public DeviceListTask(Context c, final ITransactionListener<List<Device>> listener) {
			mContext = c;
			mListener = listener;
		}

		@Override
		protected List<Device> doInBackground(String... params) {
			
			String userId = (String)params[0];
			List<Device> deviceList = null;
			if(Thread.interrupted()) return deviceList;
			ApplicationMode.Mode appMode = ApplicationMode.getInstance().getApplicationMode();
			try {
				com.garmin.android.framework.util.AsyncTask<List<Device>> c = null;
				// Stops on the first non-null list, including an empty one, at the retry limit, or
				// on cancellation. Thread.interrupted also clears the interrupt flag it tests.
				while(deviceList == null && mAttempts <= MAX_ATTEMPTS && !this.isCancelled() && !Thread.interrupted() )  {
					mAttempts++; // increment Attempts 

					String tmpUserId = userId;
					if(appMode.equals(ApplicationMode.Mode.DEMO)) {
						//Introduce a delay for Demo mode
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						c = DemoQueryManager.getDeviceList(mContext, Long.parseLong(tmpUserId));	
					} else {
						c = QueryManager.getDeviceList(mContext, Long.parseLong(tmpUserId));	
					}
					deviceList = c.call();
				}
				
			} catch(Exception ex) {
				// An exception ends the retries and leaves the list null, which onPostExecute
				// reports through onError.
				Log.e("LoginActivity", "Exception: " + ex.getMessage());
			}
			return deviceList;
		}

		@Override
		protected void onPreExecute() {
			if (mListener != null) mListener.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Device> result) {
			if (mListener != null) {
				// null means every attempt failed or threw, or the task stopped before any request
				// returned a list.
				if (result == null) {
					mListener.onError();
				} else {
					mListener.onComplete(result);
				}
			}
			
		}

		@Override
		public void onCancelled() {
			// AsyncTask runs this instead of onPostExecute after cancellation, so the listener
			// gets only onCancelled.
			if(mListener != null) mListener.onCancelled();
		}
	}
	
	
	/**
	 * Background task to retrieve the continuous tracking sessions from the server for the current user id
	 *
	 */
	private class GtuSessionsTask extends AsyncTask<String,Void,List<ContinuousTrackingSession>> {
		
		private Context mContext;
		private IGtuSessionsListener mListener;
		
		public GtuSessionsTask(Context c, final IGtuSessionsListener listener) {
			mContext = c;
			mListener = listener;
		}

		@Override
		protected List<ContinuousTrackingSession> doInBackground(String... params) {
			
			String userId = (String)params[0];
			List<ContinuousTrackingSession> ctSessions = null;
			if(Thread.interrupted()) return ctSessions;
			ApplicationMode.Mode appMode = ApplicationMode.getInstance().getApplicationMode();
			try {
				com.garmin.android.framework.util.AsyncTask<List<ContinuousTrackingSession>> c = null;
				String tmpUserId = userId;
				// Makes one request with no retry loop, unlike DeviceListTask.
				if(appMode.equals(ApplicationMode.Mode.DEMO)) {
					//Introduce a delay for Demo mode
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					c = DemoQueryManager.getGtuSessions(mContext, tmpUserId);	
				} else {
					c = QueryManager.getGtuSessions(mContext, tmpUserId);	
				}
				ctSessions = c.call();
				
				
			} catch(Exception ex) {
				Log.e("LoginActivity", "Exception: " + ex.getMessage());
			}
			return ctSessions;
		}

		@Override
		protected void onPostExecute(List<ContinuousTrackingSession> result) {
			// A failed request gives null and therefore no callback. With no onCancelled override
			// either, the listener hears nothing on failure or cancellation.
			if (mListener != null && result != null ) {
				mListener.sessionRetrieved(result);
			}
			
		}
	}
	
}
