/*
 * Sends one tracker request that cancels continuous tracking sessions under a master session id,
 * optionally naming individual session ids. It then reports whether the server answered with a
 * cancel response. prepare nests a CancelGTUWebRequest inside a TrackerRequest and a
 * ServiceRequest. translate checks the same levels in the first service response. The result is
 * true only when a CancelGtuWebResponse is present; its contents are never read.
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
 * GTU tracker query that cancels continuous tracking sessions.
 */
public class DeleteCTSessionDelegate extends AbstractProtoBufDelegate<Boolean> {

	private static final String TAG = DeleteCTSessionDelegate.class.getSimpleName();

	private String mMasterSessionId;
	
	/**
	 * May be null or empty, in which case the request carries only the master session id.
	 */
	private List<String> mSessionIds;
	
	public DeleteCTSessionDelegate(Context context, String masterSessionId, List<String> sessionIds) {
		super(context);
		mMasterSessionId = masterSessionId;
		mSessionIds = sessionIds;
		
	}

	@Override
	public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
		// Capacity of one because exactly one request is sent.
		List<RequestTypesProto.ServiceRequest> request = new ArrayList<RequestTypesProto.ServiceRequest>(1);
		RequestTypesProto.ServiceRequest.Builder servReqBuilder = RequestTypesProto.ServiceRequest.newBuilder();
		TrackerProto.TrackerRequest.Builder trackerReqBuilder = TrackerProto.TrackerRequest.newBuilder();
		TrackerProto.TrackerRequest.CancelGTUWebRequest.Builder cancelReqBuilder = TrackerProto.TrackerRequest.CancelGTUWebRequest.newBuilder();

		cancelReqBuilder.setMasterSessionId(mMasterSessionId);
		
		// The null guard lets callers pass null instead of an empty list; duplicate ids are added
		// as given.
		if (mSessionIds != null && mSessionIds.size() > 0) {
			for (String sessionId : mSessionIds) {
				cancelReqBuilder.addSessionIds(sessionId);
			}
		}

		trackerReqBuilder.setCancelGtuWebRequest(cancelReqBuilder.build());
		servReqBuilder.setTrackerRequest(trackerReqBuilder.build());
		request.add(servReqBuilder.build());

		return request;
	}

	@Override
	public Boolean translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
		// Starts false, so a null or empty response list yields false rather than null.
		Boolean b = false;

		if (response == null || response.size() == 0) {
			Log.e(TAG, "Service Error......");
		} else {
			ResponseTypesProto.ServiceResponse resp = response.get(0);
			if (!resp.hasTrackerResponse()) {
				Log.e(TAG, "Service Error......No tracker response");
				b = false;
			} else {
				TrackerProto.TrackerResponse trackerResp = resp.getTrackerResponse();
				if (!trackerResp.hasCancelGtuWebResponse()) {
					Log.e(TAG, "Service Error......No CancelGTUWebResponse");
					b = false;
				} else {
					// Presence of the cancel response alone counts as success.
					b = true;
				}
			}
		}

		return b;
	}	
}
