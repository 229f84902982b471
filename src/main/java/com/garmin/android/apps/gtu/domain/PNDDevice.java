/*
 * Extends Device with navigation state: a destination and its name, the last known location and an
 * estimated arrival time. Each value has a has-check; for the name and the locations null means
 * absent.
 */
package com.garmin.android.apps.gtu.domain;

import android.content.Context;
import android.location.Location;

public class PNDDevice extends Device {
	
	private Location mDestination;
	private Location mLastKnownLocation;
	private String mDestinationName;
	private long mEstimatedArrivalTime;
	
	public PNDDevice() {
		super();
		
		// Zero marks the arrival time as unset for hasArrivalTime; the other constructor sets it
		// the same way.
		mEstimatedArrivalTime = 0;
	}

	public PNDDevice(Context c, String userDeviceName, String deviceId) {
		super(c, userDeviceName, deviceId);

		mEstimatedArrivalTime = 0;
	}

	public void setDestinationName(String name) {
		mDestinationName = name;
	}

	public String getDestinationName() {
		return mDestinationName;
	}
	
	public boolean hasDestinationName() {
		return (null != mDestinationName);
	}
	
	public void setDestination(Location dest) {
		mDestination = dest;
	}

	public Location getDestination() {
		return mDestination;
	}

	public boolean hasDestination() {
		return (null != mDestination);
	}

	public void setArrivalTime(long time) {
		mEstimatedArrivalTime = time;
	}
	
	public long getArrivalTime() {
		return mEstimatedArrivalTime;
	}
	
	/**
	 * A time of exactly 0 counts as unset, so setArrivalTime(0) makes this return false.
	 */
	public boolean hasArrivalTime() {
		return (0 != mEstimatedArrivalTime);
	}

	public void setLastKnownLocation(Location loc) {
		mLastKnownLocation = loc;
	}
	
	public Location getLastKnownLocation() {
		return mLastKnownLocation;
	}
	
	public boolean hasLastKnownLocation() {
		return (null != mLastKnownLocation);
	}
}
