/*
 * Asks the service whether the device's stored configuration has been sent to the device, with
 * isPingIfNotSent set on every request. The constructor derives the device token once from the
 * device id through ProtoUtil. prepare wraps id, client type and token into a single GoFetch
 * request. translate reduces the reply to a plain boolean. A missing layer, a missing isSent value
 * or an UNAVAILABLE communication status all count as false, so this delegate never returns null.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;

import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto.CommStatus;
import com.garmin.proto.generated.GoFetchProto.DeviceId;
import com.garmin.proto.generated.GoFetchProto.GetIsDeviceConfigSentToDeviceRequest;
import com.garmin.proto.generated.GoFetchProto.GetIsDeviceConfigSentToDeviceResponse;
import com.garmin.proto.generated.GoFetchProto.GoFetchRequest;
import com.garmin.proto.generated.GoFetchProto.GoFetchResponse;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

public class SendConfigToDeviceDelegate extends AbstractProtoBufDelegate<Boolean> {
	private String mDeviceId;
	private ByteString mToken;

	public SendConfigToDeviceDelegate(Context context, String deviceId) {
		super(context);
		mDeviceId = deviceId;
		mToken = ProtoUtil.generateDeviceToken(context, mDeviceId);
	}

	@Override
	public List<ServiceRequest> prepare() throws QueryException {
		ServiceRequest.Builder serviceRequest = ServiceRequest.newBuilder();
		GoFetchRequest.Builder goFetchRequest = GoFetchRequest.newBuilder();
		GetIsDeviceConfigSentToDeviceRequest.Builder configRequest = 
			GetIsDeviceConfigSentToDeviceRequest.newBuilder();
		DeviceId.Builder deviceId = DeviceId.newBuilder();
		deviceId.setDeviceId(mDeviceId);
		// Same client type id, 84, as SaveDeviceSettingsDelegate.
		deviceId.setClientTypeId(84);
		deviceId.setToken(mToken);
		configRequest.setDeviceId(deviceId.build());
		// Always true: this delegate has no way to query without the ping flag.
		configRequest.setIsPingIfNotSent(true);
		goFetchRequest.setGetIsDeviceConfigSentToDeviceRequest(configRequest.build());
		serviceRequest.setGoFetchRequest(goFetchRequest.build());
		List<ServiceRequest> requests = new ArrayList<ServiceRequest>();
		requests.add(serviceRequest.build());
		return requests;
	}

	@Override
	public Boolean translate(List<ServiceResponse> response)
			throws QueryException {
		// Only the first response is read, matching the single request prepare sends.
		ServiceResponse serviceResponse = response.get(0);
		if (!serviceResponse.hasGoFetchResponse()) return false;
		
		GoFetchResponse goFetchResponse = serviceResponse.getGoFetchResponse();
		// CommStatus is checked before the payload, so UNAVAILABLE yields false even when an
		// isSent value is present.
		if (goFetchResponse.hasCommStatus() && 
			goFetchResponse.getCommStatus().equals(CommStatus.UNAVAILABLE)) {
			return false;
		}
		
		if (!goFetchResponse.hasGetIsDeviceConfigSentToDeviceResponse()) return false;
		GetIsDeviceConfigSentToDeviceResponse configResponse = 
			goFetchResponse.getGetIsDeviceConfigSentToDeviceResponse();
		if (configResponse == null) return false;
		// An absent isSent also gives false, so callers cannot tell "unknown" apart from "not
		// sent".
		if (!configResponse.hasIsSent()) return false;
		return configResponse.getIsSent() ? true: false;
	}

}
