/*
 * Builds a single GoFetch request that starts or stops a continuous tracking session for one
 * device, then turns the server's reply into a DeviceStatusResponse. The constructor derives the
 * device token once through ProtoUtil.generateDeviceToken. prepare nests that token and the device
 * id in a DeviceId inside a ContinuousTrackingSessionRequest, a GoFetchRequest and a
 * ServiceRequest. translate walks the same nesting in the first service response and hands the
 * reported position to ProtoUtil.deviceStatusFromPosition; when a level is missing it logs the gap
 * and returns null.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.DeviceStatusResponse;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

/**
 * GTU tracker query that starts or stops a continuous tracking session.
 */
public class ContinuousTrackingSessionDelegate extends
		AbstractProtoBufDelegate<DeviceStatusResponse> {
	
	/**
	 * Computed once in the constructor from the context and device id, then reused when prepare
	 * builds the DeviceId.
	 */
	private ByteString mToken;
	private String mDeviceId;
	/**
	 * Sent as the is_starting flag: true starts the session and false stops it.
	 */
	private boolean mStartSession;

	public ContinuousTrackingSessionDelegate(Context context, 
											 String deviceId, 
											 boolean startSession) {
		super(context);
		
		mDeviceId = deviceId;
		mStartSession = startSession;
		
		mToken = ProtoUtil.generateDeviceToken(context, mDeviceId);
	}

	@Override
	public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
		RequestTypesProto.ServiceRequest.Builder serviceRequest = RequestTypesProto.ServiceRequest.newBuilder();
		GoFetchProto.GoFetchRequest.Builder goFetchRequest = GoFetchProto.GoFetchRequest.newBuilder();
		GoFetchProto.ContinuousTrackingSessionRequest.Builder ctsRequest = GoFetchProto.ContinuousTrackingSessionRequest.newBuilder();
		GoFetchProto.DeviceId.Builder deviceID = GoFetchProto.DeviceId.newBuilder();

		deviceID.setDeviceId(mDeviceId);
		// Same fixed client type id as every DeviceId built by the delegates in this package.
		deviceID.setClientTypeId(84);
		deviceID.setToken(mToken);
		
		ctsRequest.setId(deviceID);
		ctsRequest.setIsStarting(mStartSession);
		
		// Builders are finished from the inside out, so each outer message holds a completed inner
		// message.
		goFetchRequest.setContinuousTrackingSessionRequest(ctsRequest.build());
		serviceRequest.setGoFetchRequest(goFetchRequest.build());

		// The list holds exactly one request, which is why translate reads only element 0.
		List<RequestTypesProto.ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest>();
		requests.add(serviceRequest.build());

		return requests;
	}

	@Override
	public DeviceStatusResponse translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
		DeviceStatusResponse status = null;

		// Needs at least one response: an empty list makes get(0) throw IndexOutOfBoundsException.
		ResponseTypesProto.ServiceResponse serviceResponse = response.get(0);
		Log.d("GoFetch", serviceResponse.getGcsUuid());

		if (!serviceResponse.hasGoFetchResponse()) {
			Log.e("ContinuousTrackingSessionDelegate", "Service response has no gofetch response?!");
		} else {
			GoFetchProto.GoFetchResponse goFetchResponse = serviceResponse.getGoFetchResponse();
			if (!goFetchResponse.hasContinuousTrackingSessionResponse()) {
				Log.e("ContinuousTrackingSessionDelegate", "GoFetch response has no continuous tracking response?!");
			} else {
				GoFetchProto.ContinuousTrackingSessionResponse ctsResponse = goFetchResponse.getContinuousTrackingSessionResponse();
				GoFetchProto.Position pos = ctsResponse.getPosition();
				if (pos != null) {
					// The whole GoFetch response is passed along with the position, not the
					// position alone.
					status = ProtoUtil.deviceStatusFromPosition(pos, goFetchResponse);
				}
			}
		}
		
		// Null means either nested response was missing; callers cannot tell which from the return
		// value.
		return status;
	}
}
