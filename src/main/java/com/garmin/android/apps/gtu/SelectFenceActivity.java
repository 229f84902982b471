/*
 * Lets the user tick existing geofences and add them to one cached GtuDevice, or switch to
 * CreateFenceActivity. onCreate fills a GeoFenceAdapter from AccountUtil.getAvailableGeoFences
 * under a header row for creating a fence, and forwards straight to creation when that call
 * returns nothing. Checkbox clicks set each fence's selected flag under a limit, and the add
 * button hands the ticked fences the device lacks to AddFencesTask. The task sends them one
 * request at a time and copies the fence list from the device returned by the last successful
 * request into the cached config. Both result dialogs finish the activity on OK.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garmin.android.apps.gtu.adapter.GeoFenceAdapter;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.AccountUtil;
import com.garmin.android.apps.gtu.util.NavBarManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity to pick existing geofences and add them to a device
 * 
 */
public class SelectFenceActivity extends ListActivity implements View.OnClickListener {
	
	/** Data of the list header row used to create a new geofence */
	private static final String ADD_FENCE = "add_geofence";
	
	/** Dialog to show a progress bar */
	private static final int PROGRESS_DIALOG = 1001;
	/** Dialog telling the user that the fences were added */
	private static final int SAVE_SETTINGS_WARNING_DIALOG = 1002;
	/** Dialog telling the user that some fences could not be added */
	private static final int NOT_ALL_SAVED_DIALOG = 1003;
	/** Dialog to show when the user hits the fence limit */
	private static final int FENCE_LIMIT_WARNING_DIALOG = 1004;
	
	/** Device info */
	private Device mDeviceInfo;
	
	/** Navigation bar manager */
	private NavBarManager mNavBarManager;
	
	/** Progress dialog */
	private ProgressDialog mProgress;
	
	/** Async task to add the selected fences */
	private AddFencesTask mTask;
	
	/**
	 * Activity created
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_fence);
		
		// Retrieve the device info
		String deviceId = getIntent().getStringExtra("deviceInfo");
		mDeviceInfo = DeviceCache.getInstance().get(deviceId);
		if (mDeviceInfo == null) {
			finish();
			return;
		}
		
		View addFence = LayoutInflater.from(this).inflate(R.layout.add_new_geofence, null);
		// The header's data object is ADD_FENCE, which onListItemClick compares against to tell
		// the create row from fence rows.
		getListView().addHeaderView(addFence, ADD_FENCE, true);
		getListView().setEmptyView(null);
		
		// With no device config no adapter is set, so the list shows only the header row and the
		// add button does nothing.
		DeviceConfig config = ((GtuDevice) mDeviceInfo).getDeviceConfig();
		if (config != null) {
			List<GeoFence> fences = AccountUtil.getAvailableGeoFences(DeviceCache.getInstance().getDeviceList(),
					config.getFences(), deviceId);
			
			// Nothing to pick from, go straight to creating a new fence
			if (fences == null || fences.size() == 0) {
				// Calling finish removes this picker, so going back from the create screen does
				// not land on an empty list.
				Intent i = new Intent(this, CreateFenceActivity.class);
				i.putExtra("method", 1);
				i.putExtra("deviceInfo", deviceId);
				startActivity(i);
				finish();
				return;
			}
			
			GeoFenceAdapter adapter = new GeoFenceAdapter(this, fences);
			// Views in the adapter's rows report clicks to onClick here, whose default branch
			// expects a CheckBox tagged with its GeoFence.
			adapter.setOnClickListener(this);
			setListAdapter(adapter);
		}
		
		mNavBarManager = new NavBarManager(this);
		
		// Set listeners
		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		
		updateDisplay();
	}
	
	/**
	 * Activity resumed
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Leaves when the device cache is empty, since mDeviceInfo comes from that cache.
		if (DeviceCache.getInstance().size() == 0) {
			finish();
		}
	}
	
	/**
	 * Update the navigation bar
	 */
	private void updateDisplay() {
		if (mDeviceInfo != null) {
			mNavBarManager.update(mDeviceInfo);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object data = l.getItemAtPosition(position);
		if (ADD_FENCE.equals(data)) {
			Intent i = new Intent(this, CreateFenceActivity.class);
			i.putExtra("method", 1);
			i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
			startActivity(i);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.add: {
			DeviceConfig config = ((GtuDevice) mDeviceInfo).getDeviceConfig();
			if (config == null) {
				break;
			}
			List<GeoFence> existing = config.getFences();
			List<GeoFence> selected = ((GeoFenceAdapter) getListAdapter()).getFences();
			
			// Collect the selected fences that the device doesn't have yet
			List<GeoFence> add = new ArrayList<GeoFence>();
			for (int i = 0; i < selected.size(); i++) {
				GeoFence f = selected.get(i);
				// Fences already in the device's config are skipped, with contains relying on
				// GeoFence equality, so the list sent can be empty even when rows are ticked.
				if (f.isSelected() && !existing.contains(f)) {
					add.add(f);
				}
			}
			
			showDialog(PROGRESS_DIALOG);
			
			// Any earlier add task is cancelled before the new one is stored in mTask, which is
			// the task the progress dialog's cancel listener targets.
			if (mTask != null && !mTask.isCancelled()) {
				mTask.cancel(true);
			}
			mTask = new AddFencesTask(mDeviceInfo.getDeviceId());
			// The list travels as the single varargs element and is read back as params[0].
			mTask.execute(new List[] { add });
			break;
		}
		default:
			if (v instanceof CheckBox) {
				CheckBox check = (CheckBox) v;
				GeoFence f = (GeoFence) v.getTag();
				
				// The click has already toggled the box, so isChecked is the new state and f is
				// not yet counted as selected. Example: with 8 fences on the device and 2 already
				// ticked, numFences reaches 10, so the tick is undone with a warning; with 1
				// ticked it is 9 and the fence is selected.
				if (check.isChecked()) {
					// Count the device's fences plus the ones already selected
					DeviceConfig config = ((GtuDevice) mDeviceInfo).getDeviceConfig();
					int numFences = config.getFences().size();
					List<GeoFence> selected = ((GeoFenceAdapter) getListAdapter()).getFences();
					for (int i = 0; i < selected.size(); i++) {
						GeoFence fence = selected.get(i);
						if (fence.isSelected()) {
							numFences++;
						}
					}
					
					if (numFences >= 10) {
						showDialog(FENCE_LIMIT_WARNING_DIALOG);
						check.setChecked(false);
						f.setSelected(false);
					} else {
						f.setSelected(true);
					}
				} else {
					f.setSelected(false);
				}
			}
			break;
		}
	}
	
	/**
	 * Callback to create a dialog
	 */
	@Override
	public Dialog onCreateDialog(int dialogId) {
		AlertDialog dialog = null;
		switch (dialogId) {
		case PROGRESS_DIALOG:
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
				mProgress = null;
			}
			
			mProgress = new ProgressDialog(this);
			mProgress.setMessage(getString(R.string.adding_fences));
			mProgress.setCancelable(true);
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the spinner stops an unfinished task; the isCancelled check in
					// onPostExecute then skips updating the device and the result dialogs.
					if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
						mTask.cancel(true);
					}
				}
			});
			dialog = mProgress;
			break;
		case SAVE_SETTINGS_WARNING_DIALOG: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.save_settings_warning);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			dialog = builder.create();
			break;
		}
		case NOT_ALL_SAVED_DIALOG: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.not_all_saved);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			dialog = builder.create();
			break;
		}
		case FENCE_LIMIT_WARNING_DIALOG: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.fence_limit_warning);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
		default:
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Asynchronous task to add geofences to the device one by one
	 */
	private class AddFencesTask extends AsyncTask<List<GeoFence>, Void, Device> {
		
		/**
		 * mAllSaved and mSavedFences are reset at the start of each run and then updated per
		 * fence.
		 */
		private boolean mAllSaved = true;
		private String mDeviceId;
		private List<GeoFence> mSavedFences;
		
		public AddFencesTask(String deviceId) {
			mDeviceId = deviceId;
			mSavedFences = new ArrayList<GeoFence>();
		}
		
		@Override
		protected Device doInBackground(List<GeoFence>... params) {
			Device validDevice = null;
			List<GeoFence> fences = params[0];
			
			mSavedFences.clear();
			mAllSaved = true;
			
			// Each fence gets its own request, in list order; a null reply or an exception marks
			// the run incomplete, but the loop carries on with the next fence.
			for (int i = 0; i < fences.size(); i++) {
				GeoFence fence = fences.get(i);
				com.garmin.android.framework.util.AsyncTask<Device> task = QueryManager.addGeoFence(SelectFenceActivity.this,
						mDeviceId, fence);
				try {
					Device device = (Device) QueryManager.manageQuery(SelectFenceActivity.this, task);
					// Each successful reply replaces validDevice, so the task returns the device
					// from the last successful request, or null if none succeeded or the list was
					// empty.
					if (device != null) {
						mSavedFences.add(fence);
						validDevice = device;
					} else {
						mAllSaved = false;
					}
				} catch (Exception e) {
					mAllSaved = false;
				}
			}
			
			return validDevice;
		}
		
		@Override
		protected void onPostExecute(Device device) {
			// The spinner is closed and removed first so a later showDialog(PROGRESS_DIALOG)
			// builds a new one.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
				mProgress = null;
				removeDialog(PROGRESS_DIALOG);
			}
			
			if (!isCancelled()) {
				if (device != null) {
					// The cached device's fence list is replaced by the list from the last
					// successful reply rather than built from mSavedFences.
					List<GeoFence> fences = ((GtuDevice) device).getDeviceConfig().getFences();
					((GtuDevice) mDeviceInfo).getDeviceConfig().setFences(fences);
					showDialog(SAVE_SETTINGS_WARNING_DIALOG);
				}
				
				// A partial success can show both dialogs, because the two checks run
				// independently; either OK button finishes the activity.
				if (!mAllSaved) {
					showDialog(NOT_ALL_SAVED_DIALOG);
				}
			}
		}
	}
}
