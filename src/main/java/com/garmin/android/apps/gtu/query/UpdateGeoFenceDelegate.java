package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

/**
 * Request object for updating the geo fences scheduled for a device.
 */
public class UpdateGeoFenceDelegate extends AbstractProtoBufDelegate<Device> {
    private ByteString mToken;
    private String mDeviceId;
    private GeoFence mFence;
    
    /**
     * Construct the request object to update the geo fences scheduled on a device.
     * @param context context of caller, used to generate the device token
     * @param deviceId Device to update the fences for
     * @param fence the new geo fence in the device
     */
    public UpdateGeoFenceDelegate(Context context, String deviceId, GeoFence fence) {
        super(context);
        mDeviceId = deviceId;
        mFence = fence;
        // The token is built once, here, from the context and device id; every prepare() call
        // reuses it.
        mToken = ProtoUtil.generateDeviceToken(context, mDeviceId);
    }

    /**
     * Prepare the protobuf service request for updating geo fences scheduled to a device.
     */
    @Override
    public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
        
        RequestTypesProto.ServiceRequest.Builder serviceRequest = RequestTypesProto.ServiceRequest.newBuilder();
        GoFetchProto.GoFetchRequest.Builder goFetchRequest = GoFetchProto.GoFetchRequest.newBuilder();
        GoFetchProto.UpdateGeofenceRequest.Builder updateRequest = GoFetchProto.UpdateGeofenceRequest.newBuilder();
        GoFetchProto.DeviceId.Builder deviceID = GoFetchProto.DeviceId.newBuilder();
        deviceID.setDeviceId(mDeviceId);
        // Always 84 for this request.
        deviceID.setClientTypeId(84); // client type id is hard coded
        deviceID.setToken(mToken);
        updateRequest.setId(deviceID);
        
        updateRequest.setFence(ProtoUtil.geoFenceToProtoFence(mFence));
        
        goFetchRequest.setUpdateGeofenceRequest(updateRequest.build());
        
        serviceRequest.setGoFetchRequest(goFetchRequest.build());
        List<RequestTypesProto.ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest>();
        requests.add(serviceRequest.build());
        
        return requests;
    }

    /**
     * Translate the service response returned from gofetch server after updating the fences into the device object.
     */
    @Override
    public Device translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
        Device device = null;
        ResponseTypesProto.ServiceResponse serviceResponse = response.get(0);
        Log.d("GoFetch", serviceResponse.getGcsUuid());
        if (!serviceResponse.hasGoFetchResponse()) {
            Log.e("UpdateGeoFenceDelegate", "Service response has no gofetch response?!");
        } else {
            GoFetchProto.GoFetchResponse goFetchResponse = serviceResponse.getGoFetchResponse();
            if (!goFetchResponse.hasUpdateGeofenceResponse()) { 
                Log.e("UpdateGeoFenceDelegate", "GoFetch response has no response?!");
            } else {
                GoFetchProto.UpdateGeofenceResponse r = goFetchResponse.getUpdateGeofenceResponse();
                device = ProtoUtil.translateDevice(mContext, r.getDevice());
            }
        }
        
		return device;
    }

    
}
