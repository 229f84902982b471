/*
 * Holds one notification target, either an email address or an SMS phone number with its SMS
 * domain, plus a country calling code and a selection flag. getType derives the kind from which
 * fields are non-empty, and getDisplayValue and compareTo both branch on that result.
 * writeToParcel and CREATOR move instances through an Android Parcel and must keep the same field
 * order.
 */
package com.garmin.android.apps.gtu.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationInfo
	implements Parcelable, Comparable<NotificationInfo> {
	public static final int TYPE_UNKNOWN
		= 0;
	public static final int TYPE_EMAIL
		= 1;
	public static final int TYPE_SMS
		= 2;

	private          String  mEmailAddress;
	private          String  mSmsDomain;
	private          String  mSmsPhoneNumber;
	private          String  mCountryCallingCode;
	private          boolean mSelected;		
	
	/**
	 * All four strings start empty, so a new instance reports TYPE_UNKNOWN and is not selected.
	 */
	public NotificationInfo()
	{
		super();

		mEmailAddress        = "";
		mSmsDomain           = "";
		mSmsPhoneNumber      = "";
		mCountryCallingCode  = "";
	}
	
	/**
	 * Copies the four strings but always starts unselected, whatever the original's flag.
	 */
	public NotificationInfo(NotificationInfo orig)
	{
		mEmailAddress        = orig.getEmailAddress();
		mSmsDomain           = orig.getSmsDomain();
		mSmsPhoneNumber      = orig.getSmsPhoneNumber();
		mCountryCallingCode  = orig.getCountryCallingCode();
		mSelected            = false;
	}
	
	public int getType()
	{
		// Email wins: an entry with both an email and SMS fields still reports TYPE_EMAIL.
		if (mEmailAddress != null && mEmailAddress.length() > 0)
		{
			return 1; // Email
		}

		// SMS needs both a domain and a phone number; a phone number alone gives TYPE_UNKNOWN.
		if (mSmsDomain != null && mSmsDomain.length() > 0 &&
			mSmsPhoneNumber != null && mSmsPhoneNumber.length() > 0)
		{
			return 2; // SMS
		}
		
		return 0; // Unknown
	}

	public String getEmailAddress()
	{
		return mEmailAddress;
	}
	
	public void setEmailAddress(String val)
	{
		mEmailAddress = val;
	}
	
	public String getSmsDomain()
	{
		return mSmsDomain;
	}
	
	public void setSmsDomain(String val)
	{
		mSmsDomain = val;
	}
	
	public String getSmsPhoneNumber()
	{
		return mSmsPhoneNumber;
	}
	
	public void setSmsPhoneNumber(String val)
	{
		mSmsPhoneNumber = val;
	}

	public void setCountryCallingCode(String val) {
		mCountryCallingCode = val;
	}

	public String getCountryCallingCode() {
		return mCountryCallingCode;
	}
	
	/**
	 * Any non-email type, including unknown, shows the phone number.
	 */
	public String getDisplayValue()
	{
		if (1 == getType())
		{
			return mEmailAddress;
		}
		else
		{
			return mSmsPhoneNumber; 			
		}
	}
	
	public boolean isSelected()
	{
		return mSelected;
	}
	
	public void setSelected(boolean val)
	{
		mSelected = val;
	}
	
	// PARCELABLE
	public static final Parcelable.Creator<NotificationInfo> CREATOR
		= new Parcelable.Creator<NotificationInfo>()
		{
			// Reads fields in exactly the order writeToParcel writes them; any nonzero int
			// restores selected as true.
			public NotificationInfo createFromParcel(Parcel source) {
				NotificationInfo result = new NotificationInfo();

				result.setEmailAddress(source.readString());
				result.setSmsDomain(source.readString());
				result.setSmsPhoneNumber(source.readString());
				result.setCountryCallingCode(source.readString());
				result.setSelected(source.readInt() != 0);

				return result;
			}

			public NotificationInfo[] newArray(int size) {
				return new NotificationInfo[size];
			}
		};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(mEmailAddress);
		dest.writeString(mSmsDomain);
		dest.writeString(mSmsPhoneNumber);
		dest.writeString(mCountryCallingCode);
		// The flag travels as 1 or 0 because it is written with writeInt.
		dest.writeInt(mSelected ? 1 : 0);
	}

	// COMPARABLE
	public int compareTo(NotificationInfo obj) {
        // Email entries sort after all others: email versus SMS returns 1. Two emails compare by
        // address, and any other pair by phone number.
        if (this.getType() == NotificationInfo.TYPE_EMAIL) {
            if (obj.getType() == NotificationInfo.TYPE_EMAIL) {
                return this.getEmailAddress().compareTo(obj.getEmailAddress());
            }
            return 1;
        } else if (obj.getType() == NotificationInfo.TYPE_EMAIL) {
            return -1;
        } else {
            return this.getSmsPhoneNumber().compareTo(obj.getSmsPhoneNumber());
        }
	}
}
