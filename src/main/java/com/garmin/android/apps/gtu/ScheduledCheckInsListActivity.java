/*
 * Shows the scheduled check-ins of one cached GtuDevice, looked up by the "deviceInfo" intent
 * extra, and opens ScheduledCheckInDetailsActivity to add or edit one. onResume fills the list
 * from the check-ins already stored on the device. GetScheduledCheckInsTask fetches a fresh map in
 * the background, stores it on the device and refreshes the same adapter through setUpAdapter. The
 * task runs on first creation, and after recreation only if it was still running when state was
 * saved. The progress, error and limit dialogs go through showDialog and onCreateDialog, and the
 * one live task is kept in mGetCheckInsTask so later calls can cancel it.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garmin.android.apps.gtu.adapter.EmptyAdapter;
import com.garmin.android.apps.gtu.adapter.ScheduledCheckInListAdapter;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FeatureSets;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.ActionBarManager;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.DemoQueryManager;
import com.garmin.android.apps.gtu.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity to show a list of existing scheduled check-ins
 * 
 */
public class ScheduledCheckInsListActivity extends ListActivity implements View.OnClickListener {
	
	private static final String TAG = ScheduledCheckInsListActivity.class.getSimpleName();
	
	/** Dialog to show a progress bar */
	private static final int PROGRESS_DIALOG = 100;
	/** Dialog to display errors */
	private static final int ERROR_DIALOG = 101;
	/** Dialog to show when user hits the max configured checkins allowed */
	private static final int CHECKIN_LIMIT_REACHED_DIALOG = 102;
	
	/** Progress dialog */
	private ProgressDialog mDialog;
	
	/** Button to add a new check-in */
	private ImageButton mAddButton;
	
	/** Device info */
	private Device mDeviceInfo;
	
	/** Adapter for ListView */
	private ScheduledCheckInListAdapter mAdapter;
	
	/** Async task to retrieve list of scheduled check-ins */
	private GetScheduledCheckInsTask mGetCheckInsTask;
	
	/** Action bar manager */
	private ActionBarManager mActionBarManager;
	
	/**
	 * Supplies the limit checked in onClick; it is set in onCreate only when the device is a
	 * GtuDevice, otherwise the activity finishes, so later code can rely on it.
	 */
	private FeatureSets mFeatureSets;
	
	/**
	 * Activity created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, so this call stays
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduled_checkins);
		
		// Retrieve the device info
        String deviceId = getIntent().getStringExtra("deviceInfo");
        mDeviceInfo = DeviceCache.getInstance().get(deviceId);
        
        // A missing id or any other Device type ends the activity here, because onClick,
        // updateDisplay and the task all cast mDeviceInfo to GtuDevice.
        if (mDeviceInfo != null && mDeviceInfo instanceof GtuDevice) {
			mFeatureSets = ((GtuDevice) mDeviceInfo).getFeatureSets();
        } else {
        	Log.e(TAG, "No device found.....");
        	finish();
        	return;
        }
        
        
        // Retrieve references to ui elements
        mAddButton = (ImageButton) findViewById(R.id.addbtn);
        
        // Set listeners
        mAddButton.setOnClickListener(this);
        
        // The saved flag is written only while a fetch is in progress, so a recreation mid-fetch
        // restarts it while a finished fetch is not repeated; a missing key reads as false.
        if (savedInstanceState == null) {
        	startCheckInsTask();
        } else {
        	boolean isTaskRunning = savedInstanceState.getBoolean("isCheckInsTaskRunning");
        	if (isTaskRunning) {
        		startCheckInsTask();
        	}
        }
	}
	
	/**
	 * Activity resumed
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Covers the case where onCreate found no device and already called finish.
		if (mDeviceInfo == null) {
			finish();
		} else {
			updateDisplay();
		}
	}
	
	/**
	 * Activity destroyed
	 */
	@Override
	protected void onDestroy() {
		// Cancelling keeps a pending fetch from reporting back to an activity that is going away;
		// cancel(true) also interrupts the worker thread, which can cut short the demo sleep.
		if (isGetCheckInsTaskRunning()) {
    		mGetCheckInsTask.cancel(true);
    		mGetCheckInsTask = null;
    	}
		super.onDestroy();
	}
	
	/**
	 * Save instance data
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (isGetCheckInsTaskRunning()) {
			outState.putBoolean("isCheckInsTaskRunning", true);
		}
	}
	
	/**
	 * Update the screen's titles and other text
	 */
	private void updateDisplay() {
		mActionBarManager = new ActionBarManager(this, true, false, false, false);
		mActionBarManager.updateActionBar(mDeviceInfo, R.string.checkins);
		
		// Copies the device's current check-ins into a list sorted by their natural order, so the
		// screen shows stored data before or without a fetch.
		List<ScheduledCheckIn> checkIns = new ArrayList<ScheduledCheckIn>(((GtuDevice) mDeviceInfo).getAllCheckIns().values());
		Collections.sort(checkIns);
		setUpAdapter(checkIns);
	}
	
	/**
	 * Callback to create a dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch (id) {
		case PROGRESS_DIALOG:
			// Closes any progress dialog still showing so that only one instance is held in
			// mDialog.
			dismissDialog();
			
			mDialog = new ProgressDialog(this);
			mDialog.setMessage(getString(R.string.retrieving_checkins));
			mDialog.setCancelable(true);
			// Cancelling the spinner while the fetch runs abandons the task and leaves the screen;
			// removeDialog makes the next showDialog build a new progress dialog instead of
			// reusing this one.
			mDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					removeDialog(PROGRESS_DIALOG);
					if (isGetCheckInsTaskRunning()) {
			    		mGetCheckInsTask.cancel(true);
			    		mGetCheckInsTask = null;
			    		finish();
			    	}
				}
			});
			dialog = mDialog;
			break;
		case ERROR_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);			
			builder.setMessage(getString(R.string.error_retrieving_checkins));
			// Retry starts a fresh task, which shows the progress dialog again through
			// onPreExecute.
			builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					startCheckInsTask();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					finish();
				}
			});
			dialog = builder.create();
			break;
		case CHECKIN_LIMIT_REACHED_DIALOG:
			builder = new AlertDialog.Builder(this);			
			builder.setMessage(getString(R.string.checkin_limit_reached));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = null;
			break;
		}
		
		return dialog;
	}

	
	@Override
	public void onClick(View v) {
		// Adding is allowed only below the device limit; max stays 0 when scheduled queries are
		// unsupported, so any count then gets the limit dialog. Example: with a limit of 5 and 5
		// stored check-ins, 5 < 5 fails and CHECKIN_LIMIT_REACHED_DIALOG opens.
		int numCheckIns = ((GtuDevice) mDeviceInfo).getTotalCheckIns();
		int max = 0;
		if (mFeatureSets.isScheduledQueryFeatureSupported()) {
			max = mFeatureSets.getMaxSchedules();
		}
		
		if (numCheckIns < max) {
			Intent i = new Intent(this, ScheduledCheckInDetailsActivity.class);
			i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
			// The add path passes mode 103 and no check-in id, whereas onListItemClick passes mode
			// 104 together with checkin_id.
			i.putExtra("mode", 103);
			startActivity(i);
		} else {
			showDialog(CHECKIN_LIMIT_REACHED_DIALOG);
		}
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	if (mAdapter != null) {
    		ScheduledCheckIn checkIn = (ScheduledCheckIn) mAdapter.getItem(position);
    		
    		Intent i = new Intent(this, ScheduledCheckInDetailsActivity.class);
    		i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
    		i.putExtra("mode", 104);
    		i.putExtra("checkin_id", checkIn.getCheckInId());
    		startActivity(i);
    	}
    }
	
	/**
	 * Dialog dismiss
	 */
	private void dismissDialog() {
		// Acts only on a visible dialog; removeDialog drops the managed instance cached under
		// PROGRESS_DIALOG so onCreateDialog builds a new one next time.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
			
			removeDialog(PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Start async task to get scheduled check-ins
	 */
	private void startCheckInsTask() {
		// A previous fetch is cancelled first so that two tasks never both update the device and
		// the adapter.
		if (isGetCheckInsTaskRunning()) {
    		mGetCheckInsTask.cancel(true);
    		mGetCheckInsTask = null;
    	}
		
		mGetCheckInsTask = new GetScheduledCheckInsTask(this, mDeviceInfo.getDeviceId());
		mGetCheckInsTask.execute((Void[]) null);
	}
	
	/**
	 * Check if task running
	 * 
	 * @return true if the task exists and has not finished
	 */
	private boolean isGetCheckInsTaskRunning() {
		// PENDING and RUNNING both count as running; only FINISHED does not.
		return (mGetCheckInsTask != null && mGetCheckInsTask.getStatus() != AsyncTask.Status.FINISHED);
	}
	
	/**
	 * Initialize or update the ListView adapter with the list of scheduled check-ins
	 * 
	 * @param list
	 */
	private void setUpAdapter(List<ScheduledCheckIn> list) {	
		// The adapter is created and attached once; later results replace its items and notify the
		// view instead of setting a new adapter.
		if ( mAdapter == null) {
			mAdapter = new ScheduledCheckInListAdapter(this, list);
			getListView().setAdapter( mAdapter );
		} else {
			mAdapter.setItems(list);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
     * Generate and return an adapter with an empty message using the resource id 
     * that is passed
     * 
     * @param resourceId
     * @return
     */
    private BaseAdapter getEmptyAdapter(int resourceId) {
    	List<String> list = new ArrayList<String>();
    	list.add(getString(resourceId));
    	EmptyAdapter adapter = new EmptyAdapter(this, list);
    	
    	return adapter;
    }

    
	/**
	 * Asynchronous task to retrieve the device's scheduled check-ins
	 */
	private class GetScheduledCheckInsTask extends AsyncTask<Void, Void, Map<Long, ScheduledCheckIn>> {
		
		private Context mContext;
		private String mDeviceId;
		
		public GetScheduledCheckInsTask(Context context, String deviceId) {
			mContext = context;
			mDeviceId = deviceId;
		}
		
		@Override
		protected Map<Long, ScheduledCheckIn> doInBackground(Void... params) {
			// If an exception occurs, null is returned, so the error dialog appears then as well as
			// when manageQuery itself returns null.
			Map<Long, ScheduledCheckIn> checkInList = new HashMap<Long, ScheduledCheckIn>();
			
			// Demo mode waits three seconds and takes canned data from DemoQueryManager; otherwise
			// the query is built for this device and the stored user id, and a user id that does
			// not parse as a long throws and ends in the error dialog.
			ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();
			
			try {
				com.garmin.android.framework.util.AsyncTask<Map<Long, ScheduledCheckIn>> task;
				
				if (mode.equals(ApplicationMode.Mode.DEMO)) {
					Thread.sleep(3000);
					task = DemoQueryManager.getScheduledCheckIns();
				} else {
					task = QueryManager.getCheckIns(mContext, mDeviceId, Long.parseLong(Preferences.getUserId(mContext)));
				}
				
				// manageQuery runs the built query, and its result is cast to the Long-keyed
				// check-in map.
				checkInList = (Map<Long, ScheduledCheckIn>) QueryManager.manageQuery(ScheduledCheckInsListActivity.this, task);
			} catch (Exception e) {
				e.printStackTrace();
				checkInList = null;
			}
			
			return checkInList;
		}
		
		@Override
		protected void onPostExecute(Map<Long, ScheduledCheckIn> result) {
			
			super.onPostExecute(result);
			
			// The progress dialog is closed before either outcome so it never stays behind the
			// error dialog or the list.
			dismissDialog();
			
			// A null result means the query failed or threw; a non-null map first replaces the
			// device's check-ins, so later onResume calls rebuild the same list from the device.
			if (result == null) {
				showDialog(ERROR_DIALOG);
			} else {
				((GtuDevice) mDeviceInfo).setScheduledCheckIns(result);
				
				List<ScheduledCheckIn> checkIns = new ArrayList<ScheduledCheckIn>(result.values());
				Collections.sort(checkIns);
				
				setUpAdapter(checkIns); 
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Runs on the UI thread before doInBackground, so each fetch, retries included, shows
			// the spinner.
			showDialog(PROGRESS_DIALOG);
		}
	}
}
