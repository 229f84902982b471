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
 * Request object for waking up a device.
 */
public class WakeupDelegate extends AbstractProtoBufDelegate<Boolean> {
    
    private ByteString mToken;
    private String mDeviceId;
    
    /**
     * Request to wake up a device 
     * @param context context of caller, used to generate the device token
     * @param deviceId Device to wake up
     */
    public WakeupDelegate(Context context, String deviceId) {
        super(context);
        mDeviceId = deviceId;
        // Built once, here; later prepare() calls reuse the same token.
        mToken = ProtoUtil.generateDeviceToken(context, mDeviceId);
    }

    /**
     * Prepare the protobuf service request for waking up a device.
     */
    @Override
    public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
        
        RequestTypesProto.ServiceRequest.Builder serviceRequest = RequestTypesProto.ServiceRequest.newBuilder();
        GoFetchProto.GoFetchRequest.Builder goFetchRequest = GoFetchProto.GoFetchRequest.newBuilder();
        GoFetchProto.WakeupRequest.Builder wakeRequest = GoFetchProto.WakeupRequest.newBuilder();
        GoFetchProto.DeviceId.Builder deviceID = GoFetchProto.DeviceId.newBuilder();
        deviceID.setDeviceId(mDeviceId);
        deviceID.setClientTypeId(84); // client type id is hard coded
        deviceID.setToken(mToken);
        wakeRequest.setId(deviceID.build());
        
        goFetchRequest.setWakeupRequest(wakeRequest.build());
        
        serviceRequest.setGoFetchRequest(goFetchRequest.build());
        List<RequestTypesProto.ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest>();
        requests.add(serviceRequest.build());
        
        return requests;
    }

    /**
     * Translate the service response of the wake up request into whether it succeeded.
     */
    @Override
    public Boolean translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
        ResponseTypesProto.ServiceResponse r = response.get(0);
        Log.d("GoFetch", r.getGcsUuid());
        
        return (r.getServiceStatus() == ResponseTypesProto.ServiceStatus.OK ? true : false);
    }

    
}
