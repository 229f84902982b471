/*
 * Shows a tracking device's stored positions on a map, limited to a time window the user can move.
 * onCreate finds the device in DeviceCache, wires the point buttons, range spinner and seek bar,
 * and starts a TrackLogTask. That task fetches the latest location, can wait for a fresh track
 * log, then stores the fetched log on the device object. populateOverlay turns that log into
 * markers, keeping only valid points between mFrom and mTo (set by updateDateRange) and capping
 * their count, and setCurrentItem moves the highlighted marker and the time text. When the first
 * window is empty, two Handler messages pick a spinner range and seek position that reach the
 * newest point; only plan value 2 lets the window move, other plans always see the last 24 hours.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceStatusResponse;
import com.garmin.android.apps.gtu.domain.FeatureSets;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.MapLayers;
import com.garmin.android.apps.gtu.domain.TrackLog;
import com.garmin.android.apps.gtu.map.DeviceLocationOverlay;
import com.garmin.android.apps.gtu.map.LocationsOverlay;
import com.garmin.android.apps.gtu.map.MapUtil;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.DemoQueryManager;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.apps.gtu.util.StatusManager;
import com.garmin.android.framework.maps.tiled.bridge.ItemizedOverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayItemBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.garmin.proto.generated.GoFetchProto;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity will show a complete track history.
 */
public class TrackHistoryActivity extends GtuMapActivity implements View.OnClickListener,
        ItemizedOverlayBridge.OnFocusChangeListener, DialogInterface.OnMultiChoiceClickListener,
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, Handler.Callback {

    private static final String TAG = "TrackHistoryActivity";

    /**
     * Millisecond lengths for the six spinner positions (0 to 5), from 3,600,000 ms for one hour
     * up to 86,400,000 ms for a day, which still fits in an int.
     */
    private static final int ONE_HOUR_MILLIS = 3600000;
    private static final int TWO_HOUR_MILLIS = 3600000 * 2;
    private static final int FOUR_HOUR_MILLIS = 3600000 * 4;
    private static final int EIGHT_HOUR_MILLIS = 3600000 * 8;
    private static final int SIXTEEN_HOUR_MILLIS = 3600000 * 16;
    private static final int ONE_DAY_MILLIS = 3600000 * 24;

    /**
     * Ids passed to showDialog and handled in onCreateDialog, where PROGRESS_DIALOG shares its
     * branch with the default case.
     */
    public static final int PROGRESS_DIALOG = 1000;
    public static final int LAYERS_DIALOG = 1001;
    public static final int UPSALE_DIALOG = 1002;
    public static final int DEVICE_UNAVAILABLE_DIALOG = 1003;
    public static final int DEVICE_TIMEOUT_DIALOG = 1004;

    /**
     * mOverlay holds one item per entry of mFilteredLog, in the same order, and mCurrentOverlay
     * draws the single highlighted marker on top of that track.
     */
    private DeviceLocationOverlay mCurrentOverlay;
    private LocationsOverlay mOverlay;

    /**
     * Index into mFilteredLog and mOverlay, where -1 means nothing is selected; mCurrentLocation
     * survives overlay rebuilds so the same point can be found again by its timestamp.
     */
    private int mCurrentPoint = -1;
    private Location mCurrentLocation;

    private Device mDeviceInfo;

    private TextView mName;
    private TextView mRange;
    private TextView mPointInfo;

    private ImageButton mPrevious;
    private ImageButton mNext;
    private Button mSeekLeft;
    private Button mSeekRight;

    private SeekBar mRangeSeeker;
    private Spinner mRangeSelection;

    private RelativeLayout mNavBar;
    private LinearLayout mSliderBar;
    private ImageView mToggle;

    /**
     * Inclusive window bounds in epoch milliseconds, recomputed by updateDateRange from mNow, the
     * spinner range and the seek bar progress.
     */
    private long mFrom;
    private long mTo;

    /**
     * Reference time that every window is measured back from; it is set in onCreate and reset at
     * the start of each background fetch. mFilteredLog holds the accepted points in reverse order
     * of the log's own list.
     */
    private long mNow;
    private List<Location> mFilteredLog;

    /**
     * mProgress is the dialog shown while mTask runs, and mTask is replaced by a new TrackLogTask
     * on every refresh.
     */
    private ProgressDialog mProgress;
    private TrackLogTask mTask;

    /**
     * Holds the satellite choice and mFullTrackLog, which is true only for plan 2 and turns off
     * the numbered markers.
     */
    private MapLayers mMapLayers;

    /**
     * Device plan: 1 is basic, 2 is deluxe
     */
    private int mPlan;

    /**
     * Kept so the button listeners can read the remind-me checkbox of the dialog they belong to.
     */
    private Dialog mUpsaleDialog;

    /**
     * Supplies whether track history is supported, the maximum point count and the history length
     * in minutes.
     */
    private FeatureSets mFeatureSets;

    /**
     * Whether points are limited to the selected date range
     */
    private boolean mTimeBoxPoints = true;

    /**
     * Boolean on when to allow populating overlay
     */
    private boolean mAllowPopulateOverlay = false;

    /**
     * Flag to hold the current point in saved instance state.
     */
    private int mSavedCurrentItem = -1;

    /**
     * Interval restored from the saved instance state.
     */
    private int mSavedInterval = -1;

    /**
     * Last spinner interval selected
     */
    private int mLastSelectedInterval = -1;

    /**
     * Boolean to turn on/off Upsale Dialog
     */
    private boolean mShowDialog = false;

    /**
     * Handler for configuring the trackhistory screen after a track log query
     */
    private Handler mHandler = new Handler(this);

    /**
     * Message to find ideal date range based off the latest point and when it was reported
     */
    private static final int MESSAGE_FIND_IDEAL_DATE_RANGE = 1;

    /**
     * Message to set the range seeker progress from the ideal difference
     */
    private static final int MESSAGE_SET_IDEAL_PROGRESS = 2;

    /**
     * Constant to store difference is not set.
     */
    private static final long DIFFERENCE_NOT_SET = -1;

    /**
     * Stored difference between the latest point and the max time.
     */
    private long mIdealDifference = DIFFERENCE_NOT_SET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trackhistory);

        // get device to display
        String deviceId = getIntent().getStringExtra("deviceInfo");
        // The id comes from the "deviceInfo" extra; the activity finishes before any view setup
        // unless the cache returns a GtuDevice, because later code casts to GtuDevice and relies
        // on mFeatureSets.
        mDeviceInfo = DeviceCache.getInstance().get(deviceId);
        if ((mDeviceInfo != null) && (mDeviceInfo instanceof GtuDevice)) {
            GtuDevice gtuDevice = (GtuDevice) mDeviceInfo;
            mFeatureSets = gtuDevice.getFeatureSets();
        } else {
            Log.e(TAG, "Error......device not found");
            finish();
            return;
        }

        super.doOnCreate(false);
        mMapView.setZoomAutoDismissed(true);

        mPrevious = (ImageButton) findViewById(R.id.previouspoint);
        mPrevious.setOnClickListener(this);

        mNext = (ImageButton) findViewById(R.id.nextpoint);
        mNext.setOnClickListener(this);

        mName = (TextView) findViewById(R.id.name);
        mName.setText(mDeviceInfo.getName());

        mRange = (TextView) findViewById(R.id.range);

        mRangeSeeker = (SeekBar) findViewById(R.id.rangeseeker);
        mRangeSeeker.setOnSeekBarChangeListener(this);

        mRangeSelection = (Spinner) findViewById(R.id.rangeselection);
        mRangeSelection.setOnItemSelectedListener(this);

        mSeekLeft = (Button) findViewById(R.id.seekleft);
        mSeekLeft.setOnClickListener(this);
        mSeekRight = (Button) findViewById(R.id.seekright);
        mSeekRight.setOnClickListener(this);

        mNavBar = (RelativeLayout) findViewById(R.id.navbar);
        mSliderBar = (LinearLayout) findViewById(R.id.sliderbar);
        mSliderBar.setOnClickListener(this);

        mToggle = (ImageView) findViewById(R.id.toggle);
        mPointInfo = (TextView) findViewById(R.id.pointinfo);

        mFilteredLog = new ArrayList<Location>();

        // Loads the stored layer choices and applies the satellite flag to the map before any data
        // arrives.
        mMapLayers = new MapLayers("MapLayers");
        mMapLayers.initialize(this);
        mMapView.setSatellite(mMapLayers.mSatellite);

        // Only plan 2 keeps the toggle and slider bar and makes the nav bar clickable, and only
        // plan 2 draws plain markers instead of numbered ones.
        mPlan = StatusManager.getDevicePlan(mDeviceInfo);
        mMapLayers.mFullTrackLog = (mPlan == 2);
        if (mPlan != 2) {
            mToggle.setVisibility(View.GONE);
            mSliderBar.setVisibility(View.GONE);
        } else {
            mNavBar.setOnClickListener(this);
        }

        // The spinner positions 0 to 5 map to 1, 2, 4, 8, 16 and 24 hours through
        // getRangeByPosition and to seek bar lengths through updateSeekBarMax.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.rangemodes,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRangeSelection.setAdapter(adapter);

        // Configure Seeker based on when the current system time
        mNow = System.currentTimeMillis();
        // Computes a first window before any data exists; with no current location the seek bar
        // sits at its maximum, so the window ends at mNow.
        updateSeekBar();
        updateDateRange();

        GtuDevice gtuDevice = (GtuDevice) mDeviceInfo;
        gtuDevice.getTrackLog();

        // On a restore the log already stored on the device object is reused and no new fetch
        // starts.
        if (savedInstanceState != null) {
            mSavedInterval = savedInstanceState.getInt("interval");
            // The fallback is mFilteredLog.size() - 1, which is -1 because the list was just
            // created, and populateOverlay treats -1 as no saved item.
            mSavedCurrentItem = savedInstanceState.getInt("currentItem", mFilteredLog.size() - 1);
            int selectedInterval = mRangeSelection.getSelectedItemPosition();
            // Handle screen rotating where the range is for a deluxe plan
            // Check to make sure the plan hasn't changed during a screen rotation
            if (mPlan == 2) {
                mToggle.setVisibility(View.VISIBLE);
            }
            // When the saved spinner position matches, recording it in mLastSelectedInterval makes
            // the spinner's later onItemSelected ignore it, so the restored point is not reset;
            // otherwise the overlay stays unbuilt until onItemSelected re-enables populating.
            if (mSavedInterval == selectedInterval || mPlan != 2) {
                if (mSavedInterval == selectedInterval) {
                    mLastSelectedInterval = mRangeSelection.getSelectedItemPosition();
                }
                mAllowPopulateOverlay = true;
                populateOverlay();
            }
        } else {
            // cancel any running task
            if (mTask != null) {
                if (!mTask.isCancelled()) {
                    mTask.cancel(true);
                }
            }
            // Fresh start: the progress dialog covers the fetch, and cancelling that dialog
            // finishes the activity.
            mAllowPopulateOverlay = true;
            showDialog(PROGRESS_DIALOG);
            mTask = new TrackLogTask(mDeviceInfo.getDeviceId());
            mTask.execute();
            // Show the upsale dialog if the device is not a deluxe plan
            if (mPlan != 2) {
                // The upsale dialog is queued only for plans other than 2, and only while the
                // stored flag is true, which is its default until setRemindMeLaterFlag writes it.
                SharedPreferences prefs = getSharedPreferences("marketing", MODE_PRIVATE);
                mShowDialog = prefs.getBoolean("deluxe_upsale_track_history", true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the device cache is no longer has device finish the activity
        if (DeviceCache.getInstance().size() == 0) {
            finish();
        }

        // Show upsale dialog
        else if (mShowDialog) {
            // onCreateDialog clears mShowDialog when it builds this dialog, so later resumes do
            // not ask for it again.
            showDialog(UPSALE_DIALOG);
        }
    }

    /**
     * Populate the overlay with the current trackreport
     */
    public void populateOverlay() {
        GtuDevice gtuDevice = (GtuDevice) mDeviceInfo;
        TrackLog log = gtuDevice.getTrackLog();
        // Nothing is drawn until a log exists and populating is allowed; every call rebuilds both
        // overlays from scratch.
        if ((log != null) && mAllowPopulateOverlay) {
            List<Location> points = log.getPoints();

            // Removes every overlay from the map; both overlays are added back after the items are
            // built.
            mMapView.getOverlays().clear();

            mOverlay = new LocationsOverlay(getResources().getDrawable(R.drawable.marker_orange));
            mOverlay.setOnFocusChangeListener(this);

            mCurrentOverlay = new DeviceLocationOverlay();
            mCurrentOverlay.setMarker(getResources().getDrawable(R.drawable.marker_blue));

            mFilteredLog.clear();

            // Walks the log from its end to its start. The duplicate check compares only with the
            // last accepted point, so times 5, 5, 3 (walked as 3, 5, 5) keep 3 and 5, and skipped
            // points never update last.
            Location last = null;
            int size = points.size();
            for (int i = size - 1; i >= 0; i--) {
                Location location = points.get(i);

                if ((last != null) && (location.getTime() == last.getTime())) {
                    continue;
                }

                if (MapUtil.isValidLocation(location)) {

                    // Both bounds are inclusive, so a point exactly at mFrom or mTo is kept; with
                    // time boxing off, every valid point is kept.
                    if (mTimeBoxPoints) {
                        if (location.getTime() < mFrom) {
                            continue;
                        }

                        if (location.getTime() > mTo) {
                            continue;
                        }
                    }

                    mFilteredLog.add(location);
                    last = location;
                }
            }

            // Filter out points beyond the max amount
            int maxPoints = 0;
            if (mFeatureSets.isTrackHistoryFeatureSupported()) {
                maxPoints = mFeatureSets.getTrackHistoryMaxPoints();
            }
            if (maxPoints > -1) {
                if (mFilteredLog.size() > maxPoints) {
                    while (mFilteredLog.size() > maxPoints) {
                        // Trimming removes from index 0: with 12 points and a limit of 10, the
                        // first two entries go and the last ten remain.
                        mFilteredLog.remove(0);
                    }
                }
            }

            // Build overlay items for the filtered points
            List<SemicirclePoint> semiPoints = new ArrayList<SemicirclePoint>(mFilteredLog.size());
            for (int i = 0; i < mFilteredLog.size(); i++) {
                Location location = mFilteredLog.get(i);
                // The snippet is the overlay's size before adding, which equals the item's index
                // i; onFocusChanged parses it back into an index.
                OverlayItemBridge item = new OverlayItemBridge(GeoUtil.semiFromLocation(location), "", ""
                        + mOverlay.size());
                // Get the track marker drawable
                Drawable marker = getTrackMarker(i, mFilteredLog.size());
                if ((marker != null) && !mMapLayers.mFullTrackLog) {
                    item.setMarker(marker);
                }
                mOverlay.addOverlay(item, false);
                // Collects every filtered point so zoomToSpan can fit them all in view.
                semiPoints.add(GeoUtil.semiFromLocation(location));
            }

            // Populate overlay
            mOverlay.populateOverlay();

            // Change current item to selected item
            if (mFilteredLog.size() > 0) {
                // Selection order: first the index saved on restore (shown without animation and
                // then consumed), then the entry with the same timestamp as the previous
                // selection, then the last entry.
                if (mSavedCurrentItem != -1) {
                    setCurrentItem(mSavedCurrentItem, false);
                    mSavedCurrentItem = -1;
                } else if (mCurrentLocation != null) {
                    boolean itemSet = false;
                    for (int i = 0; i < mFilteredLog.size(); i++) {
                        Location check = mFilteredLog.get(i);
                        if (check.getTime() == mCurrentLocation.getTime()) {
                            setCurrentItem(i);
                            itemSet = true;
                            break;
                        }
                    }
                    // If we are unable to find something of similar dates set the current item to last
                    if (!itemSet) {
                        setCurrentItem(mFilteredLog.size() - 1);
                    }
                } else {
                    setCurrentItem(mFilteredLog.size() - 1);
                }
            } else {
                // With an empty window setCurrentItem is never called, so the buttons and the
                // no-history text are refreshed directly.
                updateNavigation();
                updateDisplay();
            }

            mMapView.getOverlays().add(mOverlay);
            mMapView.getOverlays().add(mCurrentOverlay);

            // Fits the map to all filtered points; for an empty window the list is empty.
            MapUtil.zoomToSpan(mMapView, semiPoints);

            mMapView.getMapView().postInvalidate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate to restore the selected point and to check that
        // the spinner range is unchanged.
        outState.putInt("currentItem", mCurrentPoint);
        outState.putInt("interval", mRangeSelection.getSelectedItemPosition());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task that exists and is still uncancelled gets marked on the device and
        // cancelled.
        if (mTask != null) {
            if (!mTask.isCancelled()) {
                GtuDevice gtuDevice = (GtuDevice) mDeviceInfo;
                // Set the retrieving status to Cancelled
                gtuDevice.setRetrievingStatus(2);
                mTask.cancel(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Only plan 1 gets the basic menu; any other value, 2 included, gets the deluxe menu.
        // onPostExecute can lower mPlan to 1.
        if (mPlan == 1) {
            inflater.inflate(R.menu.trackhistory_menu, menu);
        } else {
            inflater.inflate(R.menu.trackhistory_deluxe_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refreshmenu:
                // Refresh cancels any running fetch before starting a new one, so the old task's
                // onPostExecute is skipped.
                if (mTask != null) {
                    if (!mTask.isCancelled()) {
                        mTask.cancel(true);
                    }
                }
                // removeDialog discards the managed progress dialog, so showDialog makes
                // onCreateDialog build a fresh one.
                removeDialog(PROGRESS_DIALOG);
                showDialog(PROGRESS_DIALOG);
                mTask = new TrackLogTask(mDeviceInfo.getDeviceId());
                mTask.execute();
                break;

            case R.id.maplayersmenu:
                // The dialog's choices write into mMapLayers through the multi-choice onClick; OK
                // persists them and applies the satellite flag.
                mMapLayers.reset();
                showDialog(LAYERS_DIALOG);
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The nav bar listener is set only for plan 2, so this toggle happens only there.
            case R.id.navbar:
                if (mSliderBar.getVisibility() != View.VISIBLE) {
                    showSliderBar(true, true);
                } else {
                    showSliderBar(false, true);
                }
                break;
            case R.id.previouspoint:
                // Stepping past either end does nothing because setCurrentItem rejects
                // out-of-range indexes.
                setCurrentItem(mCurrentPoint - 1);
                break;
            case R.id.nextpoint:
                setCurrentItem(mCurrentPoint + 1);
                break;
            case R.id.seekleft:
                // SeekBar clamps progress to 0..max and reports the change with fromUser false, so
                // onProgressChanged also rebuilds the overlay.
                mRangeSeeker.setProgress(mRangeSeeker.getProgress() - 1);
                updateSeekerButtons();
                break;
            case R.id.seekright:
                mRangeSeeker.setProgress(mRangeSeeker.getProgress() + 1);
                updateSeekerButtons();
                break;
        }
    }

    /**
     * Slide the slider bar up or down.
     * 
     * @param show
     * @param animate
     */
    public void showSliderBar(boolean show, boolean animate) {
        // The slider bar's visibility and the toggle icon are changed together, so the icon always
        // shows whether the bar is open.
        if (show) {
            mSliderBar.setVisibility(View.VISIBLE);
            if (animate) {
                mSliderBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_top));
            }
            mToggle.setImageResource(R.drawable.expander_ic_maximized);
        } else {
            mSliderBar.setVisibility(View.GONE);
            if (animate) {
                mSliderBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_top));
            }
            mToggle.setImageResource(R.drawable.expander_ic_minimized);
        }
    }

    /**
     * Update the point information with the current device.
     */
    public void updateDisplay() {
        // Covers the -1 start value, an index left over from a larger list, and an empty window.
        if (mCurrentPoint < 0 || mCurrentPoint > mFilteredLog.size() - 1 || mFilteredLog.size() == 0) {
            mPointInfo.setText(R.string.no_history_for_period);
            return;
        }

        Location i = mFilteredLog.get(mCurrentPoint);
        // Adding a day separates the cases: a point at 23:00 yesterday plus 24 hours falls today
        // and gets the yesterday text; older points get their weekday name with the 12-hour time.
        if (DateUtils.isToday(i.getTime())) {
            mPointInfo.setText(String.format(getString(R.string.todayformat),
                    android.text.format.DateFormat.format("h:mm:ss aa", i.getTime())));
        } else if (DateUtils.isToday(i.getTime() + ONE_DAY_MILLIS)) {
            mPointInfo.setText(String.format(getString(R.string.yesterdayformat),
                    android.text.format.DateFormat.format("h:mm:ss aa", i.getTime())));
        } else {
            mPointInfo.setText(String.format(getString(R.string.dayofweekformat),
                    DateUtils.formatDateTime(this, i.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY),
                    android.text.format.DateFormat.format("h:mm:ss aa", i.getTime())));
        }
    }

    /**
     * Update navigation buttons
     */
    public void updateNavigation() {
        // Before the first populateOverlay there is no overlay, so both buttons stay disabled.
        if ((mOverlay == null) || (mFilteredLog == null)) {
            mPrevious.setEnabled(false);
            mNext.setEnabled(false);
        } else {
            // Previous needs an index above 0 and next an index below the last item; after a
            // rebuild the overlay and mFilteredLog have the same size.
            boolean previous = (mCurrentPoint > 0);
            mPrevious.setEnabled(previous && (mFilteredLog.size() > 0));
            boolean next = (mCurrentPoint < (mOverlay.size() - 1));
            mNext.setEnabled(next && (mFilteredLog.size() > 0));
        }
    }

    /**
     * Set the current item in the view
     * 
     * @param index
     */
    public void setCurrentItem(int index) {
        // Taps and focus changes animate the map to the point.
        setCurrentItem(index, true);
    }

    /**
     * Set the current item in the view
     * 
     * @param index
     * @param animateTo
     */
    public void setCurrentItem(int index, boolean animateTo) {
        // Rejects indexes outside the overlay, which leaves the current selection unchanged.
        if ((index < 0) || (index >= mOverlay.size())) {
            return;
        }

        mCurrentPoint = index;
        OverlayItemBridge item = mOverlay.getItem(index);
        SemicirclePoint point = item.getPoint();

        // Get new indexed location
        mCurrentLocation = mFilteredLog.get(mCurrentPoint);
        mCurrentOverlay.setLocation(mCurrentLocation);
        // The highlighted marker uses the same distance-from-end number as the orange marker
        // beneath it, so the two show the same label.
        mCurrentOverlay.setMarker(getCurrentMarker(index, mFilteredLog.size()));

        if (animateTo) {
            // The restore path passes false so the map is not moved to the point.
            mMapView.animateTo(point);
        }
        updateDisplay();
        updateNavigation();
    }

    @Override
    public void onFocusChanged(ItemizedOverlayBridge overlay, OverlayItemBridge newFocus) {
        if ((overlay != null) && (newFocus != null)) {
            // Focus on any other overlay is ignored; the snippet written in populateOverlay gives
            // the list index.
            if (overlay == mOverlay) {
                int index = Integer.parseInt(newFocus.getSnippet());
                setCurrentItem(index);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

            case LAYERS_DIALOG:
                // A single choice, so index 0 in the multi-choice onClick is the satellite layer.
                CharSequence[] list = { getString(R.string.satellite) };
                boolean[] selections = { mMapView.isSatellite() };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.map_layers));
                builder.setMultiChoiceItems(list, selections, this);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Persists the edited layers first, then applies the satellite flag to the
                        // map.
                        mMapLayers.persist(TrackHistoryActivity.this);
                        dialog.dismiss();
                        mMapView.setSatellite(mMapLayers.mSatellite);
                    }
                });
                dialog = builder.create();
                break;

            case UPSALE_DIALOG:
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.upsale_dialog);

                dialog.setCancelable(true);

                // The custom layout's title view is hidden, so only the message and the buttons
                // show.
                dialog.findViewById(android.R.id.title).setVisibility(View.GONE);
                TextView message = (TextView) dialog.findViewById(android.R.id.message);
                message.setText(getString(R.string.deluxe_upsale));

                Button moreinfo = (Button) dialog.findViewById(R.id.moreinfo_button);
                moreinfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUpsaleDialog.dismiss();
                        // The checkbox state becomes the stored show flag: checked keeps the offer
                        // for later visits, unchecked stops it.
                        CheckBox check = (CheckBox) mUpsaleDialog.findViewById(R.id.remindme);
                        setRemindMeLaterFlag(check.isChecked());
                        Uri uri = Uri.parse("https://shop.example/shop.do?pID=86038");
                        // Opens the fixed web page with ACTION_VIEW in whichever app handles it.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                });

                Button nothanks = (Button) dialog.findViewById(R.id.nothanks_button);
                nothanks.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUpsaleDialog.dismiss();
                        CheckBox check = (CheckBox) mUpsaleDialog.findViewById(R.id.remindme);
                        setRemindMeLaterFlag(check.isChecked());
                    }
                });
                // Clearing the flag here stops onResume and onPostExecute from requesting the
                // dialog again.
                mShowDialog = false;
                mUpsaleDialog = dialog;
                break;

            case DEVICE_UNAVAILABLE_DIALOG:
                AlertDialog.Builder builderUnavailable = new AlertDialog.Builder(this);
                builderUnavailable.setMessage(getString(R.string.device_unavailable_track_history));
                builderUnavailable.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builderUnavailable.create();
                break;

            case DEVICE_TIMEOUT_DIALOG:
                AlertDialog.Builder builderTimeout = new AlertDialog.Builder(this);
                builderTimeout.setMessage(getString(R.string.timeout_getting_history));
                builderTimeout.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builderTimeout.create();
                break;

            case PROGRESS_DIALOG:
            default:
                // Dismisses a progress dialog that is still showing before replacing it, so two
                // never stack.
                if ((mProgress != null) && mProgress.isShowing()) {
                    mProgress.dismiss();
                    mProgress = null;
                }
                mProgress = new ProgressDialog(this);
                // Plan 1 gets its own loading text; every other plan gets the standard one.
                if (mPlan == 1) {
                    mProgress.setMessage(getString(R.string.loading_tracklog_basic));
                } else {
                    mProgress.setMessage(getString(R.string.loading_tracklog));
                }
                mProgress.setCancelable(true);
                mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog stops an unfinished fetch and leaves the screen,
                        // because there is nothing to show without the log.
                        if (mTask != null) {
                            if (mTask.getStatus() != AsyncTask.Status.FINISHED) {
                                mTask.cancel(true);
                            }
                        }
                        finish();
                    }
                });
                dialog = mProgress;
                break;
        }
        return dialog;
    }

    /**
     * Configure preferences on whether to show the remind me dialog
     * 
     * @param enabled
     */
    private void setRemindMeLaterFlag(boolean enabled) {
        // Writes the flag that onCreate reads to decide whether to show the upsale dialog; commit
        // writes it before returning.
        SharedPreferences prefs = getSharedPreferences("marketing", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("deluxe_upsale_track_history", enabled);
        editor.commit();
    }

    /**
     * Get the track log marker
     * 
     * @param index
     * @param total
     * @return
     */
    private Drawable getTrackMarker(int index, int total) {
        // Numbers count back from the end: with 15 points, index 14 gets 1 and index 5 gets 10,
        // while index 4 gives 11 and returns null.
        int value = total - index;
        Resources r = getResources();
        Drawable marker = null;
        switch (value) {
            case 1:
                marker = r.getDrawable(R.drawable.marker_orange_1);
                break;
            case 2:
                marker = r.getDrawable(R.drawable.marker_orange_2);
                break;
            case 3:
                marker = r.getDrawable(R.drawable.marker_orange_3);
                break;
            case 4:
                marker = r.getDrawable(R.drawable.marker_orange_4);
                break;
            case 5:
                marker = r.getDrawable(R.drawable.marker_orange_5);
                break;
            case 6:
                marker = r.getDrawable(R.drawable.marker_orange_6);
                break;
            case 7:
                marker = r.getDrawable(R.drawable.marker_orange_7);
                break;
            case 8:
                marker = r.getDrawable(R.drawable.marker_orange_8);
                break;
            case 9:
                marker = r.getDrawable(R.drawable.marker_orange_9);
                break;
            case 10:
                marker = r.getDrawable(R.drawable.marker_orange_10);
                break;
        }

        return marker;
    }

    /**
     * Get the current marker
     * 
     * @param index
     * @param total
     * @return
     */
    private Drawable getCurrentMarker(int index, int total) {
        // Uses the same numbering as getTrackMarker, but anything past 10, and every point under
        // the full-track mode, falls back to the plain blue marker.
        int value = total - index;
        Resources r = getResources();
        Drawable marker;

        // If it is a complete tracklog we don't give numbered markers
        if (mMapLayers.mFullTrackLog) {
            marker = r.getDrawable(R.drawable.marker_blue);
        } else {
            switch (value) {
                case 1:
                    marker = r.getDrawable(R.drawable.marker_blue_1);
                    break;
                case 2:
                    marker = r.getDrawable(R.drawable.marker_blue_2);
                    break;
                case 3:
                    marker = r.getDrawable(R.drawable.marker_blue_3);
                    break;
                case 4:
                    marker = r.getDrawable(R.drawable.marker_blue_4);
                    break;
                case 5:
                    marker = r.getDrawable(R.drawable.marker_blue_5);
                    break;
                case 6:
                    marker = r.getDrawable(R.drawable.marker_blue_6);
                    break;
                case 7:
                    marker = r.getDrawable(R.drawable.marker_blue_7);
                    break;
                case 8:
                    marker = r.getDrawable(R.drawable.marker_blue_8);
                    break;
                case 9:
                    marker = r.getDrawable(R.drawable.marker_blue_9);
                    break;
                case 10:
                    marker = r.getDrawable(R.drawable.marker_blue_10);
                    break;
                default:
                    marker = r.getDrawable(R.drawable.marker_blue);
                    break;
            }
        }

        return marker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        switch (which) {
            case 0: // Satellite layer
                // The changed flag is raised only when the choice really differs from the current
                // value.
                if (mMapLayers.mSatellite != isChecked) {
                    mMapLayers.mSatelliteChanged = true;
                }
                mMapLayers.mSatellite = isChecked;
                break;
        }
    }

    /**
     * If Plan is Deluxe, update Seekbar
     */
    private void updateSeekBar() {
        // Runs only for plan 2, and leaves the progress alone while an ideal difference is
        // pending, because MESSAGE_SET_IDEAL_PROGRESS will set it.
        if (mPlan == 2) {
            if (mIdealDifference == DIFFERENCE_NOT_SET) {
                updateSeekBarMax(mRangeSelection.getSelectedItemPosition());
                if (mCurrentLocation != null) {
                    long range = ONE_DAY_MILLIS;
                    range = getRangeByPosition(mRangeSelection.getSelectedItemPosition(), range);
                    // Scans windows from newest to oldest for the one holding the current point.
                    // With a 1 hour range and a point 3.5 hours old, i = 165 gives the window [now
                    // - 4h, now - 3h]; if no window matches, the progress is left unchanged.
                    for (int i = mRangeSeeker.getMax(); i >= 0; i--) {
                        long diff = range * (mRangeSeeker.getMax() - i);
                        long to = mNow - diff;
                        long from = to - range;
                        if (mCurrentLocation.getTime() >= from && mCurrentLocation.getTime() <= to) {
                            mRangeSeeker.setProgress(i);
                            break;
                        }
                    }
                } else {
                    mRangeSeeker.setProgress(mRangeSeeker.getMax());
                }
            }
            updateSeekerButtons();
        }
    }

    /**
     * Sets the seekbar max based on the selection.
     * 
     * @param position
     */
    private void updateSeekBarMax(int position) {
        // Each length times its step size covers about a week: 168 × 1h, 84 × 2h, 42 × 4h, 21 ×
        // 8h, 7 × 24h, and 11 × 16h gives 176 hours. An unknown position keeps the old maximum.
        switch (position) {
            case 0:
                mRangeSeeker.setMax(168);
                break;
            case 1:
                mRangeSeeker.setMax(84);
                break;
            case 2:
                mRangeSeeker.setMax(42);
                break;
            case 3:
                mRangeSeeker.setMax(21);
                break;
            case 4:
                mRangeSeeker.setMax(11);
                break;
            case 5:
                mRangeSeeker.setMax(7);
                break;
        }
    }

    /**
     * Enable or Disable buttons based on the range seekbar progress.
     */
    private void updateSeekerButtons() {
        if (mPlan == 2) {
            // Each button is enabled only while a further step in its direction exists.
            int progress = mRangeSeeker.getProgress();
            mSeekLeft.setEnabled(progress > 0);
            mSeekRight.setEnabled(progress < mRangeSeeker.getMax());
        }
    }

    /**
     * Update the date range and its label; for a deluxe plan the range follows the spinner and seekbar
     */
    private void updateDateRange() {
        if (!mTimeBoxPoints) {
            mRange.setText(getString(R.string.single_track_history_point));
        }

        // Other plans always get the last 24 hours ending at mNow. For plan 2, 2 hour steps with
        // max 84 and progress 80 give diff = 8h, so the window is [now - 10h, now - 8h].
        long range = ONE_DAY_MILLIS;
        long diff = 0;
        if (mPlan == 2) {
            range = getRangeByPosition(mRangeSelection.getSelectedItemPosition(), range);
            diff = range * (mRangeSeeker.getMax() - mRangeSeeker.getProgress());
        }
        mTo = mNow - diff;
        mFrom = mTo - range;

        mRange.setText(String.format("%s - %s", DateFormat.format("E, MMM dd, h:mmaa", mFrom), DateFormat.format(
                "E, MMM dd, h:mmaa", mTo)));
    }

    /**
     * Returns the range in milliseconds based on the position of the spinner.
     * 
     * @param position
     * @param range
     */
    private long getRangeByPosition(int position, long range) {
        // An unknown position returns the caller's value unchanged; MESSAGE_SET_IDEAL_PROGRESS
        // passes 0 so it can spot that case.
        switch (position) {
            case 0:
                range = ONE_HOUR_MILLIS;
                break;
            case 1:
                range = TWO_HOUR_MILLIS;
                break;
            case 2:
                range = FOUR_HOUR_MILLIS;
                break;
            case 3:
                range = EIGHT_HOUR_MILLIS;
                break;
            case 4:
                range = SIXTEEN_HOUR_MILLIS;
                break;
            case 5:
                range = ONE_DAY_MILLIS;
                break;
        }
        return range;
    }

    /**
     * Get the range position based on the range in milliseconds
     * 
     * @param range
     * @return
     */
    private int getPositionByRange(long range) {
        // Picks the smallest range at least as long as the value: 3 hours gives position 2 (4
        // hours), and anything over 16 hours gives position 5.
        return (range <= ONE_HOUR_MILLIS ? 0 : range <= TWO_HOUR_MILLIS ? 1 : range <= FOUR_HOUR_MILLIS ? 2 : range <= EIGHT_HOUR_MILLIS ? 3 : range <= SIXTEEN_HOUR_MILLIS ? 4 : 5);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label and buttons follow every change, including drags and programmatic setProgress
        // calls.
        updateDateRange();
        updateSeekerButtons();
        // While dragging, only the range label and the seek buttons follow the thumb. The overlay
        // is rebuilt once in onStopTrackingTouch.
        if (!fromUser) {
            populateOverlay();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A finished drag rebuilds the overlay once for the final window.
        populateOverlay();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Repeated reports of the same position are ignored, which also covers the position
        // recorded on restore.
        if (mLastSelectedInterval != position) {
            mLastSelectedInterval = position;
            // Blocking populateOverlay stops the setProgress callbacks inside updateSeekBar from
            // rebuilding the overlay with a half-updated window.
            mAllowPopulateOverlay = false;
            updateSeekBar();
            updateDateRange();
            mAllowPopulateOverlay = true;
            // When a handler-chosen range is pending, the seek position is set by message and its
            // progress callback rebuilds the overlay; otherwise the overlay is rebuilt here.
            if (mIdealDifference != DIFFERENCE_NOT_SET) {
                mHandler.sendEmptyMessage(MESSAGE_SET_IDEAL_PROGRESS);
            } else {
                populateOverlay();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Handles the track history configuration messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Sent by onPostExecute when the first window is empty. The gap from mNow to the log's
            // first point picks a spinner range, and the resulting onItemSelected posts
            // MESSAGE_SET_IDEAL_PROGRESS.
            case MESSAGE_FIND_IDEAL_DATE_RANGE:
                GtuDevice gtuDevice = (GtuDevice) mDeviceInfo;
                TrackLog log = gtuDevice.getTrackLog();
                if (log == null) {
                    updateDisplay();
                    updateNavigation();
                    break;
                }
                List<Location> points = log.getPoints();
                if (points.size() > 0) {
                    Location point = points.get(0);
                    mIdealDifference = mNow - point.getTime();
                    int position = getPositionByRange(mIdealDifference);
                    mRangeSelection.setSelection(position);
                } else {
                    updateDisplay();
                    updateNavigation();
                }
                break;
            case MESSAGE_SET_IDEAL_PROGRESS:
                // Places the point inside a window: a 30 hour gap picks 24 hours, progress 30 / 24
                // = 1, max 7, so setProgress(6) gives [now - 48h, now - 24h]; a 3.5 hour gap gives
                // progress 0 and the newest 4 hour window.
                int position = getPositionByRange(mIdealDifference);
                long range = getRangeByPosition(position, 0);
                if (range > 0) {
                    int progress = (int) (mIdealDifference / range);
                    updateSeekBarMax(position);
                    mRangeSeeker.setProgress(mRangeSeeker.getMax() - progress);
                    updateSeekerButtons();
                }
                // Reset afterwards so later updateSeekBar calls follow the current location again.
                mIdealDifference = DIFFERENCE_NOT_SET;
                break;
        }
        return false;
    }

    /**
     * Runs the device queries on a background thread and hands any exception to onPostExecute;
     * null means success or an early stop.
     */
    private class TrackLogTask extends AsyncTask<Void, Void, Exception> {
        private String mDeviceId;
        /**
         * Set in the background and read in onPostExecute, which runs after doInBackground
         * returns.
         */
        private boolean mShowUnavailableDialog = false;
        private boolean mShowTimeoutDialog = false;

        public TrackLogTask(String deviceId) {
            mDeviceId = deviceId;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            // A missing or empty id skips every query and returns null, so no error toast appears.
            if (mDeviceId != null && mDeviceId.length() > 0) {
                if (Thread.interrupted()) {
                    cancel(true);
                    return exception;
                }
                GtuDevice gtuDevice = (GtuDevice) mDeviceInfo;
                // Set the retrieving status to Loading
                gtuDevice.setRetrievingStatus(1);
                // Re-reads the clock so the log query and onPostExecute's age check share one
                // reference time.
                mNow = System.currentTimeMillis();
                long range = 0;
                if (mFeatureSets != null && mFeatureSets.isTrackHistoryFeatureSupported()) {
                    // The history length is in minutes: 1440 becomes 86,400,000 ms, or 24 hours.
                    // Without the feature the range is 0, so the query starts at mNow.
                    range = mFeatureSets.getTrackHistoryLength() * 60000L;
                }
                long time = mNow;
                DeviceStatusResponse response;
                DeviceStatusResponse trackResponse;
                try {
                    long from = time - range;
                    Location latestLocation = null;
                    ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();
                    com.garmin.android.framework.util.AsyncTask<DeviceStatusResponse> task;
                    // Get Last Known Location Query in order to set boundaries for track log history
                    // In the event the last known location is not found let the user know they cannot make a query
                    // the device is not found in the user's portal
                    if (mode.equals(ApplicationMode.Mode.DEMO)) {
                        // simulate a delay
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        task = DemoQueryManager.getDeviceLatestLocation(TrackHistoryActivity.this, mDeviceId, false);
                    } else {
                        task = QueryManager.getDeviceLatestLocation(TrackHistoryActivity.this, mDeviceId, false);
                    }
                    response = task.call();
                    // Each blocking call is followed by an interruption check that cancels the
                    // task and sets status 3 before returning.
                    if (Thread.interrupted()) {
                        cancel(true);
                        gtuDevice.setRetrievingStatus(3);
                        return exception;
                    }
                    if (response != null) {
                        Location location = response.mStatus.getLocation();
                        // A valid latest location is required. Without one the task returns null
                        // with status 3, so onPostExecute shows no error and draws whatever log
                        // the device already holds.
                        if (location != null && MapUtil.isValidLocation(location)) {
                            latestLocation = location;
                        }
                    }
                    // Do not continue in the event the last known location is not retrieved
                    if (latestLocation == null) {
                        gtuDevice.setRetrievingStatus(3);
                        return exception;
                    }
                    // Plan 2 sends a second query with true and the TRACK_LOG message type, and
                    // its reply decides whether to wait.
                    if (mPlan == 2) {
                        // Retrieve the device status to see if data is being acquired
                        if (mode.equals(ApplicationMode.Mode.DEMO)) {
                            // simulate a delay
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            task = DemoQueryManager.getDeviceLatestLocation(TrackHistoryActivity.this, mDeviceId,
                                    true, GoFetchProto.DeviceMessageType.TRACK_LOG);
                        } else {
                            task = QueryManager.getDeviceLatestLocation(TrackHistoryActivity.this, mDeviceId, true,
                                    GoFetchProto.DeviceMessageType.TRACK_LOG);
                        }
                        trackResponse = task.call();
                        if (Thread.interrupted()) {
                            cancel(true);
                            gtuDevice.setRetrievingStatus(3);
                            return exception;
                        }
                        if (trackResponse == null) {
                            gtuDevice.setRetrievingStatus(3);
                            return exception;
                        }
                        // Polls every 15 seconds while the reply says ACQUIRING and its reported
                        // date is unchanged, for at most 120,000 ms; that is about eight polls
                        // plus the time each query takes.
                        if (trackResponse.mCommStatus != GoFetchProto.CommStatus.UNAVAILABLE) {
                            // If the device is currently acquiring we are going to wait up to 2 minutes.
                            // After that the timeout dialog is shown along with the stored track log
                            long previousReportedDate = trackResponse.mStatus.getReportedDate();
                            Log.d(TAG, "Initial Reported Date: " + previousReportedDate);
                            long max = System.currentTimeMillis() + (1000 * 60 * 2);
                            long current = System.currentTimeMillis();
                            while (trackResponse != null
                                    && trackResponse.mDataStatus == GoFetchProto.DataStatus.ACQUIRING
                                    && current <= max
                                    && previousReportedDate == trackResponse.mStatus.getReportedDate()) {
                                // Delay for a 15 seconds and then check the reported date
                                // hopefully the new track log is acquired
                                try {
                                    Thread.sleep(15 * 1000);
                                } catch (InterruptedException e) {
                                    Log.d(TAG, "Track Log Acquisition Interrupted");
                                }
                                if (Thread.interrupted()) {
                                    Log.d(TAG, "Track Log Acquisition Interrupted");
                                    cancel(true);
                                    gtuDevice.setRetrievingStatus(3);
                                    return exception;
                                }
                                task = QueryManager.getDeviceLatestLocation(TrackHistoryActivity.this, mDeviceId, true,
                                        GoFetchProto.DeviceMessageType.TRACK_LOG);
                                trackResponse = task.call();
                                if (trackResponse != null) {
                                    Log.d(TAG, trackResponse.mDataStatus.name());
                                    Log.d(TAG, "Time remaining: " + (max - System.currentTimeMillis()));
                                    Log.d(TAG, "Updated Reported Date: " + trackResponse.mStatus.getReportedDate());
                                } else {
                                    Log.d(TAG, "response is null");
                                }
                                // Set variables for next loop
                                current = System.currentTimeMillis();
                                // Set the boolean to show the time out dialog
                                if (current > max) {
                                    mShowTimeoutDialog = true;
                                }
                            }
                        }
                        // Display the unavailable dialog
                        else {
                            // An UNAVAILABLE reply skips the wait, and the dialog is flagged only
                            // when the reported state is 1.
                            mShowUnavailableDialog = (trackResponse.mStatus.getState() == 1);
                        }
                    }
                    com.garmin.android.framework.util.AsyncTask<TrackLog> logTask;
                    if (mode.equals(ApplicationMode.Mode.DEMO)) {
                        // Fetches the log for [mNow - history length, mNow] whether or not the
                        // wait finished.
                        logTask = DemoQueryManager.getDeviceTrackLog(TrackHistoryActivity.this, mDeviceId, from, mNow);
                    } else {
                        logTask = QueryManager.getDeviceTrackLog(TrackHistoryActivity.this, mDeviceId, from, mNow);
                    }
                    TrackLog log = logTask.call();
                    if (Thread.interrupted()) {
                        cancel(true);
                        gtuDevice.setRetrievingStatus(3);
                        return exception;
                    }
                    // Fall back to the last known location when the track log is empty or missing
                    if (log != null) {
                        // An empty log gets the latest location added so at least one point can be
                        // shown.
                        if (log.getNumPoints() == 0 && latestLocation != null) {
                            gtuDevice.setRetrievingStatus(3);
                            log.addPoint(latestLocation);
                        }
                        gtuDevice.setTrackLog(log);
                        // Set the retrieving status to Done
                        gtuDevice.setRetrievingStatus(3);
                    } else {
                        // A missing log is replaced by a one-point log from the latest location,
                        // and the nav bar stops toggling the slider.
                        if (latestLocation != null) {
                            List<Location> logLocations = new ArrayList<Location>(1);
                            logLocations.add(latestLocation);
                            TrackLog trackLog = new TrackLog(mDeviceId, logLocations);
                            gtuDevice.setTrackLog(trackLog);
                            mNavBar.setOnClickListener(null);
                        }
                        gtuDevice.setRetrievingStatus(3);
                    }
                } catch (Exception e) {
                    // Any failure is kept and logged, marked done on the device, and shown as a
                    // toast in onPostExecute.
                    exception = e;
                    Log.e("GoFetch", exception.getMessage(), exception);
                    gtuDevice.setRetrievingStatus(3);
                }
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            // A cancelled task changes no UI, including the plan, dialogs and slider.
            if (!isCancelled()) {

                if ((mProgress != null) && mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                // If query fails, show an error message
                if (exception != null) {
                    // On failure the map keeps its previous content and only the toast appears.
                    Toast.makeText(TrackHistoryActivity.this, getString(R.string.error_get_history), Toast.LENGTH_LONG)
                            .show();
                }

                else {
                    if (mShowUnavailableDialog) {
                        showDialog(DEVICE_UNAVAILABLE_DIALOG);
                    }
                    if (mShowTimeoutDialog) {
                        showDialog(DEVICE_TIMEOUT_DIALOG);
                    }
                    // If the only point is older than the history length, switch to the basic plan
                    // and stop limiting points to the date range
                    GtuDevice gtuDevice = (GtuDevice) mDeviceInfo;
                    TrackLog log = gtuDevice.getTrackLog();
                    if (log != null && log.getNumPoints() == 1) {
                        long range = 0;
                        if (mFeatureSets != null && mFeatureSets.isTrackHistoryFeatureSupported()) {
                            range = mFeatureSets.getTrackHistoryLength() * 60000L;
                        }
                        long from = mNow - range;
                        Location point = log.getPoints().get(0);
                        // With a 1440 minute history, a lone point 30 hours old falls before from
                        // = mNow - 24h, so the screen switches to plan 1 and stops time boxing,
                        // which keeps that point visible.
                        if (point.getTime() < from) {
                            mPlan = 1;
                            mTimeBoxPoints = false;
                        }
                    }
                    populateOverlay();
                    if (mFilteredLog.size() == 0) {
                        // An empty window lets the handler move the spinner and seek bar to where
                        // the newest point is.
                        mHandler.sendEmptyMessage(MESSAGE_FIND_IDEAL_DATE_RANGE);
                    }
                }
                // Change the layout when we have confirmed the plan of the
                // device
                if (mPlan == 2) {
                    mToggle.setVisibility(View.VISIBLE);
                    showSliderBar(true, true);
                }
                if (mShowDialog) {
                    // The upsale dialog queued in onCreate appears once the fetch is done.
                    showDialog(UPSALE_DIALOG);
                }
            }
        }
    }
}
