/*
 * Keeps one shared set of phone carriers, created on first getInstance call. Entries are keyed by
 * country code and name, so add and getCarrierId must build the key the same way. The
 * LinkedHashMap keeps insertion order, which getList and getFilteredList return as new lists.
 */
package com.garmin.android.apps.gtu.domain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PhoneCarrierCache
{
	static PhoneCarrierCache		mInstance = null;
	LinkedHashMap<String, PhoneCarrier>	mCarrierMap = new LinkedHashMap<String, PhoneCarrier>();

	public static PhoneCarrierCache getInstance()
	{
		if  (null == mInstance)
		{
			mInstance = new PhoneCarrierCache();
		}
		return mInstance;
	}
	private PhoneCarrierCache()
	{
		super();
	}

	public int size()
	{
		return (null == mCarrierMap) ? 0 : mCarrierMap.size();
	}

	public List<PhoneCarrier> getList()
	{
		return new ArrayList<PhoneCarrier>(mCarrierMap.values());
	}
	
    public List<PhoneCarrier> getFilteredList(String phoneNumberCountryCode)
    {
    	List<PhoneCarrier> phoneCarrierList = getList();
    	List<PhoneCarrier> filteredPhoneCarrierList = new ArrayList<PhoneCarrier>();
    	for(int i = 0; i< phoneCarrierList.size(); i++)
    	{
    		PhoneCarrier pc = phoneCarrierList.get(i);
    		// Exact, case-sensitive match on the carrier's country code.
    		if(pc.getCountryCode().equals(phoneNumberCountryCode))
    			filteredPhoneCarrierList.add(pc);
    	}
		return filteredPhoneCarrierList;
    }
	
	
	public String getCarrierId(String name, String countryCode)
	{
		String	carrierId  = null;

		if  (null != mCarrierMap)
		{
			// For country code "1" and name "X" the key is "(1) X"; an unknown pair returns null.
			PhoneCarrier pc = mCarrierMap.get("(" + countryCode + ") " + name);
			carrierId = (null != pc) ? pc.getPhoneCarrierId() : null;
		}
		return carrierId;
	}
	
	public void add(PhoneCarrier pc)
	{
		if  (null != mCarrierMap)
		{
			// A carrier with the same country code and name replaces the earlier one but keeps its
			// original position in the order.
			mCarrierMap.put("(" + pc.getCountryCode() + ") " + pc.getCarrierName(), pc);
		}
	}
}
