/*
 * Shows the user's tracked devices as markers on a map, with a device list that can be shown over
 * it, and keeps both current through background tasks. On a fresh start it runs one DataUpdateTask
 * per GtuDevice and a session request for every other device. A DataUpdateTask that gets a reply
 * queues a LocationUpdateTask 15 seconds later, and that task re-queues itself while the device is
 * still acquiring, for up to two minutes. The tasks write into the shared DeviceCache singleton
 * and hand marker and list updates to the UI thread through runOnUiThread and mHandler. Both task
 * lists and the chosen tracking-session device survive a configuration change through
 * onRetainNonConfigurationInstance, and onCreate re-attaches each task to the new activity.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmin.android.apps.gtu.adapter.DeviceListAdapter;
import com.garmin.android.apps.gtu.adapter.EmptyAdapter;
import com.garmin.android.apps.gtu.adapter.SeparatedListAdapter;
import com.garmin.android.apps.gtu.db.DatabaseManager;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.DeviceStatus;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.MapLayers;
import com.garmin.android.apps.gtu.domain.PNDDevice;
import com.garmin.android.apps.gtu.map.CustomMyLocationOverlayBridge;
import com.garmin.android.apps.gtu.map.DeviceBubblesOverlay;
import com.garmin.android.apps.gtu.map.GPSFixCircleOverlay;
import com.garmin.android.apps.gtu.map.GeoFenceOverlay;
import com.garmin.android.apps.gtu.map.MapUtil;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.query.SessionManager;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.DateUtils;
import com.garmin.android.apps.gtu.util.DemoQueryManager;
import com.garmin.android.apps.gtu.util.DrawableUtil;
import com.garmin.android.apps.gtu.util.FormatUtil;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.apps.gtu.util.StatusManager;
import com.garmin.android.framework.garminonline.query.InvalidResponseException;
import com.garmin.android.framework.maps.tiled.bridge.ItemizedOverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayItemBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.garmin.proto.generated.GoFetchProto;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself directly as the click, focus, list item, multi-choice, bubble-tap and session
 * listener, so several callbacks below are entered from outside this class.
 */
public class MainActivity extends GtuMapActivity implements
	View.OnClickListener, ItemizedOverlayBridge.OnFocusChangeListener, AdapterView.OnItemClickListener, CustomMyLocationOverlayBridge.MyLocationListener,
    DialogInterface.OnMultiChoiceClickListener,
	DeviceBubblesOverlay.OnBubbleTapListener, SessionManager.ISessionTaskListener {
	
    private static final String TAG = MainActivity.class.getSimpleName();
  
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult to tell a
	 * sign-in result from a details result.
	 */
	private static final int LOG_IN_ACTIVITY = 1000;
	private static final int DEVICE_DETAILS_ACTIVITY = 1001;
		
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog.
	 */
	private static final int LAYERS_DIALOG = 101;
	private static final int SERVER_DIALOG = 102;
	
	private static final int ARE_YOU_SURE_DIALOG = 104;
	private static final int PLAN_EXPIRED_NOTIFICATION_DIALOG = 105;
	private static final int TERMS_AND_CONDITIONS_DIALOG = 106;
	private static final int SESSION_NOT_STARTED_DIALOG = 107;
	
	/**
	 * Login mode read from the "loginstatus" extra or a sign-in result. setUpAdapter treats 1 as
	 * signed in and any other value as signed out, and logout sets 2.
	 */
	private int mMode;
    private ListView mDeviceList;
    private Button mLoginStatusBtn;
    private TextView mLoginStatus;
    private TextView mUsername;
    private LinearLayout mDeviceListLayout;
    private ImageButton mDeviceListButton;
    private TextView mMessage;
    private LinearLayout mMessageLayout;
    /**
     * Holds the "my devices" section and, when there are sessions, a tracking-session section. It
     * is rebuilt on every setUpAdapter call.
     */
    private SeparatedListAdapter mAdapter;
    private DeviceListAdapter mDeviceAdapter;
    private EmptyAdapter mNoDeviceAdapter;
    private DeviceListAdapter mFriendListAdapter;
    private DeviceCache mCache;
    private FriendDeviceCache mFriendCache;
    
    /**
     * Index of the selected device in mCache's device list, or -1 for none. updateDisplay zooms to
     * this device and draws its fences.
     */
    private int mItemIndex = -1;
    /**
     * Posted through mHandler by background tasks so that the list views are notified on the
     * handler's thread rather than on the task thread.
     */
    private Runnable mUpdateListRunnable;
    
    private MyLocationOverlay mMyLocationOverlay;
    private GPSFixCircleOverlay mCircleOverlay;
    private DeviceBubblesOverlay mLocationsOverlay;
    
    private MapLayers mMapLayers;
    
    /**
     * Set by a sign-in result so that the next onResume skips the auto-login check once; onResume
     * then clears it again.
     */
    private boolean mLoginComplete = false;
    /**
     * Created in onResume and cancelled in onPause, so list refreshes only run while the activity
     * is in the foreground.
     */
    private Timer mTimer;
    
    /**
     * Shared with the tasks, which remove themselves when doInBackground ends. Most access is
     * synchronized on the list object itself.
     */
    private List<DataUpdateTask> mDataUpdateTasks;
    private List<LocationUpdateTask> mLocationUpdateTasks;
    /**
     * Friend device the user last picked. It is read by startSessionActivity and by the
     * session-not-started dialog, so it must be set before either runs.
     */
    private Device mTrackingSessionDevice;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // Passes true unless the saved state records that the device list was visible.
        doOnCreate(savedInstanceState == null || !savedInstanceState.getBoolean("deviceListVisible"));
        mMapView.setZoomAutoDismissed(true);
        
        mMapLayers = new MapLayers("MapLayers");
    	// Loads the stored layer choices so that the satellite setting is applied before any
    	// overlay is drawn.
    	mMapLayers.initialize(this);
    	mMapView.setSatellite(mMapLayers.mSatellite);
        
        mMyLocationOverlay = new MyLocationOverlay(this, (MapView) mMapView.getMapView());
        mMyLocationOverlay.enableMyLocation();
        
        // Uses a transparent default marker because addOrUpdateMarker gives each item its own
        // layered marker.
        mLocationsOverlay = new DeviceBubblesOverlay(mMapView, getResources().getDrawable(android.R.color.transparent));
        mLocationsOverlay.setOnFocusChangeListener(this);
        mLocationsOverlay.setOnBubbleTapListener(this);
        // A focused item is shown by its bubble instead of a highlighted marker.
        mLocationsOverlay.setDrawBubbleOnFocus(true);
        mLocationsOverlay.setDrawFocusedItem(false);
        
        mCircleOverlay = new GPSFixCircleOverlay();
        
        findViewById(R.id.navbar).setVisibility(View.GONE);
        
        mLoginStatusBtn = (Button) findViewById(R.id.signin_btn);
        mLoginStatusBtn.setOnClickListener(this);
        mLoginStatus = (TextView) findViewById(R.id.status);
        mUsername = (TextView) findViewById(R.id.loginid);
        mDeviceListLayout = (LinearLayout) findViewById(R.id.devicelistlayout);
        // The layout may not contain this view, so every later use of mDeviceListLayout is
        // null-checked.
        if (mDeviceListLayout != null) {
            mDeviceListLayout.setVisibility(View.INVISIBLE);
        }
        
        mDeviceList = (ListView) findViewById(R.id.devicelist);
        mDeviceList.setOnItemClickListener(this);
        
        registerForContextMenu(mDeviceList);
        
        // Invalidating before notifying makes the list rebuild its rows instead of reusing views
        // that hold stale status.
        mUpdateListRunnable = new Runnable() {
			public void run() {
				if (mDeviceAdapter != null) {
					mDeviceAdapter.notifyDataSetInvalidated();
					mDeviceAdapter.notifyDataSetChanged();
				}
			}
        };
        
        mDeviceListButton = (ImageButton) findViewById(R.id.device_list_btn);
        mDeviceListButton.setOnClickListener(this);
        
        mMessage = (TextView) findViewById(R.id.message);
        mMessage.setText(R.string.loading_lastknown_device_data);
        mMessageLayout = (LinearLayout) findViewById(R.id.messagelayout);
        
        mCache = DeviceCache.getInstance();
        mFriendCache = FriendDeviceCache.getInstance();
        
        mCache.getDeviceIdList();
        mMode = getIntent().getIntExtra("loginstatus", 0);
        // Builds the list from whatever the cache holds now; tasks rebuild it later through
        // resetAdapter.
        setUpAdapter();
        
        resetOverlays();
        // Holds the array built by onRetainNonConfigurationInstance: index 0 is the data tasks, 1
        // the location tasks, 2 the tracking device. It is null on a fresh launch.
        Object[] states = (Object[]) getLastNonConfigurationInstance();
        if (states != null) {
	    	mDataUpdateTasks = (ArrayList<DataUpdateTask>) states[0];
	        synchronized (mDataUpdateTasks) {
		        int N = mDataUpdateTasks.size();
		        DataUpdateTask task;
		        for (int i = 0; i < N; i++) {
		        	task = mDataUpdateTasks.get(i);
		        	// Points the running task at this activity, so its UI callbacks no longer
		        	// touch the destroyed instance.
		        	task.attach(this);
		        }
	        }
	        mLocationUpdateTasks = (ArrayList<LocationUpdateTask>) states[1];
	        synchronized (mLocationUpdateTasks) {
		        int N = mLocationUpdateTasks.size();
		        LocationUpdateTask task;
		        for (int i = 0; i < N; i++) {
		        	task = mLocationUpdateTasks.get(i);
		        	task.attach(this);
		        }
	        }
	        mTrackingSessionDevice = (Device) states[2];
        } else {
        	mDataUpdateTasks = new ArrayList<DataUpdateTask>();
        	mLocationUpdateTasks = new ArrayList<LocationUpdateTask>();
        }
        
        // A null saved state means a fresh launch, which starts fetching. A restore only redraws
        // from the cache and reuses the tasks handed over above.
        if (savedInstanceState == null) {
	        if (getIntent().getBooleanExtra("showDeviceList", false)) {
	        	showDeviceList();
	        }
	        startTasks();
        } else {
        	//Set the icons based on the cache:
        	List<Device> initDevices = mCache.getDeviceList();
        	boolean bRetrieving = false;
        	int numInitDevices;
        	for (numInitDevices = 0; numInitDevices < initDevices.size(); numInitDevices++) {
        		Device d = initDevices.get(numInitDevices);
        		Location l = null;
        		if (d instanceof GtuDevice) {
	        		if (((GtuDevice)d).hasDeviceStatus()) {
	        			l = ((GtuDevice)d).getDeviceStatus().getLocation();
	        		}
	        		// A status of 1 with a start time set counts as a location acquisition still
	        		// in progress, which selects the "acquiring" message below.
	        		if (((GtuDevice)d).getRetrievingStatus() == 1) {
	        			if (((GtuDevice)d).getRetrievingSince() > 0) {
	        				bRetrieving = true;
	        			} 
	        		}
        		} else {
        			l = ((PNDDevice) d).getLastKnownLocation();
        		}
        		if (l != null) {
        			addOrUpdateMarker(l, d);
        		}
        	}
        	// Show the progress message again if device retrieval is still in progress
        	if (!bRetrieving) {
	        	// With no acquisition running, the loading message is shown only if some data task
	        	// has not yet reached FINISHED.
	        	int N = mDataUpdateTasks.size();
	        	for (int i = 0; i < N; i++) {
	        		 DataUpdateTask task = mDataUpdateTasks.get(i);
	        		 if (task.getStatus() != AsyncTask.Status.FINISHED) {
	        			 mMessage.setText(R.string.loading_lastknown_device_data);
	    		        mMessageLayout.setVisibility(View.VISIBLE);
	    		        mMessageLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
	    		        break;
	        		 }
	        	}
        	} else {
        		mMessage.setText(R.string.acquiring_updated_device_data);
	        	mMessageLayout.setVisibility(View.VISIBLE);
	        	mMessageLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        	}
        	if (savedInstanceState.getBoolean("deviceListVisible")) {
	        	showDeviceList();
	        }
        }
    }
    
    @Override
	public Object onRetainNonConfigurationInstance() {
		// The order of the slots must match the casts in onCreate.
		Object[] states = new Object[3];
		states[0] = mDataUpdateTasks;
		states[1] = mLocationUpdateTasks;
		states[2] = mTrackingSessionDevice;
		return states;
	}

	@Override
    protected void onResume() {
    	super.onResume();  
    	// The focus is captured before markers are rebuilt, so the same device's bubble can be
    	// focused again afterwards.
    	OverlayItemBridge focus = mLocationsOverlay.getFocus();
    	List<Device> devices = mCache.getDeviceList();
    	String status = mLoginStatusBtn.getText().toString();
        // Signs in automatically with the stored credentials only when the activity is not
        // returning from a sign-in, the cache is empty, and the button does not show the "logon"
        // text.
        if (!mLoginComplete && devices.size() == 0 && !status.equals(getString(R.string.logon))) {
			Intent i = new Intent(this, SignInActivity.class);
			i.putExtra("autologin", true);
			SharedPreferences prefs = getSharedPreferences("loginmode", MODE_PRIVATE);
			i.putExtra("username", prefs.getString("username", ""));
			i.putExtra("password", prefs.getString("password", ""));
        	// Mode 100 is also what the sign-in button sends, so both paths open the same sign-in
        	// screen.
        	i.putExtra("mode", 100);
			startActivityForResult(i, LOG_IN_ACTIVITY);
        } else {
        	// Clears the one-shot flag so that a later resume runs the auto-login check again.
        	mLoginComplete = false;
        	for (int i = 0; i < devices.size(); i++) {
        		Device d = devices.get(i);
        		if (d instanceof GtuDevice) {
	        		DeviceStatus s = ((GtuDevice)d).getDeviceStatus();
	        		if (d != null && s != null && s.getLocation() != null) {
	        			addOrUpdateMarker(s.getLocation(), d);
	        		}
        		}
        		else {
        			Location l = ((PNDDevice)d).getLastKnownLocation();
        			if (l != null)
        				addOrUpdateMarker(l, d);
        		}
        	}
        	if (focus != null) {
        		mLocationsOverlay.setFocus(focus.getSnippet());
        		updateBubble(focus.getSnippet());
        	}
        	mMyLocationOverlay.enableMyLocation();
            resetAdapter();
            checkPlanExpiration(mCache.getDeviceList()); 
            
            // start refresh timer
    	    mTimer = new Timer();
    	    // First run is immediate, then every 30 s (30 * 1000 ms). RefreshTask only rebuilds
    	    // the list and starts no queries.
    	    mTimer.schedule(new RefreshTask(), 0, 30 * 1000);
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mDeviceListLayout != null) {
			// Read back in onCreate to reopen the list and to choose the flag given to doOnCreate.
			outState.putBoolean("deviceListVisible", mDeviceListLayout.getVisibility() == View.VISIBLE);
		}
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
    	mMyLocationOverlay.disableMyLocation();
    	// Tasks are cancelled only when the activity is finishing. On a configuration change they
    	// keep running and are handed to the new instance.
    	if (isFinishing()) {
    		cancelTasks();
    	}
    	
    	if (mTimer != null) {
    		mTimer.cancel();
    		mTimer = null;
    	}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bConsumed;
        // Back closes an open device list first and is consumed, so it does not leave the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDeviceListLayout != null && mDeviceListLayout.getVisibility() == View.VISIBLE) {
        	hideDeviceList();
        	bConsumed = true;
        } else {
        	bConsumed = super.onKeyDown(keyCode, event);
        }
        return bConsumed;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.main_menu, menu);
    	return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Refresh is disabled while any GtuDevice has retrieving status 1, which keeps a second
    	// poll from starting during one in progress.
    	synchronized (mCache) {
    		boolean enable = true;
    		List<Device> devices = mCache.getDeviceList(); 
    		for (int i = 0; i < devices.size(); i++) {
    			Device d = devices.get(i);
    			if (d instanceof GtuDevice) {
	    			if (((GtuDevice) d).getRetrievingStatus() == 1) {
	    				enable = false;
	    			}
    			}
    		}
    		menu.findItem(R.id.refreshmenu).setEnabled(enable);
    	}
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
	    	case R.id.refreshmenu:
	    		refreshLocations();
	    		break;
	    	case R.id.maplayersmenu:
	    		// The multi-choice callback edits mMapLayers while the dialog is open, and the OK
	    		// button persists it.
	    		mMapLayers.reset();
	    		showDialog(LAYERS_DIALOG);
	    		break;
	    	case R.id.switchenvmenu:
	    		showDialog(SERVER_DIALOG);
	            break;
	    	case R.id.aboutmenu:
	    		Intent i = new Intent(this, AboutActivity.class);
	    		startActivity(i);
	    		break;
    	}
        return true;
    }
    
    /**
     * Compares each GtuDevice's expiry time with the current time in milliseconds. The break
     * limits the call to one dialog even when several plans have expired.
     */
    private void checkPlanExpiration(List<Device> devices) {
    	long now = System.currentTimeMillis();
    	for (Device device : devices) {
    		if (device instanceof GtuDevice) {
	    		if (now > ((GtuDevice) device).getBasicPlanExpirationDate()) {
	    			showDialog(PLAN_EXPIRED_NOTIFICATION_DIALOG);
	    			break;
	    		}
    		}
    	}
    }
    
    /**
     * Builds a one-row placeholder adapter showing the given string. mNoDeviceAdapter is replaced
     * on each call.
     */
    private BaseAdapter getEmptyAdapter(int resID) {
    	List<String> list = new ArrayList<String>();
        list.add(getString(resID));
        mNoDeviceAdapter = new EmptyAdapter(this, list);
        return mNoDeviceAdapter;
    }
    
    /**
     * Signed-in mode (1) lists cached devices, or a "no devices" row when the cache is empty. Any
     * other mode shows "devices unavailable". A tracking-session section is added only when
     * sessions exist.
     */
    private void setUpAdapter() {
    	List<String> devices = mCache.getDeviceIdList();
    	List<String> friendDevices = mFriendCache.getReversedSessionIds();
    	mAdapter = new SeparatedListAdapter(this, R.layout.list_header);
        if (mMode == 1) {
        	mLoginStatusBtn.setText(getString(R.string.logout));
        	mLoginStatus.setText(getString(R.string.signed_in));
        	SharedPreferences preferences = getSharedPreferences(
                    "loginmode", 0);
        	mUsername.setText(preferences.getString("username", ""));
        	mUsername.setVisibility(View.VISIBLE);
			if (devices == null || devices.size() == 0) {
				mAdapter.addSection(getString(R.string.my_devices), getEmptyAdapter(R.string.no_devices));
			}
			else {
	        	mDeviceAdapter = new DeviceListAdapter(this, devices, mCache.getMap(), this);
				mAdapter.addSection(getString(R.string.my_devices), mDeviceAdapter);
			}
        } else {
        	mLoginStatusBtn.setText(getString(R.string.logon));
        	mLoginStatus.setText(getString(R.string.not_signed_in));
        	mUsername.setVisibility(View.INVISIBLE);
        	mAdapter.addSection(getString(R.string.my_devices), getEmptyAdapter(R.string.devices_unavailable));
        }
        if (friendDevices != null && friendDevices.size() > 0) {
        	mFriendListAdapter = new DeviceListAdapter(this, friendDevices, mFriendCache.getDeviceMap(), this, true);
        	mAdapter.addSection(getString(R.string.tracking_sessions_header), mFriendListAdapter);
        }
        mDeviceList.setAdapter(mAdapter);
    }
    
    private void refreshLocations() {
    	relaunchTasks();
    }

	/**
	 * Shows the message only when it is hidden, so a running fade-in is not restarted.
	 */
	public void onSessionTaskBegin() {
		Log.d(TAG, "Begining session task.......");
    	if (mMessageLayout.getVisibility() != View.VISIBLE) {
    		mMessage.setText(R.string.acquiring_updated_device_data);
        	mMessageLayout.setVisibility(View.VISIBLE);
    		mMessageLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    	}
	}
	
	/**
	 * Merges session results into the caches. For account devices only the first returned device
	 * is used, matched by session id when its device id is empty and by device id otherwise.
	 * Friend results go to mFriendCache, after which location polling of own devices starts.
	 */
	public void onSessionTaskComplete(List<Device> devices, Device.DeviceType type) {
    	updateMessage();
		
    	if (type.equals(Device.DeviceType.MY_GARMIN_ACCOUNT_DEVICE)) {
    		if (devices != null && devices.size() > 0) {
    			Device d = devices.get(0);
    			Device device;
    			if (TextUtils.isEmpty(d.getDeviceId())) {
    				for (int i = 0; i < mCache.size(); i++) {
    					device = mCache.get(i);
    					if (d.getSessionId().equals(device.getSessionId())) {
    						updateDevice(d, device);
	    					addOrUpdateMarker(((PNDDevice) device).getLastKnownLocation(), device);
	    					break;
    					}
    				}
    			} else {
    				device = mCache.get(d.getDeviceId());
	    			updateDevice(d, device);
					addOrUpdateMarker(((PNDDevice) device).getLastKnownLocation(), device);
    			}
    			resetAdapter();
    		}
    	} else {
    		for (Device d : devices) {
	    		if (!TextUtils.isEmpty(d.getDeviceId())) {
	    			Device device = mFriendCache.getDevice(d.getDeviceId());
	    			// The device was cached under its session id only, so that entry is replaced
	    			// by the fresh device under the returned session id.
	    			if (device == null) {
	    				device = mFriendCache.getDevice(d.getSessionId());
	    				mFriendCache.remove(device.getSessionId());
	    				mFriendCache.addDevice(d.getSessionId(), d);
	    			} else {
	    				updateDevice(d, device);
	    			}
		    		resetAdapter();
	    		}
	    	}
    		// On a refresh this starts own-device polling only after friend sessions have been
    		// answered (see relaunchTasks).
    		startLocationTask();
		}
    }
    
    /**
     * An expired friend session is removed from the database and from mFriendCache. An expired
     * own-device session only loses its id, so the next startSessionTask asks for a new session id
     * instead of session info.
     */
    public void onSessionExpired(String id, Device.DeviceType type) {
    	if (type.equals(Device.DeviceType.FRIEND_DEVICE) && DatabaseManager.doesSessionIdAlreadyExist(id)) {
		    	DatabaseManager.deleteFromDb(id);
		    	List<Device> devices = mFriendCache.getDeviceList();
				Device device;
				for (Iterator<Device> iterator = devices.iterator(); iterator.hasNext();) {
					device = iterator.next();
					if (device.getSessionId().equals(id)) {
						mFriendCache.remove(device.getSessionId());
						resetAdapter();
						break;
					}
				}
    	} else if (type.equals(Device.DeviceType.MY_GARMIN_ACCOUNT_DEVICE)) {
    		List<Device> devices = mCache.getDeviceList();
    		Device device;
			for (Iterator<Device> iterator = devices.iterator(); iterator.hasNext();) {
				device = iterator.next();
				if (id.equals(device.getSessionId())) {
					device.setSessionId(null);
					break;
				}
			}
    	}
    }
    
    /**
     * cancel(true) also interrupts the worker thread, and the tasks check Thread.interrupted to
     * stop early.
     */
    private void cancelTasks() {
    	synchronized (mDataUpdateTasks) {
	        int N = mDataUpdateTasks.size();
	        DataUpdateTask task;
	        for (int i = 0; i < N; i++) {
	        	task = mDataUpdateTasks.get(i);
	        	if (task != null) {
	        		task.cancel(true);
	        	}
	        }
        }
        synchronized (mLocationUpdateTasks) {
	        int N = mLocationUpdateTasks.size();
	        LocationUpdateTask task;
	        for (int i = 0; i < N; i++) {
	        	task = mLocationUpdateTasks.get(i);
	        	if (task != null) {
	        		task.cancel(true);
	        	}
	        }
        }
    }
    
    private void startDataUpdateTask(String deviceId) {
    	DataUpdateTask task = new DataUpdateTask(this, deviceId);
    	// Added before execute so that cancelTasks can reach the task, and so that onPreExecute
    	// sees a non-empty list when it decides whether to show the message.
    	mDataUpdateTasks.add(task);
    	task.execute();
    }
    
    private void startLocationUpdateTask(String deviceId) {
    	// Passes true for pingDevice, which goes into the device-info query.
    	LocationUpdateTask task = new LocationUpdateTask(this, deviceId, true);
    	mLocationUpdateTasks.add(task);
    	task.execute();
    }  
    
    /**
     * When friend sessions exist, any running session task is cancelled and info for all of them
     * is requested again. Own-device polling then starts from onSessionTaskComplete instead of
     * here.
     */
    private void relaunchTasks() {
    	if (mFriendCache.size() > 0) {
    		List<Device> devices = mFriendCache.getDeviceList();
    		List<String> sessionIds = new ArrayList<String>();
    		SessionManager manager = new SessionManager();
    		if (manager.isRunningSessionTask()) {
    			manager.cancelSessionTaskIfRunning();
    		}
    		for (Device device : devices) {
    			sessionIds.add(device.getSessionId());
    		}
    		manager.retrieveSessionInfo(MainActivity.this, MainActivity.this, null, sessionIds, Device.DeviceType.FRIEND_DEVICE);
    	} else {
    		startLocationTask();
    	}
    }
    
    /**
     * Synchronized on mCache, the same lock onPrepareOptionsMenu uses when it reads retrieving
     * status.
     */
    private void startLocationTask() {
    	synchronized (mCache) {
	    	List<Device> devices = mCache.getDeviceList();
	    	for (int i = 0; i < devices.size(); i++) {
	    		Device d = devices.get(i);
	    		if (d instanceof GtuDevice) {
	    			// Skips devices already at status 1, so one device does not get two polls at
	    			// once. The timestamp set here starts the two-minute limit used by
	    			// LocationUpdateTask.
	    			if (((GtuDevice)d).getRetrievingStatus() != 1) {
	    				((GtuDevice)d).setRetrievingStatus(1);
	    				((GtuDevice) d).setRetrievingSince(System.currentTimeMillis());
	    				startLocationUpdateTask(d.getDeviceId());
	    			}
	    		} else {
	    			// Devices other than GtuDevice get a new session request on every call.
	    			startSessionTask(d);
	    		}
	    	}
    	}
    }
    
    /**
     * GtuDevices get a 24-hour data fetch; other devices are handled through sessions.
     */
    private void startTasks() {
    	List<String> deviceIds = mCache.getDeviceIdList();
    	for (int i = 0; i < deviceIds.size(); i++) {
    		String d = deviceIds.get(i);
    		if (mCache.get(d) instanceof GtuDevice) {
    			startDataUpdateTask(d);
    		} else {
    			startSessionTask(mCache.get(d));
    		}
    	}
    }
    
    /**
     * A device with a session id gets its session info requested; a device without one gets a
     * session id requested first.
     */
    private void startSessionTask(Device d) {
    	String sessionId = d.getSessionId();
    	if (!TextUtils.isEmpty(sessionId)) {
    		List<String> sessionIds = new ArrayList<String>();
    		sessionIds.add(sessionId);
    		SessionManager manager = new SessionManager();
    		manager.retrieveSessionInfo(MainActivity.this, MainActivity.this, null, sessionIds, d.getDeviceType());
    	} else {
    		SessionManager manager = new SessionManager();
    		manager.retrieveSessionId(MainActivity.this, MainActivity.this, d.getDeviceId(), d.getDeviceType());
    	}
    }
    
    /**
     * Copies fresh values from s into the cached d. Only a reply marked INFO_RETRIEVED replaces
     * the fields; any other reply updates just the session id.
     */
    private void updateDevice(Device s, Device d) {
    	if (s.getSessionInfoStatus().equals(Device.SessionInfoStatus.INFO_RETRIEVED)) {
			d.setName(s.getName());
			d.setDeviceId(s.getDeviceId());
			d.setDeviceType(s.getDeviceType());
			d.setSessionId(s.getSessionId());
			d.setStatus(s.getStatus());
			if (d instanceof PNDDevice && s instanceof PNDDevice) {
				((PNDDevice)(d)).setDestinationName(((PNDDevice)(s)).getDestinationName());
				((PNDDevice)(d)).setDestination(((PNDDevice)(s)).getDestination());
				((PNDDevice)(d)).setArrivalTime(((PNDDevice)(s)).getArrivalTime());
				((PNDDevice)(d)).setLastKnownLocation(((PNDDevice)(s)).getLastKnownLocation());
			} else if (s instanceof GtuDevice) {
				// Keeps the cached DeviceStatus object and replaces only its location, or creates
				// an empty one when none is cached.
				DeviceStatus odStatus = ((GtuDevice) d).getDeviceStatus();
				if (odStatus == null) {
					odStatus = new DeviceStatus();
				}
				DeviceStatus ndStatus = ((GtuDevice) s).getDeviceStatus();
				if (ndStatus != null) {
					odStatus.setLocation(ndStatus.getLocation());
				}
				((GtuDevice) d).setDeviceStatus(odStatus);
			}
			if (s.hasTrackLog()) {
				d.setTrackLog(s.getTrackLog());
			}
			d.setTrackerId(s.getTrackerId());
			d.setSpeed(s.getSpeed());
    	} else {
    		d.setSessionId(s.getSessionId());
    	}
    }
    
    /**
     * Lets background tasks place markers, since addOrUpdateMarker creates drawables and changes
     * overlays.
     */
    private void addOrUpdateMarkerOnUiThread(final Location location, final Device info) {
    	runOnUiThread(new Runnable() {
			public void run() {
				addOrUpdateMarker(location, info);
			}
    	});
    }
    
    /**
     * Builds a layered marker: a base pin, the device picture scaled and inset by left/top, and
     * for account GtuDevices an optional top-right badge. Removing by device id before adding
     * keeps one marker per device.
     */
    private void addOrUpdateMarker(Location location, Device info) {
    	// Refreshes the alert state first so that the badge chosen below matches it.
    	if (info != null && info instanceof GtuDevice) {
			if (info.getDeviceType().equals(Device.DeviceType.MY_GARMIN_ACCOUNT_DEVICE)) {
				StatusManager.setDeviceAlertState(info);
			}
		}
    	// An invalid or null location leaves the existing marker unchanged.
    	if (location != null && MapUtil.isValidLocation(location)) {
    		SemicirclePoint gp = GeoUtil.semiFromLocation(location);
	    	
	    	OverlayItemBridge newItem = new OverlayItemBridge(gp, info.getName(), info.getDeviceId());
	    	BitmapDrawable baseleLeft = (BitmapDrawable) getResources().getDrawable(R.drawable.map_marker);
	    	Resources r = getResources();
	    	int size = r.getDimensionPixelSize(R.dimen.map_marker_picture_size);
	    	int left = r.getDimensionPixelOffset(R.dimen.map_marker_left);
	    	int top = r.getDimensionPixelOffset(R.dimen.map_marker_top);
	    	int stateItop = r.getDimensionPixelOffset(R.dimen.state_icon_top);
	    	int stateIright = r.getDimensionPixelOffset(R.dimen.state_icon_right);
	    	Bitmap bitmap;
	    	if (info.hasCustomImage()) {
	    		bitmap = info.getCustomImage();
	    	} else if (info instanceof GtuDevice){
	    		bitmap = ((BitmapDrawable) r.getDrawable(R.drawable.deviceiconsmall)).getBitmap();
	    	} else {
	    		bitmap = ((BitmapDrawable) r.getDrawable(R.drawable.pnd_map_icon_small)).getBitmap();
	    	}
	    	// Scales to a square of map_marker_picture_size pixels on each side, whatever the
	    	// source image's shape.
	    	Bitmap defaultImage = Bitmap.createScaledBitmap(bitmap, size, size, false);
	    	BitmapDrawable picture = new BitmapDrawable(r, defaultImage);
	    	BitmapDrawable baseRight = null;
	    	if (info != null && info instanceof GtuDevice) {
				if (info.getDeviceType().equals(Device.DeviceType.MY_GARMIN_ACCOUNT_DEVICE)) {
					// Alert state 1 gets the alert badge, 2 the unknown badge, and any other value
					// no badge, which selects the two-layer drawable below.
					if (((GtuDevice) info).getAlertState() == 1) {
						baseRight = (BitmapDrawable) r.getDrawable(R.drawable.ic_alert_small);
						baseRight.setGravity(Gravity.TOP | Gravity.RIGHT);
					} else if (((GtuDevice) info).getAlertState() == 2) {
						baseRight = (BitmapDrawable) r.getDrawable(R.drawable.ic_unknown_small);
						baseRight.setGravity(Gravity.TOP | Gravity.RIGHT);
					}
				}
			}
	    	picture.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
	    	baseleLeft.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	    	
	    	LayerDrawable layer;
	    	if (baseRight == null) {
	    		layer = new LayerDrawable(new Drawable[] {baseleLeft, picture});
	    	} else {
	    		layer = new LayerDrawable(new Drawable[] {baseleLeft, picture, baseRight});
	    	}
	    	// Layer 1 is the picture and layer 2 the badge, matching the array order above.
	    	layer.setLayerInset(1, left, top, 0, 0);
	    	if (baseRight != null) {
	    		layer.setLayerInset(2, 0, stateItop, stateIright, 0);
	    	}
	    	newItem.setMarker(DrawableUtil.boundCenterBottom(layer));
	    	
	    	synchronized (mLocationsOverlay) {
	    		// The focus is identified by its snippet, the device id, so it can be set again
	    		// after the item is replaced.
	    		OverlayItemBridge focus = mLocationsOverlay.getFocus();
	    		mLocationsOverlay.removeOverlay(info.getDeviceId());
	    		mLocationsOverlay.addOverlay(newItem);
	    		if (focus != null) {
	    			mLocationsOverlay.setFocus(focus.getSnippet());
	    		}
	    	}
	    	
	    	// Only GtuDevices get a GPS-fix circle.
	    	if (info != null && info instanceof GtuDevice) {
	        	synchronized (mCircleOverlay) {
	        		mCircleOverlay.removeDevice(info.getDeviceId());
	        		mCircleOverlay.addDevice(info.getDeviceId(), info);
	        	}
        	}
    	}
    }

    /**
     * With a valid selection, rebuilds the overlays in order (my-location, fences when that layer
     * is on, markers, circles) and pans to the device. Without one, hides the bubble and restores
     * the default overlays on the handler.
     */
    private void updateDisplay() {
    	if (mItemIndex >= 0 && mItemIndex < mCache.size()) {
	    	Device info = mCache.get(mItemIndex);
	    	if (info != null) {
		    	synchronized (mMapView) {
		    		mMapOverlays.clear();
		    		((MapView) mMapView.getMapView()).getOverlays().add(mMyLocationOverlay);
		    	}
		    	if (info instanceof GtuDevice) {
			    	if (((GtuDevice) info).hasInfo()) {
			    		DeviceConfig config = null;
			    		DeviceStatus status = null;
			    		if (((GtuDevice) info).hasDeviceConfig()) {
			    			config = ((GtuDevice) info).getDeviceConfig();
			    		}
			    		if (((GtuDevice) info).hasDeviceStatus()) {
			    			status = ((GtuDevice) info).getDeviceStatus();
			    		}
			    		if (config != null && mMapLayers.mFences) {
			    			List<GeoFence> fences = config.getFences();
			    			if (fences != null) {
				    			for (int i = 0; i < fences.size(); i++) {
				    				GeoFence fence = fences.get(i);
				    				List<Location> locs = fence.getPoints();
				    				// Fence corners are converted to semicircle points before they
				    				// are given to the overlay.
				    				List<SemicirclePoint> points = new ArrayList<SemicirclePoint>(locs.size());
				    				for (int j = 0; j < locs.size(); j++) {
				    					Location l = locs.get(j);
				    					SemicirclePoint gp = GeoUtil.semiFromLocation(l);
				    					points.add(gp);
				    				}
				    				GeoFenceOverlay overlay = new GeoFenceOverlay(mMapView, fence.getColor());
				    				overlay.setGeoPoints(points);
				    				synchronized (mMapView) {
					    				mMapOverlays.add(overlay);
				    				}
				    			}
			    			}
			    		}
		    			if (status != null && status.getLocation() != null) {
		    				Location l = status.getLocation();
		        			// Skips a location with a zero latitude or longitude, or whose
		        			// absolute latitude equals its absolute longitude. For example (10,
		        			// -10) is not panned to.
		        			if (l != null && l.getLatitude() != 0 && l.getLongitude() != 0 && Math.abs(l.getLatitude()) != Math.abs(l.getLongitude())) {
		        				SemicirclePoint gp = GeoUtil.semiFromLocation(l);
				    			mMapView.animateTo(gp);
		        			}
		    			}
			    	}
		    	} else {
		    		Location l = ((PNDDevice) info).getLastKnownLocation();
	    			if (l != null && l.getLatitude() != 0 && l.getLongitude() != 0 && Math.abs(l.getLatitude()) != Math.abs(l.getLongitude())) {
	    				SemicirclePoint gp = GeoUtil.semiFromLocation(l);
			    		mMapView.animateTo(gp);
	    			}
		    	}
		    	synchronized (mMapView) {
			    	mMapOverlays.add(mLocationsOverlay);
			    	mMapOverlays.add(mCircleOverlay);
		    	}
		    	mMapView.getMapView().postInvalidate();
	    	}
    	} else {
    		// Clearing the bubble here pairs with the cleared selection (mItemIndex -1).
    		mLocationsOverlay.displayBubble((Device) null);
    		mHandler.post(new Runnable() {
				public void run() {
					mMapOverlays.clear();
					((MapView) mMapView.getMapView()).getOverlays().add(mMyLocationOverlay);
					mMapOverlays.add(mLocationsOverlay);
			    	mMapOverlays.add(mCircleOverlay);
			    	mMapView.getMapView().postInvalidate();
				}
    		});
    	}
    }
    
    
    /**
     * Clears the overlays and the focus at once, and adds the default overlays back in a posted
     * runnable that runs after the current message.
     */
    private void resetOverlays() {
    	synchronized (mMapView) {
    		((MapView) mMapView.getMapView()).getOverlays().clear();
	    	mMapOverlays.clear();
	    	mMapView.getMapView().postInvalidate();
	    	mLocationsOverlay.setFocus((OverlayItemBridge) null);
	    	mHandler.post(new Runnable() {
				public void run() {
					((MapView) mMapView.getMapView()).getOverlays().add(mMyLocationOverlay);
					mMapOverlays.add(mLocationsOverlay);
			    	mMapOverlays.add(mCircleOverlay);
			    	mMapView.getMapView().postInvalidate();
				}
	    	});
    	}
    }
    
    /**
     * Posting lets background tasks and the timer ask for a rebuild, since setUpAdapter touches
     * views.
     */
    private void resetAdapter() {
    	mHandler.post(new Runnable() {
			public void run() {
				setUpAdapter();
			}
    	});
    }

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.infobutton:
				// The info button carries its device in the view tag.
				Device d = (Device) v.getTag();
				if (d != null && d.getDeviceType() != null) {
					if (d.getDeviceType().equals(Device.DeviceType.MY_GARMIN_ACCOUNT_DEVICE)) {
						Intent i;
						if (d instanceof GtuDevice) {
							i = new Intent(this, DetailsActivity.class);
						} else {
							i = new Intent(this, TrackingSessionDetailsActivity.class);
						}
						i.putExtra("isFriend", false);
						i.putExtra("deviceInfo", d.getDeviceId());
						startActivityForResult(i, DEVICE_DETAILS_ACTIVITY);
					} else { // Friend device
						mTrackingSessionDevice = d;
						showDialog(TERMS_AND_CONDITIONS_DIALOG);
					}
				}
				break;
			case R.id.device_list_btn:
				showDeviceList();
				break;
			case R.id.signin_btn:
				// The button text decides the action. Showing "logon" opens sign-in; any other
				// text logs out.
				String tag = mLoginStatusBtn.getText().toString();
				if (tag.equals(getString(R.string.logon))) {
					Intent i = new Intent(this, SignInActivity.class);
					i.putExtra("mode", 100);
					startActivityForResult(i, LOG_IN_ACTIVITY);
				} else {
					// Logout clears the stored credentials, stops all tasks, removes each device's
					// marker and circle, clears both caches, and rebuilds the list in signed-out
					// mode.
					mMode = 2;
					SharedPreferences prefs = getSharedPreferences("loginmode", MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("username", "");
					editor.putString("password", "");
					editor.commit();
					cancelTasks();
					OverlayItemBridge focus = mLocationsOverlay.getFocus();
					List<Device> devices = mCache.getDeviceList();
					for (Device device : devices) {
						mLocationsOverlay.removeOverlay(device.getDeviceId());
						mCircleOverlay.removeDevice(device.getDeviceId());
						// Clears the focus and selection when they belong to a device being
						// removed, so updateDisplay shows the default view.
						if (focus != null && focus.getSnippet().equals(device.getDeviceId())) {
							mLocationsOverlay.setFocus((OverlayItemBridge) null);
							mItemIndex = -1;
						}
					}
					mCache.clear();
					mFriendCache.cleargtus();
					setUpAdapter();
					updateDisplay();
				}
				break;
		}
	}
    
	/**
	 * While the list covers the map, map clicks and zoom buttons are turned off.
	 */
	private void showDeviceList() {
    	mMapView.getMapView().setClickable(false);
        mMapView.setZoomButtonsVisible(false);
        mMapView.getMapView().postInvalidate();
        if (mDeviceListLayout != null) {
        	mDeviceListLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideDeviceList() {
    	mMapView.getMapView().setClickable(true);
        mMapView.setZoomButtonsVisible(true);
        mMapView.getMapView().postInvalidate();
        if (mDeviceListLayout != null) {
        	mDeviceListLayout.setVisibility(View.GONE);
        }
        // Redraws the map for the current selection, which a list tap may have just changed.
        updateDisplay();
    }
    
    /**
     * Any index outside the cache's range becomes -1, meaning no selection.
     */
    private void setCurrentItem(int index) {
    	if (index >= 0 && index < mCache.size()) {
	    	mItemIndex = index;
	    	updateDisplay();
	    	
    	} else {
	    	mItemIndex = -1;
	    	updateDisplay();
    	}
    }

	/**
	 * A lost focus clears the selection. A new focus is mapped from its snippet (the device id) to
	 * a cache index, and the selection is set in a posted runnable.
	 */
	public void onFocusChanged(ItemizedOverlayBridge overlay, OverlayItemBridge newFocus) {
		if (overlay == null || newFocus == null) {
			setCurrentItem(-1);
		} else if (overlay == mLocationsOverlay) {
			String deviceID = newFocus.getSnippet();
			for (int i = 0; i < mCache.size(); i++) {
				Device d = mCache.get(i);
				if (d.getDeviceId().equals(deviceID)) {
					final int index = i;
			    	mHandler.post(new Runnable() { public void run() { setCurrentItem(index); } });
			    	break;
				}
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the section headers, so getItem returns a Device only for device rows,
		// and other rows are ignored.
		Object obj = mAdapter.getItem(position);
		Location l = null;
		if (obj instanceof Device) {
			Device device = (Device) obj;
			Device.DeviceType type = device.getDeviceType();
			if (type != null && (type.equals(Device.DeviceType.MY_GARMIN_ACCOUNT_DEVICE))) {
				boolean found = false;
				if (device != null && device instanceof GtuDevice) {
	    			DeviceStatus dStatus = ((GtuDevice) device).getDeviceStatus();
	    			if (dStatus != null) {
	    				l = dStatus.getLocation();
	    			}
	    		} else if (device != null && device instanceof PNDDevice) {
	    			l = ((PNDDevice) device).getLastKnownLocation();
	    		}
				int i;
				List<Device> list = mCache.getDeviceList();
				for (i = 0; i < list.size(); i++) {
					Device d = list.get(i);
					if (d.getDeviceId().equals(device.getDeviceId())) {
						found = true;
						break;
					}
				}
				// When the device is not found, the selection is left as it was.
				if (found) {
					setCurrentItem(i);
				}
				// Without a usable location the list stays open and a toast is shown instead.
				if (l != null && MapUtil.isValidLocation(l)) {
	    			hideDeviceList();
		    		mLocationsOverlay.setFocus(device.getDeviceId());
		    		mLocationsOverlay.displayBubble(device);
	    		} else {
	    			Toast.makeText(this, getString(R.string.no_location), Toast.LENGTH_LONG).show();
	    		}
			} else if (type != null && type.equals(Device.DeviceType.FRIEND_DEVICE)) {
				mTrackingSessionDevice = device;
				long now = System.currentTimeMillis();
				long start = device.getSessionStartTime();
				// A session whose start time is still in the future shows the not-started dialog
				// instead of opening tracking.
				if (now < start) {
					showDialog(SESSION_NOT_STARTED_DIALOG);
				} else {
					startSessionActivity();
				}
			}
		}
	}
	
	/**
	 * A details result may ask for a refresh. A sign-in result sets the mode, starts the tasks,
	 * and marks the login complete so that the following onResume rebuilds the list instead of
	 * signing in again.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DEVICE_DETAILS_ACTIVITY) {
	        if (mItemIndex != -1) {
	        	updateDisplay();
	        }
	        if (data != null && data.getBooleanExtra("refresh", false)) {
	        	refreshLocations();
	        }
		} else if (requestCode == LOG_IN_ACTIVITY && data != null) {
			mMode = data.getIntExtra("mode", 0);
			startTasks();
			mLoginComplete = true;
		} 
	}

	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == LAYERS_DIALOG) {
			// The item order here (satellite, then fences) defines the indexes handled in the
			// multi-choice callback.
			CharSequence[] choices = new CharSequence[] {
					getString(R.string.satellite),
					getString(R.string.showfences)
			};
			boolean[] checked = new boolean[] {
					mMapView.isSatellite(),
					mMapLayers.mFences
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.map_layers));
			builder.setMultiChoiceItems(choices, checked, this);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Saves the edited choices before the map and overlays are redrawn from them.
					mMapLayers.persist(MainActivity.this);
					dialog.dismiss();
					mMapView.setSatellite(mMapLayers.mSatellite);
					updateDisplay();
				}
				});
			dialog = builder.create();
		}
		else if (id == SERVER_DIALOG) {
			dialog = SignInActivity.createServerDialog(this);
		}
		else if (id == ARE_YOU_SURE_DIALOG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.are_you_sure_message));
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			dialog = builder.create();
		} else if (id == PLAN_EXPIRED_NOTIFICATION_DIALOG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.general_expiry_warning));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
		} else if (id == TERMS_AND_CONDITIONS_DIALOG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.secure_tracking_message));
			builder.setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startSessionActivity();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
		} else if (id == SESSION_NOT_STARTED_DIALOG) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(String.format(getString(R.string.ct_session_not_started),
    				DateUtils.getFormattedDateString(mTrackingSessionDevice.getSessionStartTime(), true)));
    		builder.setPositiveButton(R.string.ok,
    		      new DialogInterface.OnClickListener() {
    		          public void onClick(DialogInterface dialog, int whichButton) {
    		          }
    		});
    		dialog = builder.create();
    	}
		return dialog;
	}

	/**
	 * Index 0 is satellite and 1 is fences. Each changed flag is set only when the new check
	 * differs from the current value.
	 */
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		switch(which) {
		case 0:
			if (mMapLayers.mSatellite != isChecked) {
				mMapLayers.mSatelliteChanged = true;
			}
			mMapLayers.mSatellite = isChecked;
			break;
		case 1:
			if (mMapLayers.mFences != isChecked) {
				mMapLayers.mFencesChanged = true;
			}
			mMapLayers.mFences = isChecked;
			break;
		}
	}

	/**
	 * GtuDevices open DetailsActivity; anything else, including a device missing from the cache,
	 * opens TrackingSessionDetailsActivity.
	 */
	public void onBubbleTap(String deviceId) {
		Device device = mCache.get(deviceId);
		Intent i;
		if (device != null && device instanceof GtuDevice) {
			i = new Intent(this, DetailsActivity.class);
		} else {
			i = new Intent(this, TrackingSessionDetailsActivity.class);
		}
		i.putExtra("isFriend", false);
		i.putExtra("deviceInfo", device.getDeviceId());
		startActivityForResult(i, DEVICE_DETAILS_ACTIVITY);		
	}
	
	public void postUpdateListRunnable() {
		mHandler.post(mUpdateListRunnable);
	}
	
	/**
	 * Delay in milliseconds (15 s) before a queued LocationUpdateTask runs.
	 */
	private static final int RETRY_DELAY = 15 * 1000;
	public void postStartLocationUpdateTaskDelayed(final LocationUpdateTask task) {
		// The task is registered at once so that cancelTasks can cancel it while it waits. The
		// delayed runnable then skips it.
		mLocationUpdateTasks.add(task);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (!task.isCancelled()) {
					task.execute();
				}
			}
		}, RETRY_DELAY);
	}
	
	public void removeLocationTask(LocationUpdateTask task) {
		synchronized (mLocationUpdateTasks) {
			mLocationUpdateTasks.remove(task);
		}
	}
	
	public void removeDataTask(DataUpdateTask task) {
        synchronized (mDataUpdateTasks) {
	        mDataUpdateTasks.remove(task);
        }
	}

	/**
	 * Fetches the last 24 hours of data for one GtuDevice. It is static and reaches the activity
	 * only through mActivity, which attach replaces after a configuration change.
	 */
	static class DataUpdateTask extends AsyncTask<Void, Void, Void> {
	    private String mDeviceId;
	    private MainActivity mActivity;

	    public DataUpdateTask(MainActivity activity, String device) {
	        attach(activity);
	        mDeviceId = device;
	    }
	    
	    public void attach(MainActivity activity) {
	    	mActivity = activity;
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	        // A task cancelled before it starts returns without removing itself from
	        // mDataUpdateTasks.
	        if (!isCancelled()) {
	            if (mDeviceId != null && mDeviceId.length() > 0) {
	                if (Thread.interrupted()) {
	                    return null;
	                }
	                
	                DeviceCache cache = DeviceCache.getInstance();
	                Device dInfo = cache.get(mDeviceId);
	                if (dInfo == null) {
	                	return null;
	                }
	                // Refreshes the list so the row shows the in-progress state set in
	                // onPreExecute.
	                mActivity.postUpdateListRunnable();

	                long start;
	                long end;
	                end = System.currentTimeMillis();
	                // The window is 24 * 60 * 60 * 1000 = 86,400,000 ms before now.
	                start = end - 24 * 60 * 60 * 1000;
	                com.garmin.android.framework.util.AsyncTask<Device> query = null;
	                // In demo mode the task waits 3 s and asks the demo query manager instead.
	                if (ApplicationMode.getInstance().getApplicationMode().equals(ApplicationMode.Mode.DEMO)) {
	                	try {
	    					Thread.sleep(3000); // simulate synchronization delay
	    				} catch (InterruptedException e) {
	    					e.printStackTrace();
	    					return null;
	    				}
	                	query = DemoQueryManager.getDeviceInfo(mActivity, mDeviceId, start, end, true, false, false, false);
	                } else {
	                	query = QueryManager.getDeviceInfo(mActivity, mDeviceId, start, end, true, false, false, false);
	                }
                    try {
                        Device status = (Device) QueryManager.manageQuery(mActivity, query);
                        if (Thread.interrupted()) {
                            return null;
                        }

                        // A null reply marks the device done (3) with an "unknown location"
                        // status.
                        if (status != null) {
	                        ((GtuDevice) dInfo).setCommStatus(((GtuDevice) status).getCommStatus());
	                        ((GtuDevice) dInfo).setDataStatus(((GtuDevice) status).getDataStatus());
	                        ((GtuDevice) dInfo).setSatelliteStatus(((GtuDevice) status).getSatelliteStatus());
	
                        	if (((GtuDevice) status).hasDeviceConfig()) {
	                        	((GtuDevice) dInfo).setDeviceConfig(((GtuDevice) status).getDeviceConfig());
                        	}
                        	if (((GtuDevice) status).hasDeviceStatus()) {
	                        	DeviceStatus s = ((GtuDevice) status).getDeviceStatus();
	                        	((GtuDevice) dInfo).setDeviceStatus(((GtuDevice) status).getDeviceStatus());
	                        	List<Integer> fences = s.getFenceIndexes();
	                        	Location l = ((GtuDevice) status).getDeviceStatus().getLocation();
		                        // The first fence index labels the status; without fences the
		                        // nearest address is used, and without a location a "no prior
		                        // location" text.
		                        if (fences.size() > 0) {
		                        	int fence = fences.get(0);
		                        	String msg = mActivity.getString(R.string.in_fence_format);
		                        	dInfo.setStatus(String.format(msg, ((GtuDevice) status).getFenceName(
		                        			mActivity, fence, mActivity.getString(R.string.no_fence_name))));
		                        } else if (l != null) {
		                        	String address = FormatUtil.getNearestAddress(mActivity, l.getLatitude(), l.getLongitude());
		                            dInfo.setStatus(address);
		                        } else {
		                        	dInfo.setStatus(mActivity.getString(R.string.no_prior_location));
		                        }
		                        if (l != null) {
		                        	mActivity.addOrUpdateMarkerOnUiThread(l, dInfo);
		                        }
                        	}
	                        ((GtuDevice) dInfo).setRetrievingStatus(1);
	                        ((GtuDevice) dInfo).setRetrievingSince(System.currentTimeMillis());
	                        mActivity.postStartLocationUpdateTaskDelayed(new LocationUpdateTask(mActivity, mDeviceId, true));
                        } else {
                        	((GtuDevice) dInfo).setRetrievingStatus(3);
                        	dInfo.setStatus(mActivity.getString(R.string.device_location_unknown));
                        }
                        
                        mActivity.resetAdapter();
                    } catch (Exception e) {
                        Log.e("GoFetch", e.getMessage(), e);
                        ((GtuDevice) dInfo).setRetrievingStatus(3);
                        dInfo.setStatus(mActivity.getString(R.string.device_location_unknown));
                        mActivity.resetAdapter();
                    }
                    StatusManager.setDeviceAlertState(dInfo);   
	            }
	            
	            // Removing itself lets onPostExecute see an empty list once the last data task
	            // ends.
	            mActivity.removeDataTask(this);
	        }

	        return null;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	DeviceCache cache = DeviceCache.getInstance();
	        Device dInfo = cache.get(mDeviceId);
	        if (dInfo == null) {
	        	cancel(true);
	        } else {
	        	((GtuDevice) dInfo).setRetrievingStatus(1);
	        	mActivity.updateBubble(mDeviceId);
		        synchronized (mActivity.mDataUpdateTasks) {
		        	// The list holds at least this task, since it was added before execute.
		        	if (mActivity.mDataUpdateTasks.size() != 0) {
		        		if (mActivity.mMessageLayout.getVisibility() != View.VISIBLE) {
		        			// Chooses between the plural and singular loading message by the
		        			// number of cached devices.
		        			if (cache.size() > 1) {
			    				mActivity.mMessage.setText(R.string.loading_lastknown_device_data);
			    			} else {
			    				mActivity.mMessage.setText(R.string.loading_lastknown_location);
			    			}
		        			mActivity.mMessageLayout.setVisibility(View.VISIBLE);
		        			mActivity.mMessageLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
		        		}
		        	}
		        }
	        }
	    }
	    
	    @Override
	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	        synchronized (mActivity.mDataUpdateTasks) {
	        	if (mActivity.mDataUpdateTasks.size() == 0 && mActivity.mMessageLayout.getVisibility() == View.VISIBLE) {
	        		mActivity.mMessageLayout.setVisibility(View.GONE);
	        		mActivity.mMessageLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out));
	        		MapUtil.zoomToSpan(mActivity.mMapView, mActivity.mLocationsOverlay.getPoints());
	        		/* Check new data for something acquiring and set message appropriately */
	               	DeviceCache cache = DeviceCache.getInstance();
	        		List<Device> devices = cache.getDeviceList();
                	for (int i = 0; i < devices.size(); i++) {
                		Device d = devices.get(i);
                		if (d instanceof GtuDevice) {
		                	if (((GtuDevice)d).getRetrievingStatus() == 1) {
			        		if (devices.size() > 1) {
			        			mActivity.mMessage.setText(R.string.acquiring_updated_device_data);
			        		} else {
			        			mActivity.mMessage.setText(R.string.acquiring_updated_location);
			        		}
				        	mActivity.mMessageLayout.setVisibility(View.VISIBLE);
				        	mActivity.mMessageLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
				        	break;
		                	}
                		}
	                }
	        	}
	        }
	        mActivity.updateBubble(mDeviceId);
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	super.onCancelled();
	        synchronized (mActivity.mDataUpdateTasks) {
	        	if (mActivity.mDataUpdateTasks.size() == 0 && mActivity.mMessageLayout.getVisibility() == View.VISIBLE) {
	        		mActivity.mMessageLayout.setVisibility(View.GONE);
	        		mActivity.mMessageLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out));
	        	}
	        }
	        DeviceCache cache = DeviceCache.getInstance();
	        Device dInfo = cache.get(mDeviceId);
	        if (dInfo != null) {
	        	((GtuDevice) dInfo).setRetrievingStatus(2);
	        	mActivity.updateBubble(mDeviceId);
	        }
	    }
	}
	
	/**
	 * Polls one GtuDevice for a new location, re-queuing itself 15 s apart until a newer report
	 * arrives, acquisition ends, or two minutes pass since retrievingSince.
	 */
	static class LocationUpdateTask extends AsyncTask<Void, Void, Void> {
		
	    private String mDeviceId;
	    private MainActivity mActivity;
	    private boolean mPingDevice;

	    public LocationUpdateTask(MainActivity activity, String deviceId, boolean pingDevice) {
	        attach(activity);
	        mDeviceId = deviceId;
	        mPingDevice = pingDevice;
	    }
	    
	    public void attach(MainActivity activity) {
	    	mActivity = activity;
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	        if (!isCancelled()) {
	            if (mDeviceId != null && mDeviceId.length() > 0) {
	                DeviceCache cache = DeviceCache.getInstance();
	                Device dInfo = cache.get(mDeviceId);
	                if (dInfo == null) {
	                	return null;
	                }
	                mActivity.postUpdateListRunnable();
	                
	                if (Thread.interrupted()) {
	                    return null;
	                }

                    com.garmin.android.framework.util.AsyncTask<Device> query;
                    if (ApplicationMode.getInstance().getApplicationMode().equals(ApplicationMode.Mode.DEMO)) {
	                	try {
	    					Thread.sleep(3000); // simulate synchronization delay
	    				} catch (InterruptedException e) {
	    					e.printStackTrace();
	    					return null;
	    				}
	                	// Passes 0 for both times, unlike the 24-hour window of DataUpdateTask,
	                	// plus the ping flag.
	                	query = DemoQueryManager.getDeviceInfo(mActivity, mDeviceId, 0, 0, true, false, false, mPingDevice);
	                } else {
	                	query = QueryManager.getDeviceInfo(mActivity, mDeviceId, 0, 0, true, false, false, mPingDevice);
	                }

                    try {
                        Device status = (Device) QueryManager.manageQuery(mActivity, query);
                        if (Thread.interrupted()) {
                            return null;
                        }
                        // No device in the reply fails like the query, so the retry or timeout
                        // below ends it.
                        if (status == null) {
                            // Throwing sends an empty reply through the same retry and timeout
                            // path as a failed query.
                            throw new InvalidResponseException("No device in the reply", 2);
                        }

                    	// A NOT_APPLICABLE comm status keeps the cached value instead of
                    	// overwriting it.
                    	if (((GtuDevice)status).getCommStatus() != GoFetchProto.CommStatus.NOT_APPLICABLE) {
                    		((GtuDevice)dInfo).setCommStatus(((GtuDevice)status).getCommStatus());
                    	}
                    	((GtuDevice)dInfo).setDataStatus(((GtuDevice)status).getDataStatus());
                    	((GtuDevice)dInfo).setSatelliteStatus(((GtuDevice)status).getSatelliteStatus());
                    	((GtuDevice)dInfo).setNumSatellites(((GtuDevice)status).getNumSatellites());
                    	((GtuDevice)dInfo).setGpsSNR(((GtuDevice)status).getGpsSNR());
                        ((GtuDevice)dInfo).setGSMSignal(((GtuDevice) status).getGSMSignal());
                        
                        DeviceStatus s = ((GtuDevice)status).getDeviceStatus();
                        if (s != null) {
                        	/* Compare timestamps of currently cached and new status */
                        	DeviceStatus oldStatus = ((GtuDevice)dInfo).getDeviceStatus();
                        	// Only a strictly newer report replaces the cached status. For
                        	// example, a cached and a new report both at 1000 fall to the retry
                        	// branch.
                        	if (oldStatus == null || oldStatus.getReportedDate() < s.getReportedDate()) {
                        		((GtuDevice)dInfo).setDeviceStatus(s);
                        		List<Integer> fences = s.getFenceIndexes();
	                        	Location l = s.getLocation();
		                        if (fences.size() > 0) {
		                        	int fence = fences.get(0);
		                        	String msg = mActivity.getString(R.string.in_fence_format);
		                        	dInfo.setStatus(String.format(msg, ((GtuDevice) dInfo).getFenceName(
		                        			mActivity, fence, mActivity.getString(R.string.no_fence_name))));
		                        } else if (l != null) {
		                        	String address = FormatUtil.getNearestAddress(mActivity, l.getLatitude(), l.getLongitude());
		                            dInfo.setStatus(address);
		                        } else {
		                        	dInfo.setStatus("");
		                        }
		                        if (l != null) {
		                        	mActivity.addOrUpdateMarkerOnUiThread(l, dInfo);
		                        }
		                        ((GtuDevice)dInfo).setRetrievingStatus(3);
		                        ((GtuDevice)dInfo).setLocationIsOld(false);
                        	} else {
                        		// Retries only while the data status is ACQUIRING and less than
                        		// 120000 ms (2 min) have passed. For example, 90 s elapsed queues
                        		// another poll, while 125 s stops and marks the location old.
                        		long elapsedTime = System.currentTimeMillis() - ((GtuDevice) dInfo).getRetrievingSince();
                        		if (((GtuDevice)dInfo).getDataStatus() == GoFetchProto.DataStatus.ACQUIRING && elapsedTime < 120000) {
	                        		mActivity.postStartLocationUpdateTaskDelayed(new LocationUpdateTask(mActivity, mDeviceId, true));
                        		} else {
                        			Log.d("GoFetch", "Exiting acquiring state due to timeout");
                        			((GtuDevice)dInfo).setRetrievingStatus(3);
                        			// Stopping because acquisition ended before the limit does not
                        			// mark the location old.
                        			if (elapsedTime >= 120000) {
                        				((GtuDevice)dInfo).setLocationIsOld(true);
                        			}
                        		}
                        	}
                        } else {
                        	((GtuDevice)dInfo).setRetrievingStatus(3);
                        	((GtuDevice)dInfo).setStatus(mActivity.getString(R.string.device_location_unknown));
                        	((GtuDevice)dInfo).setLocationIsOld(true);
                        }
                        
                        mActivity.resetAdapter();
                    } catch (Exception e) {
                    	// A failure retries every 15 s until two minutes have passed since
                    	// retrievingSince, then marks the device done with an "unknown location"
                    	// status.
                    	long elapsedTime = System.currentTimeMillis() - ((GtuDevice) dInfo).getRetrievingSince();
                    	if (elapsedTime < 120000) {
	                        mActivity.postStartLocationUpdateTaskDelayed(new LocationUpdateTask(mActivity, mDeviceId, true));
                    	} else {
	                        Log.e("GoFetch", e.getMessage(), e);
	                        ((GtuDevice) dInfo).setRetrievingStatus(3);
	                        dInfo.setStatus(mActivity.getString(R.string.device_location_unknown));
	                        mActivity.resetAdapter();
                    	}
                    }
                    
                    StatusManager.setDeviceAlertState(dInfo);
	            }
	            
	            // Removal lets onPostExecute detect the last location task and zoom.
	            mActivity.removeLocationTask(this);
	        }

	        return null;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	DeviceCache cache = DeviceCache.getInstance();
	        Device dInfo = cache.get(mDeviceId);
	        if (dInfo == null) {
	        	cancel(true);
	        } else {
	        	((GtuDevice)dInfo).setRetrievingStatus(1);
	        	mActivity.updateBubble(mDeviceId);
		        if (mActivity.mMessageLayout.getVisibility() != View.VISIBLE) {
		        	mActivity.mMessage.setText(R.string.acquiring_updated_device_data);
		        	mActivity.mMessageLayout.setVisibility(View.VISIBLE);
		        	mActivity.mMessageLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
		        }
	        }
	    }
	    
	    @Override
	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	        mActivity.updateBubble(mDeviceId);
	        mActivity.updateMessage();
	        synchronized (mActivity.mLocationUpdateTasks) {
	        	if (mActivity.mLocationUpdateTasks.size() == 0) {
	        		MapUtil.zoomToSpan(mActivity.mMapView, mActivity.mLocationsOverlay.getPoints());
	        	}
	        }
	        boolean haveLocations = false;
	        List<Device> devices = DeviceCache.getInstance().getDeviceList();
	        for (int i = 0; i < devices.size(); i++) {
	        	Device d = devices.get(i);
	        	if (d instanceof GtuDevice) {
		        	DeviceStatus s = ((GtuDevice) d).getDeviceStatus();
		        	if (s != null && s.getLocation() != null && MapUtil.isValidLocation(s.getLocation())) {
		        		haveLocations = true;
		        		break;
		        	}
	        	}
	        }
	        if (!haveLocations) {
	        	if (devices.size() == 1) {
	        		mActivity.onClick(mActivity.findViewById(R.id.device_list_btn));
	        	} else {
	        		mActivity.showDeviceList();
	        	}
	        }
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	super.onCancelled();
	        DeviceCache cache = DeviceCache.getInstance();
	        Device dInfo = cache.get(mDeviceId);
	        mActivity.mMessageLayout.setVisibility(View.GONE);
	    	mActivity.mMessageLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out));
	        if (dInfo != null) {
	        	((GtuDevice)dInfo).setRetrievingStatus(2);
		        mActivity.updateBubble(mDeviceId);
		        mActivity.updateMessage();
	        }
	    }
	}
	
	/**
	 * Redraws the bubble only when the focused marker belongs to the given device.
	 */
	public void updateBubble(String deviceId) {
		OverlayItemBridge item = mLocationsOverlay.getFocus();
		if (item != null) {
			String id = item.getSnippet();
			if (id.equals(deviceId)) {
				mLocationsOverlay.displayBubble(item);
			}
		}
	}
	
	/**
	 * Hides the message when no GtuDevice is at retrieving status 1. It never shows the message.
	 */
	public void updateMessage() {
		boolean isUpdating = false;
		List<Device> devices = mCache.getDeviceList();
    	for (int i = 0; i < devices.size(); i++) {
    		Device d = devices.get(i);
    		if (d instanceof GtuDevice) {
	    		if (((GtuDevice)d).getRetrievingStatus() == 1) {
	    			isUpdating = true;
	    			break;
	    		}
    		}
        }
    	if (!isUpdating) {
    		mMessageLayout.setVisibility(View.GONE);
    		mMessageLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
    	}
	}
	
	/**
	 * Runs on the Timer thread. It switches to the UI thread, where resetAdapter posts the rebuild
	 * once more.
	 */
	private class RefreshTask extends TimerTask {
		public void run() {
			MainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
		    		resetAdapter();	    		
				}
			});
		}
	}

	/**
	 * Requires mTrackingSessionDevice to be set, since its session id is passed to the tracking
	 * screen.
	 */
	private void startSessionActivity() {
		Intent intent = new Intent(this, TrackDeviceActivity.class);
		intent.putExtra("session", mTrackingSessionDevice.getSessionId());
		intent.putExtra("isFriend", true);
		intent.putExtra("show_info_menu", false);
		startActivity(intent);
	}
}
