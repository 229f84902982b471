/*
 * Fetches the scheduled check-ins for one device and customer: prepare builds a single GoFetch
 * schedule query carrying the device id, a device token and the customer id, and translate unwraps
 * the first response into a map keyed by Long. The token is derived once in the constructor and
 * reused by every prepare call, so the context and device id given at construction fix both
 * request fields. translate logs and returns null whenever a layer of the response is missing.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto.DeviceId;
import com.garmin.proto.generated.GoFetchProto.GetScheduleQueryRequest;
import com.garmin.proto.generated.GoFetchProto.GetScheduleQueryResponse;
import com.garmin.proto.generated.GoFetchProto.GoFetchRequest;
import com.garmin.proto.generated.GoFetchProto.GoFetchResponse;
import com.garmin.proto.generated.GoFetchProto.MyGarminUser;
import com.garmin.proto.generated.GoFetchProto.ScheduleQuery;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetCheckInsDelegate extends AbstractProtoBufDelegate<Map<Long, ScheduledCheckIn>> {

	private static final String TAG = GetCheckInsDelegate.class.getSimpleName();

	private String mDeviceId;
	private long mCustomerId;
	private ByteString mToken;

	public GetCheckInsDelegate(final Context context, final String deviceId,
			final long customerId) {
		super(context);
		mDeviceId = deviceId;
		mCustomerId = customerId;
		// Computed once here from the same device id that prepare puts into the request, so
		// prepare never regenerates it.
		mToken = ProtoUtil.generateDeviceToken(context, deviceId);
	}

	@Override
	public List<ServiceRequest> prepare() throws QueryException {

		// Capacity 1 because this query always sends exactly one ServiceRequest.
		final List<ServiceRequest> reqs = new ArrayList<ServiceRequest>(1);

		ServiceRequest.Builder servReqBuilder = ServiceRequest.newBuilder();

		GoFetchRequest.Builder goFetchBuilder = GoFetchRequest.newBuilder();
		GetScheduleQueryRequest.Builder queryBuilder = GetScheduleQueryRequest
				.newBuilder();

		// configure device id blob
		DeviceId.Builder deviceID = DeviceId.newBuilder();
		// Fixed client type id sent with every request; its meaning is defined by the server side.
		deviceID.setClientTypeId(84);
		deviceID.setDeviceId(mDeviceId);
		deviceID.setToken(mToken);

		queryBuilder.setDeviceId(deviceID.build());

		// user id blob
		MyGarminUser.Builder myGarminBuilder = MyGarminUser.newBuilder();
		myGarminBuilder.setCustomerId(mCustomerId);

		queryBuilder.setUser(myGarminBuilder.build());

		// add query to request
		goFetchBuilder.setGetScheduleQueryRequest(queryBuilder.build());

		servReqBuilder.setGoFetchRequest(goFetchBuilder.build());

		reqs.add(servReqBuilder.build());

		return reqs;
	}

	@Override
	public Map<Long, ScheduledCheckIn> translate(final List<ServiceResponse> response)
			throws QueryException {

		ServiceResponse servResponse = null;
		GoFetchResponse goFetchResponse = null;
		GetScheduleQueryResponse queryResponse = null;

		Map<Long, ScheduledCheckIn> map = null;

		// A null or empty list yields null rather than an exception; only the first
		// ServiceResponse is read and any further ones are ignored.
		if (response != null && response.size() != 0) {
			servResponse = response.get(0);
		} else {
			Log.e(TAG, "No ServiceResponse.....");
			return null;
		}

		// The has-checks matter because protobuf getters return a default instance for unset
		// fields, which would otherwise pass through as an empty schedule instead of a logged
		// failure.
		if (!servResponse.hasGoFetchResponse()) {
			Log.e(TAG, "ServiceResponse has no goFetchResponse.....");
			return null;
		} else {
			goFetchResponse = servResponse.getGoFetchResponse();
		}

		if (!goFetchResponse.hasGetScheduleQueryResponse()) {
			Log.e(TAG, "GoFetchResponse has no GetScheduleQueryResponse.....");
			return null;
		} else {
			queryResponse = goFetchResponse.getGetScheduleQueryResponse();
		}

		// Turning this list into the keyed map is left to ProtoUtil.getCheckIns, and its result is
		// returned unchanged.
		final List<ScheduleQuery> queryList = queryResponse.getSchedulesList();

		// convert list to map
		map = ProtoUtil.getCheckIns(queryList);

		return map;
	}
}
