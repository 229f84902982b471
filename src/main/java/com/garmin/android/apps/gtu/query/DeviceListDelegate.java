/*
 * Asks the service for every device linked to an account identified by a numeric customer id, and
 * turns the reply into domain devices. prepare nests the customer id inside a user, a device-list
 * request, a GoFetch request and a service request, and sends that one request. translate reads
 * the first response and maps each proto device through ProtoUtil.translateDevice, keeping server
 * order.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieve device list for a MyGarmin user.
 * 
 *
 */
public class DeviceListDelegate extends AbstractProtoBufDelegate<List<Device>> {
	
	/**
	 * Customer id placed in the request's user message; translate does not read it.
	 */
	private long mCustomerId;
	
	public DeviceListDelegate(Context context, long customerId) {
		super(context);
		mCustomerId = customerId;
	}

	@Override
	public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
		RequestTypesProto.ServiceRequest.Builder serviceRequest = RequestTypesProto.ServiceRequest.newBuilder();
		
		GoFetchProto.GoFetchRequest.Builder goFetchRequest = GoFetchProto.GoFetchRequest.newBuilder();
		GoFetchProto.GetDeviceListRequest.Builder deviceListRequest = GoFetchProto.GetDeviceListRequest.newBuilder();
		GoFetchProto.MyGarminUser.Builder user = GoFetchProto.MyGarminUser.newBuilder();
		
		user.setCustomerId(mCustomerId);
		// setUser receives the builder itself, while the outer messages receive explicit build()
		// results; either way the message is complete before the next layer wraps it.
		deviceListRequest.setUser(user);
		goFetchRequest.setGetDeviceListRequest(deviceListRequest.build());
		serviceRequest.setGoFetchRequest(goFetchRequest.build());
		
		List<RequestTypesProto.ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest> ();
		requests.add(serviceRequest.build());
		return requests;
	}

	@Override
	public List<Device> translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
		List<Device> devices = new ArrayList<Device> ();
		
		// Only the first response is read: extra responses are ignored, and an empty list makes
		// get(0) throw IndexOutOfBoundsException.
		ResponseTypesProto.ServiceResponse serviceResponse = response.get(0);
        Log.d("GoFetch", serviceResponse.getGcsUuid());
		if (!serviceResponse.hasGoFetchResponse()) {
			Log.e("DeviceListDelegate", "Service response has no gofetch response?!");
			// Null rather than an empty list marks a malformed reply, so callers must tell null
			// (missing payload) from empty (no devices).
			devices = null;
		}
		else {
			GoFetchProto.GoFetchResponse goFetchResponse = serviceResponse.getGoFetchResponse();
			if (!goFetchResponse.hasGetDeviceListResponse()) {
				Log.e("DeviceListDelegate", "GoFetch response has no get device list response?!");
				devices = null;
			}
			else {
				
				GoFetchProto.GetDeviceListResponse dlResponse = goFetchResponse.getGetDeviceListResponse();
				// Iterating up to the count keeps devices in the order the server listed them; a
				// count of zero yields an empty, non-null list.
				int numDevices = dlResponse.getDevicesCount();
				List<GoFetchProto.Device> serviceDevices = dlResponse.getDevicesList();
				for (int ii = 0; ii < numDevices; ++ii) {
					GoFetchProto.Device d = serviceDevices.get(ii);
					devices.add(ProtoUtil.translateDevice(mContext, d));
				}
			}
		}
		
		return devices;
	}

}
