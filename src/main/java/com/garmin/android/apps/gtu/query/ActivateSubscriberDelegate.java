/*
 * Builds one tracker request asking the server to activate a subscriber for the given user id,
 * user name and session id, and reduces the reply to a Boolean. prepare nests an
 * ActivateSubscriberGTUWebRequest in a TrackerRequest inside a single ServiceRequest. translate
 * walks the first response down the same nesting and returns true only when a tracking session is
 * present. The three identifiers are fixed in the constructor and only read by prepare.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.garmin.proto.generated.TrackerProto.TrackerRequest;
import com.garmin.proto.generated.TrackerProto.TrackerRequest.ActivateSubscriberGTUWebRequest;
import com.garmin.proto.generated.TrackerProto.TrackerResponse;
import com.garmin.proto.generated.TrackerProto.TrackerResponse.ActivateSubscriberGTUWebResponse;

import java.util.ArrayList;
import java.util.List;

public class ActivateSubscriberDelegate extends AbstractProtoBufDelegate<Boolean> {
	
	private static final String TAG = ActivateSubscriberDelegate.class.getSimpleName();
	private String mUserId;
	private String mUsername;
	private String mSessionId;
	
	public ActivateSubscriberDelegate(Context context, String userId, String username, String sessionId) {
		super(context);
		mUserId = userId;
		mUsername = username;
		mSessionId = sessionId;
	}

	@Override
	public List<ServiceRequest> prepare() throws QueryException {

		// Capacity 1 because exactly one request is ever added.
		List<ServiceRequest> requestList = new ArrayList<ServiceRequest>(1);
		
		ServiceRequest.Builder serviceRequestBuilder = ServiceRequest.newBuilder();
		
		TrackerRequest.Builder trackerRequestBuilder = TrackerRequest.newBuilder();
		
		ActivateSubscriberGTUWebRequest.Builder actSubReqBuilder = ActivateSubscriberGTUWebRequest.newBuilder();
		
		// Generated protobuf string setters throw NullPointerException on null, so all three
		// constructor values must be non-null before prepare runs.
		actSubReqBuilder.setMyGarminUserIdentifier(mUserId);
		actSubReqBuilder.setMyGarminUserName(mUsername);
		actSubReqBuilder.setSessionId(mSessionId);
		
		trackerRequestBuilder.setActivateSubscriberGtuWebRequest(actSubReqBuilder.build());
		
		serviceRequestBuilder.setTrackerRequest(trackerRequestBuilder.build());
		
		requestList.add(serviceRequestBuilder.build());
		return requestList;
	}

	@Override
	public Boolean translate(List<ServiceResponse> server2service)
			throws QueryException {
		Boolean result;
		
		// A null or empty response list yields false rather than an exception; each missing layer
		// below also logs and yields false.
		if (server2service == null || server2service.size() == 0) {
			Log.e(TAG, "No ServiceResponse.....");
			result = false;
		} else {
			// Only the first response is examined; any further responses are ignored.
			ServiceResponse serviceResponse = server2service.get(0);
			if(!serviceResponse.hasTrackerResponse()) {
				Log.e(TAG, "ServiceResponse has no TrackerResponse.....");
				result = false;
			} else {
				TrackerResponse trackerResponse = serviceResponse.getTrackerResponse();
				if (!trackerResponse.hasActivateSubscriberGtuWebResponse()) {
					Log.e(TAG, "TrackerResponse has no ActivateSubscriberGtuWebResponse.....");
					result = false;
				} else {
					ActivateSubscriberGTUWebResponse actSubWebResponse = trackerResponse.getActivateSubscriberGtuWebResponse();
					if (!actSubWebResponse.hasTrackingSession()) {
						Log.e(TAG, "ActivateSubscriberGTUWebResponse has no TrackingSession.....");
						result = false;
					} else {
						// Success depends only on the TrackingSession being present; none of its
						// fields are read.
						result = true;
					}
				}
			}
		}
		return result;
	}
}
