package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmin.android.apps.gtu.map.CustomMyLocationOverlay;
import com.garmin.android.apps.gtu.map.LastKnownLocationOverlay;
import com.garmin.android.apps.gtu.map.MapUtil;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.apps.gtu.util.OneTimeUpdateAttributes;
import com.garmin.android.apps.gtu.util.UrlParser;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to display Last known location coming from a one-time update request
 * 
 */
public class OneTimeUpdateActivity extends GtuMapActivity implements
		View.OnClickListener, CustomMyLocationOverlay.MyLocationListener {

	private static final String TAG = OneTimeUpdateActivity.class
			.getSimpleName();

	/** variable to hold one time update attributes **/
	private OneTimeUpdateAttributes mAttributes;
	/** variable to hold the url of the last known location **/
	private String mUrl;

	/** variables to indicate the dialog **/
	private static final int TURN_GPS_ON_DIALOG = 16000;
	/**
	 * Must differ from any other dialog id this activity passes to showDialog.
	 */
	private static final int CHOOSE_DESTINATION_DIALOG = 16001;

	/** variable to hold last known location overlay **/
	private LastKnownLocationOverlay mOverlay;
	/** variable for showing current location on map **/
	private CustomMyLocationOverlay mMyLocationOverlay;
	/** variable for user's current location **/
	private Location mMyLocation;

	/** variables to display activity elements **/
	private ImageView mIcon;
	private TextView mNickname;
	private TextView mDestination;
	private TextView mTimestamp;
	private TextView mArrivalTime;
	private Button mNavigateToButton;
	/** variable to hold the wake lock **/
	private PowerManager.WakeLock mLock = null;

	/** variable to hold key for the url **/
	private static final String KEY_URL = "url";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// set the view for this activity
		setContentView(R.layout.display_last_known_loc);
		doOnCreate(true);

		// get the intent and retrieve the url
		Intent i = getIntent();
		if (i != null) {
			mUrl = i.getStringExtra(KEY_URL);
		}

		// finish if no url is passed to the activity
		if (TextUtils.isEmpty(mUrl)) {
			// finish() only schedules the close, so the rest of onCreate still runs and the views
			// and overlays below are set up even without a url.
			finish();
		}

		// Passing this as the listener routes location fixes to onLocationChanged, which redraws
		// and rezooms the map.
		mMyLocationOverlay = new CustomMyLocationOverlay(this,
				(MapView) mMapView.getMapView(), this, true);

		((MapView) mMapView.getMapView()).getOverlays().add(mMyLocationOverlay);

		// get the elements from the activity
		mNickname = (TextView) findViewById(R.id.nickname);
		mDestination = (TextView) findViewById(R.id.destination);
		mTimestamp = (TextView) findViewById(R.id.timestamp);
		mArrivalTime = (TextView) findViewById(R.id.eta);
		mIcon = (ImageView) findViewById(R.id.icon);
		mNavigateToButton = (Button) findViewById(R.id.go);
		mNavigateToButton.setOnClickListener(this);
		// get one time update attributes from url
		mAttributes = UrlParser.getInstance().getOneTimeUpdateAttributes();
		// initialize the overlay
		mOverlay = new LastKnownLocationOverlay();
		mOverlay.setUpdateAttributes(mAttributes);
		// add the overlay to the map
		mMapView.getOverlays().add(mOverlay);

	}

	@Override
	protected void onResume() {

		super.onResume();
		// if gps location provider is disabled ask user to turn it ON
		if (!mMyLocationOverlay.isGpsProviderEnabled(this)) {
			Log.e(TAG, "Prompting user to turn gps location provider on.......");
			showDialog(TURN_GPS_ON_DIALOG);

		} else {// gps provider is on,so go ahead and enable the overlay
			mMyLocationOverlay.enableMyLocation();
			updateDisplay();
			// The wake lock is created once and acquired on every resume; onPause releases it, so
			// each acquire has a matching release.
			if (mLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				mLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						"GarminTracker");

			}

			mLock.acquire();

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mMyLocationOverlay.disableMyLocation();

		// The lock is null if GPS was off on every resume, and not held if GPS was off on this
		// resume.
		if (mLock != null && mLock.isHeld()) {
			Log.d(TAG, "Releasing the wake lock...");
			mLock.release();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onRestoreInstanceState runs after onCreate, so the restored url replaces mUrl but never
		// affects the empty-url check there.
		outState.putString(KEY_URL, mUrl);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mUrl = savedInstanceState.getString(KEY_URL);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.go:
			Location lastKnownLocation = mAttributes.getLastKnownLocation();
			// Navigation needs a valid device location; with a destination as well, the user picks
			// one of the two targets.
			if (lastKnownLocation != null
					&& MapUtil.isValidLocation(lastKnownLocation)) {
				if (mAttributes.getDestination() != null) {
					showDialog(CHOOSE_DESTINATION_DIALOG);
				} else {// the PND has no destination, so navigate to last known
						// location

					startNavigationActivity(lastKnownLocation);
				}
			} else {
				Toast.makeText(this, R.string.no_navigation_location,
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		// Unknown ids return null, so no dialog is shown for them.
		if (id == TURN_GPS_ON_DIALOG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.trn_gps_on));
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// bring up gps setting page
					startActivity(new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			mDialog = builder.create();
		} else if (id == CHOOSE_DESTINATION_DIALOG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Navigate to");
			List<String> options = new ArrayList<String>(2);
			options.add(getString(R.string.navigate_to_curr));
			options.add(getString(R.string.navigate_to_dest));

			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, options);

			final ListView view = new ListView(this);

			view.setAdapter(adapter);

			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long rowId) {
					String providerName = (String) adapter.getItem(position);
					Location loc;
					// The choice is matched by its label; the first option maps to the device's
					// last known location, not to mMyLocation.
					if (providerName
							.equals(getString(R.string.navigate_to_curr))) {
						loc = mAttributes.getLastKnownLocation();
					} else {
						// This dialog is only shown when a destination exists, so loc is not null
						// here.
						loc = mAttributes.getDestination();
					}
					OneTimeUpdateActivity.this.dismissDialog(CHOOSE_DESTINATION_DIALOG);
					OneTimeUpdateActivity.this.startNavigationActivity(loc);

				}

			});

			builder.setView(view);

			mDialog = builder.create();
		}

		return mDialog;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are ignored, keeping the previous location for zooming.
		if (location != null) {
			mMyLocation = location;
			updateDisplay();

		}
	}

	/**
	 * Update the UI based on attributes received from last known location
	 * coordinates url
	 */
	private void updateDisplay() {

		String name = mAttributes.getNickname();
		String destination = mAttributes.getDestinationName();
		String arrivalTime = mAttributes.getEstimatedArrivalTime();
		String timestamp = mAttributes.getTimestamp();

		// Empty fields are hidden with GONE, and nothing in this class makes them visible again.
		if (!TextUtils.isEmpty(name)) {
			mNickname.setText(name);
		} else {
			mNickname.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(destination)) {
			mDestination.setText(String.format(
					getString(R.string.traveling_to), destination));

		} else {
			mDestination.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(arrivalTime)) {
			mArrivalTime.setText(String.format(getString(R.string.eta),
					mAttributes.getEstimatedArrivalTime()));

		} else {
			mArrivalTime.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(timestamp)) {

			mTimestamp.setText(timestamp);
		} else {
			mTimestamp.setVisibility(View.GONE);
		}

		OneTimeUpdateAttributes.DeviceMode deviceMode = mAttributes.getTransportationMode();
		// A null or other mode leaves the layout's default icon in place.
		if (deviceMode != null
				&& deviceMode.equals(OneTimeUpdateAttributes.DeviceMode.AUTOMOTIVE)) {
			mIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.navmode_automotive));
		} else if (deviceMode != null
				&&deviceMode.equals(OneTimeUpdateAttributes.DeviceMode.PEDESTRIAN)) {
			mIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.navmode_pedestrian));
		}

		// get the appropriate zoom level for the points in exception list
		List<SemicirclePoint> coordinates = new ArrayList<SemicirclePoint>();

		// The zoom spans up to three points: the device, the user and the destination; with no
		// user fix and no destination, it covers only the device.
		coordinates
				.add(GeoUtil.semiFromLocation(mAttributes.getLastKnownLocation()));
		// we have my last known location,then add it to exception list
		if (mMyLocation != null) {
			coordinates.add(GeoUtil.semiFromLocation(mMyLocation));
		}
		// if destination exists,then add it to exception list
		if (mAttributes.getDestination() != null) {
			coordinates.add(GeoUtil.semiFromLocation(mAttributes
					.getDestination()));
		}
		MapUtil.zoomToSpan(mMapView, coordinates);
		// postInvalidate queues the redraw, so it works from any thread.
		mMapView.getMapView().postInvalidate();

	}

	/**
	 * Starts third parties navigation activity for location
	 * 
	 * @param location
	 *            The location to display in the navigation activity
	 */
	private void startNavigationActivity(Location location) {

		// For example, 38.85 and -94.8 give google.navigation:q=38.85,-94.8.
		Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("google.navigation:q=" + location.getLatitude() + ","
						+ location.getLongitude()));
		try {
			startActivity(navIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, R.string.no_navigation_software,
					Toast.LENGTH_LONG).show();
		}

	}

}
