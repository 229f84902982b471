/*
 * Sends one GoFetch request that sets a nickname for a single device, and turns the reply into a
 * Boolean. The constructor stores the id and nickname and computes the device token once, so every
 * prepare call reuses the same token. prepare nests a DeviceId inside a SetDeviceNickNameRequest,
 * inside a GoFetchRequest, inside a ServiceRequest. translate looks only at the first response and
 * reports whether the nickname sub-response is present.
 */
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
 * @remarks A delegate to update the nickname for a given device
 * @see com.garmin.android.framework.garminonline.query.Query
 * @see AbstractProtoBufDelegate
 */
public class SetDeviceNicknameDelegate extends AbstractProtoBufDelegate<Boolean> {

    private String mDeviceId;

    /**
     * Computed in the constructor from the context and device id by ProtoUtil.generateDeviceToken,
     * and sent as the DeviceId token.
     */
    private ByteString mToken;

    private String mNickname;

    /**
     *
     * @param context   Provide the Activity or Application Context in which this is being used.
     * @param deviceId
     * @param nickname
     */
    public SetDeviceNicknameDelegate(final Context context, final String deviceId, final String nickname) {
        super(context);
        mDeviceId = deviceId;
        mNickname = nickname;
        // The token depends on mDeviceId, so it is derived after the id is assigned.
        mToken = ProtoUtil.generateDeviceToken(context, mDeviceId);
    }


    @Override
    public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
        final RequestTypesProto.ServiceRequest.Builder serviceRequest = RequestTypesProto.ServiceRequest.newBuilder();
        final GoFetchProto.GoFetchRequest.Builder goFetchRequest = GoFetchProto.GoFetchRequest.newBuilder();
        final GoFetchProto.SetDeviceNickNameRequest.Builder setNicknameRequest = GoFetchProto.SetDeviceNickNameRequest.newBuilder();
        final GoFetchProto.DeviceId.Builder deviceID = GoFetchProto.DeviceId.newBuilder();

        deviceID.setDeviceId(mDeviceId);
        // TrackLogDelegate sends the same fixed client type id in its DeviceId.
        deviceID.setClientTypeId(84);
        deviceID.setToken(mToken);

        setNicknameRequest.setDeviceId(deviceID.build());
        setNicknameRequest.setNickName(mNickname);

        goFetchRequest.setSetDeviceNickNameRequest(setNicknameRequest.build());
        serviceRequest.setGoFetchRequest(goFetchRequest.build());

        final List<RequestTypesProto.ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest>();
        requests.add(serviceRequest.build());

        return requests;
    }

    @Override
    public Boolean translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
        Boolean result = null;
        // Only the first response is read, so an empty list throws IndexOutOfBoundsException here.
        final ResponseTypesProto.ServiceResponse serviceResponse = response.get(0);
        Log.d("GoFetch", serviceResponse.getGcsUuid());

        // There are three outcomes: null when the GoFetch response is missing, false when the
        // nickname sub-response is missing, and true otherwise. Callers that unbox the result must
        // handle null.
        if (!serviceResponse.hasGoFetchResponse()) {
            Log.e("LastKnownLocationDelegate", "Service response has no gofetch response?!");
        } else {
            final GoFetchProto.GoFetchResponse goFetchResponse = serviceResponse.getGoFetchResponse();
            if (!goFetchResponse.hasSetDeviceNickNameResponse()) {
                Log.e("SetDeviceNicknameDelegate", "GoFetch response has no response?!");
                result = false;
            } else {
                // Success is decided only by whether the sub-response is present; none of its
                // fields are read.
                result = true;
            }
        }

        return result;
    }


}
