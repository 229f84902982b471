/*
 * Requests a device's last-known position, optionally asking the server to ping the device, and
 * turns the reply into a status object. The constructor computes a token once from the context and
 * device id. prepare packs the id, token, ping flag and message type into a single request.
 * translate returns null whenever the reply lacks the expected payload or its GoFetch status is
 * not OK. Otherwise it prefers the location-assisted position over the plain one before handing it
 * to ProtoUtil.deviceStatusFromPosition. DeviceInfoDelegate reuses both methods for its status
 * part.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.DeviceStatusResponse;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

/**
 * Ping the device located by deviceId, retrieving status and last-known location.
 *
 */
public class DeviceStatusDelegate extends AbstractProtoBufDelegate<DeviceStatusResponse> {
    
    private String mDeviceId;
    private boolean mPingDevice;
    /**
     * Message type sent with the request; POSITION unless the four-argument constructor is used.
     */
    private GoFetchProto.DeviceMessageType mPingType;
    
    /**
     * Token from ProtoUtil.generateDeviceToken, computed once per instance so that repeated
     * prepare calls reuse it.
     */
    private ByteString mToken;
    
    public DeviceStatusDelegate(Context context, String deviceId, boolean pingDevice) {
        // Defaults the message type to POSITION, so callers only choose the ping flag.
        this (context, deviceId, pingDevice, GoFetchProto.DeviceMessageType.POSITION);
    }
    
    public DeviceStatusDelegate(Context context, String deviceId, boolean pingDevice, GoFetchProto.DeviceMessageType pingType) {
        super(context);
        
        mDeviceId = deviceId;
        mPingDevice = pingDevice;
        mPingType = pingType;
        mToken = ProtoUtil.generateDeviceToken(context, mDeviceId);
    }

    @Override
    public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
        RequestTypesProto.ServiceRequest.Builder serviceRequest = RequestTypesProto.ServiceRequest.newBuilder();
        
        GoFetchProto.GoFetchRequest.Builder goFetchRequest = GoFetchProto.GoFetchRequest.newBuilder();
        GoFetchProto.GetLastKnownPositionRequest.Builder positionRequest = GoFetchProto.GetLastKnownPositionRequest.newBuilder();
        GoFetchProto.DeviceId.Builder deviceID = GoFetchProto.DeviceId.newBuilder();
        
        deviceID.setDeviceId(mDeviceId);
        // A fixed client type id sent with every request from this delegate.
        deviceID.setClientTypeId(84);
        deviceID.setToken(mToken);
        positionRequest.setId(deviceID.build());
        // The ping flag and message type are always set, even when pinging is off.
        positionRequest.setPingDevice(mPingDevice);
        positionRequest.setDeviceMsgType(mPingType);
        goFetchRequest.setLastKnownPositionRequest(positionRequest.build());
        serviceRequest.setGoFetchRequest(goFetchRequest.build());
        
        List<RequestTypesProto.ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest> ();
        requests.add(serviceRequest.build());
        return requests;
    }

    @Override
    public DeviceStatusResponse translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
        DeviceStatusResponse deviceStatus = null;        
        // Only the first response is read; extra ones are ignored, and an empty list throws from
        // get(0).
        ResponseTypesProto.ServiceResponse serviceResponse = response.get(0);
        Log.d("GoFetch", serviceResponse.getGcsUuid());
        // The error logs here use the LastKnownLocationDelegate tag, not this class's name. Each
        // failure path leaves deviceStatus null.
        if (!serviceResponse.hasGoFetchResponse()) {
            Log.e("LastKnownLocationDelegate", "Service response has no gofetch response?!");
        }
        else {
            GoFetchProto.GoFetchResponse goFetchResponse = serviceResponse.getGoFetchResponse();
            if (!goFetchResponse.hasLastKnownPositionResponse()) {
                Log.e("LastKnownLocationDelegate", "GoFetch response has no last known position response?!");
            }
            else {
                GoFetchProto.GoFetchStatus gfStatus = goFetchResponse.getStatus();
                // A non-OK GoFetch status yields null without any log line, unlike the two
                // missing-payload cases above.
                if (gfStatus == GoFetchProto.GoFetchStatus.OK) {
                    GoFetchProto.GetLastKnownPositionResponse positionResponse = goFetchResponse.getLastKnownPositionResponse();
                    GoFetchProto.Position position = null;
                    if (positionResponse.hasLocationAssistedPosition()) {
                        // In this case, return the location assisted position instead.
                        // The method for translating it to a device status response is the
                        // same in either case.
                        position = positionResponse.getLocationAssistedPosition();
                    }
                    else {
                        position = positionResponse.getPosition();
                    }

                    if (position != null) {
                        // The whole GoFetch response is passed in addition to the chosen position.
                        deviceStatus = ProtoUtil.deviceStatusFromPosition(position, goFetchResponse);
                    }
                }
            }
        }
        
        return deviceStatus;
    }
}
