package com.garmin.android.apps.gtu.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Superclass for a Device
 * 
 */
public abstract class Device {

	public final static int RETRIEVING = 1;
	public final static int IDLE = 2;
	public final static int RETRIEVED = 3;
	public final static int ERROR = 4;

	/**
	 * Type of the device
	 * 
	 */
	public enum DeviceType {
		MY_GARMIN_ACCOUNT_DEVICE, FRIEND_DEVICE
	}

	/**
	 * State of the device session
	 * 
	 */
	public enum SessionInfoStatus {
		INFO_RETRIEVED, // The client has already tried to fetch the Session
						// info for this Device
		INFO_NOT_RETRIEVED // The client has not yet tried to fetch the Session
							// info for this Device
	}

	// Unique identifier of the device
	protected String mDeviceId;

	protected String mCustomImageDir;

	// Name of the device
	protected String mName;

	// Status of the device
	protected String mStatus;

	// Session identifier
	protected String mSessionId;

	// TrackerID associated with device
	protected String mTrackerId;

	// Track log of the device
	protected TrackLog mTrackLog;

	// Token associated with device
	protected String mToken;

	// Type of the device
	protected DeviceType mDeviceType;

	// State of the device session information
	private SessionInfoStatus mInfoStatus;

	// Start time of the session
	protected long mStartTime;

	// End time of the session
	protected long mStopTime;

	// Speed of the device
	protected float mSpeed;

	protected Bitmap mCustomImage = null;
	
	private FeatureSets mFeatureSets;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param deviceName
	 *            the name of the device
	 * @param deviceId
	 *            the id of the device
	 */
	public Device(Context context, String deviceName, String deviceId) {
		// Status and session id start as "", not null, so hasStatus and hasSessionId are true
		// right after construction. The tracker id starts null, so hasTrackerId is false.
		mName = deviceName;
		mStatus = "";
		mSessionId = "";
		mTrackerId = null;
		mTrackLog = null;
		mDeviceType = null;
		mInfoStatus = null;
		mStartTime = 0;
		mStopTime = 0;
		mSpeed = 0.0f;

		// getFilesDir is only called when a context is given; otherwise the image dir stays null.
		mCustomImageDir = context != null ? context.getFilesDir().toString() : null;

		mFeatureSets = new FeatureSets();		

		// The device id must be set before the image lookup, because the image file name is built
		// from it.
		setDeviceId(deviceId);
		setCustomImageFromDevice();
	}

	/**
	 * Constructor
	 */
	public Device() {
		this(null, null, null);
	}

	/**
	 * Set the name of the device
	 * 
	 * @param deviceName
	 */
	public void setName(String deviceName) {
		mName = deviceName;
	}

	/**
	 * Return the name of the device
	 * 
	 * @return
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Checks if the device has a name
	 * 
	 * @return
	 */
	public boolean hasName() {
		return mName != null;
	}

	/**
	 * Set the device identifier
	 * 
	 * @param deviceId
	 */
	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	/**
	 * Return the device identifier
	 * 
	 * @return
	 */
	public String getDeviceId() {
		return mDeviceId;
	}

	/**
	 * Checks if the device has an identifier
	 * 
	 * @return
	 */
	public boolean hasDeviceId() {
		return mDeviceId != null;
	}

	/**
	 * Set the tracker identifier for the device
	 * 
	 * @param trackerId
	 */
	public void setTrackerId(String trackerId) {
		mTrackerId = trackerId;
	}

	/**
	 * Return the tracker identifier for the device
	 * 
	 * @return
	 */
	public String getTrackerId() {
		return mTrackerId;
	}

	/**
	 * Checks if the device has a tracker identifier
	 * 
	 * @return
	 */
	public boolean hasTrackerId() {
		// Unlike the other has* checks, which only test for null, this one also treats "" as
		// absent.
		return !TextUtils.isEmpty(mTrackerId);
	}
	
	/**
	 * Set the feature sets for the device
	 * @param featureSets
	 */
	public void setFeatureSets(FeatureSets featureSets) {
		mFeatureSets = featureSets;
	}
	
	/**
	 * Return the feature sets for the device
	 * 
	 * @return
	 */
	public FeatureSets getFeatureSets() {
		return mFeatureSets;
	}
	
	/**
	 * Set the status of the device
	 * 
	 * @param status
	 */
	public void setStatus(String status) {
		mStatus = status;
	}

	/**
	 * Return the status of the device
	 * 
	 * @return
	 */
	public String getStatus() {
		return mStatus;
	}

	/**
	 * Check if the device has some status
	 * 
	 * @return
	 */
	public boolean hasStatus() {
		return mStatus != null;
	}

	/**
	 * Set the state of the device session information
	 * 
	 * @param state
	 */
	public void setSessionInfoStatus(SessionInfoStatus state) {
		mInfoStatus = state;
	}

	/**
	 * Return the state of the device session information
	 * 
	 * @return
	 */
	public SessionInfoStatus getSessionInfoStatus() {
		return mInfoStatus;
	}

	/**
	 * Check if the device has the state information set for the session
	 * 
	 * @return
	 */
	public boolean hasSessionInfoStatus() {
		return mInfoStatus != null;
	}

	/**
	 * Check if the device has track log information
	 * 
	 * @return
	 */
	public boolean hasTrackLog() {
		return mTrackLog != null;
	}

	/**
	 * Return the track log information
	 * 
	 * @return
	 */
	public TrackLog getTrackLog() {
		return mTrackLog;
	}

	/**
	 * Set the track log information
	 * 
	 * @param trackLog
	 */
	public void setTrackLog(TrackLog trackLog) {
		mTrackLog = trackLog;
	}

	/**
	 * Set the device-type for the device
	 * 
	 * @param deviceType
	 */
	public void setDeviceType(DeviceType deviceType) {
		mDeviceType = deviceType;
	}

	/**
	 * Return the device-type for the device
	 * 
	 * @return
	 */
	public DeviceType getDeviceType() {
		return mDeviceType;
	}

	/**
	 * Checks if the device has a device-type
	 * 
	 * @return
	 */
	public boolean hasDeviceType() {
		return mDeviceType != null;
	}

	/**
	 * Return the image associated with the device
	 * 
	 * @return
	 */
	public Bitmap getCustomImage() {
		return mCustomImage;
	}

	/**
	 * Get and set the image to be used specifically for this device
	 * 
	 */
	public void setCustomImageFromDevice() {
		// Look for PNG on device using the device ID
		File image = new File(mCustomImageDir + "/" + getDeviceId() + ".png");

		// For device id "abc" the file checked is <files dir>/abc.png, and a null id looks for
		// null.png. decodeFile returns null when it cannot decode, which clears mCustomImage. A
		// missing file leaves the current image unchanged.
		if (image.exists()) {
			try {
				// Decode bitmap
				mCustomImage = BitmapFactory.decodeFile(image.getCanonicalPath());
			} catch (IOException e) {
				// Unable to set the image
			} catch (NoSuchElementException e) {
				// Unable to set the image
			}
		}
	}

	/**
	 * Set the image to be used specifically for this device
	 * 
	 * @param image
	 */
	public void setCustomImage(Bitmap image) {
		mCustomImage = image;
	}

	/**
	 * Check if the device has a custom image set
	 * 
	 * @return
	 */
	public boolean hasCustomImage() {
		return mCustomImage != null;
	}

	/**
	 * Set the session identifier for the device
	 * 
	 * @param sessionId
	 */
	public void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}

	/**
	 * Return the session identifier for the device
	 * 
	 * @return
	 */
	public String getSessionId() {
		return mSessionId;
	}

	/**
	 * Check if the device has a session identifier
	 * 
	 * @return
	 */
	public boolean hasSessionId() {
		// True for the "" set by the constructor. Only an explicit null makes it false.
		return mSessionId != null;
	}

	/**
	 * Set the token information for the device
	 * 
	 * @param token
	 */
	public void setToken(String token) {
		mToken = token;
	}

	/**
	 * Return the token information for the device
	 * 
	 * @return
	 */
	public String getToken() {
		return mToken;
	}

	/**
	 * Check if the device has a token
	 * 
	 * @return
	 */
	public boolean hasToken() {
		return mToken != null;
	}

	/**
	 * Set the session start time for the device
	 * 
	 * @param startTime
	 */
	public void setSessionStartTime(long startTime) {
		mStartTime = startTime;
	}

	/**
	 * Return the session start time for the device
	 * 
	 * @return
	 */
	public long getSessionStartTime() {
		return mStartTime;
	}

	/**
	 * Set the session stop time for the device
	 * 
	 * @param stopTime
	 */
	public void setSessionStopTime(long stopTime) {
		mStopTime = stopTime;
	}

	/**
	 * Return the session stop time for the device
	 * 
	 * @return
	 */
	public long getSessionStopTime() {
		return mStopTime;
	}

	/**
	 * Set the speed information for the device
	 * 
	 * @param speed
	 */
	public void setSpeed(float speed) {
		mSpeed = speed;
	}

	/**
	 * Return the speed information for the device
	 * 
	 * @return
	 */
	public float getSpeed() {
		return mSpeed;
	}

	/**
	 * Check if the device has any speed information.
	 * 
	 * @return
	 */
	public boolean hasSpeed() {
		// A real speed of exactly 0 is indistinguishable from no speed and reports false.
		return mSpeed != 0.0f;
	}
}
