/*
 * Looks up the master session key for a tracker unit by asking for the publisher sessions of its
 * unit id. prepare wraps the unit id in a TrackerId, a Publisher, a GetPublisherSessionsRequest
 * and a TrackerRequest. translate scans the responses in order, skipping any that are not OK or
 * lack the expected parts. It hands the first non-empty session list to ProtoUtil.getSessionId to
 * pick the key.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.garmin.proto.generated.TrackerProto;

import java.util.ArrayList;
import java.util.List;

/**
 * This delegate is responsible to get the user master session key against unit id
 * i.e. it find the trackers associated with the user.
 */
public class TrackerSessionDelegate extends AbstractProtoBufDelegate<String>{

	/**
	 * Unit id of the tracker
	 */
	private String mUnitId;
	
	private static final String TAG = TrackerSessionDelegate.class.getSimpleName();
	/**
	 * Constructor
	 * 
	 * @param context Provide the Activity or Application Context in which this is being used.
	 * @param unitId
	 */
	public TrackerSessionDelegate(Context context, String unitId) {
		super(context);
		mUnitId = unitId;
	}

	@Override
	public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
		
		List<RequestTypesProto.ServiceRequest> list = new ArrayList<RequestTypesProto.ServiceRequest>(1);
		RequestTypesProto.ServiceRequest.Builder reqBuilder = RequestTypesProto.ServiceRequest.newBuilder();
		
		TrackerProto.TrackerRequest.Builder trackerReq = TrackerProto.TrackerRequest.newBuilder();
		TrackerProto.TrackerRequest.GetPublisherSessionsRequest.Builder sessionsBuilder = TrackerProto.TrackerRequest.GetPublisherSessionsRequest.newBuilder();
		TrackerProto.Publisher.Builder pb = TrackerProto.Publisher.newBuilder();
		TrackerProto.TrackerId.Builder tb = TrackerProto.TrackerId.newBuilder();
		
		tb.setUnitId(mUnitId);
		pb.setTrackerId(tb.build());
		sessionsBuilder.setPublisher(pb.build());
		trackerReq.setGetPublisherSessionsRequest(sessionsBuilder.build());
		reqBuilder.setTrackerRequest(trackerReq.build());
		list.add(reqBuilder.build());
		
		return list;
	}

	@Override
	public String translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
		
		// An empty string, not null, is the "not found" value, and it is returned on every failure
		// path.
		String sessionId = "";
		if( response == null || response.size() == 0 ){
			Log.e(TAG, "No service response available.......");
			return sessionId;
		}
		
		for(ResponseTypesProto.ServiceResponse resp: response){
			// Errors are skipped rather than fatal, so a later good response in the same list can
			// still supply the key.
			if (resp.getServiceStatus() != ResponseTypesProto.ServiceStatus.OK){
				Log.e(TAG, "Service error " + resp.getServiceStatus().name());
				continue;
			}
			
			if (!resp.hasTrackerResponse()){
				Log.e(TAG, "No tracker response available......");
				continue;
			}
			
			TrackerProto.TrackerResponse trackerResp = resp.getTrackerResponse();
			if(!trackerResp.hasGetPublisherSessionsResponse()){
				Log.e(TAG, "No Publisher session response available..." );
				continue;
			}
			
			TrackerProto.TrackerResponse.GetPublisherSessionsResponse pr = trackerResp.getGetPublisherSessionsResponse();
			List<TrackerProto.TrackingSession> list = pr.getTrackingSessionsList();
			
			if(list == null || list.size() == 0){
				Log.e(TAG, "No tracking sessions found.....");
				continue;
			}
			
			// Only the first usable session list is used; the break ignores any later responses.
			sessionId = ProtoUtil.getSessionId(mContext, list );
			break;
		}
		
		return sessionId;
	}
	
}
