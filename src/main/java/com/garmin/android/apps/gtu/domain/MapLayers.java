/*
 * Keeps three map display switches (satellite, fences and full track log) and loads and saves them
 * as 1/0 ints in a private SharedPreferences file named by the prefsId given to the constructor.
 * The public Changed flags are set by callers; reset only clears them.
 */
package com.garmin.android.apps.gtu.domain;

import android.content.Context;
import android.content.SharedPreferences;

public class MapLayers {
	
	public boolean 	mSatellite = false;
	public boolean	mSatelliteChanged;
	public boolean 	mFences = false;
	public boolean	mFencesChanged;
	public boolean	mFullTrackLog = false;
	public boolean	mFullTrackLogChanged;
	
	private static final String SATELLITE 	= "satellite";
	private static final String FENCES		= "fences";
	private static final String FULLTRACKLOG= "fulltracklog";
	
	private String mPrefsId;
	public MapLayers(String prefsId) {
		mPrefsId = prefsId;
	}
	
	public void initialize(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(mPrefsId,Context.MODE_PRIVATE);
		// With nothing stored, fences default to on and the other two to off; any stored non-zero
		// value counts as on.
		mSatellite = prefs.getInt(SATELLITE, 0) == 0 ? false : true;
		mFences = prefs.getInt(FENCES, 1) == 0 ? false : true;
		mFullTrackLog = prefs.getInt(FULLTRACKLOG, 0) == 0 ? false : true;
	}
	
	public void reset() {
		mSatelliteChanged = false;
		mFencesChanged = false;
		mFullTrackLogChanged = false;
	}
	
	public void persist(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(mPrefsId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt(SATELLITE, this.mSatellite ? 1 : 0);
		editor.putInt(FENCES, this.mFences ? 1 : 0);
		editor.putInt(FULLTRACKLOG, this.mFullTrackLog ? 1 : 0);
		// commit writes synchronously before returning.
		editor.commit();
	}

}
