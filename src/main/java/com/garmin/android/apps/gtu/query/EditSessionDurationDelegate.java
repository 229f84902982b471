/*
 * Asks the tracker service to move the start and end times of one continuous tracking master
 * session, identified by its id, and returns the sessions the server sends back. prepare wraps the
 * id and new times in an edit request inside a single tracker request. translate checks the first
 * response for a tracker payload and an edit reply, then passes the returned session list to
 * ProtoUtil.getAllCTSessions, which builds the map. Any missing layer, or an empty session list,
 * is logged and yields null.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.garmin.proto.generated.TrackerProto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Delegate to change the start and end time of a continuous tracking master session.
 *
 */
public class EditSessionDurationDelegate extends AbstractProtoBufDelegate<Map<String, ContinuousTrackingMasterSession>> {
    
    private static final String TAG = EditSessionDurationDelegate.class.getSimpleName();
    
    /**
     * Id of the master session to edit; sent unchanged.
     */
    private String mMasterSessionId;
    /**
     * Both times are copied unchanged into the edit request as the new start and end.
     */
    private long mStartTime;
    private long mEndTime;
    
    public EditSessionDurationDelegate(Context context, String masterSessionId, long startTime, long endTime) {
        super(context);
        mMasterSessionId = masterSessionId;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    @Override
    public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
        // Capacity one, since exactly one request is built.
        List<RequestTypesProto.ServiceRequest> list = new ArrayList<RequestTypesProto.ServiceRequest>(1);
        RequestTypesProto.ServiceRequest.Builder builder = RequestTypesProto.ServiceRequest.newBuilder();
        
        TrackerProto.TrackerRequest.Builder trackerReqBuilder = TrackerProto.TrackerRequest.newBuilder();
        TrackerProto.TrackerRequest.EditGTUWebRequest.Builder editBuilder = TrackerProto.TrackerRequest.EditGTUWebRequest.newBuilder();
        editBuilder.setMasterSessionId(mMasterSessionId);
        editBuilder.setNewStartTime(mStartTime);
        editBuilder.setNewEndTime(mEndTime);
        trackerReqBuilder.setEditGtuWebRequest(editBuilder.build());
        builder.setTrackerRequest(trackerReqBuilder.build());
        
        list.add(builder.build());
        return list;
    }

    @Override
    public Map<String, ContinuousTrackingMasterSession> translate(List<ResponseTypesProto.ServiceResponse> response)
            throws QueryException {
        Map<String, ContinuousTrackingMasterSession> map = null;
        // Null and empty lists both log a generic service error and return null; only the first
        // response is examined.
        if (response != null && response.size() != 0) {
            ResponseTypesProto.ServiceResponse resp = response.get(0);
            if (!resp.hasTrackerResponse()) {
                Log.e(TAG, "Service Error......No tracker response");
            } else {
                TrackerProto.TrackerResponse trackerResp = resp.getTrackerResponse();
                if (!trackerResp.hasEditGtuWebResponse()) {
                    Log.e(TAG, "Service Error......No EditGTUWebResponse");
                } else {
                    TrackerProto.TrackerResponse.EditGTUWebResponse editResp = trackerResp.getEditGtuWebResponse();
                    List<TrackerProto.TrackingSession> sessionsList = editResp.getTrackingSessionsList();
                    // An empty session list is logged as an error and returns null rather than an
                    // empty map.
                    if(sessionsList == null || sessionsList.size() == 0) {
                        Log.e(TAG, "No continuous tracking sessions found......");
                    } else {
                        // The map comes entirely from ProtoUtil.getAllCTSessions; this method adds
                        // no filtering.
                        map = ProtoUtil.getAllCTSessions(sessionsList);
                    }
                }
            }
        } else {
            Log.e(TAG, "Service Error......");
        }
        return map;
    }
}
