package com.garmin.android.apps.gtu.query;

import android.app.Activity;
import android.content.Context;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.DeviceStatusResponse;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.domain.PhoneCarrier;
import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;
import com.garmin.android.apps.gtu.domain.TrackLog;
import com.garmin.android.framework.garminonline.query.GcsUtil;
import com.garmin.android.framework.garminonline.query.TransactionProperties;
import com.garmin.android.framework.garminonline.query.TransactionStatusException;
import com.garmin.android.framework.util.AsyncTask;
import com.garmin.proto.generated.GoFetchProto;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Static entry points used for all query calls.
 */
public class QueryManager {
    /**
     * Applied to every query built here, including authenticate and myGarminLogin.
     */
    private static final boolean AUTHENTICATION_ENABLED = true;

    /**
     * Shared across the whole process. Written only by setCredentials, and read by manageQuery
     * when a 105 error needs a fresh login.
     */
    private static MyGarminAccountManager mCredentials = null;
    /**
     * Copied into the TransactionProperties when a query is built. Null until
     * setTransactionKey is called.
     */
    private static String mTransactionKey = null;
    /**
     * Shared by every query built here, so that a query retried after a re-login sends the new key.
     */
    private static final TransactionProperties mTransactionProperties = GcsUtil.getDefaultTransactionProperties();

    /**
     * Retrieves a list of devices associated to the given customerId.
     *
     * @param ctx         the calling activity context
     * @param customerId  the customer id
     * @return    a list of Device objects
     */
    public static AsyncTask<List<Device>> getDeviceList(Context ctx, long customerId) {
        // Every query method here follows one pattern. A delegate builds the request and
        // translates the response. The query gets authentication, a secure connection and the
        // current transaction properties. The task is returned without being run here; callers run
        // it, for example through manageQuery.
        DeviceListDelegate delegate = new DeviceListDelegate(ctx, customerId);
        GoFetchQuery<List <Device>> query = new GoFetchQuery<List <Device>>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<List<Device>>(query, null);
    }

    /**
     * Retrieves the device's track log.
     *
     * @param ctx         the calling activity context
     * @param unitId      the unit id of the device
     * @param fromTime    the beginning time of the interval of the track log
     * @param toTime      the ending time of the interval of the track log
     * @return  the track log of the device
     */
    public static AsyncTask<TrackLog> getDeviceTrackLog(Context ctx, String unitId, long fromTime, long toTime) {
        TrackLogDelegate delegate = new TrackLogDelegate(ctx, unitId, fromTime, toTime);
        GoFetchQuery<TrackLog> query = new GoFetchQuery<TrackLog>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<TrackLog>(query, null);
    }

    /**
     * Retrieves the status of the last ping sent to a device, from a given unique unitId.
     *
     * @param ctx         the calling activity context
     * @param unitId      the unit id of the device
     * @param pingNow     if true, pings the device with a position request
     * @return            a status response recieved from the most recent location request
     */
    public static AsyncTask<DeviceStatusResponse> getDeviceLatestLocation(Context ctx, String unitId, boolean pingNow) {
        // Defaults the ping type to POSITION.
        return getDeviceLatestLocation(ctx, unitId, pingNow, GoFetchProto.DeviceMessageType.POSITION);
    }

    /**
     * Retrieves the status of the last ping sent to a device, from a given unique unitId.
     *
     * @param ctx         the calling activity context
     * @param unitId      the unit id of the device
     * @param pingNow     if true, pings the device
     * @param type        the type of the ping request to send to the device
     * @return   a status response recieved from the most recent location request
     */
    public static AsyncTask<DeviceStatusResponse> getDeviceLatestLocation(Context ctx, String unitId, boolean pingNow, GoFetchProto.DeviceMessageType type) {
        DeviceStatusDelegate delegate = new DeviceStatusDelegate(ctx, unitId, pingNow, type);
        GoFetchQuery<DeviceStatusResponse> query = new GoFetchQuery<DeviceStatusResponse>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<DeviceStatusResponse>(query, null);
    }

    /**
     * Retrieves the current device configuration.
     *
     * @param ctx       the calling activity context
     * @param unitId    the unit id of the device
     * @return      the current device configuration
     */
    public static AsyncTask<DeviceConfig> getDeviceConfiguration(Context ctx, String unitId) {
        DeviceConfigDelegate delegate = new DeviceConfigDelegate(ctx, unitId);
        GoFetchQuery<DeviceConfig> query = new GoFetchQuery<DeviceConfig>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<DeviceConfig>(query, null);
    }

    /**
     * Combined device fetch. The time range and the four flags are passed unchanged to
     * DeviceInfoDelegate.
     */
    public static AsyncTask<Device> getDeviceInfo(Context ctx, String unitId, long startTime, long endTime,
            boolean getLocation, boolean getTrackLog, boolean getConfig, boolean pingDevice) {
        DeviceInfoDelegate delegate = new DeviceInfoDelegate(ctx, unitId, startTime, endTime, getLocation, getTrackLog, getConfig, pingDevice);
        GoFetchQuery<Device> query = new GoFetchQuery<Device>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Device>(query, null);
    }

    /**
     * Adds a new geo fence to the geo fence queue of the device with the given unitId.
     *
     * @param ctx         the calling activity context
     * @param unitId      the unit id of the device
     * @param geoFence    the fence that will be added
     * @return            the new device geo fence configuration
     */
    public static AsyncTask<Device> addGeoFence(Context ctx, String unitId, GeoFence geoFence) {
        AddGeoFenceDelegate delegate = new AddGeoFenceDelegate(ctx, unitId, geoFence);
        GoFetchQuery<Device> query = new GoFetchQuery<Device>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Device>(query, null);
    }

    /**
     * Updates the GeoFence information for a specified fence and device
     *
     * @param ctx         the calling activity context
     * @param unitId      the unit id of the device
     * @param geoFence    the fence that will be updated
     * @return            the new device geo fence configuration
     */
    public static AsyncTask<Device> updateGeoFence(Context ctx, String unitId, GeoFence geoFence) {
        UpdateGeoFenceDelegate delegate = new UpdateGeoFenceDelegate(ctx, unitId, geoFence);
        GoFetchQuery<Device> query = new GoFetchQuery<Device>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Device>(query, null);
    }

    /**
     * Deletes the GeoFence information for a specified fence on a specifed device
     *
     * @param ctx         the calling activity context
     * @param unitId      the unit id of the device
     * @param fenceId     the fence that will be delete
     * @return            the new device geo fence configuration
     */
    public static AsyncTask<Device> deleteGeoFence(Context ctx, String unitId, long fenceId) {
        DeleteGeoFenceDelegate delegate = new DeleteGeoFenceDelegate(ctx, unitId, fenceId);
        GoFetchQuery<Device> query = new GoFetchQuery<Device>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Device>(query, null);
    }

    /**
     * Sends a new device configuration to the server.
     *
     * @param ctx         the calling activity context
     * @param deviceConfig a new DeviceConfig for this device
     * @return             true if request was accepted by system
     */
    public static AsyncTask<Boolean> saveDeviceSettings(Context ctx, DeviceConfig deviceConfig ) {
        SaveDeviceSettingsDelegate delegate = new SaveDeviceSettingsDelegate(ctx, deviceConfig);
        GoFetchQuery<Boolean> query = new GoFetchQuery<Boolean>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Boolean>(query, null);
    }

    /***
     * Clears the track log associated with this device, with the given device unit ID
     *
     * @param ctx Context
     * @param unitId Unit ID of device to use
     * @return true if successful
     */
    public static AsyncTask<Boolean> deleteTracklog(Context ctx, String unitId) {
        DeleteTracklogDelegate delegate = new DeleteTracklogDelegate(ctx, unitId);
        GoFetchQuery<Boolean> query = new GoFetchQuery<Boolean>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Boolean>(query, null);
    }

    /**
     * Retrieves the continuous tracking sessions for the given device and tracker.
     *
     * @param ctx Context
     * @param deviceId ID of the device
     * @param trackerId Tracker ID
     * @return Continuous tracking master sessions by ID
     */
    public static AsyncTask<Map<String, ContinuousTrackingMasterSession>> getContinuousTrackingSessions(Context ctx, String deviceId, String trackerId) {
        RetrieveCTSessionsDelegate delegate = new RetrieveCTSessionsDelegate(ctx, deviceId, trackerId);
        // Tracker-service operations use TrackerQuery instead of GoFetchQuery, but they are
        // configured the same way.
        TrackerQuery<Map<String, ContinuousTrackingMasterSession>> query = new TrackerQuery<Map<String, ContinuousTrackingMasterSession>>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Map<String, ContinuousTrackingMasterSession>>(query, null);
    }

    /**
     * Add a new continuous tracking session.  The session parameters can be supplied using the
     * function arguments.
     *
     * @param ctx Context
     * @param trackerId Your tracker ID
     * @param message Message for the subscribers
     * @param nickName Nickname of the device
     * @param startTime The start time for the tracking session
     * @param duration The duration of the tracking session
     * @param info List of NotificationInfo objects, each representing one potential subscriber
     * @return An updates list of ContinuousTrackingMasterSession objects
     */
    public static AsyncTask<Map<String, ContinuousTrackingMasterSession>> addContinuousTrackingSession(Context ctx, String trackerId, String message, String nickName, long startTime, long duration, List<NotificationInfo> info) {
        // All session parameters, including the subscriber list, go to the delegate in a single
        // request.
        AddCTSessionDelegate delegate = new AddCTSessionDelegate(ctx, trackerId, nickName, message, startTime, duration, info);
        TrackerQuery<Map<String, ContinuousTrackingMasterSession>> query = new TrackerQuery<Map<String, ContinuousTrackingMasterSession>>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Map<String, ContinuousTrackingMasterSession>>(query, null);
    }

    /**
     * Add subscribers to a specific tracking session.
     *
     * @param ctx Context
     * @param masterSessionId Master tracking session ID
     * @param message Message for the subscribers
     * @param info List of subscribers to add to the session
     * @return An updated list of ContinuousTrackingSession objects
     */
    public static AsyncTask<Map<String, ContinuousTrackingSession>> addSubscribers(Context ctx, String masterSessionId, String message, List<NotificationInfo> info) {
        AddSubscribersDelegate delegate = new AddSubscribersDelegate(ctx, masterSessionId, message, info);
        TrackerQuery<Map<String, ContinuousTrackingSession>> query = new TrackerQuery<Map<String, ContinuousTrackingSession>>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Map<String, ContinuousTrackingSession>>(query, null);
    }

    /**
     * Edits the start and end time for a given continuous tracking session.
     *
     * @param ctx Context
     * @param masterSessionId Master tracking session ID
     * @param start Updated start time
     * @param end Updates end time
     * @return An updates list of ContinuousTrackingMasterSession objects
     */
    public static AsyncTask<Map<String, ContinuousTrackingMasterSession>> editSessionDuration(Context ctx, String masterSessionId, long start, long end) {
        EditSessionDurationDelegate delegate = new EditSessionDurationDelegate(ctx, masterSessionId, start, end);
        TrackerQuery<Map<String, ContinuousTrackingMasterSession>> query = new TrackerQuery<Map<String, ContinuousTrackingMasterSession>>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Map<String, ContinuousTrackingMasterSession>>(query, null);
    }

    /**
     * Stops a continuous tracking session.
     *
     * @param ctx Context
     * @param masterSessionId Master tracking session ID
     * @return ID of the stopped session
     */
    public static AsyncTask<String> stopContinuousTrackingSession(Context ctx, String masterSessionId) {
        StopCTSessionDelegate delegate = new StopCTSessionDelegate(ctx, masterSessionId);
        TrackerQuery<String> query = new TrackerQuery<String>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<String>(query, null);
    }

    /**
     * Stops all current tracking sessions.
     *
     * @param ctx Context
     * @param sessions List of master session IDs to stop
     * @return List of stoped session IDs
     */
    public static AsyncTask<List<String>> stopAllCurrentSessions(Context ctx, List<String> sessions) {
        // The whole list of session ids is sent in one query, not one query per session.
        StopAllCurrentSessionsDelegate delegate = new StopAllCurrentSessionsDelegate(ctx, sessions);
        TrackerQuery<List<String>> query = new TrackerQuery<List<String>>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<List<String>>(query, null);
    }

    /**
     * Deletes a continuous tracking session.
     *
     * @param ctx Context
     * @param masterId Master session ID
     * @param subIds Subscriber session IDs
     * @return True if the delete was successful
     */
    public static AsyncTask<Boolean> deleteContinuousTrackingSession(Context ctx, String masterId, List<String> subIds) {
        // The master id and all subscriber ids go in one request, and a single Boolean comes back.
        DeleteCTSessionDelegate delegate = new DeleteCTSessionDelegate(ctx, masterId, subIds);
        TrackerQuery<Boolean> query = new TrackerQuery<Boolean>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Boolean>(query, null);
    }

    /**
     * Retrieves the device's tracker ID.
     *
     * @param ctx
     * @param unitId
     * @return The tracker ID
     */
    public static AsyncTask<String> fetchTrackerId(Context ctx, String unitId) {
        FetchTrackerIdDelegate delegate = new FetchTrackerIdDelegate(ctx, unitId);
        TrackerQuery<String> query = new TrackerQuery<String>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<String>(query, null);
    }

    /***
     * Requests a tracker ID for the given device unit ID and device nickname.
     *
     * @param ctx
     * @param unitId
     * @param nickname
     * @return Tracker ID
     */
    public static AsyncTask<String> requestTrackerId(Context ctx, String unitId, String nickname) {
        RequestTrackerIdDelegate delegate = new RequestTrackerIdDelegate(ctx, unitId, nickname);
        TrackerQuery<String> query = new TrackerQuery<String>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<String>(query, null);
    }

    /***
     * Retrieves the list of scheduled check-ins from the device with the given unit ID.
     *
     * @param ctx
     * @param unitId
     * @param customerId
     * @return Scheduled check-ins
     */
    public static AsyncTask<Map<Long, ScheduledCheckIn>> getCheckIns(Context ctx, String unitId, long customerId) {
        GetCheckInsDelegate delegate = new GetCheckInsDelegate(ctx, unitId, customerId);
        GoFetchQuery<Map<Long, ScheduledCheckIn>> query = new GoFetchQuery<Map<Long, ScheduledCheckIn>>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Map<Long, ScheduledCheckIn>>(query, null);
    }

    /**
     * Every argument, including the days and notification lists, goes unchanged to
     * AddUpdateCheckInDelegate. The result has the same map type as getCheckIns.
     */
    public static AsyncTask<Map<Long, ScheduledCheckIn>> addOrUpdateCheckIn(Context ctx, String unitId, 
            String nickname, int hour, int minute, long id, int index, List<Integer> days, List<NotificationInfo> notifications) {
        AddUpdateCheckInDelegate delegate = new AddUpdateCheckInDelegate(ctx, unitId, nickname, hour, minute, id, index, days, notifications);
        GoFetchQuery<Map<Long, ScheduledCheckIn>> query = new GoFetchQuery<Map<Long, ScheduledCheckIn>>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Map<Long, ScheduledCheckIn>>(query, null);
    }

    /**
     * Removes the check-in with checkInId from the unit. The result type matches getCheckIns.
     */
    public static AsyncTask<Map<Long, ScheduledCheckIn>> deleteCheckIn(Context ctx, String unitId, long checkInId) {
        DeleteCheckInDelegate delegate = new DeleteCheckInDelegate(ctx, unitId, checkInId);
        GoFetchQuery<Map<Long, ScheduledCheckIn>> query = new GoFetchQuery<Map<Long, ScheduledCheckIn>>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Map<Long, ScheduledCheckIn>>(query, null);
    }

    /***
     * Retrieves the tracking session ID for the given unit ID.
     *
     * @param ctx
     * @param unitId
     * @return Tracking session ID
     */
    public static AsyncTask<String> getTrackingSessionId(Context ctx, String unitId) {
        TrackerSessionDelegate delegate = new TrackerSessionDelegate(ctx, unitId);
        TrackerQuery<String> query = new TrackerQuery<String>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<String>(query, null);
    }

    /**
     * Activates a subscriber for a tracking session.
     *
     * @param ctx
     * @param userId
     * @param username
     * @param sessionId
     * @return True if the subscriber was activated
     */
    public static AsyncTask<Boolean> activateSubscriber(Context ctx, String userId, String username, String sessionId) {
        ActivateSubscriberDelegate delegate = new ActivateSubscriberDelegate(ctx, userId, username, sessionId);
        TrackerQuery<Boolean> query = new TrackerQuery<Boolean>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Boolean>(query, null);
    }

    /**
     * Retrieves the trackable device for the given tracking session.
     *
     * @param ctx
     * @param sessionId
     * @param isTracklogRequired
     * @param startTime
     * @param timeLimit
     * @param deviceType
     * @return Trackable device
     */
    public static AsyncTask<Device> getTrackableDevice(Context ctx, String sessionId, boolean isTracklogRequired, long startTime, long timeLimit, Device.DeviceType deviceType) {
        TrackerRequestDelegate delegate = new TrackerRequestDelegate(ctx, sessionId, isTracklogRequired, startTime, timeLimit, deviceType);
        TrackerQuery<Device> query = new TrackerQuery<Device>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Device>(query, null);
    }

    /**
     * Authenticates the user, initializes transaction key.
     *
     * @param ctx
     * @param credentials
     * @return MyGarminAccountManager containing transaction data
     */
    public static AsyncTask<MyGarminAccountManager> authenticate(Context ctx, MyGarminAccountManager credentials) {
        GarminTrackerAuthenticationDelegate delegate = new GarminTrackerAuthenticationDelegate(ctx, credentials);
        // Login queries use AuthQuery. This query also carries the current transaction key, which
        // is null before the first login.
        AuthQuery<MyGarminAccountManager> query = new AuthQuery<MyGarminAccountManager>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<MyGarminAccountManager>(query, null);
    }

    /**
     * Sends the request for unitId through WakeupDelegate; the Boolean comes from that delegate.
     */
    public static AsyncTask<Boolean> wakeDevice(Context ctx, String unitId) {
        WakeupDelegate delegate = new WakeupDelegate(ctx, unitId);
        GoFetchQuery<Boolean> query = new GoFetchQuery<Boolean>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Boolean>(query, null);
    }

    /**
     * Logs into the MyGarmin account.
     *
     * @param ctx
     * @param credentials
     * @return A customerID and status code
     */
    public static AsyncTask<MyGarminAccountManager> myGarminLogin(Context ctx, MyGarminAccountManager credentials) {
        MyGarminAccountDelegate delegate = new MyGarminAccountDelegate(ctx, credentials);
        AuthQuery<MyGarminAccountManager> query = new AuthQuery<MyGarminAccountManager>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        // credentials is dereferenced here, so a null argument throws NullPointerException when
        // this method is called, not when the task runs. This is the only query whose secure flag
        // follows a caller setting; all others are always secure.
        if (credentials.getUseSSL()) {
            query.setSecure(true);
        }
        else {
            query.setSecure(false);
        }
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<MyGarminAccountManager>(query, null);
    }

    /**
     * Takes no device or customer argument; only the context reaches the delegate.
     */
    public static AsyncTask<List<PhoneCarrier>> getPhoneCarriers(Context ctx) {
        PhoneCarrierDelegate delegate = new PhoneCarrierDelegate(ctx);
        GoFetchQuery<List<PhoneCarrier>> query = new GoFetchQuery<List<PhoneCarrier>>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<List<PhoneCarrier>>(query, null);
    }

    /**
     * Sets the device's nickname.
     *
     * @param ctx
     * @param unitId Assigns the device with this nickname, identified by unitId
     * @param name Name to assign to this device
     * @return True if the nickname was saved correctly, otherwise false
     */
    public static AsyncTask<Boolean> setDeviceNickname(Context ctx, String unitId, String name) {
        SetDeviceNicknameDelegate delegate = new SetDeviceNicknameDelegate(ctx, unitId, name);
        GoFetchQuery<Boolean> query = new GoFetchQuery<Boolean>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<Boolean>(query, null);
    }

    /**
     * Marks the device as having entered a tracking session.
     *
     * @param ctx
     * @param unitId
     * @return The device status response
     */
    public static AsyncTask<DeviceStatusResponse> startTrackingSession(Context ctx, String unitId) {
        // Differs from stopTrackingSession only by passing true to the delegate.
        ContinuousTrackingSessionDelegate delegate = new ContinuousTrackingSessionDelegate(ctx, unitId, true);
        GoFetchQuery<DeviceStatusResponse> query = new GoFetchQuery<DeviceStatusResponse>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<DeviceStatusResponse>(query, null);
    }

    /**
     * Marks the device as having stopped a session.
     *
     * @param ctx
     * @param unitId
     * @return The device status response
     */
    public static AsyncTask<DeviceStatusResponse> stopTrackingSession(Context ctx, String unitId) {
        // Differs from startTrackingSession only by passing false to the delegate.
        ContinuousTrackingSessionDelegate delegate = new ContinuousTrackingSessionDelegate(ctx, unitId, false);
        GoFetchQuery<DeviceStatusResponse> query = new GoFetchQuery<DeviceStatusResponse>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<DeviceStatusResponse>(query, null);
    }

    /**
     * Retrieves the publisher usage of the given device.
     *
     * @param ctx
     * @param device
     * @return Publisher usage values
     */
    public static AsyncTask<List<Integer>> getPublisherUsage(Context ctx, GtuDevice device) {
        // Takes the whole GtuDevice rather than a unit id.
        PublisherUsageDelegate delegate = new PublisherUsageDelegate(ctx, device);
        GoFetchQuery<List<Integer>> query = new GoFetchQuery<List<Integer>>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<List<Integer>>(query, null);
    }

    /**
     * Sends only the unit id through SendConfigToDeviceDelegate. Unlike saveDeviceSettings, it
     * carries no DeviceConfig.
     */
    public static AsyncTask<Boolean> sendConfigToDevice(Context ctx, String unitId) {
        SendConfigToDeviceDelegate delegate = new SendConfigToDeviceDelegate(ctx, unitId);
        GoFetchQuery<Boolean> query = new GoFetchQuery<Boolean>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());
        
        return new AsyncTask<Boolean>(query, null);
    }

    /**
     * Uses GoFetchQuery even though it returns ContinuousTrackingSession objects, while the other
     * session queries use TrackerQuery.
     */
    public static AsyncTask<List<ContinuousTrackingSession>> getGtuSessions(Context ctx, String userId) {
        GetGtuSessionDelegate delegate = new GetGtuSessionDelegate(ctx, userId);
        GoFetchQuery<List<ContinuousTrackingSession>> query = new GoFetchQuery<List<ContinuousTrackingSession>>(ctx, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());

        return new AsyncTask<List<ContinuousTrackingSession>>(query, null);
    }

    /**
     * Sets the transaction key, used for authentication for every query.  To be called when the
     * login and authentication query completes.
     *
     * @param key The new transaction ID from the authentication query
     */
    public static synchronized void setTransactionKey(String key) {
        // Synchronized with getTransactionProperties. Also reaches queries built earlier, which share the properties object.
        mTransactionKey = key;
        mTransactionProperties.mTransactionKey = key;
    }

    /**
     * To be called when the authentication query completes so the username and account information
     * is saved.
     *
     * @param credentials
     */
    public static void setCredentials(MyGarminAccountManager credentials) {
        // Stored by reference. manageQuery later passes this same object to authenticate and reads
        // its key afterwards.
        mCredentials = credentials;
    }

    /**
     * Gets a specific set of Transaction Properties, containing the transaction key.
     *
     * @return The TransactionProperties object containing information for various queries
     */
    private static synchronized TransactionProperties getTransactionProperties() {
        // Starts from the framework defaults and overrides only the client type, the key and the
        // server URL.
        TransactionProperties transProps = mTransactionProperties;
        // This fixed client type id is attached to every query built by this class.
        transProps.mClientTypeId = "84";
        // mTransactionKey is null until the first call to setTransactionKey.
        transProps.mTransactionKey = mTransactionKey;
        // Every query targets the same GCS server URL, whichever query class wraps it.
        transProps.mServerUrl = GcsUtil.GARMIN_GCS_SERVER_URL;

        return transProps;
    }

    /***
     * Facade method to execute an AsyncTask QueryManager method, reauthenticating automatically if
     * the server reports transaction error 105. If reauthentication fails, the device cache is
     * cleared and the activity is finished.
     * @param ctx The activity context
     * @param task A {@link com.garmin.android.framework.util.AsyncTask} that extends Callable
     * @return Depends on the Callable response, but generally one of the <?> classes that the QueryManager
     * uses
     * @throws Exception
     */
    public static <T> T manageQuery(Activity ctx, AsyncTask<T> task) throws Exception {
        // Stays null unless a call completes. The caller therefore gets null only after a failed
        // re-login; any other failure is thrown to it.
        T o = null;
        try {
            // The first attempt runs on the calling thread. Failures arrive wrapped in
            // ExecutionException and are unwrapped below.
            o = task.call();
        }
        catch (ExecutionException e) {
            Throwable cause = e.getCause();

            // Causes that are not TransactionStatusException are rethrown.
            if (cause instanceof TransactionStatusException) {
                TransactionStatusException error = (TransactionStatusException) cause;
                switch (error.getErrorCode()) {
                // Only error code 105 starts re-authentication. Every other code falls to default,
                // and is rethrown.
                case 105:
                    // Logs in again with the credentials last stored by setCredentials. If none
                    // were stored, null is passed to the delegate.
                    AsyncTask<MyGarminAccountManager> loginTask = QueryManager.authenticate(ctx, mCredentials);
                    try {
                        // The login also runs on the calling thread, so manageQuery blocks for
                        // both the login and the retried query.
                        MyGarminAccountManager result = loginTask.call();

                        if (result != null) {
                            // Any status other than VALID counts as a failed login. The cached devices
                            // are dropped, the activity is finished, and null is returned.
                            if (result.getStatus() != MyGarminAccountManager.VALID) {
                                DeviceCache.getInstance().clear();
                                ctx.finish();
                            }
                            else {
                                // The key is read from mCredentials, the object handed to
                                // authenticate, not from result.
                                QueryManager.setTransactionKey(mCredentials.getTxnKey());
                                // The original task is retried exactly once. If the retry fails,
                                // it is not caught again and the exception reaches the caller.
                                o = task.call();
                            }
                        }
                        else {
                            // A null login result is handled the same way as a failed status.
                            DeviceCache.getInstance().clear();
                            ctx.finish();
                        }
                    }
                    catch (Exception inner) {
                        // Exceptions from the login or the retry are rethrown unchanged. The outer
                        // catch below does not see them, because Java never routes an exception
                        // thrown inside one catch clause to a sibling clause.
                        throw inner;
                    }
                    break;
                default:
                    throw e;
                }
            }
            else {
                throw e;
            }
        }
        catch (Exception e) {
            // Any other exception from the first call reaches the caller unchanged.
            throw e;
        }

        return o;
    }
}
