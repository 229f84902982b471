/*
 * Adds a geofence to a device through the GoFetch service and returns the device as the server
 * reports it afterwards. The constructor computes a device token once with
 * ProtoUtil.generateDeviceToken. prepare puts the device id, client type 84 and that token in a
 * DeviceId, adds the fence converted by ProtoUtil.geoFenceToProtoFence and nests the
 * AddGeofenceRequest in a single ServiceRequest. translate reads the first response and converts
 * its device with ProtoUtil.translateDevice, or returns null when a layer is missing.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto.AddGeofenceRequest;
import com.garmin.proto.generated.GoFetchProto.AddGeofenceResponse;
import com.garmin.proto.generated.GoFetchProto.DeviceId;
import com.garmin.proto.generated.GoFetchProto.GoFetchRequest;
import com.garmin.proto.generated.GoFetchProto.GoFetchResponse;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

public class AddGeoFenceDelegate extends AbstractProtoBufDelegate<Device> {
	private String mDeviceId;
	private GeoFence mFence;
	private ByteString mToken;

	public AddGeoFenceDelegate(Context context, String deviceId, GeoFence fence) {
		super(context);
		mDeviceId = deviceId;
		mFence = fence;
		// Generated once at construction, so every prepare call on this instance sends the same
		// token.
		mToken = ProtoUtil.generateDeviceToken(context, mDeviceId);
	}

	@Override
	public List<ServiceRequest> prepare() throws QueryException {
		ServiceRequest.Builder serviceRequest = ServiceRequest.newBuilder();
		GoFetchRequest.Builder goFetchRequest = GoFetchRequest.newBuilder();
		AddGeofenceRequest.Builder addRequest = AddGeofenceRequest.newBuilder();
		DeviceId.Builder deviceID = DeviceId.newBuilder();
		deviceID.setDeviceId(mDeviceId);
		// The same client type id is sent by AddUpdateCheckInDelegate.
		deviceID.setClientTypeId(84);
		deviceID.setToken(mToken);
		addRequest.setDeviceId(deviceID.build());
		addRequest.setFence(ProtoUtil.geoFenceToProtoFence(mFence));
		goFetchRequest.setAddGeofenceRequest(addRequest.build());
		serviceRequest.setGoFetchRequest(goFetchRequest.build());
		List<ServiceRequest> list = new ArrayList<ServiceRequest>();
		list.add(serviceRequest.build());
		return list;
	}

	@Override
	public Device translate(List<ServiceResponse> response) throws QueryException {

		Device device = null;
		// There is no null or empty check here, so a null list throws NullPointerException and an
		// empty one IndexOutOfBoundsException.
		ServiceResponse serviceResponse = response.get(0);
		// Logs the response's GCS UUID under the tag GoFetch before any other check.
		Log.d("GoFetch", serviceResponse.getGcsUuid());
		if (!serviceResponse.hasGoFetchResponse()) {
			Log.e("AddGeoFenceDelegate", "Service response has no gofetch response?!");
		} else {
			GoFetchResponse goFetchResponse = serviceResponse.getGoFetchResponse();
			if (!goFetchResponse.hasAddGeofenceResponse()) {
				Log.e("AddGeoFenceDelegate", "GoFetch response has no response?!");
			} else {
				AddGeofenceResponse addResponse = goFetchResponse.getAddGeofenceResponse();
				device = ProtoUtil.translateDevice(mContext, addResponse.getDevice());
			}
		}

		// Null when either the GoFetch response or the AddGeofence response is absent.
		return device;
	}

}
