/*
 * Models a tracking session with start and end times, a duration, a status and a master uuid, plus
 * a map of child sessions keyed by uuid. The child map replaces entries on duplicate keys and is
 * handed out only as a copied list. Instances travel through Android parcels, so writeToParcel and
 * the CREATOR must write and read the fields in the same order, with each child written as a key
 * followed by a parcelable. Sorting uses the start time, oldest first.
 */
package com.garmin.android.apps.gtu.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContinuousTrackingMasterSession implements Parcelable, Comparable<ContinuousTrackingMasterSession> {
	
	public enum CTSessionStatus {
		SCHEDULED_FOR_FUTURE,	// Not started yet
		CURRENTLY_ACTIVE,		// In progress
		EXPIRED					// Ended
	}
	
	private long mStartTime = 0;
	private long mEndTime = 0;
	private long mTotalDuration = 0;
	private String mMasterSessionUuid = null;
	private CTSessionStatus mStatus = null;
	/**
	 * A HashMap, so getChildSessions returns children in no fixed order, and a put with an
	 * existing uuid replaces the earlier child.
	 */
	private Map<String, ContinuousTrackingSession> mChildSessions = new HashMap<String, ContinuousTrackingSession>();
	
	/**
	 * Helper to transform a master session into a child/regular session
	 * 
	 * @param master
	 * @return
	 */
	public static ContinuousTrackingSession getChildSessionInstance(ContinuousTrackingMasterSession master) {
		
		// Copies status, times, duration and master uuid only; the new child has no children and
		// no session uuid of its own.
		ContinuousTrackingSession instance = new ContinuousTrackingSession();
		
		instance.setCTSessionStatus(master.getCTSessionStatus());
		instance.setStartTime(master.getStartTime());
		instance.setEndTime(master.getEndTime());
		instance.setTotalDuration(master.getTotalDuration());
		instance.setMasterSessionUuid(master.getMasterSessionUuid());
		
		return instance;	
	}
	
	public void setMasterSessionUuid(String masterSessionUuid) {
		mMasterSessionUuid = masterSessionUuid;
	}
	
	public String getMasterSessionUuid() {
		return mMasterSessionUuid;
	}
	
	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}
	
	public long getStartTime() {
		return mStartTime;
	}
	
	public void setEndTime(long endTime) {
		mEndTime = endTime;
	}
	
	public long getEndTime() {
		return mEndTime;
	}
	
	public void setTotalDuration(long totalDuration) {
		mTotalDuration = totalDuration;
	}
	
	public long getTotalDuration() {
		return mTotalDuration;
	}
	
	public void setCTSessionStatus(CTSessionStatus status) {
		mStatus = status;
	}
	
	public CTSessionStatus getCTSessionStatus() {
		return mStatus;
	}
	
	public void addChildSession(String uuid, ContinuousTrackingSession session) {
		mChildSessions.put(uuid, session);
	}
	
	public void addAllChildSessions(Map<String, ContinuousTrackingSession> sessions) {
		mChildSessions.putAll(sessions);
	}
	
	public List<ContinuousTrackingSession> getChildSessions() {
		// Returns a new list, so adding to it or removing from it leaves the map unchanged.
		return new ArrayList<ContinuousTrackingSession>(mChildSessions.values());
	}
	
	public void removeChildSession(String sessionUuid) {
		mChildSessions.remove(sessionUuid);
	}
	
	public void clearChildSessions() {
		mChildSessions.clear();
	}
	
	public static final Parcelable.Creator<ContinuousTrackingMasterSession> CREATOR = new Parcelable.Creator<ContinuousTrackingMasterSession>() {
        @Override
        public ContinuousTrackingMasterSession createFromParcel(Parcel parcel) {
                ContinuousTrackingMasterSession session = new ContinuousTrackingMasterSession();
                session.setStartTime(parcel.readLong());
                session.setEndTime(parcel.readLong());
                session.setTotalDuration(parcel.readLong());
                // Reads the text written by mStatus.toString(). For this enum, which does not
                // override toString, that text is the constant name valueOf expects.
                session.setCTSessionStatus(CTSessionStatus.valueOf(parcel.readString()));
                session.setMasterSessionUuid(parcel.readString());
                
                // The count written before the entries tells how many key and parcelable pairs
                // follow.
                int mapSize = parcel.readInt();
                Map<String, ContinuousTrackingSession> map = new HashMap<String, ContinuousTrackingSession>(mapSize);
                // The child class loader lets readParcelable find ContinuousTrackingSession's
                // CREATOR when it rebuilds each child.
                ClassLoader classLoader = ContinuousTrackingSession.class.getClassLoader();
                
                for (int i=0; i<mapSize; i++) {
                	String key = parcel.readString();
                	ContinuousTrackingSession value = parcel.readParcelable(classLoader);
                	map.put(key, value);
                }
                
                session.addAllChildSessions(map);
                
                return session;
        }

        @Override
        public ContinuousTrackingMasterSession[] newArray(int size) {
                return new ContinuousTrackingMasterSession[size];
        }
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mStartTime);
		dest.writeLong(mEndTime);
		dest.writeLong(mTotalDuration);
		// The order here must match createFromParcel: three longs, the status name, the master
		// uuid, the child count, then each key and child.
		dest.writeString(mStatus.toString());
		dest.writeString(mMasterSessionUuid);
		dest.writeInt(mChildSessions.size());
		
		Iterator<String> childKeysIterator = mChildSessions.keySet().iterator();
		while (childKeysIterator.hasNext()) {
			String key = childKeysIterator.next();
			ContinuousTrackingSession value = mChildSessions.get(key);
			dest.writeString(key);
			// writeParcelable records the child's class name before its fields, and readParcelable
			// uses that name to pick the matching CREATOR.
			dest.writeParcelable(value, flags);
		}
	}
	
	@Override
	public int compareTo(ContinuousTrackingMasterSession another) {
		// Sort sessions from oldest to newest
		long anotherStartTime = another.getStartTime();
		long currentStartTime = getStartTime();
		
		// Compares explicitly instead of subtracting, so large long differences cannot overflow
		// the int result; for example, 100 against 200 gives -1.
		if (currentStartTime < anotherStartTime) {
			return -1;
		} else if (currentStartTime > anotherStartTime) {
			return 1;
		} else {
			return 0;
		}
	}
	
}
