/*
 * Deletes one geofence from a device and returns the Device that is built from the server's delete
 * response. The constructor derives a device token from the context and device id. prepare places
 * the token and device id in a DeviceId, together with the geofence id, inside a
 * DeleteGeofenceRequest, a GoFetchRequest and a ServiceRequest. translate takes the first service
 * response, checks for the GoFetch and delete-geofence levels, and converts the returned device
 * with ProtoUtil.translateDevice. A missing level is logged and yields null.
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
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

/**
 * GTU tracker query that deletes the geo-fence for a device.
 */
public class DeleteGeoFenceDelegate extends AbstractProtoBufDelegate<Device> {
	
	private ByteString mToken;
	private String mDeviceId;
	/**
	 * Identifier of the geofence to delete, passed unchanged into the request.
	 */
	private long mFenceId;

	public DeleteGeoFenceDelegate(Context context, 
			                      String forDeviceId,				   
			                      long fenceId) {
		super(context);
		
		mDeviceId = forDeviceId;
		mFenceId = fenceId;
		
		mToken = ProtoUtil.generateDeviceToken(context, mDeviceId);
	}

	/* (non-Javadoc)
	 * @see com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate#prepare()
	 */
	@Override
	public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
		RequestTypesProto.ServiceRequest.Builder serviceRequest = RequestTypesProto.ServiceRequest.newBuilder();
		GoFetchProto.GoFetchRequest.Builder goFetchRequest = GoFetchProto.GoFetchRequest.newBuilder();
		GoFetchProto.DeleteGeofenceRequest.Builder delRequest = GoFetchProto.DeleteGeofenceRequest.newBuilder();
		GoFetchProto.DeviceId.Builder deviceID = GoFetchProto.DeviceId.newBuilder();

		deviceID.setDeviceId(mDeviceId);
		deviceID.setClientTypeId(84);
		deviceID.setToken(mToken);
		
		// Passing the builder makes protobuf build the DeviceId at this call, so its id, client
		// type and token must already be set.
		delRequest.setDeviceId(deviceID);
		delRequest.setGeofenceId(mFenceId);
		
		goFetchRequest.setDeleteGeofenceRequest(delRequest.build());
		serviceRequest.setGoFetchRequest(goFetchRequest.build());

		List<RequestTypesProto.ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest>();
		requests.add(serviceRequest.build());

		return requests;
	}

	/* (non-Javadoc)
	 * @see com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate#translate(java.util.List)
	 */
	@Override
	public Device translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
		Device device = null;

		// Needs at least one response: an empty list makes get(0) throw IndexOutOfBoundsException.
		ResponseTypesProto.ServiceResponse serviceResponse = response.get(0);
		// Logs the response's GCS UUID under the GoFetch tag before any checks, so it is recorded
		// even when the reply is incomplete.
		Log.d("GoFetch", serviceResponse.getGcsUuid());

		if (!serviceResponse.hasGoFetchResponse()) {
			Log.e("DeleteGeoFenceDelegate", "Service response has no gofetch response?!");
		} else {
			GoFetchProto.GoFetchResponse goFetchResponse = serviceResponse.getGoFetchResponse();
			if (!goFetchResponse.hasDeleteGeofenceResponse()) {
				Log.e("DeleteGeoFenceDelegate", "GoFetch response has no response?!");
			} else {
				GoFetchProto.DeleteGeofenceResponse r = goFetchResponse.getDeleteGeofenceResponse();
				// mContext is inherited from AbstractProtoBufDelegate; the device comes from the
				// response, not from the local mDeviceId.
				device = ProtoUtil.translateDevice(mContext, r.getDevice());
			}
		}
		
		return device;
	}
}
