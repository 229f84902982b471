package com.garmin.android.apps.gtu.domain;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The FriendDeviceCache class is to store any device
 * information, such as friend name sharing their
 * location , gtu, etc.
 * 
 */
public class FriendDeviceCache {

    private static FriendDeviceCache mInstance;
    
    /**
     * The map holds the devices, and the list keeps session ids in insertion order for index
     * lookups. Both must change together.
     */
    private Map<String, Device> mDeviceInfoMap;
    private List<String> mSessionIds;
    
    private FriendDeviceCache() {
        mDeviceInfoMap = new LinkedHashMap<String, Device>();
        mSessionIds = new ArrayList<String>();
    }
    
    /**
     * The single cache is created on the first call, and every caller shares it afterwards.
     */
    public static FriendDeviceCache getInstance() {
        if (mInstance == null) {
            mInstance = new FriendDeviceCache();
        }
        return mInstance;
    }
    
    /**
     * Adds a new Device to the cache.
     * @param sessionId the Session Id of the Device.
     * @param device the Device information.
     */
    public void addDevice(String sessionId, Device device) {
        // A duplicate session id is ignored, so the first device stored under it is kept.
        if (!mDeviceInfoMap.containsKey(sessionId)) {
            mDeviceInfoMap.put(sessionId, device);
            mSessionIds.add(sessionId);
        }
    }
    
    /**
     * Gets the Device information based on the Session Id.
     * @param sessionId the Session Id of the Device.
     * @return the Device information, otherwise null.
     */
    public Device getDevice(String sessionId) { 
        if (mDeviceInfoMap.containsKey(sessionId)) {
            return mDeviceInfoMap.get(sessionId);
        }
        return null;
    }
    
    /**
     * Gets the Device information based on the index.
     * @param index
     * @return the Device information, otherwise null.
     */
    public Device getDevice(int index) {
        if (index >= 0 && index < mSessionIds.size()) {
            // Indexes follow insertion order. An out-of-range index returns null instead of
            // throwing.
            return mDeviceInfoMap.get(mSessionIds.get(index));
        }
        return null;
    }
    
    /**
     * Removes a Device based on the index.
     * @param index
     */
    public void remove(int index) {
        if (index >= 0 && index < mSessionIds.size()) {
            // The map entry must be removed before the list entry, because the id is read from the
            // list.
            mDeviceInfoMap.remove(mSessionIds.get(index));
            mSessionIds.remove(index);
        }
    }
    
    /**
     * Removes a Device based on the Session Id of the
     * Device.
     * @param sessionId the Session Id of the Device.
     */
    public void remove(String sessionId) {
        if (mSessionIds.contains(sessionId)) {
            mSessionIds.remove(sessionId);
            mDeviceInfoMap.remove(sessionId);
        }
    }
    
    public boolean hasSession(String sessionId) {
        boolean ret = false;
        // Null or empty ids always give false. Only the id list is searched, not the map.
        if (!TextUtils.isEmpty(sessionId)) {
            for (String id : mSessionIds) {
                if (id.equals(sessionId)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * Clear all the Devices in the cache.
     */
    public void clear() {
        mDeviceInfoMap.clear();
        mSessionIds.clear();
    }
    
    /**
     * Clear all the GTUs in the cache.
     */
    public void cleargtus() {
        int numDevices = mSessionIds.size();
        Device device;
        String sessionId;
        // Ids are collected first and removed afterwards. Removing inside the first loop would
        // shift later entries down and skip some.
        List<String> sessionIdsOfRemovableDevices = new ArrayList<String>();
        for (int i = 0; i < numDevices; ++i) {
            sessionId = mSessionIds.get(i);
            device = getDevice(sessionId);
            if (device instanceof GtuDevice) {
                sessionIdsOfRemovableDevices.add(sessionId);
            }
        }
        
        numDevices = sessionIdsOfRemovableDevices.size();
        for (int i = 0; i < numDevices; ++i) {
            remove(sessionIdsOfRemovableDevices.get(i));
        }
    }
    
    /**
     * Sets a device to the cache.
     * @param sessionId the Session Id of the Device.
     * @param device the Device information.
     */
    public void setDevice(String sessionId, Device device) {
        // This replaces the device for a known id. An id not added before is also appended to the
        // id list, so index lookups, getDeviceList and getSessionIds see it.
        if (!mDeviceInfoMap.containsKey(sessionId)) {
            mSessionIds.add(sessionId);
        }
        mDeviceInfoMap.put(sessionId, device);
    }
    
    /**
     * Gets the Device Map.
     * @return the Device Map.
     */
    public Map<String, Device> getDeviceMap() {
        // The live map is returned, so callers' edits bypass the paired id list.
        return mDeviceInfoMap;
    }
    
    public List<Device> getDeviceList() {
        List<Device> list = new ArrayList<Device>();
        Device device;
        for (int i = 0; i < mSessionIds.size(); ++i) {
            device = mDeviceInfoMap.get(mSessionIds.get(i));
            list.add(device);
        }
        
        return list;
    }
    
    /**
     * Gets a list of Session Ids.
     * @return the Session Id List.
     */
    public List<String> getSessionIds() {
        // The live list is returned, so callers' edits bypass the paired map.
        return mSessionIds;
    }
    
    public List<String> getReversedSessionIds() {
        int numIds = mSessionIds.size();
        // This builds a new list with the most recently added id first.
        List<String> ids = new ArrayList<String>(numIds);
        for (int i = (numIds - 1); i >= 0; --i) {
            ids.add(mSessionIds.get(i));
        }
        return ids;
    }
    
    /**
     * Gets the size of the Device cache.
     * @return the number of Device information items
     * in the cache.
     */
    public int size() {
        return mDeviceInfoMap.size();
    }
    
}
