/*
 * Fetches the stored track log of one device through GoFetch and converts it into a TrackLog of
 * Android Location points. The constructor fixes the device id, the optional time window and a
 * device token made once by ProtoUtil. prepare sends a single GetDBTrackLogRequest carrying them.
 * translate reads the first response and maps each returned position to a Location with converted
 * coordinates, scaled altitude, timestamp, speed and accuracy.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.TrackLog;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.proto.generated.DataTypesProto;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Delegate used to get the track log for a particular Garmin device.
 * Pass in a device id to obtain a list of location fixes taken by the device while
 * it was moving.
 * <p/>
 * Can optionally provide start and end data/time for the desired track log.
 *
 * @see com.garmin.android.apps.gtu.domain.TrackLog
 */
public class TrackLogDelegate extends AbstractProtoBufDelegate<TrackLog> {
    /**
     * Device id to get the track log for.
     */
    private String mDeviceId;

    /**
     * Token generated for the device.
     */
    private ByteString mToken;
    /**
     * Optional start/end times for the desired track log, -1 when not set.
     */
    private long mFromTime;
    /**
     * The value -1 alone means "not set". Zero and other negative values are still sent to the
     * service.
     */
    private long mToTime;

    /**
     * @param context Provide the Activity or Application Context in which this is being used.
     */
    public TrackLogDelegate(final Context context, final String deviceId, long fromTime, long toTime) {
        super(context);
        this.mDeviceId = deviceId;
        this.mFromTime = fromTime;
        this.mToTime = toTime;
        // Computed once here, so each prepare call reuses the same token for the device.
        this.mToken = ProtoUtil.generateDeviceToken(context, deviceId);
    }

    @Override
    public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
        final RequestTypesProto.ServiceRequest.Builder serviceRequest = RequestTypesProto.ServiceRequest.newBuilder();
        final GoFetchProto.GoFetchRequest.Builder goFetchRequest = GoFetchProto.GoFetchRequest.newBuilder();
        final GoFetchProto.GetDBTrackLogRequest.Builder trackLogRequest = GoFetchProto.GetDBTrackLogRequest.newBuilder();

        final GoFetchProto.DeviceId.Builder deviceID = GoFetchProto.DeviceId.newBuilder();
        deviceID.setDeviceId(mDeviceId);
        // The client type id matches the one sent by SetDeviceNicknameDelegate.
        deviceID.setClientTypeId(84);
        deviceID.setToken(mToken);
        trackLogRequest.setId(deviceID.build());

        // Each bound is set on its own, so a request can have only a start, only an end, both, or
        // neither.
        if (mFromTime != -1) trackLogRequest.setFromTime(mFromTime);
        if (mToTime != -1) trackLogRequest.setToTime(mToTime);

        goFetchRequest.setGetDBTrackLogRequest(trackLogRequest.build());
        serviceRequest.setGoFetchRequest(goFetchRequest.build());

        final List<RequestTypesProto.ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest>();
        requests.add(serviceRequest.build());

        return requests;
    }

    @Override
    public TrackLog translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {

        TrackLog trackLog = null;

        // assume only 1 response will be received
        final ResponseTypesProto.ServiceResponse serviceResponse = response.get(0);
        Log.d("GoFetch", serviceResponse.getGcsUuid());

        // If either sub-response is missing, the method returns null rather than an empty
        // TrackLog.
        if (!serviceResponse.hasGoFetchResponse()) {
            Log.e("TrackLogDelegate", "Service response has no gofetch response?!");
        } else {
            final GoFetchProto.GoFetchResponse goFetchResponse = serviceResponse.getGoFetchResponse();

            if (!goFetchResponse.hasTrackLogResponse()) {
                Log.e("TrackLogDelegate", "GoFetch response has no track log response?!");
            } else {
                final GoFetchProto.GetTrackLogResponse gtlResponse = goFetchResponse.getTrackLogResponse();
                // Presized to the position count; the points keep the order the service returned
                // them in.
                List<Location> points = new ArrayList<Location>(gtlResponse.getPositionsCount());
                for (int i = 0; i < gtlResponse.getPositionsCount(); i++) {
                    GoFetchProto.Position position = gtlResponse.getPositions(i);
                    GoFetchProto.Point point = position.getPoint();
                    // Latitude and longitude arrive as integers in the ScPoint and are converted
                    // to decimal degrees by SemicircleMath.
                    DataTypesProto.ScPoint scPoint = point.getLatLonInfo().getLatLon();
                    int lat = scPoint.getLat();
                    int lon = scPoint.getLon();
                    double alt = point.getAltitude();
                    long time = point.getPositionTimestamp();
                    double speed = position.getSpeed();

                    // An empty provider string is used because these points come from the service,
                    // not from a device provider.
                    Location location = new Location("");
                    location.setLatitude(SemicircleMath.semicircleToDecmal(lat));
                    location.setLongitude(SemicircleMath.semicircleToDecmal(lon));
                    // meters to feet
                    location.setAltitude(3.2808399 * alt);
                    location.setTime(time);
                    // The speed and position error doubles are narrowed to float, as Location
                    // stores them.
                    location.setSpeed((float) speed);
                    location.setAccuracy((float) position.getPositionError());
                    points.add(location);
                }
                // The device id is taken from the response rather than mDeviceId.
                trackLog = new TrackLog(gtlResponse.getId().getDeviceId(), points);
            }
        }

        return trackLog;
    }
}
