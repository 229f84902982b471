/*
 * Bundles up to three device queries (configuration, last-known status and track log) into one
 * batch and folds the replies into a single device object. prepare creates each enabled
 * sub-delegate and appends its requests in a fixed order: config, then status, then track log.
 * translate does not rely on that order. It routes each response by the payload it carries,
 * creates a fresh sub-delegate with the same device id, ping flag and time range, and hands it a
 * one-element list. The flags given at construction decide which requests go out.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceStatusResponse;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves device information for the device with specified time range.
 *
 */
public class DeviceInfoDelegate extends AbstractProtoBufDelegate<Device> {

    /**
     * Each of the first three flags switches one sub-request on in prepare; mPingDevice is only
     * passed through to the status sub-delegate.
     */
    private boolean mGetLocation;
    private boolean mGetTrackLog;
    private boolean mGetConfig;
    private boolean mPingDevice;

	/**
	 * Device id sent with every sub-request and also used to build the device's display name.
	 */
	private String mDeviceId;
	/**
	 * Both time bounds are passed unchanged to TrackLogDelegate and are read by nothing else.
	 */
	private long mFromTime;
	private long mToTime;
	
	public DeviceInfoDelegate(Context context, String deviceId, long fromTime, long toTime, 
	                          boolean getLocation, boolean getTrackLog, boolean getConfig, boolean pingDevice) {
		super(context);
		
		mDeviceId = deviceId;
		mFromTime = fromTime;
		mToTime = toTime;
		mGetLocation = getLocation;
		mGetTrackLog = getTrackLog;
		mGetConfig = getConfig;
		mPingDevice = pingDevice;
	}

	@Override
	public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
		// The capacity hint of three is one slot per optional part; the list grows if a
		// sub-delegate returns more, and it stays empty when all flags are false.
		List<RequestTypesProto.ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest> (3);
		
		if (mGetConfig) {
		    DeviceConfigDelegate dcd = new DeviceConfigDelegate(mContext, mDeviceId);
		    
		    requests.addAll(dcd.prepare());
		}
		
		if (mGetLocation) {
            // The location flag maps to the status request, which also carries the ping flag.
            DeviceStatusDelegate dld = new DeviceStatusDelegate(mContext, mDeviceId, mPingDevice);
        
            requests.addAll(dld.prepare());
		}
		
		if (mGetTrackLog) {
		    TrackLogDelegate tld = new TrackLogDelegate(mContext, mDeviceId, mFromTime, mToTime);
		    
		    requests.addAll(tld.prepare());
		}
		
		return requests;
	}

	@Override
	public Device translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
		// The name is the fixed prefix plus the id, so id "ABC" gives "Device: ABC". The status
		// starts as OK before any response is examined.
		Device info = new GtuDevice(mContext, "Device: " + mDeviceId, mDeviceId);
		((GtuDevice) info).setServiceStatus(ResponseTypesProto.ServiceStatus.OK);
		for (int ii = 0; ii < response.size(); ++ii) {
			ResponseTypesProto.ServiceResponse r = response.get(ii);
			ResponseTypesProto.ServiceStatus status = r.getServiceStatus();
			// Every non-OK response overwrites the status, so when several fail, the last failing
			// one in list order is kept; OK responses never reset it.
			if (status != ResponseTypesProto.ServiceStatus.OK) {
				((GtuDevice) info).setServiceStatus(status);
			}
			
			// A response without a GoFetch payload can only affect the status set above.
			if (r.hasGoFetchResponse()) {
			    GoFetchProto.GoFetchResponse gfr = r.getGoFetchResponse();
			    // At most one branch runs per response, checked in config, position, track log
			    // order; a payload carrying none of the three is ignored.
			    if (gfr.hasGetDeviceConfigurationResponse()) {
			        DeviceConfigDelegate dcd = new DeviceConfigDelegate(mContext, mDeviceId);
			        // Sub-delegates translate a list, so the single response is wrapped. New
			        // delegates are created because the ones from prepare are not kept.
			        List<ResponseTypesProto.ServiceResponse> sr = new ArrayList<ResponseTypesProto.ServiceResponse> (1);
			        sr.add(r);
			        ((GtuDevice) info).setDeviceConfig(dcd.translate(sr));
			    }
			    else if (gfr.hasLastKnownPositionResponse()) {
			        DeviceStatusDelegate dsd = new DeviceStatusDelegate(mContext, mDeviceId, mPingDevice);
			        List<ResponseTypesProto.ServiceResponse> sr = new ArrayList<ResponseTypesProto.ServiceResponse> (1);
			        sr.add(r);
			        // translate yields null when the GoFetch status is not OK
			        DeviceStatusResponse statusResponse = dsd.translate(sr);
			        if (statusResponse != null) {
			            ((GtuDevice) info).setDeviceStatus(statusResponse.mStatus);
			        }
			        
			        // Comm and data status are set only when present in this reply; otherwise
			        // their setters are not called.
			        if (gfr.hasCommStatus()) {
	                    ((GtuDevice) info).setCommStatus(gfr.getCommStatus());
	                }
	                
	                if (gfr.hasDataStatus()) {
	                    ((GtuDevice) info).setDataStatus(gfr.getDataStatus());
	                }

	                // these are taken from the position in the last known position response
	                ((GtuDevice) info).setSatelliteStatus(gfr.getLastKnownPositionResponse().getPosition().getSatelliteStatus());
	                ((GtuDevice) info).setNumSatellites(gfr.getLastKnownPositionResponse().getPosition().getNumSatellite());
	                ((GtuDevice) info).setGpsSNR(gfr.getLastKnownPositionResponse().getPosition().getGpsSNR());
	                ((GtuDevice) info).setGSMSignal(gfr.getLastKnownPositionResponse().getPosition().getGsmSignal());
			    }
			    else if (gfr.hasTrackLogResponse()) {
		            // Built with the same arguments as in prepare.
		            TrackLogDelegate tld = new TrackLogDelegate(mContext, mDeviceId, mFromTime, mToTime);
		            List<ResponseTypesProto.ServiceResponse> sr = new ArrayList<ResponseTypesProto.ServiceResponse> (1);
                    sr.add(r);
		            ((GtuDevice) info).setTrackLog(tld.translate(sr));
			    }
			}
		}
		
		// Never null; setters for parts with no matching response are simply not called.
		return info;
	}

}
