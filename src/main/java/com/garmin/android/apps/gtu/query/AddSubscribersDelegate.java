/*
 * Adds selected email recipients as subscribers to an existing master tracking session and returns
 * the resulting sessions as a map. prepare puts the master session id, a message and one
 * subscriber per selected type-1 recipient into an AddSubscribersGTUWebRequest, nested in a
 * TrackerRequest and a single ServiceRequest. Unlike AddCTSessionDelegate, the current user is not
 * added, so with no qualifying recipients the request carries only the id and message. translate
 * descends the first response and converts its tracking sessions with ProtoUtil.getAddedSessions,
 * returning null on each failure path.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.garmin.proto.generated.TrackerProto.Subscriber;
import com.garmin.proto.generated.TrackerProto.TrackerRequest;
import com.garmin.proto.generated.TrackerProto.TrackerRequest.AddSubscribersGTUWebRequest;
import com.garmin.proto.generated.TrackerProto.TrackerResponse;
import com.garmin.proto.generated.TrackerProto.TrackerResponse.AddSubscribersGTUWebResponse;
import com.garmin.proto.generated.TrackerProto.TrackingSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddSubscribersDelegate extends AbstractProtoBufDelegate<Map<String, ContinuousTrackingSession>> {
	
	private static final String TAG = AddSubscribersDelegate.class.getSimpleName();
	/**
	 * Identifies the existing master session the new subscribers join.
	 */
	private String mMasterSessionId;
	private String mMessage;
	private List<NotificationInfo> mList;
	
	public AddSubscribersDelegate(Context context, String masterSessionId, String message, List<NotificationInfo> list) {
		super(context);
		mMasterSessionId = masterSessionId;
		mMessage = message;
		mList = list;
	}

	@Override
	public List<ServiceRequest> prepare() throws QueryException {
		List<ServiceRequest> requestList = new ArrayList<ServiceRequest>(1);
		
		//ServiceRequest
		ServiceRequest.Builder serviceReqBuilder = ServiceRequest.newBuilder();
		//TrackerRequest
		TrackerRequest.Builder trackReqBuilder = TrackerRequest.newBuilder();
		//AddSubscriberRequest
		AddSubscribersGTUWebRequest.Builder addReqBuilder = AddSubscribersGTUWebRequest.newBuilder();
		
		//Add Master session id
		addReqBuilder.setMasterSessionId(mMasterSessionId);
		
		//set message
		addReqBuilder.setMessage(mMessage);
		
		//Add the selected email recipients
		if (mList != null && mList.size() > 0) {
			// Declared outside the loop but replaced by a new builder for each recipient, so no
			// fields leak between subscribers.
			Subscriber.Builder subBuilder = null;
			for (NotificationInfo notification : mList) {
				// Null entries, non-email types and unselected entries are skipped.
				if (notification != null && notification.getType() == 1 && notification.isSelected()) {
					subBuilder = Subscriber.newBuilder();
					subBuilder.setEmail(notification.getEmailAddress());
					subBuilder.setMyGarminUser(true);
					addReqBuilder.addSubscribers(subBuilder.build());
				}
			}
		}
		//Add the addSubscriber builder in the trackerrequest
		trackReqBuilder.setAddSubscribersGtuWebRequest(addReqBuilder.build());
		//Add the tracker request in servicerequest
		serviceReqBuilder.setTrackerRequest(trackReqBuilder.build());
		//Add serviceRequest in the list and return the list
		requestList.add(serviceReqBuilder.build());
		
		return requestList;
	}

	@Override
	public Map<String, ContinuousTrackingSession> translate(List<ServiceResponse> server2service) throws QueryException {
		// Remains null on any missing layer or an empty session list.
		Map<String, ContinuousTrackingSession> responseMap = null;
		if (server2service == null || server2service.size() == 0) {
			Log.e(TAG, "Service Error......");
		} else {
			ServiceResponse serviceResponse = server2service.get(0);
			if (!serviceResponse.hasTrackerResponse()) {
				Log.e(TAG, "Service Error......No tracker response");
			} else {
				TrackerResponse trackerResponse = serviceResponse.getTrackerResponse();
				if (!trackerResponse.hasAddSubscribersGtuWebResponse()) {
					Log.e(TAG, "Service Error......No AddSubscribersGTUWebResponse");
				} else {
					AddSubscribersGTUWebResponse addSubWebResponse = trackerResponse.getAddSubscribersGtuWebResponse();
					//Get Tracking session list
					List<TrackingSession> sessionList = addSubWebResponse.getTrackingSessionsList();
					if (sessionList == null || sessionList.size() == 0) {
						Log.e(TAG, "No continuous tracking sessions found......");
					} else {
						// The map holds ContinuousTrackingSession values from
						// ProtoUtil.getAddedSessions, not the master sessions AddCTSessionDelegate
						// builds.
						Map<String, ContinuousTrackingSession> map = ProtoUtil.getAddedSessions(sessionList);
						responseMap = map;
					}
				}
			}
		}
		return responseMap;
	}

}
