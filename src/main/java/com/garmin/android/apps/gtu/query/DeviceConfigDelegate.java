/*
 * Fetches one device's configuration and maps it into a DeviceConfig domain object. The
 * constructor derives a device token. prepare sends a GetDeviceConfigurationRequest carrying the
 * DeviceId and the MOBILE_APP request source. translate reads the first service response. It
 * copies the device id and client type id from the response's id into a new DeviceConfig, then
 * passes that object with the proto config to ProtoUtil.translateDeviceConfig. The result is null
 * when the GoFetch level, the configuration response or the device config inside it is missing.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves the configuration for the given device.
 */
public class DeviceConfigDelegate extends AbstractProtoBufDelegate<DeviceConfig> {
	
	/**
	 * Computed once from the context and device id and reused by prepare.
	 */
	private ByteString mToken;
	private String mDeviceId;
	
	public DeviceConfigDelegate(Context context, String forDeviceId) {
		super(context);
		
		mDeviceId = forDeviceId;
		mToken = ProtoUtil.generateDeviceToken(context, mDeviceId);
	}

	@Override
	public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
		RequestTypesProto.ServiceRequest.Builder serviceRequest = RequestTypesProto.ServiceRequest.newBuilder();
		GoFetchProto.GoFetchRequest.Builder goFetchRequest = GoFetchProto.GoFetchRequest.newBuilder();
		GoFetchProto.GetDeviceConfigurationRequest.Builder configRequest = GoFetchProto.GetDeviceConfigurationRequest.newBuilder();
		GoFetchProto.DeviceId.Builder deviceID = GoFetchProto.DeviceId.newBuilder();

		deviceID.setDeviceId(mDeviceId);
		deviceID.setClientTypeId(84);
		deviceID.setToken(mToken);
		
		configRequest.setId(deviceID.build());
		// Tags the request as coming from the mobile app.
		configRequest.setRequestSource(GoFetchProto.RequestSource.MOBILE_APP);
		
		goFetchRequest.setGetDeviceConfigurationRequest(configRequest.build());
		serviceRequest.setGoFetchRequest(goFetchRequest.build());

		List<RequestTypesProto.ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest>();
		requests.add(serviceRequest.build());

		return requests;
	}

	@Override
	public DeviceConfig translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
		DeviceConfig config = null;
		
		// Needs at least one response: an empty list makes get(0) throw IndexOutOfBoundsException.
		ResponseTypesProto.ServiceResponse serviceResponse = response.get(0);
		Log.d("GoFetch", serviceResponse.getGcsUuid());

		if (!serviceResponse.hasGoFetchResponse()) {
			Log.e("DeviceConfigDelegate", "Service response has no gofetch response?!");
		} else {
			GoFetchProto.GoFetchResponse goFetchResponse = serviceResponse.getGoFetchResponse();
			if (!goFetchResponse.hasGetDeviceConfigurationResponse()) {
				Log.e("DeviceConfigDelegate", "GoFetch response has no get device config response?!");
			} else {
				GoFetchProto.GetDeviceConfigurationResponse r = goFetchResponse.getGetDeviceConfigurationResponse();
				
				config = new DeviceConfig();
				
				// Without a device config the new object is dropped and null is returned, even if
				// the response carries an id.
				if (!r.hasDeviceConfig()) {
					config = null;
				} else {
					// The id comes from the response, so the returned config names the device the
					// server answered for rather than mDeviceId.
					GoFetchProto.DeviceId id = r.getId();
					if (id != null) {
						config.setDeviceId(id.getDeviceId());
						config.setClientTypeId(id.getClientTypeId());
					}
					
					GoFetchProto.DeviceConfig c = r.getDeviceConfig();
		            // The proto config and the partly filled DeviceConfig are passed together, and
		            // no return value is kept.
		            ProtoUtil.translateDeviceConfig(c, config);	
				}
			}
		}
		
		return config;
	}
}
