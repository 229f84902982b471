/*
 * Fetches a tracker's status and can also fetch its track log, by combining two delegates into one
 * round trip. prepare puts the status request first and adds the track log request only when it is
 * asked for. translate sorts responses by which tracker sub-response each holds, passes each to a
 * fresh delegate built with the same arguments, and attaches the log to the device. Both methods
 * build their sub-delegates from the same fields, so the requests and their translation stay
 * consistent.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.TrackLog;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.garmin.proto.generated.TrackerProto;

import java.util.ArrayList;
import java.util.List;

/**
 * This delegate fetches the device status along with the last track log (if required),
 */
public class TrackerRequestDelegate extends AbstractProtoBufDelegate<Device> {

	private static final String TAG = TrackerRequestDelegate.class.getSimpleName();
	private String mSessionId;
	private boolean mIsTracklogRequired;
	/**
	 * mStartDate goes to the status request and mTimelimit to the track log request; the two are
	 * not mixed.
	 */
	private long mStartDate, mTimelimit;
	private Device.DeviceType mDeviceType;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param sessionId
	 * @param isTracklogRequired
	 * @param starttime
	 * @param timelimit
	 * @param type
	 */
	public TrackerRequestDelegate(Context context, String sessionId,
			boolean isTracklogRequired, long starttime, long timelimit, Device.DeviceType type) {
		super(context);
		
		mSessionId = sessionId;
		mIsTracklogRequired = isTracklogRequired;
		mStartDate = starttime;
		mTimelimit = timelimit;
		mDeviceType = type;
		
	}

	@Override
	public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
		List<RequestTypesProto.ServiceRequest> request = new ArrayList<RequestTypesProto.ServiceRequest>();
		
		TrackerStatusRequestDelegate statusDelegate = new TrackerStatusRequestDelegate(mContext,
				mSessionId, mStartDate, mDeviceType);
		// The status request always comes first; the track log request, when present, follows it.
		List<RequestTypesProto.ServiceRequest> statusRequest = statusDelegate.prepare();
		request.addAll(statusRequest);
		
		if (mIsTracklogRequired){
			TrackerTrackLogRequestDelegate tracklogDelegate = new TrackerTrackLogRequestDelegate(mContext, mSessionId, mTimelimit);
			List<RequestTypesProto.ServiceRequest> tracklogRequest = tracklogDelegate.prepare();
			request.addAll(tracklogRequest);
		}
		
		return request;
	}

	
	@Override
	public Device translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
		Device device = null;
		if(response == null || response.size() == 0){
			Log.e(TAG, "No service response received.....");
			// Returns null here, while TrackerStatusRequestDelegate on its own would fall back to
			// a device from ProtoUtil.
			return null;
		}
		
		TrackLog log = null;
		
		// Dispatch is by content rather than position, so response order does not matter. A
		// response holding neither sub-response is skipped. If two responses carry the same kind,
		// the later one overwrites the earlier.
		for (ResponseTypesProto.ServiceResponse resp: response){
			if(!resp.hasTrackerResponse()){
				Log.e(TAG, "No tracker response available......");
				continue;
			}
			
			TrackerProto.TrackerResponse trackerResp = resp.getTrackerResponse();
			if(trackerResp.hasGetLoadedTrackingSessionResponse()){
				List<ResponseTypesProto.ServiceResponse> list = new ArrayList<ResponseTypesProto.ServiceResponse>(1);
				TrackerStatusRequestDelegate statusDelegate = new TrackerStatusRequestDelegate(mContext,
						mSessionId, mStartDate, mDeviceType);
				list.add(resp);
				// The sub-delegate gets a one-element list, so its own loop sees only this
				// response.
				device = statusDelegate.translate(list);
				
			}else if(trackerResp.hasGetTrackLogsResponse()){
				List<ResponseTypesProto.ServiceResponse> list = new ArrayList<ResponseTypesProto.ServiceResponse>(1);
				TrackerTrackLogRequestDelegate tracklogDelegate = new TrackerTrackLogRequestDelegate(mContext, mSessionId, mTimelimit);
				list.add(resp);
				log = tracklogDelegate.translate(list);
			}
		}
		
		// A log received without a device is dropped, and a device received without a log is
		// returned without one.
		if (device != null && log != null) {
			device.setTrackLog(log);
		}
		
		return device;
	}

}
