/*
 * Holds one tracking device's settings as mutable fields that callers fill through setters and
 * read through getters, with clone giving a separate copy. The constructor puts every field into a
 * known starting state, using -1 as the not-set value for the client type and the three alert
 * levels, so readers can tell an untouched level from a real zero. The fence and battery
 * notification lists are held by reference: getters hand out the live list and setters adopt the
 * caller's list, so only clone separates one config's lists from another's.
 */
package com.garmin.android.apps.gtu.domain;

import android.text.TextUtils;

import com.garmin.proto.generated.GoFetchProto;

import java.util.ArrayList;
import java.util.List;

public class DeviceConfig implements Cloneable{
	
	private String mDeviceId;
	private int mClientTypeId;
	private String mTimezone;
	private int mAuthenticationInterval;
	private double mSpeedAlertLevel;
	private double mBatteryAlertLevel1;
	private double mBatteryAlertLevel2;
	private boolean mIsBatteryAlert1Enabled;
	private boolean mIsBatteryAlert2Enabled;
	private boolean mIsSpeedAlertEnabled;
	private boolean mIsContinuousTrackingEnabled;
	private boolean mIsDebugErrorResponseEnabled;
	private boolean mIsEphemerisDownloadEnabled;
	private boolean mIsStandbyEnabled;
	private boolean mIsLostExternalPowerAlertEnabled;
	private boolean mIsGpsFixLostAlertEnabled;
	private boolean mIsPowerOffAlertEnabled;
	private List<GeoFence> mFences;
	private boolean mClearBeforeInsert;
	private GoFetchProto.DevicePowerLevel mPowerLevel;
	private GoFetchProto.SpeedAlertMetric mSpeedMetric;
	private List<NotificationInfo> mBatteryAlertNotifications;
	
	/**
	 * mIsStandbyEnabled is not assigned here, so like every other unassigned flag it starts false
	 * from Java's field default.
	 */
	public DeviceConfig() {
		mDeviceId = "";
		// -1 marks the client type as not yet set, since a real type id is never read from here.
		mClientTypeId = -1;
		// A null timezone keeps isTimezoneSet false until setTimezone is given a non-empty string.
		mTimezone = null;
		mAuthenticationInterval = 0;
		mSpeedAlertLevel = -1;
		mBatteryAlertLevel1 = -1;
		mBatteryAlertLevel2 = -1;
		mIsBatteryAlert1Enabled = false;
		mIsBatteryAlert2Enabled = false;
		mIsSpeedAlertEnabled = false;
		mIsContinuousTrackingEnabled = false;
		mIsDebugErrorResponseEnabled = false;
		mIsEphemerisDownloadEnabled = false;
		mIsLostExternalPowerAlertEnabled = false;
		mIsGpsFixLostAlertEnabled = false;
		mIsPowerOffAlertEnabled = false;
		// Both lists start empty rather than null, so callers can add to them straight after
		// construction.
		mFences = new ArrayList<GeoFence>();
		mClearBeforeInsert = false;
		mPowerLevel = GoFetchProto.DevicePowerLevel.NORMAL;
		mSpeedMetric = GoFetchProto.SpeedAlertMetric.NONE;
		mBatteryAlertNotifications = new ArrayList<NotificationInfo>();
	}
	
	@Override
	public DeviceConfig clone() {
		DeviceConfig config = null;
		try {
			config = (DeviceConfig)super.clone();
			// The clone gets its own copies of the lists so changes don't leak back
			List<GeoFence> geofences = null;
			List<NotificationInfo> notifications = null;
			if (mFences != null) {
				geofences = new ArrayList<GeoFence>(mFences);
			}
			if (mBatteryAlertNotifications != null) {
				notifications = new ArrayList<NotificationInfo>(mBatteryAlertNotifications);
			}
			
			config.setFences(geofences);
			config.setBatteryAlertNotifications(notifications);
		} catch (CloneNotSupportedException e) {
			// If cloning throws, the trace is printed and config is still null, so callers get
			// null back and must handle it.
			e.printStackTrace();
		}
		return config;
	}

	public String getDeviceId() {
		return mDeviceId;
	}
	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}
	
	public int getClientTypeId() {
		return mClientTypeId;
	}
	public void setClientTypeId(int clientTypeId) {
		this.mClientTypeId = clientTypeId;
	}
	
	public int getAuthenticationInterval() {
		return mAuthenticationInterval;
	}
	public String getTimezone() {
		return mTimezone;
	}
	public double getSpeedAlertLevel() {
		return mSpeedAlertLevel;
	}
	
	public GoFetchProto.SpeedAlertMetric getSpeedAlertMetric() {
		return mSpeedMetric;
	}
	
	public double getBatteryAlertLevel1() {
		return mBatteryAlertLevel1;
	}
	public double getBatteryAlertLevel2() {
		return mBatteryAlertLevel2;
	}

	public boolean isBatteryAlert1Enabled() {
		return mIsBatteryAlert1Enabled;
	}
	
	public boolean isBatteryAlert2Enabled() {
		return mIsBatteryAlert2Enabled;
	}
	
	public boolean isSpeedAlertEnabled() {
		return mIsSpeedAlertEnabled;
	}
	
	/**
	 * True only when the timezone is non-null and has at least one character.
	 */
	public boolean isTimezoneSet() {
		return !TextUtils.isEmpty(mTimezone);
	}
	
	public boolean isPowerOffAlertEnabled() {
		return mIsPowerOffAlertEnabled;
	}
	
	public boolean isLostExternalPowerAlertEnabled() {
		return mIsLostExternalPowerAlertEnabled;
	}
		
	public boolean isGpsFixLostAlertEnabled() {
		return mIsGpsFixLostAlertEnabled;
	}

	public boolean isContinuousTrackingEnable() {
		return mIsContinuousTrackingEnabled;
	}

	public boolean isDebugErrorResponseEnable() {
		return mIsDebugErrorResponseEnabled;
	}

	public boolean isEphemerisDownloadEnable() {
		return mIsEphemerisDownloadEnabled;
	}

	public boolean isStandbyEnable() {
		return mIsStandbyEnabled;
	}

	/**
	 * Returns the live list, so callers that add or remove fences change this config directly.
	 */
	public List<GeoFence> getFences() {
		return mFences;
	}

	public GoFetchProto.DevicePowerLevel getPowerLevel() {
		return mPowerLevel;
	}

	public boolean isClearBeforeInsert() {
		return mClearBeforeInsert;
	}
	
	/**
	 * Returns the live list, shared with this config, not a copy.
	 */
	public List<NotificationInfo> getBatteryAlertNotifications() {
		return mBatteryAlertNotifications;
	}
	
	/**
	 * Stores the given list as is, null included, so later edits by the caller show up here.
	 */
	public void setBatteryAlertNotifications(List<NotificationInfo> batteryAlertNotifications) {
		this.mBatteryAlertNotifications = batteryAlertNotifications;
	}

	public void setAuthenticationInterval(int authenticationInterval) {
		this.mAuthenticationInterval = authenticationInterval;
	}
	public void setTimezone(String timezone) {
		this.mTimezone = timezone;
	}
	public void setSpeedAlertLevel(double speedAlertLevel) {
		this.mSpeedAlertLevel = speedAlertLevel;
	}
	
	public void setSpeedAlertMetric(GoFetchProto.SpeedAlertMetric metric) {
		this.mSpeedMetric = metric;
	}
	
	public void setBatteryAlert1Level(double batteryAlertLevel) {
		this.mBatteryAlertLevel1 = batteryAlertLevel;
	}
	public void setBatteryAlert2Level(double batteryAlertLevel) {
		this.mBatteryAlertLevel2 = batteryAlertLevel;
	}
	
	public void setBatteryAlert1Enabled(boolean batteryAlertEnable) {
		this.mIsBatteryAlert1Enabled = batteryAlertEnable;
	}
	
	public void setBatteryAlert2Enabled(boolean batteryAlertEnable) {
		this.mIsBatteryAlert2Enabled  = batteryAlertEnable;
	}
	
	public void setSpeedAlertEnable(boolean speedAlertEnable) {
		this.mIsSpeedAlertEnabled = speedAlertEnable;
	}
	
	public void setGpsFixLostAlertEnable(boolean enable) {
		this.mIsGpsFixLostAlertEnabled = enable;
	}

	public void setLostExternalPowerAlertEnable(boolean enable) {
		this.mIsLostExternalPowerAlertEnabled = enable;
	}

	public void setPoweredOffAlertEnable(boolean enable) {
		this.mIsPowerOffAlertEnabled = enable;
	}

	public void setContinuousTrackingEnable(boolean continuousTrackingEnable) {
		this.mIsContinuousTrackingEnabled = continuousTrackingEnable;
	}

	public void setDebugErrorResponseEnable(boolean debugErrorResponseEnable) {
		this.mIsDebugErrorResponseEnabled = debugErrorResponseEnable;
	}

	public void setEphemerisDownloadEnable(boolean ephemerisDownloadEnable) {
		this.mIsEphemerisDownloadEnabled = ephemerisDownloadEnable;
	}

	public void setStandbyEnable(boolean standbyEnable) {
		this.mIsStandbyEnabled = standbyEnable;
	}

	/**
	 * Whatever mFences held before, the field ends as exactly the given list, null included, and
	 * the caller keeps sharing it.
	 */
	public void setFences(List<GeoFence> fences) {
		if(mFences == null) {
			mFences = new ArrayList<GeoFence>();
		}
		mFences = fences;
	}

	public void setPowerLevel(GoFetchProto.DevicePowerLevel powerLevel) {
		this.mPowerLevel = powerLevel;
	}

	public void setClearBeforeInsert(boolean clearBeforeInsert) {
		this.mClearBeforeInsert = clearBeforeInsert;
	}
}
