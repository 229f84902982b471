/*
 * Holds a group of string, mode and location values that are read back through plain getters. Most
 * setters ignore null, and the nickname, destination-name and arrival-time setters also ignore
 * empty text. So once those values are set they cannot be cleared. The string fields other than
 * the timestamp start as "" rather than null.
 */
package com.garmin.android.apps.gtu.util;

import android.location.Location;
import android.text.TextUtils;

public class OneTimeUpdateAttributes {

    public enum DeviceMode {
        AUTOMOTIVE,
        PEDESTRIAN
    };
    private String mNickname = "";
    private String mDestinationName = "";
    private String mArrivalTime = "";
    private String mTimestamp;
    private String mSpeedInMph = "";
    private String mSpeedInKph = "";
    /**
     * Stays null until a non-null mode is set.
     */
    private DeviceMode mMode = null;
    private Location mLastKnownLocation;
    private Location mDestination;

    /**
     * A null argument keeps the previous location; the object passed in is stored itself, not a
     * copy.
     */
    public void setLastKnownLocation(Location lastKnowLocation) {
        if (lastKnowLocation != null) {
            mLastKnownLocation = lastKnowLocation;
        }
    }
    
    public Location getLastKnownLocation() {
        return mLastKnownLocation;
    }
    
    public void setNickname(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            mNickname = nickname;
        }
    }

    public String getNickname() {
        return mNickname;
    }
    
    public void setDestinationName(String destinationName) {
        if (!TextUtils.isEmpty(destinationName)) {
            mDestinationName = destinationName;
        }
    }

    public String getDestinationName() {
        return mDestinationName;
    }
    
    public void setDestination(Location destination) {
        if (destination != null) {
            mDestination = destination;
        }
    }

    public Location getDestination() {
        return mDestination;
    }
    
    public void setEstimatedArrivalTime(String estimatedArrivalTime) {
        if (!TextUtils.isEmpty(estimatedArrivalTime)) {
            mArrivalTime = estimatedArrivalTime;
        }
    }

    public String getEstimatedArrivalTime() {
        return mArrivalTime;
    }
    
    /**
     * Unlike the other setters, this one accepts null and empty text, so the timestamp can be
     * cleared and getTimestamp may return null.
     */
    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp;
    }

    public String getTimestamp() {
        return mTimestamp;
    }
    
    public void setTransportationMode(DeviceMode mode) {
        if (mode != null) {
            mMode = mode;
        }
    }

    public DeviceMode getTransportationMode() {
        return mMode;
    }
    
    /**
     * Empty text is accepted here and only null is ignored, unlike the nickname and
     * destination-name setters.
     */
    public void setSpeedInMph(String speedInMph) {
        if (speedInMph != null) {
            mSpeedInMph = speedInMph;
        }
    }

    public String getSpeedInMph() {
        return mSpeedInMph;
    }
    
    public void setSpeedInKph(String speedInKph) {
        if (speedInKph != null) {
            mSpeedInKph = speedInKph;
        }
    }

    public String getSpeedInKph() {
        return mSpeedInKph;
    }
}
