/*
 * Answers device, geofence, tracking-session, check-in and account requests with AsyncTask objects
 * whose Callables return results from DemoUtil, a constant true, or fixed values built in place.
 * Only startTrackingSession and stopTrackingSession build a GoFetchQuery, authenticated and
 * secure, and hand it to runWithCurrentProperties, which reapplies the transaction properties each
 * time the task is called. Two static fields hold the shared state: the transaction key read by
 * getTransactionProperties and the credentials used for re-login. manageQuery ties them together:
 * when a task fails with error code 105 it logs in with the stored credentials, stores the new key
 * in QueryManager and here, and calls the same task again, so a tracking query then carries the
 * new key. setCredentials therefore has to be called before any manageQuery call that can reach
 * the re-login path.
 */
package com.garmin.android.apps.gtu.util;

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
import com.garmin.android.apps.gtu.query.ContinuousTrackingSessionDelegate;
import com.garmin.android.apps.gtu.query.GoFetchQuery;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.framework.garminonline.query.GcsUtil;
import com.garmin.android.framework.garminonline.query.TransactionProperties;
import com.garmin.android.framework.garminonline.query.TransactionStatusException;
import com.garmin.android.framework.util.AsyncTask;
import com.garmin.proto.generated.GoFetchProto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class DemoQueryManager {
    
    /**
     * Passed to setAuthenticationEnabled on both tracking-session queries.
     */
    private static final boolean AUTHENTICATION_ENABLED = true;
    
    /**
     * Kept for manageQuery's re-login; myGarminLogin fills in this same object, so after that call
     * its getTxnKey returns the fresh key. Null until setCredentials runs.
     */
    private static MyGarminAccountManager mCredentials = null;
    
    /**
     * Read by getTransactionProperties each time a tracking query runs, so a key set later reaches
     * the next run. It is null until setTransactionKey is called.
     */
    private static String mTransactionKey = null;
    
    /**
     * The task's result is the list DemoUtil.getFakeDeviceList builds from the context; a new task
     * is created on every call.
     */
    public static AsyncTask<List<Device>> getDeviceList(final Context context, long customerId) {
        
        AsyncTask<List<Device>> list = null;
        
            list = new AsyncTask<List<Device>>(new Callable<List<Device>>() {
                
                @Override
                public List<Device> call() throws Exception {
                    return DemoUtil.getFakeDeviceList(context);
                }
            }, null);
        
        return list;
    }
    
    public static AsyncTask<DeviceStatusResponse> getDeviceLatestLocation(final Context context, final String deviceId, final boolean pingDevice) {
        
        return getDeviceLatestLocation(context, deviceId, pingDevice, GoFetchProto.DeviceMessageType.POSITION);
    }
    
    /**
     * The task's result is built by DemoUtil.getFakeDeviceStatusResponse from the context alone,
     * the same for both overloads.
     */
    public static AsyncTask<DeviceStatusResponse> getDeviceLatestLocation(final Context context, final String deviceId, final boolean pingDevice, final GoFetchProto.DeviceMessageType pingType) {
        
        AsyncTask<DeviceStatusResponse> returnValue = null;
            
            returnValue = new AsyncTask<DeviceStatusResponse>(new Callable<DeviceStatusResponse>() {

                @Override
                public DeviceStatusResponse call() throws Exception {
                    return DemoUtil.getFakeDeviceStatusResponse(context);
                }
            }, null);
        
        return returnValue;
    }
    
    /**
     * A new task is created on each call, so callers never share one; the result comes from
     * DemoUtil.getFakeDeviceConfig.
     */
    public static AsyncTask<DeviceConfig> getDeviceConfiguration(final Context context, String deviceId) {
    
        return new AsyncTask<DeviceConfig>(new Callable<DeviceConfig>() {

            @Override
            public DeviceConfig call() throws Exception {
                return DemoUtil.getFakeDeviceConfig(context);
            }
        }, null);
    }
    
    public static AsyncTask<TrackLog> getDeviceTrackLog(final Context context, String deviceId, long fromTimeGmt, long toTimeGmt) {
        
        return new AsyncTask<TrackLog>(new Callable<TrackLog>() {

            @Override
            public TrackLog call() throws Exception {
                return DemoUtil.getFakeTrackLog(context);
            }
        }, null);
    }
    
    /**
     * Completes with true every time it is called, so a caller always sees the wake as successful.
     */
    public static AsyncTask<Boolean> wakeDevice(final Context context, String deviceId) {
        
        return new AsyncTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return true;
            }
        }, null);
    }
    
    /**
     * Whatever flags are passed, the result is the Device returned by DemoUtil.getFakeDeviceInfo.
     */
    public static AsyncTask<Device> getDeviceInfo(final Context context, String deviceId, long fromTimeGmt, long toTimeGmt, boolean includeDeviceConfig, boolean includeLatestLocation, boolean wakeDevice, boolean includeTrackLog) {
        
        return new AsyncTask<Device>(new Callable<Device>() {

            @Override
            public Device call() throws Exception {
                return DemoUtil.getFakeDeviceInfo(context);
            }
        }, null);
    }
    
    /**
     * The fence is captured by reference and handed to DemoUtil.addGeoFence only when the task is
     * called, not when this method runs, so changes made to it in between are seen.
     */
    public static AsyncTask<Device> addGeoFence(final Context context, final String deviceId, final GeoFence fence) {
        
        return new AsyncTask<Device>(new Callable<Device>() {

            @Override
            public Device call() throws Exception {
                return DemoUtil.addGeoFence(context, deviceId, fence);
            }
        }, null);
    }
    
    /**
     * As with addGeoFence, the work happens only when the task is called; the result is the Device
     * DemoUtil.updateGeoFence returns.
     */
    public static AsyncTask<Device> updateGeoFence(final Context context, final String deviceId, final GeoFence fence) {
        
        return new AsyncTask<Device>(new Callable<Device>() {

            @Override
            public Device call() throws Exception {
                return DemoUtil.updateGeoFence(context, deviceId, fence);
            }
        }, null);
    }
    
    /**
     * The fence is identified here by fenceId alone, unlike add and update, which pass the whole
     * GeoFence.
     */
    public static AsyncTask<Device> deleteGeoFence(final Context context, final String deviceId, final long fenceId) {
        
        return new AsyncTask<Device>(new Callable<Device>() {

            @Override
            public Device call() throws Exception {
                return DemoUtil.deleteGeoFence(context, deviceId, fenceId);
            }
        }, null);
    }
    
    /**
     * Always completes with true.
     */
    public static AsyncTask<Boolean> saveDeviceSettings(final Context context, final DeviceConfig config) {
        
        return new AsyncTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return true;
            }
        }, null);
    }
    
    public static AsyncTask<Boolean> deleteTracklog(final Context context, String deviceId) {
        
        return new AsyncTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return true;
            }
        }, null);
    }
    
    public static AsyncTask<Map<String, ContinuousTrackingMasterSession>> getContinuousTrackingSessions(final Context context, String deviceId) {
        
        return new AsyncTask<Map<String, ContinuousTrackingMasterSession>>(new Callable<Map<String, ContinuousTrackingMasterSession>>() {

            @Override
            public Map<String, ContinuousTrackingMasterSession> call() throws Exception {
                return DemoUtil.getFakeCTSessions(context);
            }
        }, null);
    }
    
    /**
     * No device ID is taken; the dates and notification list go to DemoUtil.addCTSession, and the
     * task's result is the session map it returns.
     */
    public static AsyncTask<Map<String, ContinuousTrackingMasterSession>> addContinuousTrackingSession(final Context context, final long startDate, final long endDate, final List<NotificationInfo> infoList) {
        
        return new AsyncTask<Map<String, ContinuousTrackingMasterSession>>(new Callable<Map<String, ContinuousTrackingMasterSession>>() {

            @Override
            public Map<String, ContinuousTrackingMasterSession> call() throws Exception {
                return DemoUtil.addCTSession(context, startDate, endDate, infoList);
            }
        }, null);
    }
    
    /**
     * Passes both the new and the original master-session UUID through unchanged to
     * DemoUtil.updateCTSession.
     */
    public static AsyncTask<Map<String, ContinuousTrackingMasterSession>> updateContinuousTrackingSession(
            final Context context, final String masterSessionUuid, final String originalMasterSessionUuid, final long startDate, final long endDate, final List<NotificationInfo> infoList) {
        
        return new AsyncTask<Map<String, ContinuousTrackingMasterSession>>(new Callable<Map<String, ContinuousTrackingMasterSession>>() {

            @Override
            public Map<String, ContinuousTrackingMasterSession> call() throws Exception {
                return DemoUtil.updateCTSession(context, masterSessionUuid, originalMasterSessionUuid, startDate, endDate, infoList);
            }
        }, null);
    }
    
    /**
     * The result is the Boolean from DemoUtil.deleteCTSession, not a constant true as in the
     * settings methods.
     */
    public static AsyncTask<Boolean> deleteContinuousTrackingSession(final Context context, final String masterSessionUuid, final List<String> sessionIds) {
        
        return new AsyncTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return DemoUtil.deleteCTSession(context, masterSessionUuid, sessionIds);
            }
        }, null);
    }
    
    public static AsyncTask<Boolean> stopAllCurrentSessions(final Context context, final List<String> masterSessionIdList) {
        
        return new AsyncTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return DemoUtil.stopAllCurrentSessions(context, masterSessionIdList);
            }
        }, null);
    }
    
    public static AsyncTask<Boolean> stopCurrentSession(final Context context, final String deviceSessionUuid) {
        
        return new AsyncTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return DemoUtil.stopCurrentSession(context, deviceSessionUuid);
            }
        }, null);
    }
    
    /**
     * Takes no arguments; DemoUtil.getScheduledCheckInsMap supplies the check-ins keyed by Long.
     */
    public static AsyncTask<Map<Long, ScheduledCheckIn>> getScheduledCheckIns() {
        
        return new AsyncTask<Map<Long, ScheduledCheckIn>>(new Callable<Map<Long, ScheduledCheckIn>>() {

            @Override
            public Map<Long, ScheduledCheckIn> call() throws Exception {
                return DemoUtil.getScheduledCheckInsMap();
            }
        }, null);
    }
    
    /**
     * No range check on hour, minute or daysList happens here, so any values reach
     * DemoUtil.addCheckIn when the task runs.
     */
    public static AsyncTask<Map<Long, ScheduledCheckIn>> addCheckIn(final Context context, final String deviceId, final String recipientName, final int hour, final int minute, 
            final List<Integer> daysList, final List<NotificationInfo> notificationInfoList) {
        
        return new AsyncTask<Map<Long, ScheduledCheckIn>>(new Callable<Map<Long, ScheduledCheckIn>>() {

            @Override
            public Map<Long, ScheduledCheckIn> call() throws Exception {
                return DemoUtil.addCheckIn(context, deviceId, recipientName, hour, minute, daysList, notificationInfoList);
            }
        }, null);
    }
    
    /**
     * Takes the same arguments as addCheckIn plus myGarminId, and passes all of them on to
     * DemoUtil.updateCheckIn.
     */
    public static AsyncTask<Map<Long, ScheduledCheckIn>> updateCheckIn(final Context context, final String deviceId, final long myGarminId, final String recipientName, final int hour, final int minute, 
            final List<Integer> daysList, final List<NotificationInfo> notificationInfoList) {
        
        return new AsyncTask<Map<Long, ScheduledCheckIn>>(new Callable<Map<Long, ScheduledCheckIn>>() {

            @Override
            public Map<Long, ScheduledCheckIn> call() throws Exception {
                return DemoUtil.updateCheckIn(context, deviceId, myGarminId, recipientName, hour, minute, daysList, notificationInfoList); 
            }
        }, null);
    }
    
    /**
     * The check-in is identified by deviceId and myGarminId; the result is the map
     * DemoUtil.deleteCheckIn returns.
     */
    public static AsyncTask<Map<Long, ScheduledCheckIn>> deleteCheckIn(final Context context, final String deviceId, final long myGarminId) {
        
        return new AsyncTask<Map<Long, ScheduledCheckIn>>(new Callable<Map<Long, ScheduledCheckIn>>() {

            @Override
            public Map<Long, ScheduledCheckIn> call() throws Exception {
                return DemoUtil.deleteCheckIn(context, deviceId, myGarminId);
            }
        }, null);
    }
    
    /**
     * Fills in the given credentials object in place and returns that same object. VALID is the
     * only value manageQuery treats as a successful login; any other status makes it finish the
     * activity. A null credentials argument throws a NullPointerException when the task is called.
     */
    public static AsyncTask<MyGarminAccountManager> myGarminLogin(final Context context, final MyGarminAccountManager credentials){
        
        return new AsyncTask<MyGarminAccountManager>(new Callable<MyGarminAccountManager>() {
            
            @Override
            public MyGarminAccountManager call() throws Exception {
                credentials.setTxnKey("abcd13389");
                credentials.setUserId("007");
                credentials.setStatus(MyGarminAccountManager.VALID);
                return credentials;
            }
        }, null);
    }
    
    public static AsyncTask<List<PhoneCarrier>> getPhoneCarriers(final Context context) {
        
        return new AsyncTask<List<PhoneCarrier>>(new Callable<List<PhoneCarrier>>() {

            @Override
            public List<PhoneCarrier> call() throws Exception {
                return DemoUtil.getPhoneCarriers();
            }
        }, null);
    }
    
    public static AsyncTask<Boolean> setDeviceNickname(final Context context, final String deviceId, final String nickname) {
        
        return new AsyncTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return true;
            }
        }, null);
    }
    
    public static AsyncTask<Boolean> sendConfigToDevice() {
        
        return new AsyncTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return true;
            }
        }, null);
    }
    
    public static AsyncTask<DeviceStatusResponse> startTrackingSession(final Context context, final String deviceId) {
        
        // Passing true here and false in stopTrackingSession is the only difference between the
        // two queries these methods build.
        ContinuousTrackingSessionDelegate delegate = new ContinuousTrackingSessionDelegate(context, deviceId, true);
        GoFetchQuery<DeviceStatusResponse> query = new GoFetchQuery<DeviceStatusResponse>(context, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        // The transaction properties, including the current key, are set again each time the task
        // runs.
        query.setTransactionProperties(getTransactionProperties());
        
        return runWithCurrentProperties(query);
    }
    
    /**
     * The task keeps the same query object, so calling it a second time, as manageQuery does after
     * a re-login, reruns that query; refreshing the properties inside call() is what lets the
     * retry carry the newly stored key.
     */
    private static AsyncTask<DeviceStatusResponse> runWithCurrentProperties(final GoFetchQuery<DeviceStatusResponse> query) {
        
        return new AsyncTask<DeviceStatusResponse>(new Callable<DeviceStatusResponse>() {

            @Override
            public DeviceStatusResponse call() throws Exception {
                // Reading mTransactionKey now rather than when the query was built: a first run
                // fails with 105, manageQuery stores key K, and the second run sends K.
                query.setTransactionProperties(getTransactionProperties());
                return query.call();
            }
        }, null);
    }
    
    public static AsyncTask<DeviceStatusResponse> stopTrackingSession(final Context context, final String deviceId) {
        
        ContinuousTrackingSessionDelegate delegate = new ContinuousTrackingSessionDelegate(context, deviceId, false);
        GoFetchQuery<DeviceStatusResponse> query = new GoFetchQuery<DeviceStatusResponse>(context, delegate);
        query.setAuthenticationEnabled(AUTHENTICATION_ENABLED);
        query.setSecure(true);
        query.setTransactionProperties(getTransactionProperties());
        
        return runWithCurrentProperties(query);
    }
    
    /**
     * Completes with a new empty list on each call, whatever userId is given.
     */
    public static AsyncTask<List<ContinuousTrackingSession>> getGtuSessions(final Context context, final String userId) {
        
        return new AsyncTask<List<ContinuousTrackingSession>>(new Callable<List<ContinuousTrackingSession>>() {

            @Override
            public List<ContinuousTrackingSession> call() throws Exception {
                return new ArrayList<ContinuousTrackingSession>();
            }
        }, null);
    }
    
    /**
     * Returns a freshly built two-element list holding the same fixed value twice.
     */
    public static AsyncTask<List<Integer>> getPublisherUsage(final Context context, final GtuDevice device) {
        
        return new AsyncTask<List<Integer>>(new Callable<List<Integer>>() {

            @Override
            public List<Integer> call() throws Exception {
                List<Integer> usage = new ArrayList<Integer>(2);
                usage.add(Integer.valueOf(162000000));
                usage.add(Integer.valueOf(162000000));
                return usage;
            }
        }, null);
    }
    
    /**
     * manageQuery calls this after a re-login with the same key it gives QueryManager; the
     * tracking tasks read it on their next run.
     */
    public static void setTransactionKey(final String transactionKey) {
        mTransactionKey = transactionKey;
    }
    
    /**
     * Must be set before manageQuery can reach its re-login path, since that path passes this
     * field to myGarminLogin.
     */
    public static void setCredentials(final MyGarminAccountManager credentials) {
        mCredentials = credentials;
    }
    
    /**
     * Starts from GcsUtil's default properties and overwrites the client type ID and the key;
     * while no key has been set, the key field is set to null.
     */
    private static TransactionProperties getTransactionProperties() {
        
        TransactionProperties tp = GcsUtil.getDefaultTransactionProperties();
        tp.mClientTypeId = "79";
        tp.mTransactionKey = mTransactionKey;
        
        return tp;
    }
    
    /**
     * Runs the task on the calling thread and returns its result. If it fails with a
     * TransactionStatusException of code 105, it logs in again with the stored credentials and
     * runs the task once more. A failure of that second run, or any other failure, propagates to
     * the caller. If the login yields null or a status other than VALID, the device cache is
     * cleared, the activity is finished and null is returned.
     */
    public static Object manageQuery(final Activity activity, final AsyncTask<?> asyncTask) throws Exception {
        
        Object returnValue = null;
        
        try {
            returnValue = asyncTask.call();
        } catch (ExecutionException ee) {
            
            // Failures of the wrapped Callable arrive here as an ExecutionException, so the
            // decision rests on its cause.
            Throwable cause = ee.getCause();
            if (cause instanceof TransactionStatusException) {
                TransactionStatusException tse = (TransactionStatusException) cause;
                // Error code 105: the transaction key is no longer valid, so log in again.
                if (tse.getErrorCode() == 105) {
                    
                    // Uses the credentials stored by setCredentials, not anything passed to this
                    // method.
                    AsyncTask<MyGarminAccountManager> myGarminLoginTask = DemoQueryManager.myGarminLogin(activity, DemoQueryManager.mCredentials);
                    try {
                        // This is the same object as mCredentials, because myGarminLogin returns
                        // its argument, so the key read from mCredentials below is the new one.
                        final MyGarminAccountManager credentials = myGarminLoginTask.call();
                        if (credentials != null) {
                            if (credentials.getStatus() != MyGarminAccountManager.VALID) {
                                DeviceCache.getInstance().clear();
                                activity.finish();
                            } else {
                                // The key goes to both managers so that QueryManager's queries and
                                // this class's tracking queries both use it.
                                QueryManager.setTransactionKey(DemoQueryManager.mCredentials.getTxnKey());
                                DemoQueryManager.setTransactionKey(DemoQueryManager.mCredentials.getTxnKey());
                                // Retries only once: if this call fails again, even with 105, its
                                // exception leaves through the catch below without another login.
                                returnValue = asyncTask.call();
                            }
                        } else {
                            DeviceCache.getInstance().clear();
                            activity.finish();
                        }
                        
                    } catch (Exception e) {
                        throw e;
                    }
                } else {
                    // Other error codes rethrow the original ExecutionException, not its cause, so
                    // callers must unwrap it themselves.
                    throw ee;
                }
            } else {
                throw ee;
            }
        } catch (Exception e) {
            throw e;
        }
        
        // Null after a failed login, otherwise the result of the first run or of the retry.
        return returnValue;
    }
}
