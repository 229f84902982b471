/*
 * Deletes one scheduled check-in for a device and returns the schedules the server sends back, as
 * a map built by ProtoUtil.getCheckIns. The constructor derives a device token from the context
 * and device id. prepare wraps the token, the device id and the schedule id in a
 * DeleteScheduleQueryRequest inside a GoFetchRequest and a ServiceRequest. translate reads only
 * the first service response. It returns null when the list is null or empty, or when either
 * nested response is missing.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GTU query that deletes the CheckIn.
 */
public class DeleteCheckInDelegate extends AbstractProtoBufDelegate<Map<Long,ScheduledCheckIn>> {

	private static final String TAG = DeleteCheckInDelegate.class.getSimpleName();

	private String mDeviceId;
	/**
	 * Holds the constructor's scheduleId argument and is sent as the request's schedule id.
	 */
	private long mCheckInId;
	private ByteString mToken;
	
	public DeleteCheckInDelegate(Context context, String deviceId, long scheduleId) {
		super(context);
		mDeviceId = deviceId;
		mCheckInId = scheduleId;
		mToken = ProtoUtil.generateDeviceToken(context, mDeviceId);
	}

	@Override
	public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
		List<RequestTypesProto.ServiceRequest> list = new ArrayList<RequestTypesProto.ServiceRequest>(1);
		RequestTypesProto.ServiceRequest.Builder servReqBuilder = RequestTypesProto.ServiceRequest.newBuilder();
		GoFetchProto.GoFetchRequest.Builder goFetchBuilder = GoFetchProto.GoFetchRequest.newBuilder();
		GoFetchProto.DeleteScheduleQueryRequest.Builder deleteBuilder = GoFetchProto.DeleteScheduleQueryRequest.newBuilder();
		GoFetchProto.DeviceId.Builder devBuilder = GoFetchProto.DeviceId.newBuilder();
		
		devBuilder.setDeviceId(mDeviceId); 
		// Same fixed client type id as the other DeviceId messages in these delegates.
		devBuilder.setClientTypeId(84); 
		devBuilder.setToken(mToken);
		deleteBuilder.setDeviceId(devBuilder.build());		
		deleteBuilder.setScheduleId(mCheckInId);
		goFetchBuilder.setDeleteScheduleQueryRequest(deleteBuilder.build());
		servReqBuilder.setGoFetchRequest(goFetchBuilder.build());
		list.add(servReqBuilder.build());
		
		return list;
	}

	@Override
	public Map<Long, ScheduledCheckIn> translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
		// Null, not an empty map, marks every failure path, so callers can tell a failed reply
		// apart from a reply that lists no schedules.
		Map<Long, ScheduledCheckIn> map = null;

		if(response != null && response.size() != 0) {
			ResponseTypesProto.ServiceResponse servResponse = response.get(0);
			if(!servResponse.hasGoFetchResponse()) {
				Log.e(TAG, "ServiceResponse has no goFetchResponse.....");
			} else {
				GoFetchProto.GoFetchResponse goFetchResponse = servResponse.getGoFetchResponse();
				if(!goFetchResponse.hasDeleteScheduleQueryResponse()) {
					Log.e(TAG, "GoFetchResponse has no DeleteScheduleQueryResponse.....");
				} else {
					GoFetchProto.DeleteScheduleQueryResponse deleteResponse = goFetchResponse.getDeleteScheduleQueryResponse();
					// The result comes from the schedules list carried in the delete response, not
					// from the deleted id.
					map = ProtoUtil.getCheckIns(deleteResponse.getSchedulesList());
				}
			}
		} else {
			Log.e(TAG, "No ServiceResponse.....");
		}
		
		return map;
	}
}
