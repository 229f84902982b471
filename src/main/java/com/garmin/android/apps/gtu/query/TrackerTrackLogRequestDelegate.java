/*
 * Builds one tracker service request asking for the track logs of a single tracking session, and
 * turns the service's responses back into one TrackLog. prepare nests the session id and time
 * limit given to the constructor inside a TrackingSession, a SessionRequest, a
 * GetTrackLogsRequest, a TrackerRequest and a ServiceRequest, in that order. translate walks the
 * response list, logs each missing piece, and converts the first available track log through
 * ProtoUtil.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.TrackLog;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.garmin.proto.generated.TrackerProto;

import java.util.ArrayList;
import java.util.List;

/**
 * Delegate to translate requests to get the track logs to and from ServiceRequest/ServiceResponse protocol buffers.
 */
public class TrackerTrackLogRequestDelegate extends AbstractProtoBufDelegate<TrackLog> {

    private static final String TAG = TrackerTrackLogRequestDelegate.class.getSimpleName();

    /**
     * Uuid of the tracking session, which prepare copies into the TrackingSession message.
     */
    private String mSessionId;
    /**
     * Sent unchanged as the SessionRequest timestamp; prepare applies no unit conversion.
     */
    private long mTimelimit;

    /**
     * Create a tracker track log request delegate.
     * @param context The context making the request.
     * @param sessionId Session id to get track logs for.
     * @param timelimit Timestamp sent with the session request.
     */
    public TrackerTrackLogRequestDelegate(Context context, String sessionId, long timelimit) {
        super(context);
        mSessionId = sessionId;
        mTimelimit = timelimit;
    }
    
    @Override
    public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
        
        List<RequestTypesProto.ServiceRequest> request = new ArrayList<RequestTypesProto.ServiceRequest>();
        
        RequestTypesProto.ServiceRequest.Builder reqBuilder = RequestTypesProto.ServiceRequest.newBuilder();
        
        TrackerProto.TrackerRequest.Builder trackerReqBuilder = TrackerProto.TrackerRequest.newBuilder();
        
        TrackerProto.TrackerRequest.GetTrackLogsRequest.Builder trackLogBuilder = TrackerProto.TrackerRequest.GetTrackLogsRequest.newBuilder(); 
        // The message is built from the inside out: each inner builder is finished with build()
        // before it is set on its parent, so its fields must be set before that call.
        TrackerProto.TrackerRequest.GetTrackLogsRequest.SessionRequest.Builder sessionBuilder = TrackerProto.TrackerRequest.GetTrackLogsRequest.SessionRequest.newBuilder();
        TrackerProto.TrackingSession.Builder trackingBuilder = TrackerProto.TrackingSession.newBuilder();
        trackingBuilder.setUuid(mSessionId);
        sessionBuilder.setTrackingSession(trackingBuilder.build());
        sessionBuilder.setTimestamp(mTimelimit);
        // Only one session is requested, so translate needs at most one track log.
        trackLogBuilder.addRequestedSessions(sessionBuilder.build());
        
        trackerReqBuilder.setGetTrackLogsRequest(trackLogBuilder.build());
        reqBuilder.setTrackerRequest(trackerReqBuilder.build());
        // The returned list always holds exactly one ServiceRequest.
        request.add(reqBuilder.build());
        
        return request;
    }

    @Override
    public TrackLog translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
        
        // Starts as an empty TrackLog, which is what is returned when no response carries tracker
        // data at all.
        TrackLog l = new TrackLog();
        
        if (response == null || response.size() == 0) {
            Log.e(TAG, "No service response......");
        } else {
            for (ResponseTypesProto.ServiceResponse resp : response) {
                // Non-OK and incomplete responses are logged and skipped, leaving l as the
                // previous iteration left it.
                if (resp.getServiceStatus() != ResponseTypesProto.ServiceStatus.OK) {
                    Log.e(TAG, "Service error " + resp.getServiceStatus().name());
                } else { 
                    if (!resp.hasTrackerResponse()) {
                        Log.e(TAG, "No tracker response available......");
                    } else {
                        TrackerProto.TrackerResponse trackerResp = resp.getTrackerResponse();
                        if (!trackerResp.hasGetTrackLogsResponse()) {
                            Log.e(TAG, "No track log response available...");
                        } else {
                            TrackerProto.TrackerResponse.GetTrackLogsResponse tracklogResp = trackerResp.getGetTrackLogsResponse();
                            if (tracklogResp.getTrackLogsList() == null || tracklogResp.getTrackLogsList().size() == 0) {
                                Log.e(TAG, "No track logs available...");
                                // This null stays unless a later response supplies a log:
                                // responses [OK with no logs, error status] return null, while
                                // [error status] alone returns an empty TrackLog.
                                l = null;
                            } else {
                                TrackerProto.TrackLog log = tracklogResp.getTrackLogs(0);
                                if (log == null) {
                                    Log.e(TAG, "No track logs available...");
                                    l = null;
                                } else {
                                    // Only the first track log of the first usable response is
                                    // converted; the break stops later responses from overwriting
                                    // it.
                                    l = ProtoUtil.getTrackLogs(log);
                                    break; // send back the first track log
                                }
                            }
                        }
                    }
                }
            }
            
        }
        
        return l;
    }
}
