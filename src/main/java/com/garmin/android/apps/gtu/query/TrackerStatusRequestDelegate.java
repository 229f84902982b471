/*
 * Fetches the loaded tracking session for a session id and turns it into a Device, falling back to
 * a device that ProtoUtil builds from the session id alone when the reply is missing or
 * incomplete. prepare sends one GetLoadedTrackingSessionRequest, with an optional start timestamp.
 * translate sets the device from each response in turn, so the returned device comes from the last
 * response in the list. TrackerRequestDelegate reuses this class for the status half of its
 * combined request.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.garmin.proto.generated.TrackerProto;

import java.util.ArrayList;
import java.util.List;

/**
 * This delegate fetches the device status
 */
public class TrackerStatusRequestDelegate extends AbstractProtoBufDelegate<Device> {

	private static final String TAG = TrackerTrackLogRequestDelegate.class.getSimpleName();
	private String mSessionId;
	/**
	 * Only positive values are sent as the start timestamp. Zero or a negative value leaves it
	 * unset.
	 */
	private long mStartDate;
	private Device.DeviceType mDeviceType;
	/**
	 * Constructor
	 * 
	 * @param context Provide the Activity or Application Context in which this is being used.
	 * @param sessionId
	 * @param startDate
	 * @param type
	 */
	public TrackerStatusRequestDelegate(Context context, String sessionId, long startDate, Device.DeviceType type) {
		super(context);
		
		mSessionId = sessionId;
		mDeviceType = type;
		mStartDate = startDate;
	}

	@Override
	public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
		
		List<RequestTypesProto.ServiceRequest> request = new ArrayList<RequestTypesProto.ServiceRequest>();
		
		RequestTypesProto.ServiceRequest.Builder reqBuilder = RequestTypesProto.ServiceRequest.newBuilder();
		TrackerProto.TrackerRequest.Builder trackerReqBuilder = TrackerProto.TrackerRequest.newBuilder();
		TrackerProto.TrackerRequest.GetLoadedTrackingSessionRequest.Builder sessionReqBuilder = TrackerProto.TrackerRequest.GetLoadedTrackingSessionRequest.newBuilder();
		
		sessionReqBuilder.setSessionId(mSessionId);
		if(mStartDate > 0){
			sessionReqBuilder.setStartsFromTimestamp(mStartDate);
		}
		
		trackerReqBuilder.setGetLoadedTrackingSessionRequest(sessionReqBuilder.build());
		reqBuilder.setTrackerRequest(trackerReqBuilder.build());
		request.add(reqBuilder.build());
		
		return request;
	}

	@Override
	public Device translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
		Device device = null;
		if(response == null || response.size() == 0){
			Log.e(TAG, "No service response......");
			// When there is nothing to read, the fallback gives callers a device built from the
			// session id instead of null.
			device = ProtoUtil.getTrackableDevice(mContext, mSessionId);
		}else{
			// Every response overwrites device, either with the fallback or with a full device,
			// and nothing breaks out of the loop. Example: a good response followed by an error
			// response returns the fallback.
			for(ResponseTypesProto.ServiceResponse resp: response){
				if (resp.getServiceStatus() != ResponseTypesProto.ServiceStatus.OK){
					Log.e(TAG, "Service error " + resp.getServiceStatus().name());
					device = ProtoUtil.getTrackableDevice(mContext, mSessionId);
					continue;
				}
				
				if(!resp.hasTrackerResponse()){
					Log.e(TAG, "No tracker response available......");
					device = ProtoUtil.getTrackableDevice(mContext, mSessionId);
					continue;
				}
				
				TrackerProto.TrackerResponse trackerResp = resp.getTrackerResponse();
				if (!trackerResp.hasGetLoadedTrackingSessionResponse()){
					Log.e(TAG, "No tracking session response available...");
					device = ProtoUtil.getTrackableDevice(mContext, mSessionId);
					continue;
				}
				
				TrackerProto.TrackerResponse.GetLoadedTrackingSessionResponse gtr = trackerResp.getGetLoadedTrackingSessionResponse();
				if(!gtr.hasLoadedTrackingSession()){
					Log.e(TAG, "No Loaded Tracking Session found....");
					device = ProtoUtil.getTrackableDevice(mContext, mSessionId);
					continue;
				}
				
				TrackerProto.LoadedTrackingSession lts = gtr.getLoadedTrackingSession();
				// This four-argument overload also passes the loaded session and the requested
				// device type, unlike the two-argument fallback.
				device = ProtoUtil.getTrackableDevice(mContext, mSessionId, lts, mDeviceType);
			}
		}
		
		return device;
	}

}
