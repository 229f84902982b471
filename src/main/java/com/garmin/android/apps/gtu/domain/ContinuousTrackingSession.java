/*
 * Extends the master session with its own session uuid and a notification, which starts as a fresh
 * NotificationInfo. Parceling writes the uuid and then the notification, and the CREATOR reads
 * them back in that order.
 */
package com.garmin.android.apps.gtu.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ContinuousTrackingSession extends ContinuousTrackingMasterSession {
	
	private String mSessionUuid = null;
	/**
	 * Starts non-null, so getNotification returns an object until setNotification replaces it.
	 */
	private NotificationInfo mNotification = new NotificationInfo();
	
	public void setSessionUuid(String uuid) {
		mSessionUuid = uuid;
	}
	
	public String getSessionUuid() {
		return mSessionUuid;
	}
	
	public NotificationInfo getNotification() {
		return mNotification;
	}
	
	public void setNotification(NotificationInfo notification) {
		mNotification = notification;
	}
	
	public static final Parcelable.Creator<ContinuousTrackingSession> CREATOR = new Parcelable.Creator<ContinuousTrackingSession>() {
        @Override
        public ContinuousTrackingSession createFromParcel(Parcel parcel) {
                ContinuousTrackingSession session = new ContinuousTrackingSession();
                session.setSessionUuid(parcel.readString());
                // The NotificationInfo class loader lets readParcelable locate that class's
                // CREATOR.
                session.setNotification((NotificationInfo)parcel.readParcelable(NotificationInfo.class.getClassLoader()));
                return session;
        }

        @Override
        public ContinuousTrackingSession[] newArray(int size) {
                return new ContinuousTrackingSession[size];
        }
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in the same order as createFromParcel, which reads the uuid first.
		dest.writeString(mSessionUuid);
		dest.writeParcelable(mNotification, flags);
	}
	
}
