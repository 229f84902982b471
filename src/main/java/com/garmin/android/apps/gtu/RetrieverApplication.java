package com.garmin.android.apps.gtu;

import android.app.Application;
import android.content.Context;

import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;

/**
 * The Application object
 * 
 */
public class RetrieverApplication extends Application {
	
	/** Instance */
	private static RetrieverApplication mInstance = null;
	
	/** Device cache */
	private static DeviceCache mCache = null;
	
	/** Friend device cache */
	private static FriendDeviceCache mFriendCache = null;

	/**
	 * Constructor
	 */
	public RetrieverApplication() {
		// The instance is stored while the platform constructs the Application, so getContext
		// works from then on; both caches are also created here, before any activity runs.
		mInstance = this;
		mCache = DeviceCache.getInstance();
		mFriendCache = FriendDeviceCache.getInstance();
	}
	
	/**
	 * Static context getter
	 * 
	 * @return the application instance
	 */
	public static Context getContext() {
		// Returns null if called before the Application object has been constructed.
		return mInstance;
	}
}
