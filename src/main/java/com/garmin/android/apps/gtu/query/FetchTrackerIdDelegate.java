/*
 * Looks up the tracker id assigned to a unit id through one tracker request and returns it as a
 * string. translate separates two kinds of failure. A null or empty response list, or a reply
 * without the tracker or fetch payload, returns null. A fetch reply that lacks the id at either
 * nesting level returns an empty string. A caller can thus tell a service failure (null) from a
 * reply that carries no id ("").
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

/**
 * Delegate to fetch the tracker id for a unit id.
 *
 */
public class FetchTrackerIdDelegate extends AbstractProtoBufDelegate<String> {
    
    private static final String TAG = FetchTrackerIdDelegate.class.getSimpleName();
    
    /**
     * Unit id sent in the fetch request; translate does not read it.
     */
    private String mUnitId;
    
    public FetchTrackerIdDelegate(Context context, String unitId) {
        super(context);
        mUnitId = unitId;
    }

    @Override
    public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
        // Capacity one, since exactly one request is built.
        List<RequestTypesProto.ServiceRequest> list = new ArrayList<RequestTypesProto.ServiceRequest>(1);
        RequestTypesProto.ServiceRequest.Builder builder = RequestTypesProto.ServiceRequest.newBuilder();
        
        TrackerProto.TrackerRequest.Builder trackerReqBuilder = TrackerProto.TrackerRequest.newBuilder();
        TrackerProto.TrackerRequest.FetchTrackerIdRequest.Builder fetchBuilder = TrackerProto.TrackerRequest.FetchTrackerIdRequest.newBuilder();
        fetchBuilder.setUnitId(mUnitId);
        trackerReqBuilder.setFetchTrackerIdRequest(fetchBuilder.build());
        builder.setTrackerRequest(trackerReqBuilder.build());
        
        list.add(builder.build());
        return list;
    }

    @Override
    public String translate(List<ResponseTypesProto.ServiceResponse> response)
            throws QueryException {
        String result = null;
        // Only the first response is examined; a null or empty list logs and returns null.
        if (response != null && response.size() != 0) {
            ResponseTypesProto.ServiceResponse resp = response.get(0);
            if (!resp.hasTrackerResponse()) {
                Log.e(TAG, "Service Error......No tracker response");
            } else {
                TrackerProto.TrackerResponse trackerResp = resp.getTrackerResponse();
                if (!trackerResp.hasFetchTrackerIdResponse()) {
                    Log.e(TAG, "Service Error......No FetchTrackerIdResponse");
                } else {
                    TrackerProto.TrackerResponse.FetchTrackerIdResponse fetchResp = trackerResp.getFetchTrackerIdResponse();
                    // The id is nested twice, as a TrackerId message and then its string field; if
                    // either is missing, the result is the empty string rather than null.
                    if (!fetchResp.hasTrackerId()) {
                        Log.e(TAG, "Error.......No tracker id found");
                        result = "";
                    } else {
                        TrackerProto.TrackerId trackerId = fetchResp.getTrackerId();
                        if (!trackerId.hasTrackerId()) {
                            Log.e(TAG, "Error.......No tracker id found");
                            result = "";
                        } else {
                            // Reached only when both levels are present.
                            result = trackerId.getTrackerId();
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "Service Error......");
        }
        return result;
    }
}
