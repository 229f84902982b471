/*
 * Builds one request asking the tracker service to assign a tracker ID to a unit, then reads that
 * ID back from the reply. The unit id and nickname are fixed at construction and used by prepare.
 * prepare nests a RequestTrackerIdRequest inside a TrackerRequest inside a ServiceRequest.
 * translate walks the same nesting in the first response, logging and returning null at the first
 * missing layer.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.garmin.proto.generated.TrackerProto;

import java.util.ArrayList;
import java.util.List;

public class RequestTrackerIdDelegate extends AbstractProtoBufDelegate<String> {
    private static final String TAG = RequestTrackerIdDelegate.class.getSimpleName();

    private String mUnitId;
    private String mNickname;

    public RequestTrackerIdDelegate(Context ctx, String unitId, String nickName) {
        super(ctx);
        mUnitId = unitId;
        mNickname = nickName;
    }

    @Override
    public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
        // Capacity 1 matches the single ServiceRequest that is added below.
        List<RequestTypesProto.ServiceRequest> prepared = new ArrayList<RequestTypesProto.ServiceRequest>(1);

        RequestTypesProto.ServiceRequest.Builder serviceRequestBuilder = RequestTypesProto.ServiceRequest.newBuilder();
        TrackerProto.TrackerRequest.Builder trackerRequestBuilder = TrackerProto.TrackerRequest.newBuilder();

        TrackerProto.TrackerRequest.RequestTrackerIdRequest.Builder reqIdRequestBuilder =
            TrackerProto.TrackerRequest.RequestTrackerIdRequest.newBuilder();

        reqIdRequestBuilder.setUnitId(mUnitId);
        // The device type is always GTU10, whatever unit id was passed in.
        reqIdRequestBuilder.setDeviceType(TrackerProto.DeviceType.GTU10);
        reqIdRequestBuilder.setNickname(mNickname);
        trackerRequestBuilder.setReqestTrackerIdRequest(reqIdRequestBuilder.build());
        serviceRequestBuilder.setTrackerRequest(trackerRequestBuilder.build());

        prepared.add(serviceRequestBuilder.build());

        return prepared;
    }

    @Override
    public String translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
        // Stays null when the innermost TrackerId message lacks its id, so that case also yields
        // null.
        String trackerId = null;

        // A null or empty list returns null instead of throwing QueryException. Null therefore
        // covers every failure path in this method.
        if (response == null || response.size() == 0) {
            Log.e(TAG, "Service Error......");
            return null;
        }

        // Fetch service response
        ResponseTypesProto.ServiceResponse serviceResponse = response.get(0);

        if (serviceResponse.hasTrackerResponse() == false) {
            Log.e(TAG, "Service Error......No tracker response");
            return null;
        }

        // Fetch tracker response
        TrackerProto.TrackerResponse trackerResponse = serviceResponse.getTrackerResponse();

        if (trackerResponse.hasRequestTrackerIdResponse() == false) {
            Log.e(TAG, "Service Error......No RequestTrackerIdResponse");
            return null;
        }

        // Fetch response data
        TrackerProto.TrackerResponse.RequestTrackerIdResponse reqTrackerIdResp = trackerResponse.getRequestTrackerIdResponse();

        // The wrapper may lack the TrackerId message, or that message may lack its string. Both
        // cases log the same text.
        if (reqTrackerIdResp.hasTrackerId() == false) {
            Log.e(TAG, "Error.......No tracker id found");
            return null;
        }

        TrackerProto.TrackerId trackerIdResp = reqTrackerIdResp.getTrackerId();

        if (trackerIdResp.hasTrackerId()) {
            trackerId = trackerIdResp.getTrackerId();
        }
        else {
            Log.e(TAG, "Error.......No tracker id found");
        }

        return trackerId;
    }
}
