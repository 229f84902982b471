/*
 * Starts and tracks three kinds of Android background work: session lookups, track-log fetches and
 * subscriber activation. One field per kind holds the latest task, and starting a new one cancels
 * the previous task of that kind if it has not finished. Each task runs QueryManager queries on a
 * worker thread and casts the stored context to Activity for manageQuery, so callers must pass an
 * Activity. Results come back through three listener interfaces. Session and track-log tasks
 * signal their start on the UI thread. Per-session callbacks fire on the worker thread, and
 * completion callbacks fire on the UI thread afterwards.
 */
package com.garmin.android.apps.gtu.query;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.Device.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private static final String TAG = SessionManager.class.getSimpleName();
    /**
     * Latest session task; it is set to null on cancel, but after a normal finish it keeps
     * pointing at the finished task.
     */
    private RetrieveSessionInfoTask mSessionInfoTask;
    private RetrieveTracklogTask mTracklogTask;
    private ActivateSubscriberTask mSubscriberTask;

    /**
     * Looks up the current session of one unit id, then that session's device info. Unlike the
     * other starters, it cancels any held session task, even a finished one, before checking the
     * id. A null or empty unitId starts nothing, so no listener callback fires at all.
     */
    public void retrieveSessionId(
            final Context context,
            final ISessionTaskListener listener,
            final String unitId,
            final DeviceType type) {

        if (mSessionInfoTask != null) {
            mSessionInfoTask.cancel(true);
            mSessionInfoTask = null;
        }
        if (!TextUtils.isEmpty(unitId)) {
            mSessionInfoTask = new RetrieveSessionInfoTask(
                    context,
                    listener,
                    unitId,
                    type);
            // The null varargs array is fine because doInBackground ignores its params.
            mSessionInfoTask.execute((Void[]) null);
        }
    }

    /**
     * Queries device info for every session in the list, first appending sessionId when it is
     * non-empty and not yet present. For example, "b" with ["a"] gives ["a","b"], while "a" leaves
     * the list unchanged. The caller's list is changed in place and handed to the task as is, so
     * it must be mutable and left alone while the task runs.
     */
    public void retrieveSessionInfo(
            final Context context,
            final ISessionTaskListener listener,
            final String sessionId,
            final List<String> sessions,
            final DeviceType type) {

        cancelSessionTaskIfRunning();
        if (!TextUtils.isEmpty(sessionId)) {
            final int len = sessions.size();
            boolean isMatch = false;

            for (int i = 0; i < len; i++) {
                final String session = sessions.get(i);
                if (sessionId.equals(session)) {
                    isMatch = true;
                    break;
                }
            }
            if (!isMatch)
                sessions.add(sessionId);
        }
        // An empty list starts no task, and the listener hears nothing.
        if (sessions != null && sessions.size() > 0) {
            mSessionInfoTask = new RetrieveSessionInfoTask(context, listener, sessions, type);
            mSessionInfoTask.execute((Void[]) null);
        }
    }

    public void retrieveTrackLogs(final Context context, ITracklogTaskListener listener,
            final String session, final long timelimit, final DeviceType type) {
        cancelTracklogTaskIfRunning();
        mTracklogTask = new RetrieveTracklogTask(context, listener, session, timelimit, type);
        mTracklogTask.execute((Void[]) null);
    }

    public void activateSubscriber(final Context context, final String userId,
            final String username, final List<String> sessions, IActivateSubscriberTaskListener listener) {

        cancelSubscriberTaskIfRunning();
        mSubscriberTask = new ActivateSubscriberTask(context, userId, username, sessions, listener);
        mSubscriberTask.execute((Void[]) null);
    }

    /**
     * Pending and running both count; only FINISHED is treated as idle.
     */
    public boolean isRunningSessionTask() {
        return (mSessionInfoTask != null && mSessionInfoTask.getStatus() != android.os.AsyncTask.Status.FINISHED) ?
                true : false;
    }

    public boolean isRunningTracklogTask() {
        return (mTracklogTask != null && mTracklogTask.getStatus() != android.os.AsyncTask.Status.FINISHED) ?
                true : false;
    }

    public boolean isRunningSubscriberTask() {
        return (mSubscriberTask != null && mSubscriberTask.getStatus() != android.os.AsyncTask.Status.FINISHED) ?
                true : false;
    }

    /**
     * The field is set to null right after cancel, so isRunningSubscriberTask reports false at
     * once, even before the cancelled task's thread stops.
     */
    public void cancelSubscriberTaskIfRunning() {
        if (isRunningSubscriberTask()) {
            mSubscriberTask.cancel(true);
            mSubscriberTask = null;
        }
    }

    public void cancelSessionTaskIfRunning() {
        if (isRunningSessionTask()) {
            mSessionInfoTask.cancel(true);
            mSessionInfoTask = null;
        }
    }

    public void cancelTracklogTaskIfRunning() {
        if (isRunningTracklogTask()) {
            mTracklogTask.cancel(true);
            mTracklogTask = null;
        }
    }

    /**
     * Activates one user on each session in turn, one query per session. Success or error is
     * reported per session from the worker thread, then onTaskComplete runs on the UI thread.
     * There is no begin callback.
     */
    private static class ActivateSubscriberTask extends AsyncTask<Void, Void, Void> {

        private Context mContext;
        private String mUserId;
        private String mUsername;
        private List<String> mSessionIds;
        private IActivateSubscriberTaskListener mListener;

        public ActivateSubscriberTask(final Context context, final String userId,
                final String username, final List<String> sessionIds,
                IActivateSubscriberTaskListener listener) {
            mContext = context;
            mUserId = userId;
            mUsername = username;
            mSessionIds = sessionIds;
            mListener = listener;

        }

        @Override
        protected Void doInBackground(Void... params) {
            com.garmin.android.framework.util.AsyncTask<Boolean> task;
            boolean isQuerySuccessful = false;

            for (String sessionId : mSessionIds) {
                // Reset for every session, so one session's success never carries over to the
                // next; a failure does not stop the loop.
                isQuerySuccessful = false;
                try {
                    task = QueryManager.activateSubscriber(mContext, mUserId, mUsername, sessionId);
                    // Both an exception and a false result lead to onActivateSubscriberTaskError.
                    // A null result throws NullPointerException when it is unboxed here, and the
                    // catch turns that into an error as well.
                    isQuerySuccessful = (Boolean) QueryManager.manageQuery((Activity) mContext, task);
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                if (mListener != null) {
                    if (!isQuerySuccessful) {
                        mListener.onActivateSubscriberTaskError(sessionId);
                    } else {
                        // The user id is what listeners receive as subscriberId.
                        mListener.onSubscriberActivated(sessionId, mUserId);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mListener != null) {
                mListener.onTaskComplete();
            }
        }
    }

    private static class RetrieveTracklogTask extends AsyncTask<Void, Void, Device> {

        private Context mContext;
        private ITracklogTaskListener mListener;
        private String mSession;
        private long mTimelimit;
        private DeviceType mDeviceType;

        public RetrieveTracklogTask(
                final Context context,
                final ITracklogTaskListener listener,
                final String session,
                final long timelimit,
                final DeviceType type) {

            mContext = context;
            mListener = listener;
            mSession = session;
            mTimelimit = timelimit;
            mDeviceType = type;
        }

        @Override
        protected Device doInBackground(Void... params) {

            com.garmin.android.framework.util.AsyncTask<Device> task;
            Device device = null;
            // 7 × 86,400,000 ms = 604,800,000 ms, which fits in an int (maximum 2,147,483,647), so
            // the product does not overflow before it is subtracted from the long.
            final long startDate = System.currentTimeMillis() - (24 * 60 * 60 * 1000 * 7); // -7 days

            // Passes true and mTimelimit here, where RetrieveSessionInfoTask passes false and 0
            // for the same two arguments.
            task = QueryManager.getTrackableDevice(mContext, mSession, true, startDate, mTimelimit, mDeviceType);
            try {
                device = (Device) QueryManager.manageQuery((Activity) mContext, task);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // Null when the query fails or throws; the listener receives that null in
            // onTracklogTaskComplete.
            return device;
        }

        @Override
        protected void onPostExecute(Device result) {
            super.onPostExecute(result);
            Log.d(TAG, "Completed running the track log task....");

            if (mListener != null) {
                mListener.onTracklogTaskComplete(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Begining the track log task.....");

            if (mListener != null) {
                mListener.onTracklogTaskBegin();
            }
        }
    }

    /**
     * The constructor chosen picks the mode. The list form queries the given sessions directly.
     * The unit-id form first looks up the unit's current session and builds the list itself in
     * doInBackground.
     */
    private static class RetrieveSessionInfoTask extends AsyncTask<Void, Void, List<Device>> {

        private Context mContext;
        private ISessionTaskListener mListener;
        private String mUnitId;
        private DeviceType mType;
        private List<String> mSessions;

        public RetrieveSessionInfoTask(
                final Context context,
                final ISessionTaskListener listener,
                final List<String> sessions,
                final DeviceType type) {

            mContext = context;
            mListener = listener;
            mSessions = sessions;
            mType = type;
        }

        public RetrieveSessionInfoTask(
                final Context context,
                final ISessionTaskListener listener,
                final String unitId,
                final DeviceType type) {

            mContext = context;
            mListener = listener;
            mUnitId = unitId;
            mType = type;
        }

        @Override
        protected List<Device> doInBackground(Void... params) {
            com.garmin.android.framework.util.AsyncTask<Device> task;
            com.garmin.android.framework.util.AsyncTask<String> t;
            List<Device> list = new ArrayList<Device>();

            if (!TextUtils.isEmpty(mUnitId)) {
                // Only in unit-id mode, where mSessions starts out null; capacity 1 because at
                // most one session id is added.
                mSessions = new ArrayList<String>(1);
                t = QueryManager.getTrackingSessionId(mContext, mUnitId);
                try {
                    final String sessionId = (String) QueryManager.manageQuery((Activity) mContext, t);
                    if (!TextUtils.isEmpty(sessionId))
                        mSessions.add(sessionId);

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            // If the session lookup failed or returned empty, len is 0 and the task completes with
            // an empty list.
            final int len = mSessions.size();

            for (int i = 0; i < len; i++) {
                final String session = mSessions.get(i);
                final long startDate = System.currentTimeMillis() - (24 * 60 * 60 * 1000 * 7); // -7 days
                task = QueryManager.getTrackableDevice(mContext, session, false, startDate, 0, mType);
                // An exception skips that session silently: it is neither reported as expired nor
                // added to the list.
                try {
                    final Device device = (Device) QueryManager.manageQuery((Activity) mContext, task);

                    // A null device is treated as an expired session, reported from the worker
                    // thread and left out of the result.
                    if (device == null) {
                        if (mListener != null) {
                            mListener.onSessionExpired(session, mType);
                        }
                    } else {
                        // In unit-id mode, a device that comes back without an id is given the
                        // unit id that was queried.
                        if (!TextUtils.isEmpty(mUnitId)) {
                            String unitId = device.getDeviceId();
                            if (TextUtils.isEmpty(unitId)) {
                               device.setDeviceId(mUnitId);
                            }
                        }
                        list.add(device);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Device> list) {
            super.onPostExecute(list);
            Log.d(TAG, "Completed running the session info task....");

            if (mListener != null) {
                // Receives a list that may be empty but is never null.
                mListener.onSessionTaskComplete(list, mType);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Begining the session info task.....");

            if (mListener != null) {
                mListener.onSessionTaskBegin();
            }
        }
    }

    /**
     * Callbacks from RetrieveSessionInfoTask. Begin and complete run on the UI thread.
     * onSessionExpired runs on the worker thread and may fire several times before completion.
     */
    public interface ISessionTaskListener {
        void onSessionTaskBegin();
        void onSessionExpired(String sessionId, DeviceType type);

        /**
         * Alerts when the session query task is complete.
         * @param list A list of the Device objects that were found.
         */
        void onSessionTaskComplete(List<Device> list, DeviceType type);
    }

    /**
     * onTracklogTaskComplete receives null when the query failed or threw.
     */
    public interface ITracklogTaskListener {
        void onTracklogTaskBegin();
        void onTracklogTaskComplete(final Device device);
    }

    /**
     * The two per-session callbacks run on the worker thread, exactly one per session.
     * onTaskComplete then runs once on the UI thread. subscriberId carries the user id.
     */
    public interface IActivateSubscriberTaskListener {
        void onSubscriberActivated(String sessionId, String subscriberId);
        void onActivateSubscriberTaskError(String sessionId);
        void onTaskComplete();
    }
}
