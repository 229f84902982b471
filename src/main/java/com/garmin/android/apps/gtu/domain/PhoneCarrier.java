/*
 * Plain record of a phone carrier: an id, a name, a country code and the domain used to send SMS
 * as email. Every setter returns this so calls can chain, as in new
 * PhoneCarrier().setCarrierName(n).setCountryCode(c). All fields start null.
 */
package com.garmin.android.apps.gtu.domain;

public class PhoneCarrier
{
	private String	mPhoneCarrierId;
	private String	mCarrierName;
	private String	mCountryCode;
	private String	mEmailAsSmsDomain;
	
	public PhoneCarrier()
	{
		super();
	}

	public String getPhoneCarrierId()
	{
		return mPhoneCarrierId;
	}
	public PhoneCarrier setPhoneCarrierId(String phoneCarrierId)
	{
		mPhoneCarrierId = phoneCarrierId;
		return this;
	}
	public String getCarrierName()
	{
		return mCarrierName;
	}
	public PhoneCarrier setCarrierName(String carrierName)
	{
		mCarrierName = carrierName;
		return this;
	}
	public String getCountryCode()
	{
		return mCountryCode;
	}
	public PhoneCarrier setCountryCode(String countryCode)
	{
		mCountryCode = countryCode;
		return this;
	}
	public String getEmailAsSmsDomain()
	{
		return mEmailAsSmsDomain;
	}
	public PhoneCarrier setEmailAsSmsDomain(String emailAsSmsDomain)
	{
		mEmailAsSmsDomain = emailAsSmsDomain;
		return this;
	}
}
