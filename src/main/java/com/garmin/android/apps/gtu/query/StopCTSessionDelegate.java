/*
 * Builds one tracker request that stops the web session with a given master session id, and reads
 * the reply back. prepare wraps a StopGTUWebRequest in a TrackerRequest and a ServiceRequest.
 * translate walks down the first response and checks whether the returned list of stopped sessions
 * contains this id. StopAllCurrentSessionsDelegate depends on the three possible results: null, an
 * empty string, or the id.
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
 * This delegate stops the current session
 */
public class StopCTSessionDelegate extends AbstractProtoBufDelegate<String> {

    private String mMasterSessionId;

    private static final String TAG = StopCTSessionDelegate.class.getSimpleName();
    /**
     * Stops the current session
     *
     * @param context
     * @param masterSessionId
     */
    public StopCTSessionDelegate(Context context, String masterSessionId) {
        super(context);

        mMasterSessionId = masterSessionId;
    }

    @Override
    public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
        List<RequestTypesProto.ServiceRequest> list = new ArrayList<>(1);
        RequestTypesProto.ServiceRequest.Builder builder = RequestTypesProto.ServiceRequest.newBuilder();
        TrackerProto.TrackerRequest.Builder trackerReqBuilder = TrackerProto.TrackerRequest.newBuilder();
        TrackerProto.TrackerRequest.StopGTUWebRequest.Builder stopReqBuilder = TrackerProto.TrackerRequest.StopGTUWebRequest.newBuilder();
        // The id is set without a null check; the protobuf builder decides what happens with a
        // null value.
        stopReqBuilder.setMasterSessionId(mMasterSessionId);
        trackerReqBuilder.setStopGtuWebRequest(stopReqBuilder.build());
        builder.setTrackerRequest(trackerReqBuilder.build());
        list.add(builder.build());
        return list;
    }

    @Override
    public String translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
        // Null marks a missing or malformed reply, which is kept apart from the "" returned when
        // the reply is valid but names other sessions.
        if (response == null || response.size() == 0) {
            Log.e(TAG, "Service Error......");
            return null;
        }

        // Only the first response is examined; any later ones are ignored.
        ResponseTypesProto.ServiceResponse resp = response.get(0);
        if (!resp.hasTrackerResponse()) {
            Log.e(TAG, "Service Error......No tracker response");
            return null;
        }

        TrackerProto.TrackerResponse trackerResp = resp.getTrackerResponse();
        if (!trackerResp.hasStopGtuWebResponse()) {
            Log.e(TAG, "Service Error......No StopGTUWebResponse");
            return null;
        }

        TrackerProto.TrackerResponse.StopGTUWebResponse stopResp = trackerResp.getStopGtuWebResponse();
        List<String> stoppedSessions = stopResp.getStoppedSessionsList();
        if (stoppedSessions == null || stoppedSessions.size() == 0) {
            Log.e(TAG, "No stopped session ids found........");
            return null;
        }

       // Equality is exact and case-sensitive. Example: stopped ids [X, Y] with master id Y return
       // "Y", and with master id Z return "".
       boolean querySuccessful = false;
        for (String sessionId : stoppedSessions) {
            if (sessionId.equals(mMasterSessionId)) {
                querySuccessful = true;
                break;
            }
        }

        if (querySuccessful)
            return mMasterSessionId;
        else
            return "";
    }

}
