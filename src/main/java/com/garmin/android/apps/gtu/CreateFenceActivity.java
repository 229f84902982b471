/*
 * Lets the user outline a geofence on a map for one cached tracking device, either by tapping
 * points (drawing method) or by recording GPS fixes while walking (walking method), and hands the
 * finished fence onward. Point edits go through FenceBuilderOverlay, which calls back into
 * onPointAdded, onPointDeleted and onPointMoved. Those callbacks, plus every button, menu and
 * location event, end in updateControls, which refreshes the help text, the remaining-points
 * count, the overlay color and which buttons are enabled. The Done button turns the overlay's
 * semicircle points into decimal-degree Locations and rejects the fence if it intersects another
 * available fence. Otherwise it either opens GeoFenceConfigActivity (wizard mode) or returns the
 * fence as the activity result. A geocoder search runs in a background task and pans the map to
 * the chosen address.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmin.android.apps.gtu.adapter.AddressAdapter;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.FeatureSets;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.MapLayers;
import com.garmin.android.apps.gtu.map.CustomMyLocationOverlayBridge;
import com.garmin.android.apps.gtu.map.FenceBuilderOverlay;
import com.garmin.android.apps.gtu.map.GeoFenceOverlay;
import com.garmin.android.apps.gtu.map.MapUtil;
import com.garmin.android.apps.gtu.util.AccountUtil;
import com.garmin.android.apps.gtu.util.DrawableUtil;
import com.garmin.android.apps.gtu.util.FenceOverlapUtil;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.framework.maps.tiled.bridge.OverlayBridgeList;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreateFenceActivity extends GtuMapActivity implements View.OnClickListener, FenceBuilderOverlay.FenceBuilderEventListener, CustomMyLocationOverlayBridge.MyLocationListener, DialogInterface.OnMultiChoiceClickListener
{
	private static final int LAYERS_DIALOG = 1001;
	private static final String TAG = CreateFenceActivity.class.getSimpleName();
	private static final int ANIMATION_DURATION = 500;
	/**
	 * Minimum distance in meters, as returned by Location.distanceTo, between the last fence point
	 * and a new GPS fix before the fix is considered at all while walking.
	 */
	private static final int MIN_TRAVEL_DIST = 1;
	/**
	 * Minimum distance in meters from the reference point before a bearing change may add a new
	 * corner instead of moving the last point.
	 */
	private static final int MIN_POINT_DIST = 5;
	/**
	 * Fewest points that form a closed area; below this the Done button stays disabled and the
	 * invalid-fence red color is not applied.
	 */
	private static final int MIN_POINTS = 3;

	private TextView mHelpText;
	private TextView mPointsRemaining;
	private Button mDoneButton;
	private ImageButton mUndoButton;
	private ImageButton mSearchLaunch;
	private ImageButton mRecordPause;
	private FenceBuilderOverlay mOverlay;
	private GeoFenceOverlay mOverlappingFenceOverlay;
	private GeoFence mFence;
	private int mMode;
	private int mMethod;
	private String mDeviceId;

	private TextView mEmpty;
	private ListView mResultsList;
	private EditText mSearchText;
	private ImageButton mSearch;
	private RelativeLayout mSearchLayout;
	private ProgressDialog mProgress;
	private SearchTask mTask;
	private ProgressBar mProgressBar;
	private CustomMyLocationOverlayBridge mMyLocationOverlay;
	private Location mLocation;
	/**
	 * Fix at which a bearing change was first seen while walking; non-null means the next
	 * qualifying fix adds a corner.
	 */
	private Location mBearingChangeLoc;
	private MapLayers mMapLayers;
	/**
	 * Read from the device's feature sets; bounds the overlay and stops walking capture when
	 * reached.
	 */
	private int mMaxFencePoints;
	/**
	 * True while walking capture is recording; only onLocationChanged adds points from fixes, and
	 * only when this is set.
	 */
	private boolean mTracking = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.geofence_map);
		doOnCreate(true);

		mMapLayers = new MapLayers("MapLayers");
		mMapLayers.initialize(this);

		if (savedInstanceState != null)
		{
			mFence = (GeoFence) savedInstanceState.getParcelable("fence");
			mMode = savedInstanceState.getInt("mode");
			mMethod = savedInstanceState.getInt("method");
			mMapLayers.mSatellite = savedInstanceState.getBoolean("satellite_view");
		}
		else
		{
			mFence = (GeoFence) getIntent().getParcelableExtra("fence");
			mMode = getIntent().getIntExtra("mode", 1);
			mMethod = getIntent().getIntExtra("method", 1);
		}

		mDeviceId = getIntent().getStringExtra("deviceInfo");
		// The activity cannot work without a GtuDevice in the cache, because the point limit and
		// the default color come from it; otherwise it logs and finishes.
		Device dev = DeviceCache.getInstance().get(mDeviceId);
		if (dev != null && dev instanceof GtuDevice)
		{
			FeatureSets fs = ((GtuDevice) dev).getFeatureSets();
			mMaxFencePoints = fs.getMaxGeoFencePoints();

			// A new fence gets the first color not already used by the device's configured fences;
			// the literal is used only when the device has no config.
			if (mFence == null)
			{
				mFence = new GeoFence();
				int color = -2634882;

				if (dev != null && dev instanceof GtuDevice)
				{
					DeviceConfig dc = ((GtuDevice) dev).getDeviceConfig();
					if (dc != null)
					{
						color = DrawableUtil.getFirstUnusedFenceColor(((GtuDevice) dev).getDeviceConfig().getFences());
					}
				}

				mFence.setColor(color);
			}

			mRecordPause = (ImageButton) findViewById(R.id.recordpause);
			mRecordPause.setOnClickListener(this);

			// The overlay is built with the limit, color and method and then holds the
			// authoritative point list; mFence's points are rewritten from it only on Done.
			mOverlay = new FenceBuilderOverlay(mMapView, mMaxFencePoints, mFence.getColor(), mMethod, this);

			if (mMethod == 2) // walking method
			{
				// In walking mode the overlay is made inactive, and points come from GPS fixes
				// through the record button instead; the record button is hidden for the drawing
				// method.
				mOverlay.setActive(false);
			}
			else
			{
				mRecordPause.setVisibility(View.GONE);
			}

			// Restoring from the bundle takes precedence over the fence's own points, so points
			// added since launch survive a configuration change; the array is read only when the
			// saved count is positive, matching onSaveInstanceState.
			if (savedInstanceState != null)
			{
				int numPoints = savedInstanceState.getInt("numfencepoints");

				if (numPoints > 0)
				{
					SemicirclePoint[] points = (SemicirclePoint[]) savedInstanceState.getParcelableArray("fencepoints");

					for (int i = 0; i < points.length; i++)
					{
						mOverlay.addPoint(points[i]);
					}
				}
			}
			else if (mFence != null && mFence.getPoints() != null)
			{
				List<Location> locations = mFence.getPoints();

				for (int i = 0; i < locations.size(); i++)
				{
					mOverlay.addPoint(GeoUtil.semiFromLocation(locations.get(i)));
				}

				// Zoom is fitted to the existing points only when editing a passed-in fence, not
				// after a bundle restore.
				MapUtil.zoomToSpan(mMapView, mOverlay.getPoints());
			}

			mMapView.setSatellite(mMapLayers.mSatellite);
			mMapView.getOverlays().add(mOverlay);
			mHelpText = (TextView) findViewById(R.id.helptext);
			mPointsRemaining = (TextView) findViewById(R.id.pointsremaining);
			mDoneButton = (Button) findViewById(R.id.centerbutton);
			mDoneButton.setOnClickListener(this);
			findViewById(R.id.cancel).setOnClickListener(this);
			mUndoButton = (ImageButton) findViewById(R.id.undo);
			mUndoButton.setOnClickListener(this);
			mSearchLaunch = (ImageButton) findViewById(R.id.search_launch);
			mSearchLaunch.setOnClickListener(this);
			mSearchLayout = (RelativeLayout) findViewById(R.id.searchlayout);
			mSearchText = (EditText) findViewById(R.id.searchphrase);
			mSearch = (ImageButton) findViewById(R.id.search);
			mSearch.setOnClickListener(this);
			mResultsList = (ListView) findViewById(R.id.searchresultslist);
			mResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Picking a search result pans to its coordinates after converting them to
					// semicircles, then closes the list and slides the search bar away.
					Address addr = (Address) mResultsList.getAdapter().getItem(position);
					Location loc = new Location("");
					loc.setLatitude(addr.getLatitude());
					loc.setLongitude(addr.getLongitude());
					SemicirclePoint point = GeoUtil.semiFromLocation(loc);
					mMapView.animateTo(point);
					mResultsList.setVisibility(View.INVISIBLE);
					mMapView.setZoomButtonsVisible(true);
					hideSearch();
				}
			});
			mEmpty = (TextView) findViewById(R.id.empty);
			mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

			if (mMode == 1) // wizard mode
			{
				if (mFence.getPoints() == null || mFence.getPoints().size() == 0)
				{
					LocationManager locationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					long now = System.currentTimeMillis();
					mLocation = locationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					// fall back to the network fix when the GPS fix is missing or older than 15 minutes
					if (mLocation == null || (now - mLocation.getTime()) > 900000L)
					{
						mLocation = locationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}

					// The fix is rechecked because the network fallback may be null or also stale;
					// when neither provider has a fix from the last 15 minutes the map is not
					// moved.
					if (mLocation != null && (now - mLocation.getTime()) <= 900000L)
					{
						SemicirclePoint point = GeoUtil.semiFromLocation(mLocation);
						mMapView.animateTo(point);
					}
				}

				mDoneButton.setText(getString(R.string.next_button));
			}

			// Sets the initial button and text state from whatever points were restored before the
			// user interacts.
			updateControls();

			// Posting defers showing the zoom buttons and redrawing until after onCreate returns
			// and the main thread processes its queue.
			Handler handler = new Handler();
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mMapView.setZoomButtonsVisible(true);
					mMapView.getMapView().postInvalidate();
				}
			});
		}
		else
		{
			Log.e(TAG, "Error.......device not found");
			finish();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// An empty device cache means the device data is gone, so the screen closes instead of
		// working on missing state.
		if (DeviceCache.getInstance().size() == 0)
		{
			finish();
		}
		else
		{
			if (mMethod == 2)
			{
				// Any overlay from an earlier resume is removed first so repeated pause/resume
				// cycles leave only one location overlay on the map.
				OverlayBridgeList overlays = mMapView.getOverlays();
				for (int i = 0; i < overlays.size(); i++)
				{
					if (overlays.get(i) == mMyLocationOverlay)
					{
						overlays.remove(i);
						break;
					}
				}
				mMyLocationOverlay = new CustomMyLocationOverlayBridge(CreateFenceActivity.this, mMapView, getResources().getDrawable(R.drawable.mylocation), this);
				mMyLocationOverlay.setShowMyLocation(true);
				mMyLocationOverlay.enableMyLocation();
				mMyLocationOverlay.enableCompass();
				// GPS-only, continuous updates feed onLocationChanged through this activity as the
				// listener; network fixes would be ignored there anyway.
				mMyLocationOverlay.setGpsOnly(true);
				mMyLocationOverlay.setContinuousMode(true);
				mMapView.getOverlays().add(mMyLocationOverlay);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Only the walking method creates this overlay, so the drawing method has nothing to stop
		// here.
		if (mMyLocationOverlay != null)
		{
			mMyLocationOverlay.disableCompass();
			mMyLocationOverlay.disableMyLocation();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state)
	{
		// Keys must match those read in onCreate; the point count is always stored, while the
		// array is stored only when non-empty.
		super.onSaveInstanceState(state);
		state.putParcelable("fence", mFence);
		state.putInt("mode", mMode);
		state.putInt("method", mMethod);
		state.putBoolean("satellite_view", mMapLayers.mSatellite);
		List<SemicirclePoint> points = mOverlay.getPoints();
		state.putInt("numfencepoints", points.size());

		if (points.size() > 0)
		{
			state.putParcelableArray("fencepoints", points.toArray(new SemicirclePoint[points.size()]));
		}
	}

	@Override
	public Dialog onCreateDialog(int dialog)
	{
		Dialog retVal = null;

		if (dialog == LAYERS_DIALOG)
		{
			CharSequence[] items = new CharSequence[] { getString(R.string.satellite) };
			// One checkbox for satellite imagery, checked from the current map state; toggles go
			// to onClick(DialogInterface, int, boolean), and OK persists the layers and applies
			// them.
			boolean[] selections = new boolean[] { mMapView.isSatellite() };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.map_layers));
			builder.setMultiChoiceItems(items, selections, this);

			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					mMapLayers.persist(CreateFenceActivity.this);
					dialog.dismiss();
					mMapView.setSatellite(mMapLayers.mSatellite);
				}
			});

			retVal = builder.create();
		}

		return retVal;
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.centerbutton:
				// Overlay points are in semicircles and are converted to decimal degrees, since
				// the fence stores Locations.
				List<SemicirclePoint> points = mOverlay.getPoints();
				List<Location> locations = new ArrayList<Location>();

				for (int i = 0; i < points.size(); i++)
				{
					SemicirclePoint point = points.get(i);
					Location location = new Location("");
					location.setLatitude(SemicircleMath.semicircleToDecmal(point.getLat()));
					location.setLongitude(SemicircleMath.semicircleToDecmal(point.getLon()));
					locations.add(location);
				}

				mFence.setPoints(locations);
				GeoFence overlappingFence = getOverlappingFence(mFence);

				// On overlap the activity stays open and draws the conflicting fence in its own
				// color so the user can see what to move; finish is reached only when no overlap
				// is found.
				if (overlappingFence != null)
				{
					Toast.makeText(CreateFenceActivity.this, String.format(getString(R.string.fence_overlaps), overlappingFence.getLabel()), Toast.LENGTH_LONG).show();
					mOverlappingFenceOverlay = new GeoFenceOverlay(mMapView, overlappingFence.getColor());
					mOverlappingFenceOverlay.setLocations(overlappingFence.getPoints());
					mMapView.getOverlays().add(mOverlappingFenceOverlay);
					mMapView.getMapView().postInvalidate();
				}
				else
				{
					// Wizard mode forwards the fence to the configuration screen; otherwise the
					// caller receives it as the RESULT_OK data under the key "fence".
					if (mMode == 1)
					{
						Intent intent = new Intent(this, GeoFenceConfigActivity.class);
						intent.putExtra("deviceInfo", mDeviceId);
						intent.putExtra("fence", mFence);
						intent.putExtra("mode", mMode);
						startActivity(intent);
					}
					else
					{
						Intent result = new Intent();
						result.putExtra("fence", mFence);
						setResult(RESULT_OK, result);
					}

					finish();
				}

				break;

			case R.id.cancel:
				finish();
				break;

			case R.id.undo:
				mOverlay.undoLastAction();
				mMapView.getMapView().postInvalidate();

				// Walking capture is paused after an undo, so recording resumes only when the user
				// presses record again.
				if (mMethod == 2)
				{
					mTracking = false;
				}

				updateControls();
				break;

			case R.id.search_launch:
				showSearch();
				break;

			case R.id.recordpause:

				// Starting needs a GPS fix: with existing points, tracking resumes and the current
				// fix is fed in at once; with no points, the current fix becomes the first point.
				// Without a GPS fix nothing changes.
				if (!mTracking)
				{
					if (mOverlay.numPoints() > 0)
					{
						mTracking = true;

						if (mLocation != null && mLocation.getProvider().equals(LocationManager.GPS_PROVIDER))
						{
							onLocationChanged(mLocation);
						}
					}
					else if (mLocation != null && mLocation.getProvider().equals(LocationManager.GPS_PROVIDER))
					{
						SemicirclePoint point = GeoUtil.semiFromLocation(mLocation);
						mOverlay.addPoint(point);
						mTracking = true;
					}
				}
				else
				{
					mTracking = false;
				}

				updateControls();
				break;

			case R.id.search:
				String phrase = mSearchText.getText().toString().trim();

				if (phrase.length() == 0)
				{
					Toast.makeText(this, R.string.enter_valid_phrase, Toast.LENGTH_SHORT).show();
				}
				else
				{
					mResultsList.setVisibility(View.INVISIBLE);

					mEmpty.setVisibility(View.GONE);
					mMapView.setZoomButtonsVisible(true);

					// A running search is cancelled so only the newest phrase's results reach the
					// UI.
					if (mTask != null && !mTask.isCancelled())
					{
						mTask.cancel(true);
					}

					mTask = new SearchTask();
					mTask.execute(phrase);
					mProgressBar.setVisibility(View.VISIBLE);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
				}

				break;
		}
	}

	public GeoFence getOverlappingFence(GeoFence currentFence)
	{
		// Returns the first fence, in list order, whose geometry intersects the current one. A
		// fence with the same GEMS id is skipped, so an edited fence never matches its own stored
		// copy.
		DeviceCache.getInstance().get(mDeviceId);
		List<GeoFence> fences = AccountUtil.getAvailableGeoFences();
		// Fences are compared as areas closed back to their first point, so a fence lying wholly
		// inside another, or crossing it along its closing edge, is reported too.
		Geometry fence = FenceOverlapUtil.getFenceGeometry(currentFence);

		for (int i = 0; i < fences.size(); i++)
		{
			GeoFence testFence = fences.get(i);
			Geometry testLine = FenceOverlapUtil.getFenceGeometry(testFence);
			if (currentFence.getGemsGeoFenceId() != testFence.getGemsGeoFenceId() && fence.intersects(testLine))
			{
				return testFence;
			}
		}

		return null;
	}

	/**
	 * Central refresh called after every point change. For example, with a limit of 20 and 3
	 * points it shows 17 remaining. If the overlay reports the shape invalid at 3 or more points,
	 * the fence is drawn red and Done is disabled.
	 */
	public void updateControls()
	{
		int points = mOverlay.numPoints();
		mPointsRemaining.setText(String.format(getString(R.string.points_remaining), mMaxFencePoints - points));
		boolean valid = mOverlay.isValid(mMapView);

		// Fewer than 3 points cannot be judged as a shape, so the red warning color is held back
		// until then.
		if (!valid && mOverlay.numPoints() >= MIN_POINTS)
		{
			mOverlay.setColor(Color.argb(255, 255, 0, 0));
		}
		else
		{
			mOverlay.setColor(mFence.getColor());
		}

		mMapView.getMapView().postInvalidate();

		if (points == 0)
		{
			mHelpText.setText(getString(R.string.tap_to_draw));
			mDoneButton.setEnabled(false);
		}
		else if (points < MIN_POINTS)
		{
			mHelpText.setText(getString(R.string.more_points_required));
			mDoneButton.setEnabled(false);
		}
		else
		{
			mHelpText.setText(getString(R.string.perimeter_complete));
			mDoneButton.setEnabled(valid);
		}

		// Undo and search-launch share the same spot; undo replaces search whenever the overlay
		// has something to undo.
		if (mOverlay.hasUndoActions())
		{
			mUndoButton.setVisibility(View.VISIBLE);
			mSearchLaunch.setVisibility(View.GONE);
		}
		else
		{
			mUndoButton.setVisibility(View.GONE);
			mSearchLaunch.setVisibility(View.VISIBLE);
		}

		// Recording is possible only when the latest known fix came from GPS, matching the checks
		// in onClick and onLocationChanged.
		mRecordPause.setEnabled(mLocation != null && mLocation.getProvider().equals(LocationManager.GPS_PROVIDER));

		if (mTracking)
		{
			mRecordPause.setImageResource(R.drawable.pause);
		}
		else
		{
			mRecordPause.setImageResource(R.drawable.recordselector);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

		// Drawing and walking use different option menus; both must contain undo and redo items,
		// because onPrepareOptionsMenu looks them up unconditionally.
		if (mMethod == 1) // drawing method
		{
			inflater.inflate(R.menu.createfencedraw_menu, menu);
		}
		else
		{
			inflater.inflate(R.menu.createfencewalk_menu, menu);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.findItem(R.id.undo).setEnabled(mOverlay.hasUndoActions());
		menu.findItem(R.id.redo).setEnabled(mOverlay.hasRedoActions());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.undo:
				mOverlay.undoLastAction();
				mMapView.getMapView().postInvalidate();

				if (mMethod == 2)
				{
					mTracking = false;
				}

				updateControls();
				break;

			case R.id.redo:
				mOverlay.redoLastAction();
				mMapView.getMapView().postInvalidate();

				if (mMethod == 2)
				{
					mTracking = false;
				}

				updateControls();
				break;

			case R.id.clearfence:
				mOverlay.clearPoints();
				mMapView.getMapView().postInvalidate();

				// Clearing all points also stops walking capture, since onLocationChanged ignores
				// fixes when there is no last point.
				mTracking = false;

				updateControls();
				break;

			case R.id.mapmodemenu:
				mMapLayers.reset();
				showDialog(LAYERS_DIALOG);
				break;

			// Centers on the fence if it has points, otherwise on the last known fix; with
			// neither, the map stays put.
			case R.id.centerfence:

				if (mOverlay.hasPoints())
				{
					MapUtil.zoomToSpan(mMapView, mOverlay.getPoints());
				}
				else if (mLocation != null)
				{
					SemicirclePoint point = GeoUtil.semiFromLocation(mLocation);
					mMapView.animateTo(point);
				}

				break;

			case R.id.searchmenu:

				if (mSearchLayout.getVisibility() != View.VISIBLE)
				{
					showSearch();
				}

				break;
		}

		return true;
	}

	private void showSearch()
	{
		mSearchLayout.setVisibility(View.VISIBLE);
		// Slides the search bar down from one of its own heights above its final position.
		TranslateAnimation animIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
		animIn.setInterpolator(new LinearInterpolator());
		animIn.setDuration(ANIMATION_DURATION);
		mSearchLayout.startAnimation(animIn);
	}

	private void hideSearch()
	{
		TranslateAnimation animOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
		animOut.setDuration(ANIMATION_DURATION);
		animOut.setInterpolator(new LinearInterpolator());
		// The layout is hidden only when the slide-out ends, so it stays drawn while animating off
		// screen.
		animOut.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation a)
			{
				mSearchLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation a)
			{
			}

			@Override
			public void onAnimationStart(Animation a)
			{
			}
		});
		mSearchLayout.startAnimation(animOut);
	}

	public void onPointAdded()
	{
		updateControls();
	}

	/**
	 * Called by the overlay when a tapped point is refused; the message tells the user that fence
	 * edges may not cross.
	 */
	public void onPointRejected()
	{
		Toast.makeText(this, getString(R.string.lines_cannot_cross), Toast.LENGTH_LONG).show();
	}

	public void onPointDeleted()
	{
		updateControls();
	}

	public void onPointMoved()
	{
		updateControls();
	}

	private class SearchTask extends AsyncTask<String, Void, List<Address>>
	{
		@Override
		protected List<Address> doInBackground(String... params)
		{
			// Runs off the main thread and makes up to four geocoding attempts, since the counter
			// goes 0 to 3 before each increment. Each attempt asks for 20 matches, and the first
			// non-empty list is returned. IOExceptions are logged and retried, and null means
			// every attempt failed or found nothing.
			Geocoder coder = new Geocoder(CreateFenceActivity.this);
			String search = params[0];
			List<Address> results = null;
			int numTries = 0;

			while (numTries <= 3)
			{
				numTries++;

				try
				{
					results = coder.getFromLocationName(search, 20);

					if (results.size() > 0)
					{
						if (mProgress != null && mProgress.isShowing())
						{
							mProgress.dismiss();
						}

						return results;
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (mProgress != null && mProgress.isShowing())
			{
				mProgress.dismiss();
			}

			return null;
		}

		protected void onPostExecute(List<Address> result)
		{
			// A single match pans straight to it; several are listed for the user to choose; null
			// shows an error toast. The spinner is hidden in every case.
			if (result != null)
			{
				if (result.size() == 1)
				{
					Address addr = result.get(0);
					SemicirclePoint point = new SemicirclePoint(addr.getLatitude(), addr.getLongitude());
					mMapView.animateTo(point);
					hideSearch();
				}
				else
				{
					AddressAdapter adapter = new AddressAdapter(result);
					mResultsList.setAdapter(adapter);
					mResultsList.setVisibility(View.VISIBLE);

					if (adapter.getCount() == 0)
					{
						mEmpty.setVisibility(View.VISIBLE);
					}

					mMapView.setZoomButtonsVisible(false);
				}
			}
			else
			{
				Toast.makeText(CreateFenceActivity.this, R.string.search_error, Toast.LENGTH_LONG).show();
			}

			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first closes the result list and search bar, then only the search bar, and only
			// after that falls through to the default behavior.
			if (mResultsList.getVisibility() == View.VISIBLE)
			{
				mResultsList.setVisibility(View.INVISIBLE);
				mEmpty.setVisibility(View.GONE);
				mMapView.setZoomButtonsVisible(true);
				hideSearch();
			}
			else if (mSearchLayout.getVisibility() == View.VISIBLE)
			{
				hideSearch();
			}
			else
			{
				handled = super.onKeyDown(keyCode, event);
			}
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Handles walking capture. Non-GPS fixes are ignored entirely. Each GPS fix recenters the map
	 * and becomes mLocation. While tracking, the fix is compared with the last point and the
	 * reference point. Fixes less than 1 m from the last point are ignored. A turn of 150 degrees
	 * or more is rejected. A turn of 30 degrees or less moves the last point forward along the
	 * same line. A larger turn adds a corner only once the fix is at least 5 m from the reference
	 * point.
	 */
	public synchronized void onLocationChanged(Location location)
	{
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
		{
			SemicirclePoint point = GeoUtil.semiFromLocation(location);
			mMapView.animateTo(point);
			mLocation = location;

			if (mTracking)
			{
				StringBuilder builder = new StringBuilder();
				SemicirclePoint lastSemi = mOverlay.getLastPoint();
				SemicirclePoint refSemi = mOverlay.getReferencePoint();

				// With no last point there is nothing to extend; this early return, like the
				// others below, also skips updateControls.
				if (lastSemi == null)
				{
					return;
				}

				// With no reference point no bearing can be measured yet, so the fix is appended
				// directly as the next point.
				if (refSemi == null)
				{
					mOverlay.addPoint(point);
					updateControls();
					mMapView.getMapView().postInvalidate();
					return;
				}

				Location last = GeoUtil.locationFromSemi(lastSemi);
				Location ref = GeoUtil.locationFromSemi(refSemi);
				float pointdist = ref.distanceTo(location);
				float dist = last.distanceTo(location);

				if (dist >= MIN_TRAVEL_DIST)
				{
					float direction = ref.bearingTo(last);
					float newDirection = last.bearingTo(location);
					builder.append("Last Bearing: ").append("" + direction);
					builder.append("\nNew Bearing: ").append("" + newDirection);

					// Example: the reference-to-last bearing is 90 and the last-to-new bearing is
					// 100, giving a diff of 10, so the last point is replaced. A new bearing of
					// -90 gives a diff of 180, so the fix is rejected.
					float diff = calculateBearingDiff(direction, newDirection);

					if (diff >= 150) // rejected...sharp angle
					{
						return;
					}
					else
					{
						builder.append("\nDiff: " + diff);

						if (diff <= 30) // azimuth aligned...replace last point
						{
							mOverlay.replaceLastPoint(point);
						}
						else // new angle
						{
							if (pointdist >= MIN_POINT_DIST) // point distance satisfied
							{
								// On a bearing change past 5 m, the first such fix is only
								// remembered and adds no point. Once mBearingChangeLoc is set,
								// the next qualifying fix adds a point and clears it.
								if (mBearingChangeLoc != null) // second location with new bearing
								{
									mOverlay.addPoint(point);
									mBearingChangeLoc = null;
									updateControls();
								}
								else // remember where the bearing changed and wait for the next location
								{
									mBearingChangeLoc = location;
								}
							}
							else // point distance not satisfied...replace last point
							{
								mOverlay.replaceLastPoint(point);
							}
						}

						// Capture stops automatically once the device's point limit is reached.
						if (mOverlay.numPoints() == mMaxFencePoints)
						{
							mTracking = false;
						}

						mMapView.getMapView().postInvalidate();
						TextView tv = (TextView) findViewById(R.id.diagnostics);
						tv.setText(builder.toString());
					}
				}
			}

			updateControls();
		}
	}

	// converts two -180 -> 180 bearings to values 0 -> 360 and returns the angle between them (0 -> 180)
	private float calculateBearingDiff(float bearing1, float bearing2)
	{
		// shift negative bearings into the 180 -> 360 range
		float bearingA = (bearing1 < 0) ? 180 - (bearing1 * -1) + 180 : bearing1;
		// Example: -170 becomes 180 - 170 + 180 = 190, and 170 stays 170, giving a diff of 20. For
		// 10 and -10, -10 becomes 350 and the raw diff of 340 folds to 180 - 160 = 20.
		float bearingB = (bearing2 < 0) ? 180 - (bearing2 * -1) + 180 : bearing2;

		float diff = Math.abs(bearingA - bearingB);

		// Folding keeps the result the smaller angle between the two directions, so it never
		// exceeds 180.
		if (diff > 180)
		{
			diff = 180 - (diff - 180);
		}

		return diff;
	}

	/**
	 * Checkbox callback for the layers dialog; index 0 is the only item. The changed flag is set
	 * only when the new value differs from the stored one, and nothing is applied until OK is
	 * pressed.
	 */
	public void onClick(DialogInterface dialog, int which, boolean isChecked)
	{
		switch (which)
		{
			case 0: // satellite

				if (mMapLayers.mSatellite != isChecked)
				{
					mMapLayers.mSatelliteChanged = true;
				}

				mMapLayers.mSatellite = isChecked;
				break;
		}
	}
}
