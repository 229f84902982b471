/*
 * Carries one status report from a tracking device, holding location, battery level, fence
 * indexes, alert flags, device state and report time, and moves it between Android components as a
 * Parcelable. Alert flags can be set one by one or derived from a list of alert type codes through
 * setAlertTypes, which the full constructor calls. writeToParcel and CREATOR.createFromParcel must
 * handle fields in the same order, with booleans as 1 or 0 and the fence list as a count followed
 * by that many ints.
 */
package com.garmin.android.apps.gtu.domain;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DeviceStatus implements Parcelable {
	
	/**
	 * Alert type codes read by setAlertTypes; only the first four map to a flag, while
	 * ALERT_TYPE_POWER_OFF and ALERT_TYPE_NONE set nothing.
	 */
	public static final int ALERT_TYPE_ENTRY_GEOFENCE = 0;
	public static final int ALERT_TYPE_EXIT_GEOFENCE = 1;
	public static final int ALERT_TYPE_BATTERY = 2;
	public static final int ALERT_TYPE_SPEED = 3;
	public static final int ALERT_TYPE_POWER_OFF = 4;
	public static final int ALERT_TYPE_NONE = -1;
	
	/**
	 * Device state codes; every new instance starts at DEVICE_STATE_NORMAL through the field
	 * initializer on mDeviceState.
	 */
	public static final int DEVICE_STATE_NORMAL = 1;
	public static final int DEVICE_STATE_OFF = 2;
	public static final int DEVICE_STATE_STANDBY = 3;
	
	public static final int SAT_STATUS_NO_STRONG_SIGNAL = 0;
	public static final int SAT_STATUS_TRACKING_AT_LEAST_ONE_SATELLITE = 1;
	public static final int SAT_STATUS_TRACKING_THREE_OR_MORE_SATELLITES_NO_FIX = 2;
	public static final int SAT_STATUS_TRACKING_LESS_THAN_FIVE_SATELLITES_FIX = 3;
	public static final int SAT_STATUS_TRACKING_AT_LEAST_FIVE_SATELLITES_FIX = 4;
	public static final int SAT_STATUS_TRACKING_AT_LEAST_SIX_SATELLITES_FIX = 5;
	public static final int SAT_STATUS_UNDEFINED = 6;
	
	private Location mLocation;
	private double mBatteryLevel;
	/**
	 * Null after the no-arg constructor; writeToParcel calls size() on it, so it must be set
	 * before the object is parceled.
	 */
	private List<Integer> mFenceIndexes;
	/**
	 * Set on its own, apart from the per-type flags: setAlertTypes never touches it, so it can be
	 * true while all four type flags are false.
	 */
	private boolean mIsAlert;
	private boolean mIsGeoFenceEntryAlert = false;
	private boolean mIsGeoFenceExitAlert = false;
	private boolean mIsBatteryAlert = false;
	private boolean mIsSpeedAlert = false;
	private long mReportedDate;
	private int mDeviceState = DEVICE_STATE_NORMAL;

	/**
	 * Used by CREATOR, which fills each field from the parcel; until then location and fence
	 * indexes are null and the numbers are zero.
	 */
	public DeviceStatus() {
		
	}

	/**
	 * The fence index list is stored by reference, and the alert flags come from the type codes
	 * through setAlertTypes.
	 */
	public DeviceStatus(Location location, double batteryLevel,
            List<Integer> fenceIndexes,  boolean isAlert, List<Integer> alertTypes) {
           	
           	this.mLocation = location;
           	this.mBatteryLevel = batteryLevel;
           	this.mFenceIndexes = fenceIndexes;
           	this.mIsAlert = isAlert;
           	setAlertTypes(alertTypes);
           	
       	}

       	public void setLocation(Location location) 
       	    {
       	        this.mLocation = location;
       	    }
       	    public Location getLocation() 
       	    {
       	        return mLocation;
       	    }
       	    
       	    public void setBatteryLevel(double level) 
       	    {
       	        this.mBatteryLevel = level;
       	    }
       	    public double getBatteryLevel()
       	    {
       	        return mBatteryLevel;
       	    }
       	    
       	    public void setFenceIndexes(List<Integer> indexes)
       	    {
       	        this.mFenceIndexes = indexes;
       	    }
       	    public List<Integer> getFenceIndexes() 
       	    {
       	        return mFenceIndexes;
       	    }
       	       	    
       	    public void setIsAlert(boolean isAlert) 
       	    {
       	        this.mIsAlert = isAlert;
       	    }

       	    public boolean isIsAlert() 
       	    {
       	        return mIsAlert;
       	    }
       	    
       	    /**
       	     * All four flags are cleared first so none from an earlier call survive. For [0, 3, 3]
       	     * the loop sets entry and speed and leaves exit and battery false; repeated codes are
       	     * harmless. A null list, an empty list or only codes 4 or -1 leave every flag false.
       	     */
       	    public void setAlertTypes(List<Integer> alertTypes) {
       	    	mIsGeoFenceEntryAlert = false;
       	    	mIsGeoFenceExitAlert = false;
       	    	mIsBatteryAlert = false;
       	    	mIsSpeedAlert = false;
       	    	
       	    	if(alertTypes != null) {
       	    		for (int i =0; i < alertTypes.size(); i++) {
       	    			switch (alertTypes.get(i)) {
						case ALERT_TYPE_ENTRY_GEOFENCE:
							mIsGeoFenceEntryAlert = true;
							break;
						case ALERT_TYPE_EXIT_GEOFENCE:
							mIsGeoFenceExitAlert = true;
							break;
						case ALERT_TYPE_BATTERY:
							mIsBatteryAlert = true;
							break;
						case ALERT_TYPE_SPEED:
							mIsSpeedAlert = true;
							break;
						default:
							break;
						}
       	    		}
       	    	}
       	    }
       	    
       	    public boolean isGeoFenceEntryAlert() {
       	    	return mIsGeoFenceEntryAlert;
       	    }
       	    
       	    public void setIsGeoFenceEntryAlert(boolean isGeoFenceEntryAlert) {
       	    	this.mIsGeoFenceEntryAlert = isGeoFenceEntryAlert;
       	    }
       	    
       	    public boolean isGeoFenceExitAlert() {
       	    	return mIsGeoFenceExitAlert;
       	    }
       	    
       	    public void setIsGeoFenceExitAlert(boolean isGeoFenceExitAlert) {
       	    	this.mIsGeoFenceExitAlert = isGeoFenceExitAlert;
       	    }
       	    
       	    public boolean isBatteryAlert() {
       	    	return mIsBatteryAlert;
       	    }
       	    
       	    public void setIsBatteryAlert(boolean isBatteryAlert) {
       	    	this.mIsBatteryAlert = isBatteryAlert;
       	    }
       	    
       	    public boolean isSpeedAlert() {
       	    	return mIsSpeedAlert;
       	    }
       	    
       	    public void setIsSpeedAlert(boolean isSpeedAlert) {
       	    	this.mIsSpeedAlert = isSpeedAlert;
       	    }
       	    
       	    public void setReportedDate(long date) 
       	    {
       	        mReportedDate = date;
       	    }
       	    public long getReportedDate()
       	    {
       	        return mReportedDate;
       	    }
       	    
       	    public void setState(int state) {
       	    	mDeviceState = state;
       	    }
       	    
       	    public int getState() {
       	    	return mDeviceState;
       	    }

       	/**
       	 * Zero says the parcel carries no file descriptors or other special objects.
       	 */
       	@Override
       	public int describeContents() 
       	{
       		return 0;
       	}

       	/**
       	 * Each write here is matched, in the same order, by a read in createFromParcel; adding or
       	 * moving a field in one place without the other shifts every later value.
       	 */
       	@Override
       	public void writeToParcel(Parcel dest, int flags) 
       	{
       	    dest.writeDouble(mBatteryLevel);
       	    dest.writeInt(mIsAlert ? 1 : 0);
       	    dest.writeInt(mIsGeoFenceEntryAlert ? 1 : 0);
       	    dest.writeInt(mIsGeoFenceExitAlert ? 1 : 0);
       	    dest.writeInt(mIsBatteryAlert ? 1 : 0);
       	    dest.writeInt(mIsSpeedAlert ? 1 : 0);
       	    dest.writeInt(mDeviceState);
       	    dest.writeLong(mReportedDate);
       	    // The location goes in as a nested parcelable and is read back with the Location class
       	    // loader.
       	    dest.writeParcelable(mLocation, flags);
       	    // The count comes before the elements so the reader knows how many ints follow; for
       	    // indexes [2, 5] the parcel gets 2, then 2, then 5.
       	    dest.writeInt(mFenceIndexes.size());
       	    for(int i = 0; i < mFenceIndexes.size(); i++) 
       	    {
       	        dest.writeInt(mFenceIndexes.get(i));
       	    }
       	}
	
	public static final Parcelable.Creator<DeviceStatus> CREATOR
    = new Parcelable.Creator<DeviceStatus>() 
    {
        // Booleans are restored as true for any non-zero int, matching the 1 or 0 written.
        public DeviceStatus createFromParcel(Parcel in) 
        {
            DeviceStatus ds = new DeviceStatus();
            ds.setBatteryLevel(in.readDouble());
            ds.setIsAlert(in.readInt() != 0 );
            ds.setIsGeoFenceEntryAlert(in.readInt() != 0);
            ds.setIsGeoFenceExitAlert(in.readInt() != 0);
            ds.setIsBatteryAlert(in.readInt() != 0);
            ds.setIsSpeedAlert(in.readInt() != 0);
            ds.setState(in.readInt());
            ds.setReportedDate(in.readLong());
            ds.setLocation((Location)in.readParcelable(Location.class.getClassLoader()));
            int numIndexes = in.readInt();
            // The list is sized up front from the count read just before it.
            List<Integer> indexes = new ArrayList<Integer>(numIndexes);
            for(int i = 0; i < numIndexes; i++)
            {
                indexes.add(in.readInt());
            }
            ds.setFenceIndexes(indexes);
            return ds;
        }
        
        // Lets the framework build typed arrays when unparceling many statuses at once.
        public DeviceStatus[] newArray(int size) {
            return new DeviceStatus[size];
        }
    };

}
