package com.garmin.android.apps.gtu.domain;

import android.graphics.Color;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.proto.generated.GoFetchProto.GeoFenceAlertSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The GeoFence class holds information on all the relevant 
 * coordinates of a geo-fence.
 * 
 */
public class GeoFence implements Parcelable, Comparable<GeoFence> {
    
    /**
     * Represents the geo-fence label.
     */
    private String mLabel;
    
    /**
     * Represents the geo-fence index.
     */
    private int mIndex;
    
    /**
     * Represents the geo-fence Location points.
     */
    private List<Location> mPoints;
    
    /**
     * Represents the geo-fence color.
     */
    private int mColor;
    
    /**
     * Represents the geo-fence's GeoFence Id,
     * on the server.
     */
    private long mGemsGeoFenceId;
    
    /**
     * Represents the geo-fence's alert setting
     */
    private GeoFenceAlertSetting mAlertSetting;
    
    /**
     * Represents a list of notifications
     */
    private List<NotificationInfo> mNotifications;
    
    /**
     * Represents if the geo fence is currently selected
     */
    private boolean mSelected;
    
    /**
     * A new fence has no label, index -1, colour 0, server id 0, no alert and no points. It is not
     * selected.
     */
    public GeoFence() {
        mLabel = "";
        mIndex = -1;
        mPoints = new ArrayList<Location>();
        mColor = 0;
        mAlertSetting = GeoFenceAlertSetting.NO_ALERT;
        mNotifications = new ArrayList<NotificationInfo>();
    }
    
    /**
     * Gets the geo-fence label.
     * @return the geo-fence label.
     */
    public String getLabel() {
        return mLabel;
    }
    
    /**
     * Sets the geo-fence label.
     * @param label the geo-fence label.
     */
    public void setLabel(String label) {
        mLabel = label;
    }
    
    /**
     * Gets the geo-fence index.
     * @return the geo-fence index.
     */
    public int getIndex() {
        return mIndex;
    }
    
    /**
     * Sets the geo-fence index.
     * @param index the geo-fence index.
     */
    public void setIndex(int index) {
        mIndex = index;
    }
    
    /**
     * Gets the geo-fence points.
     * @return the list of points of the geo-fence.
     */
    public List<Location> getPoints() {
        return mPoints;
    }
    
    /**
     * Sets the geo-fence points.
     * @param points the geo-fence list of points.
     */
    public void setPoints(List<Location> points) {
        // Stores the given list itself, so later edits through the caller's reference change this
        // fence.
        mPoints = points;
    }
    
    /**
     * Gets the number of points in the geo-fence.
     * @return the number of points in the geo-fence.
     */
    public int numPoints() {
        return mPoints.size();
    }
    
    /**
     * Gets the geo-fence color.
     * @return the coupled color of the geo-fence.
     */
    public int getColor() {
        return mColor;
    }
    
    /**
     * Sets the geo-fence color.
     * @param color the geo-fence color.
     */
    public void setColor(int color) {
    	// A fully transparent colour is made opaque with the same RGB, so alpha 0 is never stored.
    	// For example, 0x00FF0000 becomes 0xFFFF0000, while 0x80FF0000 is kept as is.
    	int a = Color.alpha(color);
    	if (a == 0) {
    		mColor = Color.argb(255, 
    				Color.red(color), 
    				Color.green(color), 
    				Color.blue(color));
    	} else {
    		mColor = color;
    	}
    }
    
    /**
     * Gets the geo-fence Id.
     * @return geo-fence Id.
     */
    public long getGemsGeoFenceId() {
        return mGemsGeoFenceId;
    }
    
    /**
     * Sets the geo-fence Id.
     * @param gemsGeoFenceId the geo-fence Id.
     */
    public void setGemsGeoFenceId(long gemsGeoFenceId) {
        mGemsGeoFenceId = gemsGeoFenceId;
    }
    
    

    public GeoFenceAlertSetting getAlertSetting() {
		return mAlertSetting;
	}

	public void setAlertSetting(GeoFenceAlertSetting alertSetting) {
		this.mAlertSetting = alertSetting;
	}

	public List<NotificationInfo> getNotifications() {
		return mNotifications;
	}

	public void setNotifications(List<NotificationInfo> notifications) {
		// Stores the given list itself; writeToParcel calls size() on it, so null fails there.
		this.mNotifications = notifications;
	}
	
	public boolean isSelected() {
	    return mSelected;
	}
	
	public void setSelected(boolean selected) {
	    mSelected = selected;
	}
	
	// Parcelable interface
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR exactly. The selected flag is not
        // written, so a parceled copy comes back unselected.
        dest.writeString(mLabel);
        dest.writeInt(mIndex);
        dest.writeInt(mColor);
        
        // The count is written first so the reader knows how many entries follow and can size its
        // list.
        dest.writeInt(mPoints.size());
        for (int i = 0; i < mPoints.size(); ++i) {
            dest.writeParcelable(mPoints.get(i), flags);
        }
        
        dest.writeLong(mGemsGeoFenceId);
        // The alert setting must not be null here, because ordinal() is called on it.
        dest.writeInt(mAlertSetting.ordinal());
        
        dest.writeInt(mNotifications.size());
        for (int i = 0; i < mNotifications.size(); ++i) {
            dest.writeParcelable(mNotifications.get(i), flags);
        }
    }
    
    public static final Parcelable.Creator<GeoFence> CREATOR = new Parcelable.Creator<GeoFence>() {
        @Override
        public GeoFence createFromParcel(Parcel source) {
            GeoFence fence = new GeoFence();
            
            fence.setLabel(source.readString());
            fence.setIndex(source.readInt());
            // Passing through setColor means a stored alpha-0 colour would become opaque, but
            // setColor never stores alpha 0.
            fence.setColor(source.readInt());
            
            int numPoints = source.readInt();
            List<Location> points = new ArrayList<Location>(numPoints);
            // readParcelable needs a class loader that can find Location to rebuild each point.
            ClassLoader locationClassLoader = Location.class.getClassLoader();
            for (int i = 0; i < numPoints; ++i) {
                points.add(source.<Location>readParcelable(locationClassLoader));
            }
            fence.setPoints(points);
            
            fence.setGemsGeoFenceId(source.readLong());
            fence.setAlertSetting(GeoFenceAlertSetting.valueOf(source.readInt()));
            
            int numNotifications = source.readInt();
            List<NotificationInfo> notifications = new ArrayList<NotificationInfo>(numNotifications);
            // readParcelable needs a class loader that can find NotificationInfo to rebuild each
            // entry.
            ClassLoader notificationInfoClassLoader = NotificationInfo.class.getClassLoader();
            for (int i = 0; i < numNotifications; ++i) {
                notifications.add(source.<NotificationInfo>readParcelable(notificationInfoClassLoader));
            }
            fence.setNotifications(notifications);
            
            return fence;
        }

        @Override
        public GeoFence[] newArray(int size) {
            return new GeoFence[size];
        }
    };
    
    /**
     * Compares by label.
     */
    @Override
    public int compareTo(GeoFence that) {
        // This is a case-sensitive String order by label. A null label on either fence throws
        // NullPointerException.
        return mLabel.compareTo(that.getLabel());
    }

}
