/*
 * Holds what the app tracks for one unit: identity numbers, plan and subscription flags, the
 * latest service, communication, data and satellite status, signal readings, an alert state, and
 * two keyed collections of continuous tracking sessions and scheduled check-ins. Almost every
 * member is a plain accessor that stores or returns its value without checks. The full constructor
 * fills in status defaults and creates both maps, while the no-argument constructor leaves them
 * null. The configuration is created on demand by getDeviceConfig, and getFenceName reads fence
 * labels from it.
 */
package com.garmin.android.apps.gtu.domain;

import android.content.Context;

import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.ResponseTypesProto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GtuDevice extends Device{

	/**
	 * Sessions keyed by the uuid string passed to getCTSession and removeCTSession. It is null
	 * after the no-argument constructor until setCTSessionsMap creates a map.
	 */
	protected Map<String,ContinuousTrackingMasterSession> mCTSessions = null;	
	
	private long mFirstFixDate	= 0;
	private boolean mIsTrackableDevice;
	private String mRegisteredOwnerId = null;
	private String mImei = null;
	private String mImsi = null;
	private String mIccid = null;
	private String mPhoneCountryCode = null;
	private String mPhoneNumber = null;
	private String mSerialNumber = null;
	private String mDeviceRegion = null;

	private DeviceConfig mDeviceConfig = null;
	private DeviceStatus mDeviceStatus = null;
	
	private ResponseTypesProto.ServiceStatus mServiceStatus;
	private GoFetchProto.CommStatus mCommStatus;
	private GoFetchProto.DataStatus mDataStatus;
	private GoFetchProto.SatelliteStatus mSatelliteStatus;
	private String mMyGarminIdentifier;
	private int mNumSatellites;
	private int mGpsSNR;
	private double mGSMSignal;
	private int mRetrievingStatus;
	private long mRetrievingSince;
	
    private boolean mSelected = false;
	private boolean mContinuousTrackingPlanEnabled = false;
	private long mBasicPlanExpirationDate;
	private long mContinuousTrackingPlanExpirationDate;
	private int mCTRemaining = 0;
	private int mCTNextRemaining = 0;
	private boolean mLocationOld = false;
	
	/**
	 * Check-ins keyed by the swid passed to the check-in methods. Once created, this map instance
	 * is kept, because setScheduledCheckIns refills it rather than replacing it.
	 */
	protected Map<Long,ScheduledCheckIn> mCheckIns;
	
	private boolean mIsSubscriberActivationRequired = false;
	
	/**
	 * Meant to hold one of the ALERT_STATE constants below, but setAlertState stores any int as
	 * given.
	 */
	private int mAlertState = 0;
	public static final int ALERT_STATE_NONE = 0;
	public static final int ALERT_STATE_WARNING = 1;
	public static final int ALERT_STATE_POSITION = 2;
	
	/**
	 * Both maps stay null here, so call setCTSessionsMap before the session methods; the check-in
	 * methods dereference mCheckIns directly.
	 */
	public GtuDevice(){
		super();
		mAlertState = ALERT_STATE_NONE;
	}
	
	/**
	 * Sets the defaults for a fresh device: retrieving status 2 with no start time, service OK,
	 * communication available, data up to date, satellite status undefined, zero satellites and
	 * signal, and an empty identifier. config, status and trackLog may be null, and hasInfo
	 * reports whether any was given.
	 */
	public GtuDevice(Context ctx, String name, String deviceId, DeviceConfig config, DeviceStatus status, TrackLog trackLog) {
		super(ctx, name, deviceId);
		this.mDeviceConfig = config;
		this.mDeviceStatus = status;
		// mTrackLog is inherited from Device; hasInfo checks it along with the config and status.
		this.mTrackLog = trackLog;
		mRetrievingStatus = 2;
		mRetrievingSince = 0;
		mServiceStatus = ResponseTypesProto.ServiceStatus.OK;
		mCommStatus = GoFetchProto.CommStatus.AVAILABLE;
		mDataStatus = GoFetchProto.DataStatus.UP_TO_DATE;
		mSatelliteStatus = GoFetchProto.SatelliteStatus.UNDEFINED;
		mAlertState = ALERT_STATE_NONE;
		mNumSatellites = 0;
		mGpsSNR = 0;
		mGSMSignal = 0.0;
		mMyGarminIdentifier = "";
		mCTSessions = new HashMap<String,ContinuousTrackingMasterSession>();
		mCheckIns = new HashMap<Long,ScheduledCheckIn>();
	}
	
	/**
	 * Passes nulls for config, status and track log, so hasInfo stays false until one of them is
	 * set.
	 */
	public GtuDevice(Context ctx, String name, String deviceId) {
		this(ctx,name,deviceId,null,null,null);
	}
	
	public void setRetrievingStatus(int mRetrievingStatus) {
		this.mRetrievingStatus = mRetrievingStatus;
	}
	
	public int getRetrievingStatus() {
		return mRetrievingStatus;
	}
	
	public void setRetrievingSince(long mRetrievingSince) {
		this.mRetrievingSince = mRetrievingSince;
	}
	
	public long getRetrievingSince() {
		return mRetrievingSince;
	}
	
	public void setServiceStatus(ResponseTypesProto.ServiceStatus mServiceStatus) {
		this.mServiceStatus = mServiceStatus;
	}
	
	public ResponseTypesProto.ServiceStatus getServiceStatus() {
		return mServiceStatus;
	}
	
    public void setCommStatus(GoFetchProto.CommStatus status){
        mCommStatus = status;
    }
    
    public GoFetchProto.CommStatus getCommStatus() {
        return mCommStatus;
    }
	
	public void setDataStatus(GoFetchProto.DataStatus status){
        mDataStatus = status;
    }
    
    public GoFetchProto.DataStatus getDataStatus() {
        return mDataStatus;
    }
    
    public void setSatelliteStatus(GoFetchProto.SatelliteStatus status){
    	mSatelliteStatus = status;
    }
    
    public GoFetchProto.SatelliteStatus getSatelliteStatus() {
    	return mSatelliteStatus;
    }
    
    public void setMyGarminIdentifier(String mIdentifier) {
    	mMyGarminIdentifier = mIdentifier;
    }
    
    public String getMyGarminIdentifier() {
    	return mMyGarminIdentifier;
    }
    
    public void setNumSatellites(int num) {
    	mNumSatellites = num;
    }
    
    public int getNumSatellites() {
    	return mNumSatellites;
    }
    
    public void setGpsSNR(int snr) {
    	mGpsSNR = snr;
    }
    
    public int getGpsSNR() {
    	return mGpsSNR;
    }
    
    public void setGSMSignal(double signal) {
    	mGSMSignal = signal;
    }
    
    public double getGSMSignal() {
    	return mGSMSignal;
    }
	
	public void setSubscriberActivationEnable(boolean subscriberActivationEnable) {
		this.mIsSubscriberActivationRequired = subscriberActivationEnable;
	}
	
	public boolean isSubscriberActivationRequired() {
		return mIsSubscriberActivationRequired;
	}
	
	/**
	 * True when at least one of config, status or track log is present. Calling getDeviceConfig
	 * first makes this true, because that getter creates a config.
	 */
	public boolean hasInfo() {
		return (mDeviceConfig != null || mDeviceStatus != null || mTrackLog != null);
	}
	
	public boolean hasDeviceConfig() {
		return mDeviceConfig != null;
	}

	/**
	 * Never returns null: a missing config is replaced by an empty DeviceConfig that stays stored,
	 * so hasDeviceConfig turns true afterwards. Use hasDeviceConfig to test without that side
	 * effect.
	 */
	public DeviceConfig getDeviceConfig() {
		if (mDeviceConfig == null){
			mDeviceConfig = new DeviceConfig();
		}
		return mDeviceConfig;
		
	}

	public void setDeviceConfig(DeviceConfig deviceConfig) {
		this.mDeviceConfig = deviceConfig;
	}

	public boolean hasDeviceStatus() {
		return mDeviceStatus != null;
	}

	/**
	 * Unlike getDeviceConfig, this returns null when no status was set.
	 */
	public DeviceStatus getDeviceStatus() {
		return mDeviceStatus;
	}

	public void setDeviceStatus(DeviceStatus deviceStatus) {
		this.mDeviceStatus = deviceStatus;
	}
	
	public void setDeviceRegion(String region){
		mDeviceRegion = region;
	}
	
	public String getDeviceRegion(){
		return mDeviceRegion;
	}
	
	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean mSelected) {
		this.mSelected = mSelected;
	}
	
	public boolean isContinousTrackingPlanEnabled() {
		return mContinuousTrackingPlanEnabled;
	}

	public void setContinuousTrackingPlanEnabled(boolean mContinousTrackingPlanEnabled) {
		this.mContinuousTrackingPlanEnabled = mContinousTrackingPlanEnabled;
	}
	
	public long getBasicPlanExpirationDate() {
		return mBasicPlanExpirationDate;
	}
	
	public void setBasicPlanExpirationDate(long mBasicPlanExpirationDate) {
		this.mBasicPlanExpirationDate = mBasicPlanExpirationDate;
	}
	
	public long getContinousTrackingPlanExpirationDate() {
		return mContinuousTrackingPlanExpirationDate;
	}
	
	public void setContinousTrackingPlanExpirationDate(long mContinousTrackingPlanExpirationDate) {
		this.mContinuousTrackingPlanExpirationDate = mContinousTrackingPlanExpirationDate;
	}
	
	/**
	 * Copies the entries into a new map, so later changes to the caller's map are not seen here.
	 * Any map obtained earlier from getCTSessionsMap no longer reflects this device. A null
	 * argument throws NullPointerException from the HashMap copy constructor.
	 */
	public void setCTSessionsMap(Map<String,ContinuousTrackingMasterSession> sessions){
		mCTSessions = new HashMap<String, ContinuousTrackingMasterSession>(sessions);
	}
	
	/**
	 * An entry whose uuid is already present is overwritten by the new session.
	 */
	public void addAllCTSessions(Map<String,ContinuousTrackingMasterSession> sessions){
		mCTSessions.putAll(sessions);
	}
	
	/**
	 * Returns the live map, not a copy, so edits through it change this device's sessions.
	 */
	public Map<String,ContinuousTrackingMasterSession> getCTSessionsMap(){
		return mCTSessions;
	}
	
	public ContinuousTrackingMasterSession getCTSession(String uuid){
		return mCTSessions.get(uuid);
	}
	
	public void removeCTSession(String uuid){
		mCTSessions.remove(uuid);
	}
	
	public void clearMap(){
		mCTSessions.clear();
	}

    /**
     * Clears and refills the existing map instead of swapping it, so a map obtained earlier from
     * getAllCheckIns shows the new contents.
     */
    public void setScheduledCheckIns(Map<Long,ScheduledCheckIn> map) {
    	clearCheckIns();
        mCheckIns.putAll(map);
    }
    
    /**
     * The long swid is boxed to a Long key; the result is null when no check-in has that swid.
     */
    public ScheduledCheckIn getCheckIn(long swid){
    	return mCheckIns.get(swid);
    }
    
    public void addCheckIn(long swid, ScheduledCheckIn in ){
    	mCheckIns.put(swid, in);
    }
    
    public void addAllCheckIns(Map<Long,ScheduledCheckIn> map ){
    	mCheckIns.putAll(map);
    }
    
    public void clearCheckIns(){
    	mCheckIns.clear();
    }
    
    public void removeCheckIn(long swid){
    	mCheckIns.remove(swid);
    }
    
    /**
     * Returns the live map, so edits through it change this device's check-ins.
     */
    public Map<Long,ScheduledCheckIn> getAllCheckIns() {
    	return mCheckIns;
    }
    
    public int getTotalCheckIns() {
    	return mCheckIns.size();
    }

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String mSerialNumber) {
		this.mSerialNumber = mSerialNumber;
	}

	public long getFirstFixDate() {
		return mFirstFixDate;
	}

	public void setFirstFixDate(long firstFixDate) {
		mFirstFixDate = firstFixDate;
	}

	public boolean isTrackableDevice() {
		return mIsTrackableDevice;
	}

	public void setTrackableDevice(boolean trackable) {
		this.mIsTrackableDevice = trackable;
	}

	public String getRegisteredOwnerId() {
		return mRegisteredOwnerId;
	}

	public void setRegisteredOwnerId(String registeredOwnerId) {
		this.mRegisteredOwnerId = registeredOwnerId;
	}

	public String getImei() {
		return mImei;
	}

	public void setImei(String imei) {
		this.mImei = imei;
	}

	public String getImsi() {
		return mImsi;
	}

	public void setImsi(String imsi) {
		this.mImsi = imsi;
	}

	public String getIccid() {
		return mIccid;
	}

	public void setIccid(String iccid) {
		this.mIccid = iccid;
	}

	public String getPhoneCountryCode() {
		return mPhoneCountryCode;
	}

	public void setPhoneCountryCode(String phoneCountryCode) {
		this.mPhoneCountryCode = phoneCountryCode;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}
	
	public void setAlertState(int state) {
		this.mAlertState = state;
	}
	
	public int getAlertState() {
		return this.mAlertState;
	}
	
	public void setLocationIsOld(boolean val) {
		this.mLocationOld = val;
	}
	
	public boolean isLocationOld() {
		return this.mLocationOld;
	}
	
	/**
	 * Scans the configured fences in order and returns the label of the first whose index equals
	 * fenceIndex. fenceName is the fallback when there is no config or nothing matches. For fences
	 * with indexes 0 and 3, fenceIndex 3 gives the second fence's label and fenceIndex 5 returns
	 * fenceName. This reads mDeviceConfig directly, so it never creates a config the way
	 * getDeviceConfig does.
	 */
	public String getFenceName(Context ctx, int fenceIndex, String fenceName) {
	
		if (mDeviceConfig != null) {
			List<GeoFence> fenceList = mDeviceConfig.getFences();
			for(int i = 0; i < fenceList.size(); i++) {
				GeoFence fence = fenceList.get(i);
				if (fence.getIndex() == fenceIndex) {
					return fence.getLabel();
				}
			}
		}
		return fenceName;
	}
	
	public int getCTRemaining() {
		return mCTRemaining;
	}
	
	public void setCTRemaining(int remaining) {
		this.mCTRemaining = remaining;
	}
	
	public int getCTNextRemaining() {
		return mCTNextRemaining;
	}
	
	public void setCTNextRemaining(int remaining) {
		this.mCTNextRemaining = remaining;
	}
}
