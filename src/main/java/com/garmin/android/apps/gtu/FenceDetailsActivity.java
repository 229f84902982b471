/*
 * Shows one geofence of a tracked device on a map and lets the user rename or configure, reshape,
 * recolor and save it. onCreate reads the device id, fence and mode from the saved state or the
 * launching intent, looks the device up in DeviceCache and draws the fence's points through a
 * GeoFenceOverlay. Edits come back through onActivityResult from CreateFenceActivity and
 * GeoFenceConfigActivity, or through the color picker callback, and replace or change mFence.
 * Saving first checks the label with isValid, then runs FenceTask off the UI thread, which adds or
 * updates the fence through QueryManager (DemoQueryManager in demo mode) and writes the returned
 * fences into the cached devices.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.MapLayers;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.map.GeoFenceOverlay;
import com.garmin.android.apps.gtu.map.MapUtil;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.AccountUtil;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.DemoQueryManager;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.apps.gtu.widget.ColorPickerDialog;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;

import java.util.ArrayList;
import java.util.List;

public class FenceDetailsActivity extends GtuMapActivity implements View.OnClickListener, DialogInterface.OnMultiChoiceClickListener, ColorPickerDialog.OnColorChangedListener {

	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog; any id not listed falls through
	 * to the error dialog.
	 */
	private static final int SAVE_SETTINGS_WARNING_DIALOG = 3;
	private static final int PROGRESS_DIALOG = 2;
	private static final int ERROR_DIALOG = 1;
	private static final int LAYERS_DIALOG = 4;
	private static final int EXIT_WITHOUT_SAVING_DIALOG = 5;
	private static final int COLOR_PICKER_DIALOG = 6;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int ACTIVITY_MODIFY_FENCE = 1001;
	private static final int ACTIVITY_FENCE_CONFIG = 1002;
	private static final int ACTIVITY_PICK_COLOR = 1003;

	/**
	 * The cached device that owns the fence, looked up by id; the code casts it to GtuDevice
	 * wherever it needs the device config.
	 */
	private Device 					mDeviceInfo;
	/**
	 * Set by isValid when the label is rejected and shown by ERROR_DIALOG, which is removed before
	 * each show so the current message is used.
	 */
	private String 					mErrorMessage;
	private GeoFenceOverlay 		mOverlay;
	private FenceTask 				mTask;
	private MapLayers 				mMapLayers;

	/**
	 * 1 means a new fence, saved with FenceTask.ADD; any other value saves with FenceTask.UPDATE.
	 */
	private int 					mMode;

	/**
	 * Working copy of the fence; child screens return a new instance that replaces it, while color
	 * changes modify it in place.
	 */
	private GeoFence 				mFence;

	private TextView 				mFenceName;

	/**
	 * Label the fence had when this screen was created, so isValid can skip the stored fence that
	 * still carries it.
	 */
	private String 					mOriginalLabel;

	/**
	 * Progress dialog of the current save, dismissed and cleared by FenceTask.onPostExecute or by
	 * the cancel handling.
	 */
	private ProgressDialog 			mProgress;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fence_details);
		doOnCreate(true);
		mMapView.setZoomAutoDismissed(true);
		// Clears the selection flag on every cached GtuDevice; only this screen's device is then
		// marked selected below.
		resetDeviceList();
		mMapLayers = new MapLayers("MapLayers");
		mMapLayers.initialize(this);

		String deviceId;
		if (savedInstanceState != null) {
			deviceId = savedInstanceState.getString("deviceInfo");
			mFence = savedInstanceState.getParcelable("fence");
			mMode = savedInstanceState.getInt("mode");
			// A restored satellite setting overrides whatever mMapLayers.initialize loaded.
			mMapLayers.mSatellite = savedInstanceState.getBoolean("satellite_view");
		}
		else {
			Intent intent = getIntent();
			deviceId = intent.getStringExtra("deviceInfo");
			mFence = intent.getParcelableExtra("fence");
			// mode 1: the fence is new and gets added on save
			mMode = intent.getIntExtra("mode", 1);
		}
		mDeviceInfo = DeviceCache.getInstance().get(deviceId);
		if (mDeviceInfo == null) {
			// the device is no longer cached (a new process), so there is nothing to show
			finish();
			return;
		}
		((GtuDevice) mDeviceInfo).setSelected(true);
		mOriginalLabel = mFence.getLabel();
		mFenceName = (TextView) findViewById(R.id.fencename);
		mFenceName.setText(mFence.getLabel());

		mMapView.setSatellite(mMapLayers.mSatellite);
		mOverlay = new GeoFenceOverlay(mMapView, mFence.getColor());
		setGeoPoints();

		mMapView.getOverlays().add(mOverlay);

		// Only a fresh start zooms to fit the fence; a restored activity keeps the map where it
		// is.
		if (savedInstanceState == null) {
			MapUtil.zoomToSpan(mMapView, mOverlay.getSemiPoints());
		}

		findViewById(R.id.notificationslayout).setOnClickListener(this);
		findViewById(R.id.centerbutton).setOnClickListener(this);
		findViewById(R.id.editbutton).setOnClickListener(this);
		findViewById(R.id.pickcolor).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		// Posting defers showing the zoom buttons until after onCreate returns, once the main
		// looper handles the next message.
		final Handler runSetZoomButtons = new Handler();
		runSetZoomButtons.post(new Runnable(){
			@Override
			public void run(){
						mMapView.setZoomButtonsVisible(true);
			}
		});
		setColorButton();
	}

	/**
	 * Writes the same keys that onCreate reads back, so a recreated screen keeps the edited fence,
	 * mode and layer choice.
	 */
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("deviceInfo", mDeviceInfo.getDeviceId());
		outState.putParcelable("fence", mFence);
		outState.putInt("mode", mMode);
		outState.putBoolean("satellite_view", mMapLayers.mSatellite);
	}

	/**
	 * Tints the color button by multiplying its drawable with the fence color, so the button shows
	 * the current choice.
	 */
	private void setColorButton() {
		ImageButton b = (ImageButton) findViewById(R.id.pickcolor);
		b.getDrawable().setColorFilter(mFence.getColor(), PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Converts each Location of the fence into a SemicirclePoint for the overlay and asks the map
	 * to redraw; an empty point list gives an empty overlay.
	 */
	private void setGeoPoints() {
		List<Location> locations = mFence.getPoints();
		List<SemicirclePoint> semiPoints = new ArrayList<SemicirclePoint>();
		for (int i = 0; i < locations.size(); i++) {
			semiPoints.add(GeoUtil.semiFromLocation(locations.get(i)));
		}
		mOverlay.setGeoPoints(semiPoints);
		mMapView.getMapView().postInvalidate(); 
	}

	private void resetDeviceList() {
		List<Device> list = DeviceCache.getInstance().getDeviceList();
		for (int i = 0; i < list.size(); i++) {
			Device d = list.get(i);
			if (d instanceof GtuDevice) {
				((GtuDevice) list.get(i)).setSelected(false);
			}
		}
	}

	/**
	 * Android calls this the first time an id is shown and keeps the dialog afterwards, which is
	 * why the progress and error dialogs are removed before they are shown again.
	 */
	@Override public Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder dialogBuilder;
		switch (id) {
		case COLOR_PICKER_DIALOG:
			// The picker starts from the fence color at the time the dialog is first built.
			dialog = new ColorPickerDialog(this, this, mFence.getColor(), getString(R.string.pickcolor));
			break;
		case EXIT_WITHOUT_SAVING_DIALOG:
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.leave_without_saving_title);
			dialogBuilder.setMessage(R.string.leave_without_saving_message);
			dialogBuilder.setPositiveButton(R.string.leave, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					finishActivity();
				}
			});
			dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = dialogBuilder.create();
			break;
		// Shown after a successful save; OK closes the screen and returns the fence as the result.
		case SAVE_SETTINGS_WARNING_DIALOG:
			AlertDialog.Builder sswdBuilder = new AlertDialog.Builder(this);
			sswdBuilder.setMessage(R.string.save_settings_warning);
			sswdBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finishActivity();
				}
			});
			dialog = sswdBuilder.create();
			break;
		// A progress dialog still showing is dismissed first, so only one is on screen.
		case PROGRESS_DIALOG:
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
				mProgress = null;
			}
			mProgress = new ProgressDialog(this);
			mProgress.setMessage(getString(R.string.saving_fence));
			mProgress.setCancelable(true);
			// Cancelling the dialog cancels the running task with interruption, which in demo mode
			// cuts its wait short.
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
					if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
						mTask.cancel(true);
					}
				}
			});
			dialog = mProgress;
			break;
		// One checkbox for satellite view; ticks go to the multi-choice onClick below, and OK
		// persists the layer settings and applies them to the map.
		case LAYERS_DIALOG:
			CharSequence[] items = { getString(R.string.satellite) };
			boolean[] checked = new boolean[] { mMapView.isSatellite() };
			AlertDialog.Builder layersBuilder = new AlertDialog.Builder(this);
			layersBuilder.setTitle(getString(R.string.map_layers));
			layersBuilder.setMultiChoiceItems(items, checked, this);
			layersBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					mMapLayers.persist(FenceDetailsActivity.this);
					dialog.dismiss();
					mMapView.setSatellite(mMapLayers.mSatellite);
				}
			});
			dialog = layersBuilder.create();
			break;
		case ERROR_DIALOG:
		default:
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(mErrorMessage);
			dialogBuilder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
				@Override public void onClick(final DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = dialogBuilder.create();
			break;
		}
		return dialog;
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		// A new fence goes on to the notification config screen, and this screen closes right
		// after launching it.
		case R.id.notificationslayout:
			startConfigActivity();
			if (mMode == 1) {
				finish();
			}
			break;
		// Opens the shape editor in mode 2 with the current fence; its result comes back under
		// ACTIVITY_MODIFY_FENCE.
		case R.id.editbutton:
			Intent i = new Intent(this, CreateFenceActivity.class);
			i.putExtra("fence", mFence);
			i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
			i.putExtra("mode", 2);
			startActivityForResult(i, ACTIVITY_MODIFY_FENCE);
			break;
		// Saves the fence; an invalid label shows the error dialog instead and starts no task.
		case R.id.centerbutton:
			if (isValid()) {
				// Removed first, so onCreateDialog makes a new mProgress for the task to dismiss.
				removeDialog(PROGRESS_DIALOG);
				showDialog(PROGRESS_DIALOG);
				// An earlier save still in progress is cancelled before the new task replaces it
				// in mTask.
				if (mTask != null && !mTask.isCancelled()) {
					mTask.cancel(true);
				}
				if (mMode == 1) {
					mTask = new FenceTask(mDeviceInfo.getDeviceId(), mFence, FenceTask.ADD);
				}
				else {
					mTask = new FenceTask(mDeviceInfo.getDeviceId(), mFence, FenceTask.UPDATE);
				}
				mTask.execute((Void[]) null);
			}
			else {
				removeDialog(ERROR_DIALOG);
				showDialog(ERROR_DIALOG);
			}
			break;
		case R.id.pickcolor:
			showDialog(COLOR_PICKER_DIALOG);
			break;
		}
	}

	private void startConfigActivity() {
		Intent ni = new Intent(this, GeoFenceConfigActivity.class);
		ni.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
		ni.putExtra("fence", mFence);
		ni.putExtra("mode", mMode);
		startActivityForResult(ni, ACTIVITY_FENCE_CONFIG);
	}

	private void finishActivity() {
		Intent i = new Intent();
		i.putExtra("fence", mFence);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Rejects a null or empty label, then any label already used by another available fence,
	 * leaving the reason in mErrorMessage.
	 */
	private boolean isValid() {
		boolean isValid = false;
		if (mFence.getLabel() == null ||
				mFence.getLabel().length() == 0) {
			mErrorMessage = getString(R.string.label_cannot_be_blank);
		}
		else {
			isValid = true;
			List<GeoFence> allFences = AccountUtil.getAvailableGeoFences();
			for (int i = 0; i < allFences.size(); i++) {
				GeoFence f = allFences.get(i);
				// When a stored fence is edited, the stored fence with the original label is
				// skipped. For example, renaming "Home" to "Work" fails only if some other fence is
				// already named "Work". A new fence (mode 1) has no stored fence to skip.
				if (mMode != 1 && f.getLabel().equals(mOriginalLabel)) {
					continue;
				}
				if (f.getLabel().equals(mFence.getLabel())) {
					mErrorMessage = getString(R.string.label_exists);
					isValid = false;
					break;
				}
			}
		}
		return isValid;
	}

	/**
	 * Only RESULT_OK is handled; other results leave the fence unchanged.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			int color;
			switch (requestCode) {
			case ACTIVITY_MODIFY_FENCE:
				// The shape editor returns the reshaped fence; the overlay is rebuilt and the map
				// zooms to its new span.
				mFence = data.getParcelableExtra("fence");
				setGeoPoints();
				MapUtil.zoomToSpan(mMapView, mOverlay.getSemiPoints());
				break;
			case ACTIVITY_FENCE_CONFIG:
				// The config screen may rename the fence, so only the name view is refreshed.
				mFence = data.getParcelableExtra("fence");
				mFenceName.setText(mFence.getLabel());
				break;
			case ACTIVITY_PICK_COLOR:
				// A missing color extra gives 0.
				color = data.getIntExtra("color", 0);
				mFence.setColor(color);
				mOverlay.setColor(color);
				setColorButton();
				break;
			}
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fence_details_menu, menu);
		return true;
	}

	/**
	 * The edit and settings items reuse the button click handling; every item returns true.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.maplayersmenu:
			// Layer state is reset before the dialog opens, so ticks from a dialog dismissed
			// without OK are dropped.
			mMapLayers.reset();
			showDialog(FenceDetailsActivity.LAYERS_DIALOG);
			break;
		case R.id.editmenu:
			onClick(findViewById(R.id.editbutton));
			break;
		case R.id.settingsmenu:
			onClick(findViewById(R.id.notificationslayout));
			break;
		}
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		switch (which) {
		case 0: // Satellite
			if (mMapLayers.mSatellite != isChecked) {
				mMapLayers.mSatelliteChanged = true;
			}
			mMapLayers.mSatellite = isChecked;
			break;
		}
	}

	@Override public void onResume() {
		super.onResume();
		// An empty device cache leaves nothing to show, so the screen closes.
		if (DeviceCache.getInstance().size() == 0) {
			finish();
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks before leaving; choosing leave returns RESULT_OK with the current fence even
		// if it was never saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(FenceDetailsActivity.EXIT_WITHOUT_SAVING_DIALOG);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends the add or update to the server, or to the demo manager, on a background thread and
	 * merges the returned fences into the cached devices on the UI thread.
	 */
	private class FenceTask extends AsyncTask<Void, Void, Device> {
		public static final int ADD = 1;
		public static final int UPDATE = 2;

		private String mDeviceId;
		/**
		 * Inside the task, mFence means this field, not the activity's field of the same name.
		 */
		private GeoFence mFence;
		private int mAction;

		public FenceTask(String deviceId, GeoFence fence, int action) {
			mDeviceId = deviceId;
			mFence = fence;
			mAction = action;
		}

		@Override protected Device doInBackground(Void... arg0) {
			// A fence with exactly two points is passed to GeoUtil.convertToDiameter before it is
			// sent.
			if (mFence.numPoints() == 2) {
				GeoUtil.convertToDiameter(mFence);
			}

			com.garmin.android.framework.util.AsyncTask<Device> task = null;
			ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();					
			if (mAction == ADD) {
				// A new fence takes the next index after the device's fences, for example index 3
				// when it already has 3.
				mFence.setIndex(((GtuDevice) mDeviceInfo).getDeviceConfig().getFences().size());
				// In demo mode the task waits 3000 ms, then calls DemoQueryManager. An interrupt
				// (the task cancelled) ends the task without the call.
				if (mode.equals(ApplicationMode.Mode.DEMO)) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return null;
					}
					task = DemoQueryManager.addGeoFence(FenceDetailsActivity.this, mDeviceId, mFence);
				}
				else {
					task = QueryManager.addGeoFence(FenceDetailsActivity.this, mDeviceId, mFence);
				}
			}
			else {
				if (mode.equals(ApplicationMode.Mode.DEMO)) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return null;
					}
					task = DemoQueryManager.updateGeoFence(FenceDetailsActivity.this, mDeviceId, mFence);
				}
				else {
					task = QueryManager.updateGeoFence(FenceDetailsActivity.this, mDeviceId, mFence);
				}
			}
			// Any failure in manageQuery is printed and leaves device null, which onPostExecute
			// reports with a toast.
			Device device = null;
			try {
				device = (Device) QueryManager.manageQuery(FenceDetailsActivity.this, task);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return device;
		}

		/**
		 * Runs on the UI thread; a cancelled task only dismisses the progress dialog and changes
		 * no data.
		 */
		@Override protected void onPostExecute(Device responseDevice) {
			if (isCancelled()) {
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
					mProgress = null;
				}
			}
			else {
				// On success every notification of every returned fence is marked selected, and
				// the returned fence whose label matches the saved one becomes the task's mFence.
				if (responseDevice != null) {
					List<GeoFence> allFences = ((GtuDevice) responseDevice).getDeviceConfig().getFences();
					for (int i = 0; i < allFences.size(); i++) {
						GeoFence fence = allFences.get(i);
						List<NotificationInfo> nilist = fence.getNotifications();
						for (int j = 0; j < nilist.size(); j++) {
							NotificationInfo ni = nilist.get(j);
							ni.setSelected(true);
						}
						if (fence.getLabel().equals(mFence.getLabel())) {
							mFence = fence;
						}
					}
					((GtuDevice) mDeviceInfo).getDeviceConfig().setFences(allFences);
					// Other cached GtuDevices that hold a fence with the same gems fence id get it
					// replaced by the saved fence; this runs only when the cache holds more than
					// one device.
					List<Device> list = DeviceCache.getInstance().getDeviceList();
					if (list.size() > 1) {
						for (int i = 0; i < list.size(); i++) {
							Device d = list.get(i);
							if (!(d instanceof GtuDevice)) {
								continue;
							}
							if (!d.getDeviceId().equals(((GtuDevice) mDeviceInfo).getDeviceId())) {
								DeviceConfig dc = ((GtuDevice) d).getDeviceConfig();
								if (dc != null) {
									List<GeoFence> fences = dc.getFences();
									for (int j = 0; j < fences.size(); j++) {
										GeoFence f = fences.get(j);
										if (f.getGemsGeoFenceId() == mFence.getGemsGeoFenceId()) {
											fences.set(j, mFence);
										}
									}
								}
							}
						}
					}
					showDialog(SAVE_SETTINGS_WARNING_DIALOG);
				}
				else {
					Toast.makeText(FenceDetailsActivity.this, getString(R.string.error_saving_fence),
							Toast.LENGTH_LONG).show();
				}
				// Runs on both success and failure, so the progress dialog never outlives the
				// task.
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
					mProgress = null;
				}
			}
		}
	}

	/**
	 * Called by ColorPickerDialog; updates the fence, the overlay and the button tint, and the new
	 * color is sent to the server only on the next save.
	 */
	@Override
	public void colorChanged(int color) {
		mFence.setColor(color);
		mOverlay.setColor(color);
		setColorButton();
	}
}
