package com.garmin.android.apps.gtu.domain;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cache for Device Information
 * 
 */
public class DeviceCache {

	/**
	 * Created lazily on first getInstance and shared by all callers.
	 */
	static DeviceCache mInstance;

	// List of device identifiers
	private List<String> mDeviceIds;

	// Map of identifier vs Devices
	private Map<String, Device> mDeviceInfoMap;

	/**
	 * A private constructor
	 */
	private DeviceCache() {
		mDeviceIds = new ArrayList<String>();
		// The list fixes the index order and the map holds the devices. add and both remove
		// methods keep every listed id present as a map key.
		mDeviceInfoMap = new LinkedHashMap<String, Device>();
	}

	/**
	 * Return the instance of DeviceCache
	 * 
	 * @return
	 */
	public static DeviceCache getInstance() {
		if (mInstance == null)
			mInstance = new DeviceCache();

		return mInstance;
	}

	/**
	 * Add a new device to the list
	 * 
	 * @param deviceId
	 *            the identifier for the device
	 * @param info
	 *            the device information
	 */
	public void add(String deviceId, Device info) {
		// Add the device-id only if it doesn't already exists
		if (!mDeviceIds.contains(deviceId))
			mDeviceIds.add(deviceId);

		// Re-adding an existing id replaces its device but keeps its original position.
		mDeviceInfoMap.put(deviceId, info);
	}

	/**
	 * Set the mapping between identifier and Device
	 * 
	 * @param deviceId
	 *            the identifier for the device
	 * @param info
	 *            the device information
	 */
	public void set(String deviceId, Device info) {
		// Only the map is updated. A new id set here is not listed, so size, index lookups and
		// hasDevice miss it, while get(String), getMap and getDeviceList include it.
		mDeviceInfoMap.put(deviceId, info);
	}

	/**
	 * Remove a device from the list
	 * 
	 * @param index
	 *            the index of the device to be removed
	 */
	public void remove(int index) {
		if (index >= 0 && index < size()) {
			// Remove the mapping
			mDeviceInfoMap.remove(getId(index));
			// Remove the identifiers from the arraylist
			mDeviceIds.remove(index);
		}
	}

	/**
	 * Remove a device from the list
	 * 
	 * @param deviceId
	 *            the id of the device to be removed
	 */
	public void remove(String deviceId) {
		if (mDeviceIds.contains(deviceId)) {
			// With a String argument this calls remove(Object), removing by value rather than by
			// index.
			mDeviceIds.remove(deviceId);
			mDeviceInfoMap.remove(deviceId);
		}
	}

	/**
	 * Check if the device id exists in the cache
	 * 
	 * @param deviceId
	 *            the identifier for the device
	 * @return
	 */
	public boolean hasDevice(String deviceId) {
		boolean found = false;

		// Null or empty ids are never found. The search is a linear scan of the id list only.
		if (!TextUtils.isEmpty(deviceId)) {
			// Iterate through the list looking for a matching id
			for (String id : mDeviceIds) {
				if (id.equals(deviceId)) {
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Clear all device information stored in the cache
	 */
	public void clear() {
		mDeviceIds.clear();
		mDeviceInfoMap.clear();
	}

	/**
	 * Return the map that holds all the devices information and their
	 * identifiers
	 * 
	 * @return
	 */
	public Map<String, Device> getMap() {
		// Returns the live map. Changes made through it bypass the id list.
		return mDeviceInfoMap;
	}

	/**
	 * Return the id of a device at the specified index
	 * 
	 * @param index
	 *            the index to access the device
	 * @return
	 */
	public String getId(int index) {
		String id = null;

		if (index >= 0 && index < size())
			id = mDeviceIds.get(index);

		return id;
	}

	/**
	 * Return the device at the specified index
	 * 
	 * @param index
	 *            the index to access the device
	 * @return
	 */
	public Device get(int index) {
		Device info = null;

		if (index >= 0 && index < size())
			info = mDeviceInfoMap.get(mDeviceIds.get(index));

		return info;
	}

	/**
	 * Return the device with the specified id
	 * 
	 * @param deviceId
	 *            the identifier for the device
	 * @return
	 */
	public Device get(String deviceId) {
		return mDeviceInfoMap.get(deviceId);
	}

	/**
	 * Return the size of the device cache (number of active devices)
	 * 
	 * @return
	 */
	public int size() {
		return mDeviceIds.size();
	}

	/**
	 * Return the list of device identifiers
	 * 
	 * @return
	 */
	public List<String> getDeviceIdList() {
		// Returns the live list. Changes made through it bypass the map.
		return mDeviceIds;
	}

	/**
	 * Return the list of devices
	 * 
	 * @return
	 */
	public List<Device> getDeviceList() {
		List<Device> deviceList = new ArrayList<Device>();
		// LinkedHashMap keeps insertion order, so devices come out in the order their ids were
		// first put into the map.
		Set<String> mapSet = mDeviceInfoMap.keySet();

		// Iterate through the map building a list of devices
		for (Iterator<String> i = mapSet.iterator(); i.hasNext();) {
			deviceList.add(mDeviceInfoMap.get(i.next()));
		}
		
		return deviceList;
	}
}
