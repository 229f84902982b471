/*
 * Asks a tracking service for the continuous-tracking sessions of one tracker and returns them as
 * a map keyed by string. The constructor stores a unit id and a tracker id. prepare nests them as
 * TrackerId inside Publisher, GetGTUWebRequest, TrackerRequest and finally one ServiceRequest.
 * translate unwraps the reply through the same layers to its tracking-session list and returns
 * whatever ProtoUtil.getAllCTSessions builds from it. A missing layer anywhere in the reply yields
 * null rather than an exception.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.garmin.proto.generated.TrackerProto.Publisher;
import com.garmin.proto.generated.TrackerProto.TrackerId;
import com.garmin.proto.generated.TrackerProto.TrackerRequest;
import com.garmin.proto.generated.TrackerProto.TrackerRequest.GetGTUWebRequest;
import com.garmin.proto.generated.TrackerProto.TrackerResponse;
import com.garmin.proto.generated.TrackerProto.TrackerResponse.GetGTUWebResponse;
import com.garmin.proto.generated.TrackerProto.TrackingSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RetrieveCTSessionsDelegate extends
		AbstractProtoBufDelegate<Map<String, ContinuousTrackingMasterSession>> {
	private static final String TAG = RetrieveCTSessionsDelegate.class.getSimpleName();
	/**
	 * Sent as the TrackerId unit id; stored as given, with no null or empty check here.
	 */
	private String mDeviceId;
	private String mTrackerId;
	
	public RetrieveCTSessionsDelegate(Context context, String deviceId, String trackerId) {
		super(context);
		mDeviceId = deviceId;
		mTrackerId = trackerId;
	}

	@Override
	public List<ServiceRequest> prepare() throws QueryException {
		// Capacity 1 because exactly one ServiceRequest is ever added.
		List<ServiceRequest> list = new ArrayList<ServiceRequest>(1);
		ServiceRequest.Builder builder = ServiceRequest.newBuilder();
		TrackerRequest.Builder trackerReqBuilder = TrackerRequest.newBuilder();
		GetGTUWebRequest.Builder webReqBuilder = GetGTUWebRequest.newBuilder();
		Publisher.Builder pub = Publisher.newBuilder();
		TrackerId.Builder tb = TrackerId.newBuilder();
		tb.setUnitId(mDeviceId);
		tb.setTrackerId(mTrackerId);
		// Each builder is built into its parent from the inside out, so each inner message must be
		// complete before the next line wraps it.
		pub.setTrackerId(tb.build());
		
		webReqBuilder.setPublisher(pub.build());
		trackerReqBuilder.setGetGtuWebRequest(webReqBuilder.build());
		builder.setTrackerRequest(trackerReqBuilder.build());
		list.add(builder.build());
		
		return list;
	}

	@Override
	public Map<String, ContinuousTrackingMasterSession> translate(
			List<ServiceResponse> response) throws QueryException {
		// Null and empty response lists both return null, so callers must read null as a failed
		// query and not as "no sessions".
		if (response == null || response.size() == 0) {
            Log.e(TAG, "Service Error......");
            return null;
        }
		
		// Only the first response is read, matching the single request prepare sends.
		ServiceResponse resp = response.get(0);
		if (!resp.hasTrackerResponse()) {
			Log.e(TAG, "Service Error.....No tracker response.");
			return null;
		}
		TrackerResponse trackerResp = resp.getTrackerResponse();
		if (!trackerResp.hasGetGtuWebResponse()) {
			Log.e(TAG, "Service Error......No GTUWebResponse");
			return null;
		}
		
		GetGTUWebResponse gtuWebResp = trackerResp.getGetGtuWebResponse();
		// A repeated protobuf field returns an empty list when no sessions are present, so a web
		// response with no sessions still reaches ProtoUtil instead of returning null.
		List<TrackingSession> sessionsList = gtuWebResp.getTrackingSessionsList();
		Map<String, ContinuousTrackingMasterSession> allCTSessions = 
			ProtoUtil.getAllCTSessions(sessionsList);
		return allCTSessions;
	}

}
