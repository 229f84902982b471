/*
 * Asks the server to delete the stored track log of one device and returns the server's success
 * flag. The constructor derives a device token from the context and device id. prepare sends a
 * DeleteDBTrackLogRequest that carries only that DeviceId, wrapped in a GoFetchRequest and a
 * ServiceRequest. translate can return three values: true or false copied from is_successful, or
 * null when the response list is empty, a nested response is missing, or the flag is unset.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the track log associated with the given deviceId.
 */
public class DeleteTracklogDelegate extends AbstractProtoBufDelegate<Boolean> {

	private static final String TAG = DeleteTracklogDelegate.class.getSimpleName();

	private String mDeviceId;
	private ByteString mToken;

	public DeleteTracklogDelegate(Context context, String deviceId) {
		super(context);
		mDeviceId = deviceId;
		mToken = ProtoUtil.generateDeviceToken(context, mDeviceId);
	}

	@Override
	public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
		// Capacity of one because exactly one request is sent.
		List<RequestTypesProto.ServiceRequest> request = new ArrayList<RequestTypesProto.ServiceRequest>(1);
		RequestTypesProto.ServiceRequest.Builder servReqBuilder = RequestTypesProto.ServiceRequest.newBuilder();
		GoFetchProto.GoFetchRequest.Builder goFetchBuilder = GoFetchProto.GoFetchRequest.newBuilder();
		GoFetchProto.DeleteDBTrackLogRequest.Builder deleteBuilder = GoFetchProto.DeleteDBTrackLogRequest.newBuilder();
		GoFetchProto.DeviceId.Builder deviceId = GoFetchProto.DeviceId.newBuilder();
		
		deviceId.setDeviceId(mDeviceId); 
		deviceId.setClientTypeId(84); 
		deviceId.setToken(mToken);

		deleteBuilder.setDeviceId(deviceId.build());
		goFetchBuilder.setDeleteDbTracklogRequest(deleteBuilder.build());
		
		servReqBuilder.setGoFetchRequest(goFetchBuilder.build());
		
		request.add(servReqBuilder.build());
		return request;
	}

	@Override
	public Boolean translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
		// Starts null, unlike the false default in DeleteCTSessionDelegate, so callers must handle
		// true, false and null.
		Boolean b = null;

		if(response == null || response.size() == 0) {
			Log.e(TAG, "No service response.....");
		} else {
			ResponseTypesProto.ServiceResponse servResponse = response.get(0);
			if(!servResponse.hasGoFetchResponse()) {
				Log.e(TAG, "ServiceResponse has no goFetchResponse......");
			} else {
				GoFetchProto.GoFetchResponse goFetchResp = servResponse.getGoFetchResponse();
				if(!goFetchResp.hasDeleteDbTracklogResponse()) {
					Log.e(TAG, "GoFetchResponse has no DeleteDBTracklogResponse......");
				} else {
					GoFetchProto.DeleteDBTrackLogResponse deleteResp = goFetchResp.getDeleteDbTracklogResponse();
					// Checking hasIsSuccessful keeps an unset flag as null instead of reading
					// protobuf's default of false.
					if(deleteResp.hasIsSuccessful()) {
						b = deleteResp.getIsSuccessful();
					}
				}
			}
		}
		
		return b;
	}	
}
