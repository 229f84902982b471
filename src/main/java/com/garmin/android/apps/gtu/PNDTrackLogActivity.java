/*
 * Shows a device's recent track log on a map and lets the user step through its points one at a
 * time. onResume asks SessionManager for points from the last 20 minutes, and the result arrives
 * through onTracklogTaskComplete. That callback passes it to updateCache, which stores the
 * reversed point list, rebuilds the overlay through populateOverlay and sets the previous/next
 * buttons. A null result for a friend's device removes its session from the cache and database and
 * shows the session-expired dialog. mTrackLogPoints and mCurrentPointIndex are the navigation
 * state shared by the click handlers, and they are saved and restored across activity recreation.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmin.android.apps.gtu.db.DatabaseManager;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.apps.gtu.domain.MapLayers;
import com.garmin.android.apps.gtu.domain.PNDDevice;
import com.garmin.android.apps.gtu.domain.TrackLog;
import com.garmin.android.apps.gtu.map.CustomMyLocationOverlay;
import com.garmin.android.apps.gtu.map.MapUtil;
import com.garmin.android.apps.gtu.map.TrackDeviceOverlay;
import com.garmin.android.apps.gtu.query.SessionManager;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.apps.gtu.util.NavBarManager;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class PNDTrackLogActivity extends GtuMapActivity implements CustomMyLocationOverlay.MyLocationListener,
        SessionManager.ITracklogTaskListener, DialogInterface.OnMultiChoiceClickListener, View.OnClickListener
{

    private static final String TAG = PNDTrackLogActivity.class.getSimpleName();

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate to restore the point
     * list and the selected point.
     */
    private static final String KEY_TRACK_POINTS = "track_points";
    private static final String KEY_CURRENT_POINT_INDEX = "index";

    private static final long ROLLING_TIME = 1200000L; // request points within
    // the past 20 minutes
    private static final long REFRESH_TASK_INTERVAL = 60000L; // one minute
    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog; REQ_TURN_GPS_ON is the
     * request code matched in onActivityResult when returning from the location settings screen.
     */
    private static final int SESSION_EXPIRED_DIALOG = 100;
    private static final int LAYERS_DIALOG = 1000;
    private static final int REQ_TURN_GPS_ON = 1001;
    private static final int TURN_GPS_ON_DIALOG = 101;

    private Timer mTimer;
    /**
     * Looked up in onCreate from the friend cache or the device cache; its session id and type
     * drive each track log request, and updateDevice copies fresh fields into it.
     */
    private Device mDevice;
    private SessionManager mSessionManager;
    private TrackDeviceOverlay mOverlay;
    private CustomMyLocationOverlay mMyLocationOverlay;
    private LinearLayout mTrackLogMessageLayout;
    /**
     * Latest fix delivered by mMyLocationOverlay through onLocationChanged.
     */
    private Location mMyCurrentLocation;
    private MapLayers mMapLayers;
    /**
     * Decides whether an empty task result removes the session; for a non-friend device a null
     * result changes nothing.
     */
    private boolean mIsFriendDevice;
    /**
     * Points in the reverse of the order the track log returned them; null when the device has no
     * track log.
     */
    private ArrayList<Location> mTrackLogPoints;
    /**
     * Index into mTrackLogPoints of the point shown in mPointInfo; onClick keeps it between 0 and
     * size - 1.
     */
    private int mCurrentPointIndex;
    private ImageButton mPreviousPoint;
    private ImageButton mNextPoint;
    private TextView mPointInfo;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pnd_track_log);
        doOnCreate(true);

        // The database must be ready before updateCache checks for and deletes friend session
        // rows.
        if (!DatabaseManager.isDatabaseSetup())
        {
            DatabaseManager.setUpDatabase(this);
        }

        mPreviousPoint = (ImageButton) findViewById(R.id.previouspoint);
        mNextPoint = (ImageButton) findViewById(R.id.nextpoint);
        mPointInfo = (TextView) findViewById(R.id.pointinfo);

        mPreviousPoint.setOnClickListener(this);
        mNextPoint.setOnClickListener(this);

        // Get device from the cached device list
        Intent i = getIntent();
        // "deviceInfo" is the key into DeviceCache and "session" the key into FriendDeviceCache;
        // only one of them is used, chosen by "isFriend".
        final String deviceId = i.getStringExtra("deviceInfo");
        final String sessionId = i.getStringExtra("session");
        final boolean isFriend = getIntent().getBooleanExtra("isFriend", false);

        if (isFriend)
        {
            mDevice = FriendDeviceCache.getInstance().getDevice(sessionId);
            mIsFriendDevice = true;
        }
        else
        {
            mDevice = DeviceCache.getInstance().get(deviceId);
            mIsFriendDevice = false;
        }

        // This activity is passed as the MyLocationListener, so fixes from the overlay arrive in
        // onLocationChanged.
        mMyLocationOverlay = new CustomMyLocationOverlay(this, (MapView) mMapView.getMapView(), this, true);
        mOverlay = new TrackDeviceOverlay();

        mTrackLogMessageLayout = (LinearLayout) findViewById(R.id.trackmessagelayout);
        mMapLayers = new MapLayers("MapLayers");
        mMapLayers.initialize(this);
        mMapView.setZoomAutoDismissed(true);
        // The map starts in satellite mode when mMapLayers.mSatellite is set after initialize.
        mMapView.setSatellite(mMapLayers.mSatellite);
        ((MapView) mMapView.getMapView()).getOverlays().add(mMyLocationOverlay);

        mSessionManager = new SessionManager();

        // populateOverlay centers on the first valid point and shows its timestamp, so the saved
        // point is centered and labelled afterwards to restore the user's position in the list.
        if (savedInstanceState != null)
        {
            mTrackLogPoints = savedInstanceState.getParcelableArrayList(KEY_TRACK_POINTS);
            mCurrentPointIndex = savedInstanceState.getInt(KEY_CURRENT_POINT_INDEX);

            updatePreviousNextButtons();
            populateOverlay();

            if (mTrackLogPoints != null)
            {
                Location loc = mTrackLogPoints.get(mCurrentPointIndex);
                mMapView.setCenter(GeoUtil.semiFromLocation(loc));
                mPointInfo.setText(NavBarManager.getSimpleTimestamp(this, loc.getTime(), true));
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // When GPS is off, the prompt dialog leads to the settings screen, and onActivityResult
        // repeats this check.
        if (mMyLocationOverlay.isGpsProviderEnabled(this))
        {
            showCurrentLocation();
        }
        else
        {
            promptForGps();
        }

        // A new request is made on every resume, so returning to the activity refreshes the last
        // 20 minutes of points.
        startTask();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mMyLocationOverlay.disableMyLocation();
        // The running task is cancelled so no completion callback updates the views while the
        // activity is paused.
        cancelTasks();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {

        // A null list is saved when there are no points, and onCreate then skips recentering.
        outState.putParcelableArrayList(KEY_TRACK_POINTS, mTrackLogPoints);
        outState.putInt(KEY_CURRENT_POINT_INDEX, mCurrentPointIndex);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.trackhistory_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.maplayersmenu:
                mMapLayers.reset();
                showDialog(LAYERS_DIALOG);
                break;
        }

        // Returns true for every item, whether or not it was handled.
        return true;
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.previouspoint:
                // Each step moves one point, updates the buttons, recenters and shows that point's
                // timestamp; for example, with 3 points at index 2, "next" does nothing because 2
                // < 3 - 1 is false.
                if (mCurrentPointIndex > 0)
                {
                    mCurrentPointIndex--;
                    Location loc = mTrackLogPoints.get(mCurrentPointIndex);
                    updatePreviousNextButtons();
                    mMapView.setCenter(GeoUtil.semiFromLocation(loc));
                    mPointInfo.setText(NavBarManager.getSimpleTimestamp(this, loc.getTime(), true));
                }
                break;
            case R.id.nextpoint:
                if (mTrackLogPoints != null && mCurrentPointIndex < mTrackLogPoints.size() - 1)
                {
                    mCurrentPointIndex++;
                    Location loc = mTrackLogPoints.get(mCurrentPointIndex);
                    updatePreviousNextButtons();
                    mMapView.setCenter(GeoUtil.semiFromLocation(loc));
                    mPointInfo.setText(NavBarManager.getSimpleTimestamp(this, loc.getTime(), true));
                }
                break;
        }

    }

    /**
     * Returns null for an unknown id. Android keeps the created dialog per id, so values read
     * here, such as the satellite check state, are taken when the dialog is first built.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder builder;
        AlertDialog alertDialog = null;

        if (id == TURN_GPS_ON_DIALOG)
        {
            // Create our AlertDialog
            builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.trn_gps_on));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    PNDTrackLogActivity.this.startActivityForResult(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQ_TURN_GPS_ON);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            alertDialog = builder.create();
        }
        else if (id == SESSION_EXPIRED_DIALOG)
        {
            // Create our AlertDialog
            builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.session_exp_msg));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The caller receives "finish" set to true plus the device id, then this
                    // activity closes.
                    dialog.dismiss();
                    Intent i = new Intent();
                    i.putExtra("finish", true);
                    i.putExtra("deviceInfo", mDevice.getDeviceId());
                    setResult(RESULT_OK, i);
                    finish();
                }
            });

            alertDialog = builder.create();
        }
        else if (id == LAYERS_DIALOG)
        {
            // The only choice is satellite, at position 0, which matches the case in
            // onClick(DialogInterface, int, boolean).
            CharSequence[] choices = new CharSequence[]
            {
                getString(R.string.satellite)
            };

            boolean[] isSelected = new boolean[]
            {
                    mMapView.isSatellite()
            };

            builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.map_layers));
            builder.setMultiChoiceItems(choices, isSelected, this);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Checkbox clicks have already updated mMapLayers; OK persists them, applies
                    // satellite mode and rebuilds the overlay.
                    mMapLayers.persist(PNDTrackLogActivity.this);
                    dialog.dismiss();
                    mMapView.setSatellite(mMapLayers.mSatellite);
                    populateOverlay();
                }
            });

            alertDialog = builder.create();
        }

        return alertDialog;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning from settings rechecks GPS; if it is still off the prompt is shown again, so
        // the loop ends only when GPS is enabled or the user cancels.
        if (requestCode == REQ_TURN_GPS_ON)
        {
            if (mMyLocationOverlay.isGpsProviderEnabled(this))
            {
                showCurrentLocation();
            }
            else
            {
                promptForGps();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        switch (which)
        {
            case 0:
                // mSatelliteChanged records only an actual flip; for example, checking a box that
                // was already on leaves it false.
                if (mMapLayers.mSatellite != isChecked)
                {
                    mMapLayers.mSatelliteChanged = true;
                }

                mMapLayers.mSatellite = isChecked;
                break;
        }

    }

    @Override
    public void onTracklogTaskBegin()
    {
        // The message layout stays visible while the request runs and is hidden in
        // onTracklogTaskComplete.
        mTrackLogMessageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTracklogTaskComplete(Device device)
    {
        mTrackLogMessageLayout.setVisibility(View.INVISIBLE);

        // A null device means the request returned no device for this session, which updateCache
        // treats as removal.
        if (device == null)
        {
            updateCache(null, true);
        }
        else
        {
            updateCache(device, false);
        }
    }

    public void onLocationChanged(Location location)
    {
        mMyCurrentLocation = location;
    }

    private void showCurrentLocation()
    {
        mMyLocationOverlay.enableMyLocation();
    }

    private void promptForGps()
    {
        showDialog(TURN_GPS_ON_DIALOG);
    }

    private void startTask()
    {
        // Points newer than now minus 1,200,000 ms are requested; for example, now =
        // 1,000,000,000,000 gives 999,998,800,000.
        long timestamp = System.currentTimeMillis() - ROLLING_TIME;

        final String session = mDevice.getSessionId();
        mSessionManager.retrieveTrackLogs(this, this, session, timestamp, mDevice.getDeviceType());
    }

    private void cancelTasks()
    {

        Log.d(TAG, "Cancelling all existing tasks.....");

        if (mSessionManager.isRunningTracklogTask())
        {
            mSessionManager.cancelTracklogTaskIfRunning();
        }

        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * With removeDevice set, only a friend's device is dropped; otherwise the points are replaced
     * according to the track log, then the buttons and mDevice are refreshed. The device must be
     * non-null when removeDevice is false.
     */
    private void updateCache(Device device, boolean removeDevice)
    {
        if (removeDevice)
        {
            if (mIsFriendDevice)
            {
                // Friend device, remove from friend device cache and db
                FriendDeviceCache.getInstance().remove(mDevice.getSessionId());
                if (DatabaseManager.doesSessionIdAlreadyExist(mDevice.getSessionId()))
                {
                    DatabaseManager.deleteFromDb(mDevice.getSessionId());
                }

                showDialog(SESSION_EXPIRED_DIALOG);
            }
        }
        else
        {
            if (device.getTrackLog() != null)
            {
                TrackLog log = device.getTrackLog();
                List<Location> points = log.getPoints();

                // A track log with no points shows an error and keeps any previous points and
                // index.
                if ((points != null) && (points.size() > 0))
                {
                    // Save off the points and reverse the list
                    mTrackLogPoints = (ArrayList<Location>) device.getTrackLog().getPoints();
                    Collections.reverse(mTrackLogPoints);
                    mCurrentPointIndex = 0; // start at the first point of the reversed list
                    populateOverlay();
                }
                else
                {
                    Toast.makeText(this, getString(R.string.error_get_history), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // There are no track points for this device, clear the map
                mTrackLogPoints = null;
                mCurrentPointIndex = 0;
                populateOverlay();
                Toast.makeText(this, getString(R.string.no_history), Toast.LENGTH_LONG).show();
            }

            updatePreviousNextButtons();
            updateDevice(device);
        }
    }

    private void updateDevice(Device newDevice)
    {
        // Copies fields only when the session info was retrieved and both devices are PNDDevice,
        // as the casts require; a friend's GtuDevice is left as it is.
        if (newDevice.getSessionInfoStatus().equals(Device.SessionInfoStatus.INFO_RETRIEVED)
                && mDevice instanceof PNDDevice && newDevice instanceof PNDDevice)
        {
            mDevice.setName(newDevice.getName());
            mDevice.setDeviceId(newDevice.getDeviceId());
            mDevice.setDeviceType(newDevice.getDeviceType());
            mDevice.setSessionId(newDevice.getSessionId());
            mDevice.setStatus(newDevice.getStatus());
            ((PNDDevice) mDevice).setDestinationName(((PNDDevice) newDevice).getDestinationName());
            ((PNDDevice) mDevice).setDestination(((PNDDevice) newDevice).getDestination());
            ((PNDDevice) mDevice).setArrivalTime(((PNDDevice) newDevice).getArrivalTime());

            // A missing track log in the new data leaves the existing one in place.
            if (newDevice.hasTrackLog())
            {
                mDevice.setTrackLog(newDevice.getTrackLog());
            }

            ((PNDDevice) mDevice).setLastKnownLocation(((PNDDevice) newDevice).getLastKnownLocation());
            ((PNDDevice) mDevice).setTrackerId(((PNDDevice) newDevice).getTrackerId());
            ((PNDDevice) mDevice).setSpeed(((PNDDevice) newDevice).getSpeed());
        }
    }

    /**
     * Rebuilds the map overlays from scratch: a new track overlay with orange point and blue
     * last-known-location markers, then the my-location overlay. The map is centered on the first
     * valid point, with its timestamp, and zoomed to fit all valid points. Invalid locations are
     * skipped, so idx counts only valid points, and centering uses the first one even when earlier
     * entries were invalid.
     */
    private void populateOverlay()
    {

        SemicirclePoint location = null;

        mMapView.getOverlays().clear();

        List<SemicirclePoint> list = new ArrayList<SemicirclePoint>();
        mOverlay = new TrackDeviceOverlay();
        mOverlay.setDefaultMarker(getResources().getDrawable(R.drawable.marker_orange));
        mOverlay.setLastKnownLocationMarker(getResources().getDrawable(R.drawable.marker_blue));

        if (mTrackLogPoints != null)
        {
            // display points

            Iterator<Location> it = null;
            int idx = 0;
            it = mTrackLogPoints.iterator();

            while (it.hasNext())
            {
                Location point = it.next();

                if (MapUtil.isValidLocation(point))
                {
                    SemicirclePoint geoPoint = GeoUtil.semiFromLocation(point);

                    list.add(geoPoint);

                    // the first valid point centers the map
                    if (idx == 0)
                    {
                        location = GeoUtil.semiFromLocation(point);
                        mPointInfo.setText(NavBarManager.getSimpleTimestamp(this, point.getTime(), true));
                    }

                    idx++;
                }
                else
                {
                    list.remove(point);
                }
            }
        }

        mOverlay.setGeoPoints(list);
        mMapView.getOverlays().add(mOverlay);
        ((MapView) mMapView.getMapView()).getOverlays().add(mMyLocationOverlay);

        if (location != null)
        {
            mMapView.setCenter(location);
        }
        mMapView.getMapView().postInvalidate();
        // Zooming runs after centering and uses the same list as the overlay, so an empty list
        // gives nothing to fit.
        MapUtil.zoomToSpan(mMapView, list);
    }

    /**
     * For example, with 3 points, index 0 enables only next, index 2 enables only previous, and a
     * single point or a null list disables both.
     */
    private void updatePreviousNextButtons()
    {
        if (mTrackLogPoints != null)
        {
            if (mCurrentPointIndex > 0)
            {
                mPreviousPoint.setEnabled(true);
            }
            else
            {
                mPreviousPoint.setEnabled(false);
            }

            if (mCurrentPointIndex < mTrackLogPoints.size() - 1)
            {
                mNextPoint.setEnabled(true);
            }
            else
            {
                mNextPoint.setEnabled(false);
            }
        }
        else
        {
            mPreviousPoint.setEnabled(false);
            mNextPoint.setEnabled(false);
        }
    }
}
