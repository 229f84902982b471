/*
 * Sends an invite request that creates a continuous tracking session for one tracker and turns the
 * reply into a map of master sessions. prepare packs a publisher (tracker id and nickname), start
 * time, message, session length in seconds and a subscriber list into an InviteGTUWebRequest,
 * nested in a TrackerRequest and one ServiceRequest. The subscriber list starts with the current
 * user from Preferences, followed by each selected email recipient. translate descends the first
 * response and hands any tracking sessions to ProtoUtil.getAllCTSessions; each failure path logs
 * and returns null.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.util.Preferences;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.garmin.proto.generated.TrackerProto.Publisher;
import com.garmin.proto.generated.TrackerProto.Subscriber;
import com.garmin.proto.generated.TrackerProto.TrackerId;
import com.garmin.proto.generated.TrackerProto.TrackerRequest;
import com.garmin.proto.generated.TrackerProto.TrackerRequest.InviteGTUWebRequest;
import com.garmin.proto.generated.TrackerProto.TrackerResponse;
import com.garmin.proto.generated.TrackerProto.TrackerResponse.InviteGTUWebResponse;
import com.garmin.proto.generated.TrackerProto.TrackingSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class responsible to generate the InviteGTUWebRequest query. 
 * Will return a Map of ID and ContinuousTrackingMasterSession
 */
public class AddCTSessionDelegate extends AbstractProtoBufDelegate<Map<String, ContinuousTrackingMasterSession>> {

	private static final String TAG = AddCTSessionDelegate.class.getSimpleName();
	private String mTrackerId;
	private String mMessage;
	private String mNickname;
	/**
	 * Passed to the request unchanged, with no unit conversion.
	 */
	private long mStartTime;
	/**
	 * Held in milliseconds; prepare converts it to whole seconds.
	 */
	private long mDuration;
	//Notification recipients to add as subscribers
	private List<NotificationInfo> mList;
	
	public AddCTSessionDelegate(Context context, String trackerId, String nickname, String message, long startTime, long duration, List<NotificationInfo> list) {
		super(context);
		mTrackerId = trackerId;
		mMessage = message;
		mNickname = nickname;
		mStartTime = startTime;
		mDuration = duration;
		mList = list;
	}

	@Override
	public List<ServiceRequest> prepare() throws QueryException {
		List<ServiceRequest> requestList = new ArrayList<ServiceRequest>(1);
		
		//ServiceRequest
		ServiceRequest.Builder serviceReqBuilder = ServiceRequest.newBuilder();
		//TrackerRequest
		TrackerRequest.Builder trackReqBuilder = TrackerRequest.newBuilder();
		//InviteGTUWebRequest
		InviteGTUWebRequest.Builder inviteReqBuilder = InviteGTUWebRequest.newBuilder();
		
		//Publisher
		Publisher.Builder pubBuilder = Publisher.newBuilder();
		//TrackerId
		TrackerId.Builder trackerIdBuilder = TrackerId.newBuilder();
		// The tracker id is not set on the invite directly but wrapped in a TrackerId inside the
		// Publisher.
		trackerIdBuilder.setTrackerId(mTrackerId);
		pubBuilder.setTrackerId(trackerIdBuilder.build());
		pubBuilder.setPublisherNickname(mNickname);
		//Add the Publisher in the invite request builder
		inviteReqBuilder.setPublisher(pubBuilder.build());
		
		//StartTime
		inviteReqBuilder.setStartTime(mStartTime);
		
		//Message
		inviteReqBuilder.setMessage(mMessage);
		
		//SessionLength in seconds
		int length = (int) (mDuration/1000);
		// Integer division truncates, so 90500 ms becomes 90 s and anything under 1000 ms becomes
		// 0; the int cast drops high bits if the quotient exceeds the int range.
		inviteReqBuilder.setSessionLength(length);
		
		//Subscribers
		//Add the current user by user id
		Subscriber.Builder subBuilder = Subscriber.newBuilder();
		// The current user is added before the recipient list is checked, so the request carries
		// at least one subscriber even when mList is null or empty.
		subBuilder.setMyGarminUser(true);
		subBuilder.setMyGarminUserIdentifier(Preferences.getUserId(mContext));
		inviteReqBuilder.addSubscribers(subBuilder.build());
		//Add the selected email recipients
		if (mList != null && mList.size() > 0) {
			for (NotificationInfo notification : mList) {
				// Null entries, entries whose type is not 1 and unselected entries are skipped;
				// only selected type-1 entries become email subscribers.
				if (notification != null && notification.getType() == 1 && notification.isSelected()) {
					// A fresh builder per recipient keeps fields of the previous subscriber from
					// carrying over.
					subBuilder = Subscriber.newBuilder();
					subBuilder.setEmail(notification.getEmailAddress());
					subBuilder.setMyGarminUser(true);
					inviteReqBuilder.addSubscribers(subBuilder.build());
				}
			}
		}
		//Add invite builder in the tracker req
		trackReqBuilder.setInviteGtuWebRequest(inviteReqBuilder.build());
		//Add the tracker request in servicerequest
		serviceReqBuilder.setTrackerRequest(trackReqBuilder.build());
		//Add serviceRequest in the list and return the list
		requestList.add(serviceReqBuilder.build());
		
		return requestList;
	}

	@Override
	public Map<String, ContinuousTrackingMasterSession> translate(List<ServiceResponse> server2service) throws QueryException {
		// Stays null unless every layer and a non-empty session list are present, so callers must
		// handle null.
		Map<String, ContinuousTrackingMasterSession> responseMap = null;
		if (server2service == null || server2service.size() == 0) {
			Log.e(TAG, "Service Error......");
		} else {
			ServiceResponse serviceResponse = server2service.get(0);
			if (!serviceResponse.hasTrackerResponse()) {
				Log.e(TAG, "Service Error......No tracker response");
			} else {
				TrackerResponse trackerResponse = serviceResponse.getTrackerResponse();
				if (!trackerResponse.hasInviteGtuWebResponse()) {
					Log.e(TAG, "Service Error......No InviteGTUWebResponse");
				} else {
					InviteGTUWebResponse inviteWebResponse = trackerResponse.getInviteGtuWebResponse();
					//Get Tracking session list
					List<TrackingSession> sessionList = inviteWebResponse.getTrackingSessionList();
					// An empty session list also gives null, not an empty map.
					if (sessionList == null || sessionList.size() == 0) {
						Log.e(TAG, "No continuous tracking sessions found......");
					} else {
						// The keys and values of the map are produced entirely by
						// ProtoUtil.getAllCTSessions.
						Map<String, ContinuousTrackingMasterSession> map = ProtoUtil.getAllCTSessions(sessionList);
						responseMap = map;
					}
				}
			}
		}
		return responseMap;
	}

}
