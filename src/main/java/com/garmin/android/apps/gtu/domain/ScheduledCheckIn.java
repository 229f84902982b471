package com.garmin.android.apps.gtu.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Check-in scheduled at a time of day on chosen weekdays, with recipients to notify. Ordered by
 * name, ignoring case.
 */
public class ScheduledCheckIn implements Cloneable, Comparable<ScheduledCheckIn>{
	
	private String mName			 	= ""; 
	
	/**
	 * Both start at -1 until they are set.
	 */
	private long   mCheckInId			= -1; 
	private int    mDeviceCheckInIndex  = -1; 
	private int    mHourOfDay			= 0; 
	private int    mMinutes				= 0; 
	private List<DayOfWeek> mDaysList   = new ArrayList<DayOfWeek>();   
	private List<NotificationInfo> mNotificationList	= new ArrayList<NotificationInfo>();
	
	@Override
    public ScheduledCheckIn clone() {
		ScheduledCheckIn clone = null;

		try {
			// After this, the clone has its own day list and notification list, so a change
			// through either does not show in the other.
			clone = (ScheduledCheckIn)super.clone();
			List <NotificationInfo> nicollection	= new ArrayList<NotificationInfo>();
			List <NotificationInfo> items = this.mNotificationList;
			nicollection.addAll(items);
			clone.setNotifications(nicollection);
			clone.mDaysList = new ArrayList<DayOfWeek>(this.mDaysList);
		} catch(CloneNotSupportedException e) {
			e.printStackTrace();
			clone = null;
		}

		return clone;
	}
	
	public int compareTo(ScheduledCheckIn other) {
		String otherName = other.getName();
        // Both names must be non-null. Only the sign of the result is used.
        if (this.mName.compareToIgnoreCase(otherName) > 0) {
            return 1;
        } else if (this.mName.compareToIgnoreCase(otherName) < 0) {
            return -1;
        }
        return 0;
    }
	
	public void setCheckInId(long id){
		mCheckInId = id;
	}
	public long getCheckInId(){
		return mCheckInId;
	}
	
	public void setDeviceCheckInIndex (int index){
		mDeviceCheckInIndex = index;
	}
	public int getDeviceCheckInIndex(){
		return mDeviceCheckInIndex;
	}
	
	public void setName (String sName) {
		mName= sName;
	}
	
	public String getName() {
		return mName;
	}
	
	//hour in 24 hours format
	public void setHourOfDay (int hour) {
		mHourOfDay = hour;
	}
	
	//returns in 24 Hours format
	public int getHourOfDay() {
		return mHourOfDay;
	}
	
	//minutes from start of the hour
	public void setMinutes (int minutes){
		mMinutes = minutes;
	}
	
	//return minutes from start of the hour
	public int getMinutes() {
		return mMinutes;
	}
	
	//adds the selected day of week to mDaysList
	public void addDayOfWeek(DayOfWeek day) {
		mDaysList.add(day);
	}	
	
	/**
	 * Duplicates are not checked, so a day can be listed twice.
	 */
	public void addAll(List<DayOfWeek> daysList){
		mDaysList.addAll(daysList);
	}
	
	//set the selected day for check in @index, 0<=index<mDaysList.size()
	public void setDayOfWeek(DayOfWeek day, int index){
		// An index outside the list is ignored without error.
		if (index >= 0 && index < mDaysList.size()){
			mDaysList.set(index, day);
		}
	}
	
	//retrieves list of days for which check in needs to be scheduled
	public List<DayOfWeek> getAllDaysForCheckIn() {
		// Returns the live list. Changing it changes this check-in.
		return mDaysList;
	}

	//clear all days of check in
	public void clearAllCheckInDays()
	{
		mDaysList.clear();
	}

	public void setNotifications(List<NotificationInfo> notificationList) {
		// Keeps the given list itself, not a copy.
		this.mNotificationList = notificationList;
	}
	
	public List<NotificationInfo> getNotifications() {
		return mNotificationList;
	}
	
	public void addNotification(NotificationInfo notificationEl) {
		mNotificationList.add(notificationEl);
	}
	
	public void addAllNotifications(List<NotificationInfo> notificationList) {
		mNotificationList.addAll(notificationList);
	}
	
	
	// Enumerator to represent all the days of week
	public enum DayOfWeek {
		/**
		 * Numbers run from 1 for Sunday to 7 for Saturday, the same values as java.util.Calendar's
		 * DAY_OF_WEEK.
		 */
		SUNDAY(1),
		MONDAY(2),
		TUESDAY(3),
		WEDNESDAY(4),
		THURSDAY(5),
		FRIDAY(6),
		SATURDAY(7);
		
		private int number;
		
		DayOfWeek(int num) {
			this.number = num;
		}
		
		public int getNumber() {
			return number;
		}
	};
}
