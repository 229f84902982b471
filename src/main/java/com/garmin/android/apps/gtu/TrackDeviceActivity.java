/*
 * Shows one tracked device on a map next to the user's own position, with its name, its status or
 * remaining session time, a timestamp, the distance to it and a compass arrow pointing at it. The
 * device is looked up from DeviceCache or FriendDeviceCache by intent extras, and every result is
 * written into that one mDeviceInfo object before updateDisplay redraws from it. Owned GTU devices
 * are refreshed by LocationUpdateTask, which retries itself for up to two minutes. Other devices
 * go through SessionManager, with this activity as the track-log listener, and friend GTU devices
 * through RetrieveDBTrackLogTask. For continuous-tracking devices a Timer, started in onResume and
 * cancelled in onPause, posts refreshLocation to the UI thread each minute, while GPS fixes and
 * orientation readings both drive updateCompass.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmin.android.apps.gtu.db.DatabaseManager;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceStatus;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.MapLayers;
import com.garmin.android.apps.gtu.domain.PNDDevice;
import com.garmin.android.apps.gtu.domain.TrackLog;
import com.garmin.android.apps.gtu.map.CustomMyLocationOverlay;
import com.garmin.android.apps.gtu.map.DeviceLocationOverlay;
import com.garmin.android.apps.gtu.map.MapUtil;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.query.SessionManager;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.DemoQueryManager;
import com.garmin.android.apps.gtu.util.DrawableUtil;
import com.garmin.android.apps.gtu.util.FormatUtil;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.apps.gtu.util.NavBarManager;
import com.garmin.android.apps.gtu.util.RotatedImageView;
import com.garmin.android.framework.garminonline.query.InvalidResponseException;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.garmin.proto.generated.GoFetchProto;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that tracks a device on a map
 */
public class TrackDeviceActivity extends GtuMapActivity implements CustomMyLocationOverlay.MyLocationListener,DialogInterface.OnMultiChoiceClickListener,View.OnClickListener,SessionManager.ITracklogTaskListener {
	
    private final static String TAG = TrackDeviceActivity.class.getSimpleName();
    
    /**
     * Used as the Timer period in startTimerTask; the first run has zero delay, so a refresh
     * starts as soon as the timer is scheduled.
     */
    private final static int REFRESH_TASK_INTERVAL = 60*1000; // interval set to retrieve real-time tracking information every 60 seconds.
    
    /**
     * Delay before LocationUpdateTask schedules a new copy of itself while it is still inside the
     * two-minute retry window.
     */
    private final static int RETRY_DELAY = 1000 * 15; // 15 seconds
    
    /**
     * refreshLocation subtracts this from the current time, so non-GTU devices only get track
     * points from the last 20 minutes (now minus 1,200,000 ms).
     */
    private final static long ROLLING_TIME = 1000*60*20; // 20 minutes - used for getting partial track logs 
    
    /**
     * Request code for the location settings screen; onActivityResult checks the GPS provider
     * again when that screen returns.
     */
    private final static int REQ_TURN_GPS_ON = 1001;

    // dialog IDs
    private final static int LAYERS_DIALOG = 1000;
    
    /**
     * Shown from onTracklogTaskComplete when a friend device's session comes back empty; its OK
     * button finishes the activity with a result.
     */
    private final static int SESSION_EXPIRED_DIALOG = 1002; 

    /**
     * onCreateDialog branches on these ids, so each dialog id must be distinct.
     */
    private final static int TURN_GPS_ON_DIALOG = 16000;

    
    private TextView mName;
    
    private TextView mLocation;
    
    private TextView mAsOfDate;
    
    private TextView mDistance;
    
    private LinearLayout mMyLocationMessageLayout;
    
    private LinearLayout mMessageLayout;
    
    private RotatedImageView mCompassArrow;

    private ImageView mDeviceImage;
    
    private CompassEventListener mCompassListener;
    
    private CustomMyLocationOverlay mMyLocationOverlay;
    
    private DeviceLocationOverlay mDeviceLocationOverlay;
    
    /**
     * The device being shown; background tasks and updateDevice write into this object instead of
     * replacing it, so updateDisplay finds every result here.
     */
    private Device mDeviceInfo;
    
    /**
     * Non-null only between startTimerTask and cancelTimerTask; a cancelled Timer cannot be
     * rescheduled, so a new one is created each time.
     */
    private Timer mTimer;
    
    private Button mGoButton;
    
    /**
     * Latest LocationUpdateTask; starting a new one cancels this one if it has not finished.
     */
    private LocationUpdateTask mTask;
    
    private RetrieveDBTrackLogTask mTrackLogTask;
    
    /**
     * When set, onCreateOptionsMenu inflates the session menu that holds the info item.
     */
    private boolean mShowInfoOption;
    
    private boolean mIsFriendDevice;
    
    /**
     * True for PND devices and for GTU devices that are friends or have the continuous plan; it
     * decides whether the refresh Timer runs and which menu is inflated.
     */
    private boolean mIsContinuousTrackingEnabled;
    
    /**
     * Target position; kept from the previous update when new device data carries no location.
     */
    private Location mLastKnownLocation;
    
    /**
     * Most recent own fix delivered by the location overlay through onLocationChanged; null until
     * the first fix.
     */
    private Location mMyLocation;
    
    /**
     * Last own fix that had a bearing while moving at 1 m/s or more; updateCompass reuses its
     * heading for 20 seconds afterwards.
     */
    private Location mMyPriorLocation;
    
    /**
     * Created once, on the first onResume; acquired on each resume and released in onPause if
     * held.
     */
    private PowerManager.WakeLock mLock; 
    
    /**
     * Latest azimuth in degrees from the orientation sensor; stays 0 if no such sensor exists.
     */
    private float mCompassBearing = 0f;
    
    /**
     * Display rotation read once in onCreate and compared against the Surface.ROTATION_* values
     * when the compass heading is used.
     */
    private int mDeviceRotation;
    
    private SessionManager mSessionManager;
    
    // A description of map layers and what to display
    private MapLayers mMapLayers;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.trackdevice);
        
        // call this first!!!
        this.doOnCreate(true);
        
        mMapView.setZoomAutoDismissed(true);
        
        // The database must exist before removeSessionFromDb can query it when a friend session
        // expires.
        if(!DatabaseManager.isDatabaseSetup()) {
        	DatabaseManager.setUpDatabase(this);
        }
        
        Intent i = getIntent();
        
        String deviceId = i.getStringExtra("deviceInfo");
        String sessionId = i.getStringExtra("session");
        
        // Friend devices are found in FriendDeviceCache by session id, own devices in DeviceCache
        // by device id.
        mIsFriendDevice = getIntent().getBooleanExtra("isFriend", false);
        
        // whether the info menu is shown
        mShowInfoOption = getIntent().getBooleanExtra("show_info_menu", false);
        
        if(mIsFriendDevice) {
        	mDeviceInfo = FriendDeviceCache.getInstance().getDevice(sessionId);
        }
        else {
        	mDeviceInfo = DeviceCache.getInstance().get(deviceId);
        }
        
        // finish() does not return from onCreate, which is why all view setup sits in the else
        // branch.
        if(mDeviceInfo == null) {
        	Log.e(TAG, "No Device found.....");
        	// device not found, exit...
        	finish();
        }
        else {        
	        // get various status views
	        if(mDeviceInfo instanceof PNDDevice) {
	        	mIsContinuousTrackingEnabled = true;
	        }
	        else if(mDeviceInfo instanceof GtuDevice) {
	        	// Friend device always tracks in continuous mode
	        	if(mIsFriendDevice || ((GtuDevice)mDeviceInfo).isContinousTrackingPlanEnabled()) {
	        		mIsContinuousTrackingEnabled = true;
	        	}
	        	else {
	        		mIsContinuousTrackingEnabled = false;
	        	}
	        }
	        mName = (TextView)findViewById(R.id.name);
	        mLocation = (TextView)findViewById(R.id.location);
	        mDistance = (TextView)findViewById(R.id.distance);
	        mAsOfDate = (TextView)findViewById(R.id.asofdate);
	        mGoButton = (Button)findViewById(R.id.go);
	        mGoButton.setOnClickListener(this);
	        mMyLocationMessageLayout = (LinearLayout)findViewById(R.id.mylocationlayout);
	     	mMessageLayout = (LinearLayout)findViewById(R.id.messagelayout);
	     	
	     	// set up the map overlays
	     	mMyLocationOverlay = new CustomMyLocationOverlay(this, (MapView) mMapView.getMapView(), this, true); 
	     	mDeviceLocationOverlay = new DeviceLocationOverlay();
	     	// getMarker reads mDeviceInfo, so the marker can only be built after the device has
	     	// been found.
	     	mDeviceLocationOverlay.setMarker(getMarker());
	     	((MapView) mMapView.getMapView()).getOverlays().add(mMyLocationOverlay);
	     	mMapView.getOverlays().add(mDeviceLocationOverlay);
	     	mMapLayers = new MapLayers("MapLayers");
	     	mMapLayers.initialize(this);
	     	// Applies the satellite choice held by mMapLayers before the first draw; the layers
	     	// dialog later changes and persists it.
	     	mMapView.setSatellite(mMapLayers.mSatellite);
	     	
	        mCompassArrow = (RotatedImageView)findViewById(R.id.bearingimage);
	        mCompassListener = new CompassEventListener();
	        
	        mDeviceImage = (ImageView)findViewById(R.id.deviceimage);
	        // set the image for the device
	        if(mDeviceInfo.hasCustomImage()) {
	        	mDeviceImage.setImageBitmap(mDeviceInfo.getCustomImage());
	        }
	        else {
	        	if(mDeviceInfo instanceof GtuDevice) {
	        		// setting default images based on device type
		        	mDeviceImage.setImageResource(R.drawable.deviceicon);
			    }
			    else {
			    	mDeviceImage.setImageResource(R.drawable.pnd_map_icon_large);	
			    }
	        }
	        
	        mSessionManager = new SessionManager();
	        
	        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	        // The value is read only here, so updateCompass uses the rotation at creation time.
	        mDeviceRotation = windowManager.getDefaultDisplay().getOrientation();
	        
	        // Only a first creation of a non-continuous device triggers a fetch here; continuous
	        // devices get an immediate fetch from the zero-delay timer in onResume, and after a
	        // rotation the unfinished task keeps running.
	        if(savedInstanceState == null && !mIsContinuousTrackingEnabled) {
	        	// go out to get the location...
	        	refreshLocation();
	        }
        }
    }

    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	if(DeviceCache.getInstance().size() == 0 && FriendDeviceCache.getInstance().size() == 0) {
    		// After a config change, cache empty - exit as a possible fail-safe
    		finish();
    	}
    	else {

	    	// enable location updates
        	if (mMyLocationOverlay.isGpsProviderEnabled(this)) {
	    		showLocationUpdateMessage();
        	}
        	else {
	    		promptForGps();
        	}
        	// Draws whatever mDeviceInfo already holds before any new data arrives.
        	updateDisplay();
        	// enabling only the compass sensor
        	SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        	// Only the first orientation sensor is used; with none, the arrow's no-movement
        	// heading falls back to mCompassBearing's current value.
        	List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ORIENTATION);
        	if(sensors.size() > 0) {
        		sm.registerListener(mCompassListener, sensors.get(0), SensorManager.SENSOR_DELAY_UI);
        	}
        	// The screen-bright wake lock keeps the screen on while tracking is visible and is
        	// paired with the release in onPause.
        	if(mLock == null) {
        		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        		mLock =  pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "GarminTracker");
        	}
        	mLock.acquire();
        	// startTimerTask cancels any existing timer first, so repeated resumes do not stack
        	// timers.
        	if(mIsContinuousTrackingEnabled) {
        		startTimerTask();
        	}
        	
        	// A running task could have gotten "auto" cancelled when the screen locks. Start once again
        	if(mDeviceInfo instanceof GtuDevice && mIsFriendDevice) {
        		startTrackLogTask();
        	}
    	}
    }

    
    @Override
    public void onPause() {
    	super.onPause();
    	// GPS updates stop while hidden and are turned back on through showLocationUpdateMessage
    	// in onResume.
    	mMyLocationOverlay.disableMyLocation();
    	SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
    	sm.unregisterListener(mCompassListener);
    	
    	if(isFinishing()) {
    		// only cancel the background task if the activity is truly finishing. Otherwise, 
    		// it needs to keep running in case screen rotations happen...
	    	if(mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
	    		mTask.cancel(true);
	    	}
	    	
	    	if(mTrackLogTask != null && mTrackLogTask.getStatus() != AsyncTask.Status.FINISHED) {
	    		mTrackLogTask.cancel(true);
	    	}
    	}
    	
    	if(mLock != null && mLock.isHeld()) {
    		mLock.release();
    	}
    	
    	// cancel timer
    	cancelTimerTask();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// resultCode is not consulted; the GPS provider state itself decides between starting
    	// updates and prompting again.
    	switch(requestCode) {
    	case REQ_TURN_GPS_ON: {
    		if (mMyLocationOverlay.isGpsProviderEnabled(this)) {
	    		showLocationUpdateMessage();
        	}
        	else {
	    		promptForGps();
        	}
    		break;
    	}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * Shows the retrieving message; onTracklogTaskComplete hides it.
     */
    public void onTracklogTaskBegin() {
    	mMessageLayout.setVisibility(View.VISIBLE);
    }
    

    /**
     * A null device means the session is inactive or expired; for a non-friend device nothing but
     * hiding the message happens then.
     */
    public void onTracklogTaskComplete(Device device) {
    	mMessageLayout.setVisibility(View.GONE);
    	if(device == null) {
    		// user session is now inactive or expired. Show appropriate message

    		// only friend device's session expires
    		if(mIsFriendDevice) {
	    		Log.d(TAG, "Session has expired......");
	    		Log.d(TAG, "Removing device from friend cache........");
	    		
	    		// this will be expired
				FriendDeviceCache.getInstance().remove(mDeviceInfo.getSessionId());
				removeSessionFromDb();

	    		showDialog(SESSION_EXPIRED_DIALOG);
    		}
    	}
    	else {
	    	// more elements are added to the device object being tracked
    		// we do not want to overwrite the tracklog (especially). Hence it's a merge.
    		updateDevice(device);
	      	updateDisplay();
    	}
    	
    	// check if the current session has expired. The global timer task is started only if this
    	// session is tracking in continuous mode and it is still running. 
    	if(device != null && device.getSessionStopTime() < System.currentTimeMillis()) {
    		cancelTimerTask();
    	}
    }
    
    
    /**
     * Rebuilds every view from mDeviceInfo and the two locations; it runs after each data update,
     * each own fix, each layer change and on resume.
     */
    private void updateDisplay() {
    	if(mDeviceInfo != null) {
	     	mName.setText(mDeviceInfo.getName());
	     	
	     	// location synonymous with session status
	     	if(mIsFriendDevice) {
	     		mLocation.setText(getTimeRemaining());
	     	}
	     	else {
	     		mLocation.setText(mDeviceInfo.getStatus()); 
	     	}
	     	
	     	// Any device that is not a GtuDevice is read as a PNDDevice here.
	     	if(mDeviceInfo instanceof GtuDevice) {
	     		if(((GtuDevice)mDeviceInfo).hasDeviceStatus() 
	     				&& ((GtuDevice)mDeviceInfo).getDeviceStatus().getLocation() != null) {
	     			// Replaced only when a location is present, so a status without one keeps the
	     			// previous target.
	     			mLastKnownLocation = ((GtuDevice)mDeviceInfo).getDeviceStatus().getLocation();
		 		}
	     	}
	     	else {
	     		if(((PNDDevice)mDeviceInfo).getLastKnownLocation() != null) {
	     			mLastKnownLocation = ((PNDDevice)mDeviceInfo).getLastKnownLocation();
	     		}
	     	}
	     	
	     	// Stays null when the track log has no points, and that null is handed to the overlay
	     	// as its point list.
	     	List<SemicirclePoint> logs = null;
    		// if we have track logs, make sure that the overlay has it
	     	if(mDeviceInfo.hasTrackLog()) {
	     		List<Location> trackPoints = mDeviceInfo.getTrackLog().getPoints();
	     		if(trackPoints != null && trackPoints.size() > 0) {
	     			logs = new ArrayList<SemicirclePoint>();
	     			for(Location loc : trackPoints) {
	     				logs.add(GeoUtil.semiFromLocation(loc));
	     			}	     			
	     		}
	     		// Set only when the device has a track log; otherwise the overlay keeps the points
	     		// it already had.
	     		mDeviceLocationOverlay.setTracklogPoints(logs);
	     	}	
	     
	     	if(mLastKnownLocation != null) {
		     	mDeviceLocationOverlay.setLocation(mLastKnownLocation);
		     	mAsOfDate.setText(NavBarManager.getSimpleTimestamp(this, mLastKnownLocation.getTime(), true)); 
		     	if(mMyLocation != null) {
		     		// Straight-line distance in metres from Location.distanceTo, formatted for
		     		// display.
		     		float dist = mMyLocation.distanceTo(mLastKnownLocation);
		     		mDistance.setText(FormatUtil.formatDistance(this, dist));
		     		mCompassArrow.setVisibility(View.VISIBLE);
		     		
		     		// zoom such that both target and my location appear on the map
		       		List<SemicirclePoint> points = new ArrayList<SemicirclePoint>();
		       		points.add(GeoUtil.semiFromLocation(mMyLocation));
		       		points.add(GeoUtil.semiFromLocation(mLastKnownLocation));
		       		
		       		// add the Tracklog points as well if they exist
		       		if(logs != null && logs.size() > 0) {
		       			points.addAll(logs);
		       		}
		       		MapUtil.zoomToSpan(mMapView, points);
		     	}
		     	else {
		     		mCompassArrow.setVisibility(View.INVISIBLE);
		     		// Without an own fix there is no span to fit, so the map just centres on the
		     		// target.
		     		mMapView.setCenter(GeoUtil.semiFromLocation(mLastKnownLocation));
		     	}
	     	}
	     	else {
	     		// no location yet
	     		mCompassArrow.setVisibility(View.INVISIBLE);
	     	}
	     	// updateCompass hides the arrow itself when there is no own fix.
	     	updateCompass(mMyLocation, mLastKnownLocation);
	     	// postInvalidate queues a redraw so the changed overlays are painted.
	     	mMapView.getMapView().postInvalidate();
    	}
    }
    
    
    /**
     * Splits the time left into whole hours and the minutes after them. For example, 7,530,000 ms
     * left gives hours = 2 and minutes = (7,530,000 − 7,200,000) / 60,000 = 5, so the hours format
     * is used. 45,000 ms left gives 0 and 0, so the "less than a minute" text is used. When now
     * equals the stop time, timeleft is 0 and the minutes format shows 0.
     */
    private String getTimeRemaining() {
    	long endTime = mDeviceInfo.getSessionStopTime();
    	long now = System.currentTimeMillis();
    	String remaining = null;
    	// Counts as ended only when strictly past the stop time.
    	if(now > endTime) {
    		remaining = getString(R.string.ct_session_ended);
    	}
    	else {
    		long timeleft = endTime - now;
    		long hours = timeleft / (60*60*1000L);
    		long minutes = (timeleft - (hours*60*60*1000L))/(60*1000L);
    		if(hours > 0) {
    			remaining = String.format(getString(R.string.ct_session_time_remaining_with_hours), hours, minutes);
    		}
    		else if(minutes == 0 && timeleft > 0) { 
    			remaining = getString(R.string.ct_session_time_remaining_less_than_minute);
    		}
    		else {
    			remaining = String.format(getString(R.string.ct_session_time_remaining), minutes);
    		}
    	}
    	return remaining;
    }
    
    
    /**
     * Merges only when the new device reports INFO_RETRIEVED; otherwise mDeviceInfo is left
     * untouched. A new track log or location replaces the old one only when present.
     */
    private void updateDevice(Device newDevice) {
    	if(newDevice.getSessionInfoStatus().equals(Device.SessionInfoStatus.INFO_RETRIEVED)) {
	    	mDeviceInfo.setName(newDevice.getName());
	    	mDeviceInfo.setDeviceId(newDevice.getDeviceId());
	    	mDeviceInfo.setDeviceType(newDevice.getDeviceType());
	    	mDeviceInfo.setSessionId(newDevice.getSessionId());
	    	mDeviceInfo.setStatus(newDevice.getStatus());
	    	if(mDeviceInfo instanceof PNDDevice && newDevice instanceof PNDDevice) {
	    		((PNDDevice)mDeviceInfo).setDestinationName(((PNDDevice)newDevice).getDestinationName());
	    		((PNDDevice)mDeviceInfo).setDestination(((PNDDevice)newDevice).getDestination());
	    		((PNDDevice)mDeviceInfo).setArrivalTime(((PNDDevice)newDevice).getArrivalTime());
	    		((PNDDevice)mDeviceInfo).setLastKnownLocation(((PNDDevice)newDevice).getLastKnownLocation());
	    	}
	    	else if(newDevice instanceof GtuDevice) {
	    		// mDeviceInfo is cast to GtuDevice whenever newDevice is one.
	    		DeviceStatus oldStatus = ((GtuDevice)mDeviceInfo).getDeviceStatus();
	    		if(oldStatus == null) {
	    			// An empty status is created so that a location can be attached to it.
	    			oldStatus = new DeviceStatus();
	    		}
	    		GtuDevice newGtuDevice = (GtuDevice)newDevice; 
	    		if(newGtuDevice.getDeviceStatus() != null && newGtuDevice.getDeviceStatus().getLocation() != null) {
	    			// there are cases when the location is not set
	    			oldStatus.setLocation(((GtuDevice)newDevice).getDeviceStatus().getLocation());
	    		}
	    		((GtuDevice)mDeviceInfo).setDeviceStatus(oldStatus);
	    	}
	    	if(newDevice.hasTrackLog()) {
	    		mDeviceInfo.setTrackLog(newDevice.getTrackLog());
	    	}
	    	mDeviceInfo.setTrackerId(newDevice.getTrackerId());
	    	mDeviceInfo.setSpeed(newDevice.getSpeed());
    	}
    }
    
    
    /**
     * The message stays until the first fix arrives in onLocationChanged, which hides it.
     */
    private void showLocationUpdateMessage() {
    	mMyLocationMessageLayout.setVisibility(View.VISIBLE);
    	mMyLocationOverlay.enableMyLocation();
    }
    
    
    private void promptForGps() {
    	mMyLocationMessageLayout.setVisibility(View.GONE);
    	showDialog(TURN_GPS_ON_DIALOG);
    }
    
    
    /**
     * Deletes the stored session only if the database still holds that id.
     */
    private void removeSessionFromDb() {
    	String session = mDeviceInfo.getSessionId();
    	if(DatabaseManager.doesSessionIdAlreadyExist(session)) {
    		DatabaseManager.deleteFromDb(session);
    	}
    }
    
    
    
    /**
     * Lays the device picture, scaled to a size-by-size square, over the map pin drawable as layer
     * 1, inset by the left and top offsets, so the pin shows the device.
     */
    private Drawable getMarker() {
    	BitmapDrawable marker = (BitmapDrawable) getResources().getDrawable(R.drawable.map_marker);
    	Resources res = getResources();
        int size = res.getDimensionPixelSize(R.dimen.map_marker_picture_size);
        int left = res.getDimensionPixelOffset(R.dimen.map_marker_left);
        int top = res.getDimensionPixelOffset(R.dimen.map_marker_top);
        Bitmap originalBitmap;
        if(mDeviceInfo.hasCustomImage()) {
        	originalBitmap = mDeviceInfo.getCustomImage();
        }
        else {
        	if(mDeviceInfo instanceof GtuDevice) {
        		originalBitmap = ((BitmapDrawable) res.getDrawable(R.drawable.deviceiconsmall)).getBitmap();
        	}
        	else {
        		originalBitmap = ((BitmapDrawable) res.getDrawable(R.drawable.pnd_map_icon_small)).getBitmap();
        	}
        }
        // filter=false scales without bitmap filtering.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, size , size , false);
        BitmapDrawable picture = new BitmapDrawable(res, scaledBitmap);
        picture.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        marker.setGravity(Gravity.CENTER);

        LayerDrawable bubble = new LayerDrawable(new Drawable[] { marker, picture });
        bubble.setLayerInset(1, left, top, 0, 0);
        return DrawableUtil.boundCenterBottom(bubble);
    }

    
    /**
     * Each own fix hides the waiting message, then distance, zoom and the arrow are recomputed.
     */
    public void onLocationChanged(Location location) {
    	mMyLocationMessageLayout.setVisibility(View.GONE);
    	mMyLocation = location;
    	updateDisplay();
    }
    

    /**
     * The arrow angle is the bearing from me to the target plus a correction that makes it
     * relative to my heading. For example, a target at 30° while moving at heading 90° gives a
     * correction of 270 and an angle of 300, that is 60° left of travel. With the compass at 350°
     * and ROTATION_90, the angle is 30 + 10 − 90 = −50. Only values of 360 or more are wrapped,
     * and only once.
     */
    private void updateCompass(Location myLocation, Location targetLocation) {
    	if(myLocation == null) { 
    		mCompassArrow.setVisibility(View.INVISIBLE);
    		return; 
    				}
    	if(mDeviceInfo == null || targetLocation == null) { return; }
    	
    	float bearing = myLocation.bearingTo(targetLocation);
    	float correction = 0;
    	boolean relocateToFix = false; 
    	// At 1 m/s or more the GPS bearing is taken as the direction of travel.
    	if(myLocation.hasBearing() && myLocation.hasSpeed() && (myLocation.getSpeed() >= 1.0f)) {
    		correction = 360.0f - myLocation.getBearing();
    		// store the point, if available when the user is moving 
    		mMyPriorLocation = myLocation;
    	}
    	else if(mMyPriorLocation != null && (myLocation.getTime() - mMyPriorLocation.getTime()) <= (1000 * 20)) {
    		// we still have a recent fix that is valid, use the bearing from that point
    		correction = 360.0f - mMyPriorLocation.getBearing();
    		
    	}
    	else {
    		// no moving fix available, use the compass bearing
    		correction = 360.0f - mCompassBearing;
    		relocateToFix = true;
    	}

    	bearing += correction;
    	
    	// the compass bearing is based on the phone orientation, so correct it for the screen rotation
    	if(relocateToFix) {
    		switch(mDeviceRotation) {
	    		case Surface.ROTATION_90: {
	    			bearing -= 90;
	    			break;
	    		}
	    		case Surface.ROTATION_180: {
	    			bearing -= 180;
	    			break;
	    		}
	    		case Surface.ROTATION_270: {
	    			bearing -=270;
	    			break;
	    		}
    		}
    	}

    	if(bearing >= 360) {
    		bearing -= 360;
    	}
    	
    	mCompassArrow.setRotation(bearing);
    }
    
    
    /**
     * Stores the sensor's azimuth and redraws the arrow against the overlay's last fix and the
     * current target.
     */
    private class CompassEventListener implements SensorEventListener {

    	public void onAccuracyChanged(Sensor sensor, int accuracy) {
    		
    	}

    	public void onSensorChanged(SensorEvent event) {
    		// The bearing write and the arrow update happen while holding the activity's lock.
    		synchronized(TrackDeviceActivity.this) {
	    		float value = event.values[0];
	    		mCompassBearing = value;
    			updateCompass(mMyLocationOverlay.getLastFix(), mLastKnownLocation);
    		}
    	}
    }    
    
    
    /**
     * The info menu takes precedence, then the single-device menu for non-continuous tracking,
     * then the history menu.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	if(mShowInfoOption) {
			inflater.inflate(R.menu.track_session_menu, menu);
		}
    	else if(!mIsContinuousTrackingEnabled) {
			inflater.inflate(R.menu.track_device_menu, menu);
		}
    	else {
    		// session tracking menu
    		inflater.inflate(R.menu.trackhistory_menu, menu);
    	}
		return true;
    }
    
    
    /**
     * Every item, known or not, reports the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.refreshmenu: {
    		// ask the background task to (re)update the device info
    		refreshLocation();
    		break;
    	}
    	case R.id.maplayersmenu: {
    		// reset runs before the dialog appears; the checkbox handler then records any change
    		// into mMapLayers.
    		mMapLayers.reset();
    		showDialog(LAYERS_DIALOG);
    		break;
    	}
    	case R.id.infomenu: {
    		Intent i = new Intent(TrackDeviceActivity.this, TrackingSessionDetailsActivity.class);
    		// The details screen is opened as a friend session whichever device is shown.
    		i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
    		i.putExtra("session", mDeviceInfo.getSessionId());
        	i.putExtra("isFriend", true);
    		startActivity(i);
    		break;
    	}
    	}
    	return true;
    }
    
    
    /**
     * The first run is immediate, then one every 60,000 ms on the Timer's own thread.
     */
    private void startTimerTask() {
    	cancelTimerTask();
    	mTimer = new Timer();
    	mTimer.schedule(new RefreshTask(), 0, REFRESH_TASK_INTERVAL);
    }
    
    
    /**
     * A cancelled Timer cannot be reused, so it is dropped and startTimerTask makes a new one.
     */
    private void cancelTimerTask() {
    	if(mSessionManager.isRunningSessionTask()) {
    		mSessionManager.cancelSessionTaskIfRunning();
    	}
    	if(mTimer != null) {
    		mTimer.cancel();
    		mTimer = null;
    	}
    }
    
    
    /**
     * Owned GTU devices get a live location query; every other device first cancels a running
     * session task, and non-GTU devices then request their rolling track logs. Friend GTU devices
     * get no fetch here, because their log comes from RetrieveDBTrackLogTask.
     */
    private void refreshLocation() {	
    	if(mDeviceInfo instanceof GtuDevice && !mIsFriendDevice) {
    		// remember when the retrieval started
    		((GtuDevice)mDeviceInfo).setRetrievingSince(System.currentTimeMillis());
    		
    		// GTU devices: only the location is refreshed
        	startLocationUpdateTask(mDeviceInfo.getDeviceId(), true);
    	}
    	else {
    		// retrieve track log(s)
    		String sessionId = mDeviceInfo.getSessionId();
    		if(mSessionManager.isRunningSessionTask()) {
    			mSessionManager.cancelSessionTaskIfRunning();
    		}
    		Device.DeviceType type = null;
    		if(mIsFriendDevice) {
    			type = Device.DeviceType.FRIEND_DEVICE;
    		}
    		else {
    			type = Device.DeviceType.MY_GARMIN_ACCOUNT_DEVICE;
    		}
    		// GTU continuous track - only from the local database
    		if(!(mDeviceInfo instanceof GtuDevice)) {
    			long timelimit = System.currentTimeMillis() - ROLLING_TIME;
    			mSessionManager.retrieveTrackLogs(this, this, sessionId, timelimit, type);
    		}
    	}
    }
    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Only the non-continuous menu's refresh item is touched; it is disabled while a location
    	// task or session task runs.
    	if(!mIsContinuousTrackingEnabled) {
	    	if(isTaskRunning()) {
	    		menu.findItem(R.id.refreshmenu).setEnabled(false);
	    	}
	    	else {
	    		menu.findItem(R.id.refreshmenu).setEnabled(true);
	    	}
    	}
    	return true;
    }
    
    
    /**
     * A new task is built on each call because an AsyncTask can be executed only once.
     */
    private void startLocationUpdateTask(String deviceId, boolean pingDevice) {
    	if(mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
    		mTask.cancel(true);
    	}
    	mTask = new LocationUpdateTask(deviceId, pingDevice);
    	mTask.execute();
    }
    
    
    // background task to update the device info
    private class LocationUpdateTask extends AsyncTask<Void, Void, Void> {
    	private String mDeviceId;
    	private boolean mPingDevice;
    	
    	public LocationUpdateTask(String deviceId, boolean pingDevice) {
    		mDeviceId = deviceId;
    		mPingDevice = pingDevice;
    	}
    	
    	@Override
    	protected Void doInBackground(Void... params) {
	    	    	
    		// With an empty id nothing is queried and the retrieving status is left unchanged.
    		if(mDeviceId != null && mDeviceId.length() > 0) {
				// retrieving status: 1 = running
				((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).setRetrievingStatus(1);
      		   if(Thread.interrupted() == false)
      		   {
  	    		    ApplicationMode.Mode mappMode = ApplicationMode.getInstance().getApplicationMode();
  	     			com.garmin.android.framework.util.AsyncTask<Device> task = null; 
		     	    // In demo mode a 3-second sleep precedes the canned query, and an interrupt
		     	    // during the sleep ends the task.
		     	    if (mappMode.equals(ApplicationMode.Mode.DEMO)) {
		     	    	//Make the demo behavior nicer by having an arbitrary delay 
		     	    	try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return null;
						}
		            	task =  DemoQueryManager.getDeviceInfo((Context)TrackDeviceActivity.this, mDeviceId, 0, 0, true, false, false,mPingDevice);        		
					}
		     	    else {
	
		     	    	task =  QueryManager.getDeviceInfo((Context)TrackDeviceActivity.this, mDeviceId, 0, 0, true, false, false,mPingDevice);
    	     	    }
		     	    try {
		     	    	Device device = (Device)QueryManager.manageQuery(TrackDeviceActivity.this, task);
		        		// Thread.interrupted also clears the flag, so this check sees cancellation
		        		// that happened during the query.
		        		if(Thread.interrupted()) { return null; } // bail when *this* task has been cancelled/replaced
		        		// no device in the reply fails like the query, so the retry or timeout below ends it
		        		if(device == null) { throw new InvalidResponseException("No device in the reply", 2); }
		        		// we have some device info - extract the status and the location & post an update
		        		((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).setCommStatus(((GtuDevice)device).getCommStatus());
		        		((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).setDataStatus(((GtuDevice)device).getDataStatus());
		        		((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).setSatelliteStatus(((GtuDevice)device).getSatelliteStatus());
		        		DeviceStatus status = ((GtuDevice)device).getDeviceStatus();
		        		if(status != null) { 
			        		// find out if we got a new location/status
		        			DeviceStatus oldStatus = ((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).getDeviceStatus();
		        			// An equal reported date means the device has sent no new report since
		        			// the last fetch.
		        			if(oldStatus != null && oldStatus.getReportedDate() == status.getReportedDate()) {
		        				// same report as before: retry while the device is still acquiring, for up to 2 minutes
		        				if(((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).getDataStatus() == GoFetchProto.DataStatus.ACQUIRING && (System.currentTimeMillis() - ((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).getRetrievingSince()) < (1 * 60 * 2 * 1000)) {
		        					mHandler.postDelayed(new Runnable() {
		        						public void run() {
		        							startLocationUpdateTask(mDeviceId, false);
		        						}}, RETRY_DELAY);
		        				}
		        				else {
		        					// retrieving status: 3 = completed
		        					((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).setRetrievingStatus(3);
		        				}
		        			}
		        			else {
		        				((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).setDeviceStatus(status);
		        				// update status - just like the My Account screen
		        				List<Integer>fences = status.getFenceIndexes(); 
		        				// Only the first fence index is shown, as "In: name".
		        				if(fences.size() > 0) {
		        					int fenceIndex = fences.get(0);
		        					// show "In: xxx" for now
		        					String format = getString(R.string.in_fence_format);
		        					TrackDeviceActivity.this.mDeviceInfo.setStatus(String.format(format, ((GtuDevice)device).getFenceName(TrackDeviceActivity.this, fenceIndex, getString(R.string.no_fence_name))));
		        				}
		        				else {
		        					// it is out of a fence, so get the address
		        					Location location = status.getLocation();
		        					if(location != null) {
		        						// The address lookup runs here on the background thread.
		        						String routableAddress = FormatUtil.getNearestAddress(TrackDeviceActivity.this, location.getLatitude(), location.getLongitude());
		        						TrackDeviceActivity.this.mDeviceInfo.setStatus(routableAddress);
		        					}
		        					else {
		        						TrackDeviceActivity.this.mDeviceInfo.setStatus("");
		        					}
		        				}
		        				((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).setRetrievingStatus(3);
		        			}
		        		}
		        		else { 
		        			// no status - the location is unknown
		        			((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).setRetrievingStatus(3);
		        			TrackDeviceActivity.this.mDeviceInfo.setStatus(getString(R.string.device_location_unknown));
					    }
		     	   }
		     	   catch(Exception e) {
		     		  // timing, GoFetch issues, etc could cause an exception here...
		     		  // for up to 2 minutes, we retry - after that it has really failed
		     		  if(((System.currentTimeMillis() - ((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).getRetrievingSince())) < (1 * 60 * 2 * 1000)) {
		     			  mHandler.postDelayed(new Runnable() {
		        					public void run() {
		        						startLocationUpdateTask(mDeviceId, false);
		        					}}, RETRY_DELAY);
		     		  }
		 			  else {
		 				 Log.e("GoFetch", e.getMessage(), e);
			     		 ((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).setRetrievingStatus(3);
		        		 TrackDeviceActivity.this.mDeviceInfo.setStatus(getString(R.string.device_location_unknown));
		     		  }
		     	   }
     	   }
  			}
    	   return null;
   }
    	
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// show "retrieving..." 
    		TrackDeviceActivity.this.mMessageLayout.setVisibility(View.VISIBLE);
    	}

    	
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		// update the display
    		TrackDeviceActivity.this.updateDisplay();
    		// Status 1 means a retry is pending, so the retrieving message stays visible.
    		if(((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).getRetrievingStatus() != 1) {
    			TrackDeviceActivity.this.mMessageLayout.setVisibility(View.GONE);
    		}
    	}
    	
    	
    	@Override
    	protected void onCancelled() {
    		// Status 2 marks a cancelled task; onPostExecute does not run in this case.
    		super.onCancelled();
    		// retrieving status: 2 = cancelled
    		((GtuDevice)TrackDeviceActivity.this.mDeviceInfo).setRetrievingStatus(2);
    	}
    }
     

    /**
     * Runs on the Timer thread; refreshLocation touches views and starts tasks, so it is posted to
     * the UI thread.
     */
    private class RefreshTask extends TimerTask {

		@Override
		public void run() {
			// schedule retrieving track log(s) on the main thread
			TrackDeviceActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					refreshLocation();
				}});
		}
	}
    

    /**
     * Managed dialogs are created once per id and reused, so the satellite checkbox keeps the
     * state it had at first creation.
     */
    @Override
    public Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
     	if (id == LAYERS_DIALOG) {
     		CharSequence[] items = {getString(R.string.satellite)};
     		boolean[] checked = { this.mMapView.isSatellite() };
     		AlertDialog.Builder builder = new AlertDialog.Builder(this);
     		builder.setTitle(getString(R.string.map_layers));
     		// Checkbox changes go to this activity's onClick(DialogInterface, int, boolean).
     		builder.setMultiChoiceItems(items, checked, this);
     		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
     			public void onClick(DialogInterface dialog, int which) {
     				// The choice is stored before it is applied to the map and the display is
     				// redrawn.
     				mMapLayers.persist(TrackDeviceActivity.this);
     				dialog.dismiss();
     				mMapView.setSatellite(mMapLayers.mSatellite);
     				updateDisplay();
     			}
     		});
     		dialog = builder.create();
     	}
     	else if(id == TURN_GPS_ON_DIALOG) {
     		AlertDialog.Builder builder = new AlertDialog.Builder(this);
     		builder.setMessage(getString(R.string.trn_gps_on));
     		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The settings screen returns through onActivityResult with REQ_TURN_GPS_ON.
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),REQ_TURN_GPS_ON);
				}	});
     		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
     		dialog = builder.create();
     	}
     	else if(id == SESSION_EXPIRED_DIALOG) {
     		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(getString(R.string.session_exp_msg));
    		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The result tells the caller to finish, along with the device and session
					// ids.
					Intent i = new Intent();
					i.putExtra("finish", true);
					i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
					i.putExtra("session", mDeviceInfo.getSessionId());
					setResult(RESULT_OK, i);
					finish();
				}	});
     		// Backing out of the dialog finishes without setting a result.
     		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					finish();
				}	});
     		dialog = builder.create();
     	}
     	return dialog;
    }


	/**
	 * Index 0 is satellite and index 1 is fences; a change flag is set only when the value
	 * differs, for example true to false sets mSatelliteChanged.
	 */
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		switch(which) {
			case 0: {
				if(mMapLayers.mSatellite != isChecked) {
					mMapLayers.mSatelliteChanged = true;
				}
				this.mMapLayers.mSatellite = isChecked;
				break;
			}
			case 1: {
				if(mMapLayers.mFences != isChecked) {
					mMapLayers.mFencesChanged = true;
				}
				this.mMapLayers.mFences = isChecked;
				break;
			}
		}
	}
	
	
	
	/**
	 * Navigation needs a known target location; without one a toast is shown instead.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.go: {
				if(mLastKnownLocation != null) {
					startNavigationActivity(mLastKnownLocation);
				}
				else {
					Toast.makeText(this, R.string.no_navigation_location, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	
	/**
	 * True while a location task is unfinished or SessionManager is running a session task.
	 */
	private boolean isTaskRunning() {
		if((mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) || mSessionManager.isRunningSessionTask()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	// starts the google maps app for navigation 
	private void startNavigationActivity(Location loc) {
		// Builds a "google.navigation:q=lat,lng" URI, for example
		// "google.navigation:q=47.6,-122.3"; without an app to handle it, a toast is shown.
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + loc.getLatitude() +"," + loc.getLongitude()));
        try {
        	startActivity(i);
        } 
        catch (ActivityNotFoundException ex) {
            Toast t = Toast.makeText(this, R.string.no_navigation_software, Toast.LENGTH_LONG);
            t.show();
        }
	}
	
	
	/**
	 * Casts mDeviceInfo to GtuDevice; its call site in onResume checks that first.
	 */
	private void startTrackLogTask() {
		if(mTrackLogTask != null && mTrackLogTask.getStatus() != AsyncTask.Status.FINISHED) {
    		mTrackLogTask.cancel(true);
    	}
		
		// new task every time - a task can be executed only once
		mTrackLogTask = new RetrieveDBTrackLogTask(this, this, (GtuDevice)mDeviceInfo);
		mTrackLogTask.execute();
	}
	
	
	// Async task that retrieves stored GTU track logs
	private class RetrieveDBTrackLogTask extends AsyncTask<Void, Void, TrackLog> {

		private Context mContext;
		
		private SessionManager.ITracklogTaskListener mListener;
		
		private GtuDevice mDevice;
		
		public RetrieveDBTrackLogTask(Context context, SessionManager.ITracklogTaskListener listener, GtuDevice device) {
			mContext =  context;
			mListener = listener;
			mDevice = device;
		}
		
		@Override
		protected TrackLog doInBackground(Void... params) {
			com.garmin.android.framework.util.AsyncTask<TrackLog> task = QueryManager.getDeviceTrackLog(mContext, mDevice.getDeviceId(), mDevice.getSessionStartTime(), mDevice.getSessionStopTime()); 
			TrackLog result = null;
			try {
				result = (TrackLog) QueryManager.manageQuery(TrackDeviceActivity.this, task);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(TrackLog result) {
			super.onPostExecute(result);
			// The track log is set only when the query returned one, so a failure keeps the loaded log.
			if(result != null) {
				TrackDeviceActivity.this.mDeviceInfo.setTrackLog(result);
			}
			// A status with no location takes the track log's most recent location.
			if(result != null && ((GtuDevice)mDeviceInfo).getDeviceStatus() != null && ((GtuDevice)mDeviceInfo).getDeviceStatus().getLocation() == null) {
				((GtuDevice)mDeviceInfo).getDeviceStatus().setLocation(result.getMostRecentLocation());
			}
			Log.d(TAG, "Completed running the track log task....");
			if(mListener != null) {
				// mDevice is the device given at construction, here mDeviceInfo itself, so the
				// listener merges that object into itself and then redraws.
				mListener.onTracklogTaskComplete(mDevice);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "Begining the track log task.....");
			if(mListener != null) {
				mListener.onTracklogTaskBegin();
			}
		}
	}
}
