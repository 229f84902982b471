/*
 * Holds the ordered Location points recorded for one device and moves them through an Android
 * Parcel. The point list can stay null until a constructor or addPoint supplies one; getNumPoints,
 * getMostRecentLocation and clearLog treat null as empty. writeToParcel writes the id, then the
 * count, then each point; createFromParcel reads them back in that order.
 */
package com.garmin.android.apps.gtu.domain;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TrackLog implements Parcelable 
{
	private String         mDeviceId;
	private List<Location> mPoints;
	
	public TrackLog()
	{
		super();
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show here.
	 */
	public TrackLog(String deviceId, List<Location> points)
	{
		mDeviceId = deviceId;
		mPoints   = points;
	}
	
	public void setDeviceId(String deviceId)
	{
		mDeviceId = deviceId;
	}

	public String getDeviceId()
	{
		return mDeviceId;
	}

	public List<Location> getPoints()
	{
		return mPoints;
	}

	public int getNumPoints()
	{
		return (null == mPoints) ? 0 : mPoints.size();
	}

	public void addPoint(Location l)
	{
		// The list is created on first add when none was given.
		if  (null == mPoints)
		{
			mPoints = new ArrayList<Location>();
		}
		mPoints.add(l);
	}

	public Location getMostRecentLocation()
	{
		// Returns the element at index 0, or null when there are no points.
		Location loc = ((null != mPoints) && (0 != mPoints.size())) ? loc = mPoints.get(0) : null;
		return loc;
	}
	
	public void clearLog()
	{
		if  (null != mPoints)
		{
			mPoints.clear();
		}
	}

	// PARCELABLE
    public static final Parcelable.Creator<TrackLog> CREATOR = new Parcelable.Creator<TrackLog>() {
        public TrackLog createFromParcel(Parcel source) {
            TrackLog result = new TrackLog();

            result.setDeviceId(source.readString());
            // The count written first tells the reader how many points follow.
            int count = source.readInt();
            List<Location> trackPoints = new ArrayList<Location>(count);
        	ClassLoader cl = Location.class.getClassLoader();
            for (int i = 0; i < count; i++) {
                // Location's own class loader is used to read each point
                trackPoints.add((Location) source.readParcelable(cl));
            }
            // After unparcelling the list is never null, even when zero points were written.
            result.mPoints = trackPoints;

            return result;
        }

        public TrackLog[] newArray(int size) {
            return new TrackLog[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(mDeviceId);
		// A null list writes a count of 0 and no points.
		dest.writeInt(getNumPoints());
		for (int i = 0; i < getNumPoints(); i++) {
			dest.writeParcelable(mPoints.get(i), arg1);
		}
	}
}
