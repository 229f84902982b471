/*
 * Retrieves the tracking sessions of one user: prepare wraps the user id in a Subscriber marked as
 * a My Garmin user inside a single tracker request, and translate maps each returned
 * TrackingSession to a ContinuousTrackingSession in server order. translate returns null when the
 * tracker response lacks the subscriber web response, and an empty list when the server sends no
 * sessions.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.garmin.proto.generated.TrackerProto.Subscriber;
import com.garmin.proto.generated.TrackerProto.TrackerRequest;
import com.garmin.proto.generated.TrackerProto.TrackerResponse;
import com.garmin.proto.generated.TrackerProto.TrackerResponse.GetSubscriberGTUWebResponse;
import com.garmin.proto.generated.TrackerProto.TrackingSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Communicates with the server to get a list of sessions associated with a
 * specific user
 */
public class GetGtuSessionDelegate extends
		AbstractProtoBufDelegate<List<ContinuousTrackingSession>> {

	private String mUserId;

	public GetGtuSessionDelegate(final Context context, final String userId) {
		super(context);
		mUserId = userId;
	}

	@Override
	public List<ServiceRequest> prepare() throws QueryException {

		final List<ServiceRequest> reqs = new ArrayList<ServiceRequest>(1);

		ServiceRequest.Builder servReqBuilder = ServiceRequest.newBuilder();

		TrackerRequest.Builder trackerReq = TrackerRequest.newBuilder();
		TrackerRequest.GetSubscriberGTUWebRequest.Builder sessionsReq = TrackerRequest.GetSubscriberGTUWebRequest
				.newBuilder();
		Subscriber.Builder subscriber = Subscriber.newBuilder();

		subscriber.setMyGarminUserIdentifier(mUserId);
		// Flags the identifier as a My Garmin user id, so the server resolves mUserId as that kind
		// of account.
		subscriber.setMyGarminUser(true);

		sessionsReq.setSubscriber(subscriber.build());

		trackerReq.setGetSubscriberGtuWebRequest(sessionsReq.build());

		servReqBuilder.setTrackerRequest(trackerReq.build());

		reqs.add(servReqBuilder.build());

		return reqs;
	}

	@Override
	public List<ContinuousTrackingSession> translate(
			final List<ServiceResponse> response) throws QueryException {

		// Only the first response is read; an empty list throws IndexOutOfBoundsException, and an
		// unset tracker response comes back as the protobuf default instance, which fails the
		// check below and returns null.
		ServiceResponse serviceResp = response.get(0);
		TrackerResponse trackerResp = serviceResp.getTrackerResponse();

		// make sure this is a valid response
		if (!trackerResp.hasGetSubscriberGtuWebResponse()) {
			return null;
		}
		GetSubscriberGTUWebResponse sessionResp = trackerResp
				.getGetSubscriberGtuWebResponse();

		// get the tracking session list
		List<TrackingSession> sessions = sessionResp.getTrackingSessionsList();
		List<ContinuousTrackingSession> ctsessions = new ArrayList<ContinuousTrackingSession>();

		/**
		 * Create and fill in locally stored objects for sessions
		 * 
		 */

		int numSessions = sessions.size();

		for (int i = 0; i < numSessions; ++i) {
			TrackingSession ts = sessions.get(i);
			ContinuousTrackingSession cts = new ContinuousTrackingSession();

			cts.setSessionUuid(ts.getMasterSessionId());
			cts.setStartTime(ts.getStart());
			cts.setEndTime(ts.getStop());
			// Duration is stop minus start, read back from cts; for example start 1000 and stop
			// 4600 give 3600, in whatever unit the server uses for both times.
			cts.setTotalDuration(cts.getEndTime() - cts.getStartTime());
			ctsessions.add(cts);
		}

		return ctsessions;
	}

}
