/*
 * Shows one device's continuous tracking sessions in three list sections (current, scheduled,
 * expired), opens a details screen to add or edit a session, and can stop every current session.
 * The device is looked up in DeviceCache by an intent extra. If it has no tracker id,
 * GetTrackerIdTask obtains one and then starts GetCTSessionsTask and GetPublisherUsageTask;
 * otherwise those two start directly. The device's session map is the shared source of truth: the
 * sessions task replaces it, the stop task marks entries expired in it, and setUpAdapter rebuilds
 * the list from a snapshot of it. Progress and error dialogs go through showDialog ids, and each
 * task has a demo-mode branch that sleeps and uses DemoQueryManager instead of QueryManager.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.gtu.adapter.CTSessionsListAdapter;
import com.garmin.android.apps.gtu.adapter.EmptyAdapter;
import com.garmin.android.apps.gtu.adapter.SeparatedListAdapter;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.ActionBarManager;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.DemoQueryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for the add button and for list item clicks; both paths open
 * CTSessionDetailsActivity with request code 1.
 */
public class ContinuousTrackingSessionsActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = ContinuousTrackingSessionsActivity.class.getSimpleName();

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog, so each value must stay
     * distinct.
     */
    private static final int RETRIEVING_SESSIONS_PROGRESS_DIALOG = 100;
    private static final int STOP_SESSIONS_PROGRESS_DIALOG = 101;
    private static final int RETRIEVING_SESSIONS_ERROR_DIALOG = 102;
    private static final int STOP_SESSIONS_ERROR_DIALOG = 103;
    private static final int STOP_SESSION_WARNING_DIALOG = 105;

    /**
     * Each task reference is kept so a restart can cancel the pending instance, and so onDestroy
     * and the dialog cancel listeners can reach it; the is...Running helpers read these fields.
     */
    private GetPublisherUsageTask mPublisherUsageTask;
    private GetTrackerIdTask mTrackerIdTask;
    private GetCTSessionsTask mGetSessionsTask;
    private StopSessionsTask mStopSessionsTask;

    private ListView mSessionsListView;
    private TextView mHoursRemaining;
    private TextView mHoursRemainingNext;
    private ImageButton mAddSessionsButton;

    private GtuDevice mDeviceInfo;
    /**
     * The tracker id task and the sessions task share this one progress dialog, so the user sees a
     * single retrieval step across both.
     */
    private ProgressDialog mGetSessionsDialog;
    private ProgressDialog mStopSessionsDialog;
    private SeparatedListAdapter mAdapter;

    private ActionBarManager mActionBarManager;

    private String mMessage;

    /**
     * Snapshot of the device's session map values, refreshed before each setUpAdapter call and
     * read by startStopSessionsTask to find the active sessions.
     */
    private List<ContinuousTrackingMasterSession> mSessionsList;

    /**
     * Set by setUpAdapter and read by onPreparePrepareOptionsMenu, so the stop menu exists only
     * while at least one session is current.
     */
    private boolean mCurrentSessionsAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform requires window features to be requested before any content is set, so this
        // call must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_sessions_view);

        String deviceId = getIntent().getStringExtra("deviceInfo");
        // The cache is keyed by the device id string passed in the intent, and the cached object
        // is expected to be a GtuDevice.
        mDeviceInfo = (GtuDevice) DeviceCache.getInstance().get(deviceId);

        // Without a cached device nothing on the screen can be filled, so the activity closes at
        // once; onResume repeats the same guard.
        if (mDeviceInfo == null) {
            finish();
        } else {
            // setup variables
            mSessionsListView = (ListView) findViewById(R.id.sessionsList);
            mAddSessionsButton = (ImageButton) findViewById(R.id.addbtn);
            mAddSessionsButton.setOnClickListener(this);

            mHoursRemaining = (TextView) findViewById(R.id.hrsRemaining);
            mHoursRemainingNext = (TextView) findViewById(R.id.hrsRemainingNext);

            mActionBarManager = new ActionBarManager(this, true, false, false, false);

            // start retriving data.
            if (savedInstanceState == null) {
                // On a fresh start the sessions query needs a tracker id, so a missing one is
                // fetched first and that task's onPostExecute starts the other two.
                String trackerId = mDeviceInfo.getTrackerId();
                if (TextUtils.isEmpty(trackerId)) {
                    startGetTrackerIdTask();
                } else {
                    startGetSessionsTask();
                    startGetPublisherUsageTask();
                }
            } else {

                // Re-set the message string
                mMessage = savedInstanceState.getString("dialog_message");

                // conditionally re-start any of the earlier tasks.
                boolean beginTask = savedInstanceState.getBoolean("isTrackerIdTaskRunning");

                // Only one flag is ever written, because onSaveInstanceState uses the same else-if
                // order, so only the first running task is restarted from scratch. For example, a
                // rotation during a stop writes only the stop flag, and the stop task runs again.
                // The usage task is not restored here.
                if (beginTask) {
                    startGetTrackerIdTask();
                } else {
                    beginTask = savedInstanceState.getBoolean("isGetSessionsTaskRunning");
                    if (beginTask) {
                        startGetSessionsTask();
                    } else {
                        beginTask = savedInstanceState.getBoolean("isStopSessionsTaskRunning");
                        if (beginTask) {
                            // At this point onResume has not yet run, so mSessionsList is still
                            // null and startStopSessionsTask reads the sessions straight from the
                            // device map.
                            startStopSessionsTask();
                        }
                    }

                }
            }

            // Sets the default values for CT duration

            mHoursRemaining.setText(String.format(getString(R.string.ct_hrs_remaining), 0, 0));
            // Both labels begin at 0 hours 0 minutes and are overwritten by setCTRemainingTime.
            // The tasks started above finish later on the main thread, so this placeholder cannot
            // overwrite their results.
            mHoursRemainingNext.setText(String.format(getString(R.string.ct_hrs_remaining_next), 0, 0));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDeviceInfo == null) {
            finish();
        } else {
            // The list is rebuilt from the cached device on every resume, so changes made to the
            // shared device object by the details screen appear without a new query.
            updateDisplay();
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so no finished
        // task touches the dialogs or views of the destroyed activity.
        if (isTrackerIdTaskRunning()) {
            mTrackerIdTask.cancel(true);
            mTrackerIdTask = null;
        }
        if (isGetSessionsTaskRunning()) {
            mGetSessionsTask.cancel(true);
            mGetSessionsTask = null;
        }
        if (isStopSessionsTaskRunning()) {
            mStopSessionsTask.cancel(true);
            mStopSessionsTask = null;
        }
        if (isGetPublisherUsageTaskRunning()) {
            mPublisherUsageTask.cancel(true);
            mPublisherUsageTask = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Records only the highest-priority running task, in the order onCreate reads the flags
        // back; the usage task is not saved.
        if (isTrackerIdTaskRunning()) {
            outState.putBoolean("isTrackerIdTaskRunning", true);
        } else if (isGetSessionsTaskRunning()) {
            outState.putBoolean("isGetSessionsTaskRunning", true);
        } else if (isStopSessionsTaskRunning()) {
            outState.putBoolean("isStopSessionsTaskRunning", true);

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false hides the menu when there are no current sessions. The menu is cleared
        // before inflating, so repeated calls do not stack duplicate items.
        boolean retVal = false;
        if (mCurrentSessionsAvailable) {
            menu.clear();
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.ct_options_menu, menu);
            retVal = true;
        }
        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selected item is not inspected, so any choice from this menu opens the stop
        // confirmation.
        showDialog(STOP_SESSION_WARNING_DIALOG);
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // showDialog calls this only the first time an id is shown and keeps the result until
        // removeDialog. That is why the progress cases first drop any stale instance through the
        // dismiss helpers.
        switch (id) {
            case RETRIEVING_SESSIONS_PROGRESS_DIALOG:
                dismissGetSessionsDialog();

                mGetSessionsDialog = new ProgressDialog(this);
                mGetSessionsDialog.setMessage(getString(R.string.retrieving_sessions));
                mGetSessionsDialog.setCancelable(true);
                // Cancelling the retrieval progress cancels whichever retrieval task is pending
                // and leaves the activity; if neither task is running, only the dialog closes.
                mGetSessionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();

                        if (isTrackerIdTaskRunning() == true) {
                            mTrackerIdTask.cancel(true);
                            mTrackerIdTask = null;
                            finish();
                        } else if (isGetSessionsTaskRunning() == true) {
                            mGetSessionsTask.cancel(true);
                            mGetSessionsTask = null;
                            finish();
                        }
                    }
                });

                dialog = mGetSessionsDialog;
                break;

            case STOP_SESSIONS_PROGRESS_DIALOG:
                dismissStopSessionsDialog();

                mStopSessionsDialog = new ProgressDialog(this);
                mStopSessionsDialog.setMessage(getString(R.string.stopping_sessions));
                mStopSessionsDialog.setCancelable(true);
                // Cancelling the stop progress only cancels the task. The activity stays open, and
                // the local sessions stay unchanged because that task's onPostExecute will not
                // run.
                mStopSessionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();

                        if (isStopSessionsTaskRunning()) {
                            mStopSessionsTask.cancel(true);
                            mStopSessionsTask = null;
                        }
                    }
                });

                dialog = mStopSessionsDialog;
                break;

            case RETRIEVING_SESSIONS_ERROR_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getString(R.string.error_retrieving_ct_sessions));
                // Retry resumes from the step that failed: with no tracker id the tracker task
                // runs again (and later chains to both queries); otherwise only the sessions task
                // is restarted, without a new usage query.
                builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();

                        String trackerId = mDeviceInfo.getTrackerId();
                        if (TextUtils.isEmpty(trackerId)) {
                            startGetTrackerIdTask();
                        } else {
                            startGetSessionsTask();
                        }
                    }
                });
                // Leaving the activity is the only alternative offered when the session list
                // cannot be loaded.
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        finish();
                    }
                });

                dialog = builder.create();
                break;

            case STOP_SESSIONS_ERROR_DIALOG:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

                builder2.setMessage(getString(R.string.error_stopping_sessions));
                // Retry rebuilds the uid list from mSessionsList, which the previous onPostExecute
                // refreshed after marking confirmed sessions expired. For example, if two of three
                // stops succeeded, only the third is sent again.
                builder2.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        startStopSessionsTask();
                    }
                });
                builder2.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });

                dialog = builder2.create();
                break;

            case STOP_SESSION_WARNING_DIALOG:

                AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                builder3.setMessage(getString(R.string.stop_session_warning));
                // Only an explicit confirmation here starts the stop; cancel just closes the
                // warning.
                builder3.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        startStopSessionsTask();

                    }
                });

                builder3.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
                dialog = builder3.create();
                break;
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addbtn:
                // Only the device id is passed; the details activity looks the device up in the
                // same cache.
                Intent i = new Intent(this, CTSessionDetailsActivity.class);
                i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
                // mode for creating a new session
                i.putExtra("mode", 100);
                // The request code is not checked on return; onActivityResult refreshes usage for
                // any result, and onResume redraws the list.
                startActivityForResult(i, 1);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // The adapter is sectioned, so positions also cover section rows and empty-section
        // placeholders; anything that is not a master session is ignored.
        Object object = mAdapter.getItem(position);
        Log.d(TAG, "Clicked Position........" + position);
        if (object instanceof ContinuousTrackingMasterSession) {
            ContinuousTrackingMasterSession ctMasterSession = (ContinuousTrackingMasterSession) object;
            Intent i = new Intent(this, CTSessionDetailsActivity.class);
            i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
            i.putExtra("continuous_tracking_session_id", ctMasterSession.getMasterSessionUuid());
            // mode for editing an existing session
            i.putExtra("mode", 101);

            startActivityForResult(i, 1);
        }
    }

    private void updateDisplay() {
        // The list is rebuilt from the device's current map rather than from the last query
        // result, so local updates to that map show up here.
        mActionBarManager.updateActionBar(mDeviceInfo, R.string.continuous_tracking);

        mSessionsList = new ArrayList<ContinuousTrackingMasterSession>(mDeviceInfo.getCTSessionsMap().values());

        setUpAdapter();
    }

    /**
     * An AsyncTask instance can execute only once, so each start method cancels any pending
     * instance and then runs a new one; the same pattern follows in the three methods below.
     */
    private void startGetPublisherUsageTask() {
        if (isGetPublisherUsageTaskRunning()) {
            mPublisherUsageTask.cancel(true);
            mPublisherUsageTask = null;
        }
        mPublisherUsageTask = new GetPublisherUsageTask(this, mDeviceInfo);
        mPublisherUsageTask.execute((Void[]) null);
    }

    private void startGetTrackerIdTask() {
        if (isTrackerIdTaskRunning()) {
            mTrackerIdTask.cancel(true);
            mTrackerIdTask = null;
        }

        // The device name is passed along because the tracker task may need it to request a new
        // tracker id.
        mTrackerIdTask = new GetTrackerIdTask(this, mDeviceInfo.getDeviceId(), mDeviceInfo.getName());
        mTrackerIdTask.execute((Void[]) null);
    }

    private void startGetSessionsTask() {
        if (isGetSessionsTaskRunning()) {
            mGetSessionsTask.cancel(true);
            mGetSessionsTask = null;
        }

        // The tracker id is read when the task is built, so it must already be set on the device;
        // onCreate and the retry button check that first.
        mGetSessionsTask = new GetCTSessionsTask(this, mDeviceInfo.getDeviceId(), mDeviceInfo.getTrackerId());
        mGetSessionsTask.execute((Void[]) null);
    }

    private void startStopSessionsTask() {
        if (isStopSessionsTaskRunning()) {
            mStopSessionsTask.cancel(true);
            mStopSessionsTask = null;
        }

        // Only sessions whose status is CURRENTLY_ACTIVE are collected, and sessions with no
        // status are skipped. For example, two active sessions and one expired give two uids. An
        // empty list still starts the task.
        List<String> sessionUids = new ArrayList<String>();

        // Covers a restart from saved state, where this runs from onCreate before onResume has
        // filled mSessionsList.
        if (mSessionsList == null || mSessionsList.size() == 0) {
            mSessionsList = new ArrayList<ContinuousTrackingMasterSession>(mDeviceInfo.getCTSessionsMap().values());
        }

        for (ContinuousTrackingMasterSession masterSession : mSessionsList) {
            ContinuousTrackingMasterSession.CTSessionStatus sessionStatus = masterSession.getCTSessionStatus();
            if (sessionStatus != null) {
                if (sessionStatus.equals(ContinuousTrackingMasterSession.CTSessionStatus.CURRENTLY_ACTIVE)) {
                    sessionUids.add(masterSession.getMasterSessionUuid());
                }
            }
        }
        mStopSessionsTask = new StopSessionsTask(this, sessionUids);
        mStopSessionsTask.execute((Void[]) null);
    }

    private boolean isGetPublisherUsageTaskRunning() {
        // A task counts as running from creation until it finishes, so a PENDING task also counts;
        // a null reference counts as not running.
        return (mPublisherUsageTask != null) && (mPublisherUsageTask.getStatus() != AsyncTask.Status.FINISHED);
    }

    private boolean isTrackerIdTaskRunning() {
        return (mTrackerIdTask != null) && (mTrackerIdTask.getStatus() != AsyncTask.Status.FINISHED);
    }

    private boolean isGetSessionsTaskRunning() {
        return (mGetSessionsTask != null) && (mGetSessionsTask.getStatus() != AsyncTask.Status.FINISHED);
    }

    private boolean isStopSessionsTaskRunning() {
        return (mStopSessionsTask != null) && (mStopSessionsTask.getStatus() != AsyncTask.Status.FINISHED);
    }

    private void dismissGetSessionsDialog() {
        // Acts only on a showing dialog. removeDialog drops the cached instance, so the next
        // showDialog builds a new dialog through onCreateDialog.
        if (mGetSessionsDialog != null && mGetSessionsDialog.isShowing()) {
            mGetSessionsDialog.dismiss();
            mGetSessionsDialog = null;

            removeDialog(RETRIEVING_SESSIONS_PROGRESS_DIALOG);
        }
    }

    private void dismissStopSessionsDialog() {
        if (mStopSessionsDialog != null && mStopSessionsDialog.isShowing()) {
            mStopSessionsDialog.dismiss();
            mStopSessionsDialog = null;

            removeDialog(STOP_SESSIONS_PROGRESS_DIALOG);
        }
    }

    private void setUpAdapter() {
        // A new sectioned adapter is built on every call, replacing the previous one rather than
        // updating it.
        mAdapter = new SeparatedListAdapter(this, R.layout.list_header);

        List<ContinuousTrackingMasterSession> currentList = new ArrayList<ContinuousTrackingMasterSession>();
        List<ContinuousTrackingMasterSession> scheduledList = new ArrayList<ContinuousTrackingMasterSession>();
        List<ContinuousTrackingMasterSession> expiredList = new ArrayList<ContinuousTrackingMasterSession>();

        // Sessions are split by status; any status other than the three checked here goes into no
        // section.
        for (ContinuousTrackingMasterSession masterSession : mSessionsList) {
            if (masterSession.getCTSessionStatus().equals(
                    ContinuousTrackingMasterSession.CTSessionStatus.CURRENTLY_ACTIVE)) {
                currentList.add(masterSession);
            } else if (masterSession.getCTSessionStatus().equals(
                    ContinuousTrackingMasterSession.CTSessionStatus.SCHEDULED_FOR_FUTURE)) {
                scheduledList.add(masterSession);
            } else if (masterSession.getCTSessionStatus().equals(ContinuousTrackingMasterSession.CTSessionStatus.EXPIRED)) {
                expiredList.add(masterSession);
            }

        }
        // Check for current sessions
        if (currentList.size() > 0) {
            // Each section is sorted by the sessions' own ordering; an empty section gets a
            // one-row placeholder message instead, so all three headers always appear in the same
            // order.
            mCurrentSessionsAvailable = true;
            Collections.sort(currentList);
            CTSessionsListAdapter currentSessionsAdapter = new CTSessionsListAdapter(this, currentList);
            mAdapter.addSection(getString(R.string.current), currentSessionsAdapter);
        } else {
            mCurrentSessionsAvailable = false;
            mAdapter.addSection(getString(R.string.current), getEmptyAdapter(R.string.no_current_sessions));
        }

        // Check for schduled sessions
        if (scheduledList.size() > 0) {
            Collections.sort(scheduledList);
            CTSessionsListAdapter currentSessionsAdapter = new CTSessionsListAdapter(this, scheduledList);
            mAdapter.addSection(getString(R.string.scheduled), currentSessionsAdapter);
        } else {
            mAdapter.addSection(getString(R.string.scheduled), getEmptyAdapter(R.string.no_scheduled_sessions));

        }

        // Check for expired sessions
        if (expiredList.size() > 0) {
            Collections.sort(expiredList);
            CTSessionsListAdapter currentSessionsAdapter = new CTSessionsListAdapter(this, expiredList);
            mAdapter.addSection(getString(R.string.expired), currentSessionsAdapter);
        } else {
            mAdapter.addSection(getString(R.string.expired), getEmptyAdapter(R.string.no_expired_sessions));

        }

        // The click listener is set together with the adapter, so item clicks always resolve
        // against the adapter just built.
        mSessionsListView.setAdapter(mAdapter);
        mSessionsListView.setOnItemClickListener(this);
    }

    private BaseAdapter getEmptyAdapter(int message) {
        // Wraps one message string in a single-row adapter so an empty section still shows text
        // under its header.
        List<String> list = new ArrayList<String>();
        list.add(getString(message));
        EmptyAdapter emptyAdapter = new EmptyAdapter(this, list);

        return emptyAdapter;
    }

    // Sets the status of the sessions as expired.
    private void stopAllCurrentSessions(List<String> sessionsList) {
        // Applies a stop locally. Each listed uid is looked up in the device map and marked
        // EXPIRED, its end time becomes now, and its duration is now minus its start time. For
        // example, a start of 1,000,000 ms and a now of 4,600,000 ms give 3,600,000 ms, one hour.
        Map<String, ContinuousTrackingMasterSession> ctSessionsMap = mDeviceInfo.getCTSessionsMap();

        for (String sessionUid : sessionsList) {
            ContinuousTrackingMasterSession masterSession = ctSessionsMap.get(sessionUid);
            masterSession.setCTSessionStatus(ContinuousTrackingMasterSession.CTSessionStatus.EXPIRED);
            long time = System.currentTimeMillis();
            masterSession.setEndTime(time);
            long duration = time - masterSession.getStartTime();
            masterSession.setTotalDuration(duration);

            // Child sessions get the same end time and status, but each duration is measured from
            // that child's own start time.
            List<ContinuousTrackingSession> sessions = masterSession.getChildSessions();
            for (ContinuousTrackingSession session : sessions) {
                session.setCTSessionStatus(ContinuousTrackingMasterSession.CTSessionStatus.EXPIRED);
                session.setEndTime(time);
                long sessionDuration = time - session.getStartTime();
                session.setTotalDuration(sessionDuration);
            }

        }

    }

    // Updates the hours remaining....
    private void setCTRemainingTime(int timeRemaining, int nextTimeRemaining) {
        int hours, minutes, seconds;

        // Converts milliseconds to whole hours and minutes and drops the spare seconds. For
        // example, 5,430,000 ms is 5430 s, which gives 1 hour and (5430 - 3600) / 60 = 30 minutes.
        seconds = timeRemaining / 1000;

        hours = seconds / 3600;
        minutes = (seconds - hours * 3600) / 60;

        mHoursRemaining.setText(String.format(getString(R.string.ct_hrs_remaining), hours, minutes));
        // The raw millisecond values, not the rounded ones, are stored on the shared device
        // object.
        mDeviceInfo.setCTRemaining(timeRemaining);

        // Setting up the next value.
        seconds = nextTimeRemaining / 1000;

        hours = seconds / 3600;
        minutes = (seconds - hours * 3600) / 60;

        mHoursRemainingNext.setText(String.format(getString(R.string.ct_hrs_remaining_next), hours, minutes));
        mDeviceInfo.setCTNextRemaining(nextTimeRemaining);

    }

    /**
     * This class will terminate the current sessions on the device
     */
    private class StopSessionsTask extends AsyncTask<Void, Void, List<String>> {
        private Context mContext;
        private List<String> mMasterSessionUuids;
        /**
         * The mode is captured once so that onPostExecute branches on the same mode doInBackground
         * used.
         */
        private ApplicationMode.Mode mMode;

        public StopSessionsTask(Context context, List<String> masterSessions) {
            mContext = context;
            mMasterSessionUuids = masterSessions;
            mMode = ApplicationMode.getInstance().getApplicationMode();
        }

        @Override
        protected List<String> doInBackground(Void... arg0) {
            List<String> stoppedSessions = new ArrayList<String>();

            try {

                // In demo mode the query's result is not kept, so stoppedSessions stays empty, and
                // onPostExecute uses the requested uids instead.
                if (mMode.equals(ApplicationMode.Mode.DEMO)) {
                    Thread.sleep(3000);
                    com.garmin.android.framework.util.AsyncTask<Boolean> stopSessionAsyncTask = DemoQueryManager
                            .stopAllCurrentSessions(mContext, mMasterSessionUuids);
                    QueryManager.manageQuery(ContinuousTrackingSessionsActivity.this, stopSessionAsyncTask);

                } else {
                    com.garmin.android.framework.util.AsyncTask<List<String>> asyncTask = QueryManager
                            .stopAllCurrentSessions(mContext, mMasterSessionUuids);
                    stoppedSessions = (List<String>) QueryManager.manageQuery(ContinuousTrackingSessionsActivity.this,
                            asyncTask);
                    // A null answer becomes an empty list, so onPostExecute can take its size
                    // safely and reports an error if any session was requested.
                    if (stoppedSessions == null) {
                        stoppedSessions = new ArrayList<String>();
                    }
                }
            } catch (Exception ex) {
                // After an exception the list built so far is returned, which is usually the empty
                // one, so the mismatch check in onPostExecute shows the error dialog.
                ex.printStackTrace();
            }

            return stoppedSessions;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            dismissStopSessionsDialog();

            // In normal mode only sessions the server confirmed are marked expired. If the counts
            // differ, the error dialog offers a retry; for example, 3 requested and 2 confirmed
            // leaves one active session for the retry.
            if (mMode.equals(ApplicationMode.Mode.NORMAL)) {
                stopAllCurrentSessions(result);

                if (result.size() != mMasterSessionUuids.size()) {
                    showDialog(STOP_SESSIONS_ERROR_DIALOG);
                }
            } else {
                stopAllCurrentSessions(mMasterSessionUuids);
            }
            // The list is rebuilt from the updated map, and usage is queried again so the
            // remaining-time labels reflect the stop.
            mSessionsList = new ArrayList<ContinuousTrackingMasterSession>(mDeviceInfo.getCTSessionsMap().values());
            setUpAdapter();
            startGetPublisherUsageTask();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before the background work, so the progress
            // dialog is up before any query starts.
            showDialog(STOP_SESSIONS_PROGRESS_DIALOG);
        }
    }

    // fetches the sessions
    private class GetCTSessionsTask extends AsyncTask<Void, Void, Map<String, ContinuousTrackingMasterSession>> {
        private Context mContext;
        private String mDeviceId;
        private String mTrackerId;

        public GetCTSessionsTask(Context context, String deviceId, String trackerId) {
            mContext = context;
            mDeviceId = deviceId;
            mTrackerId = trackerId;
        }

        @Override
        protected Map<String, ContinuousTrackingMasterSession> doInBackground(Void... params) {

            // The demo query uses only the device id, while the real query also needs the tracker
            // id.
            Map<String, ContinuousTrackingMasterSession> sessionsMap = new HashMap<String, ContinuousTrackingMasterSession>();

            ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();

            try {

                com.garmin.android.framework.util.AsyncTask<Map<String, ContinuousTrackingMasterSession>> task;
                if (mode.equals(ApplicationMode.Mode.DEMO)) {
                    Thread.sleep(3000);
                    task = DemoQueryManager.getContinuousTrackingSessions(mContext, mDeviceId);
                } else {
                    task = QueryManager.getContinuousTrackingSessions(mContext, mDeviceId, mTrackerId);
                }

                // A null result from manageQuery reaches onPostExecute and shows the error dialog.
                // An exception also returns null.
                sessionsMap = (Map<String, ContinuousTrackingMasterSession>) QueryManager.manageQuery(
                        ContinuousTrackingSessionsActivity.this, task);
            } catch (Exception e) {
                e.printStackTrace();
                sessionsMap = null;
            }

            return sessionsMap;
        }

        @Override
        protected void onPostExecute(Map<String, ContinuousTrackingMasterSession> result) {
            super.onPostExecute(result);

            dismissGetSessionsDialog();
            if (result == null) {
                showDialog(RETRIEVING_SESSIONS_ERROR_DIALOG);
            } else {
                // The map is cleared before adding, so sessions missing from the new result also
                // disappear from the device.
                mDeviceInfo.clearMap();
                mDeviceInfo.addAllCTSessions(result);

                mSessionsList = new ArrayList<ContinuousTrackingMasterSession>(result.values());
                setUpAdapter();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // When the tracker task chains into this task, the shared progress dialog is still
            // showing; this check keeps it up instead of building a second one.
            if (mGetSessionsDialog == null || !mGetSessionsDialog.isShowing()) {
                showDialog(RETRIEVING_SESSIONS_PROGRESS_DIALOG);
            }

        }
    }

    private class GetTrackerIdTask extends AsyncTask<Void, Void, String> {
        private Context mContext;
        private String mDeviceId;
        private String mNickname;

        public GetTrackerIdTask(Context context, String deviceId, String nickname) {
            mContext = context;
            mDeviceId = deviceId;
            mNickname = nickname;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Demo mode returns a fixed literal id. In normal mode an empty string from the fetch
            // means no id is assigned yet, so a new one is requested with the device name. A null
            // result skips the request and leads to the error dialog.
            String trackerId = null;
            ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();
            try {
                if (mode.equals(ApplicationMode.Mode.DEMO)) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    trackerId = "xyzpdq";

                } else {
                    com.garmin.android.framework.util.AsyncTask<String> task = QueryManager.fetchTrackerId(mContext,
                            mDeviceId);
                    trackerId = (String) QueryManager.manageQuery(ContinuousTrackingSessionsActivity.this, task);
                    if (trackerId != null && trackerId.equals("")) {
                        task = QueryManager.requestTrackerId(mContext, mDeviceId, mNickname);
                        trackerId = (String) QueryManager.manageQuery(ContinuousTrackingSessionsActivity.this, task);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return trackerId;
        }

        @Override
        protected void onPostExecute(String trackerId) {
            super.onPostExecute(trackerId);
            // An empty or null id closes the progress dialog and offers a retry. On success the
            // progress dialog stays up for the sessions task, and the id is stored on the cached
            // device for later queries.
            if (TextUtils.isEmpty(trackerId)) {
                dismissGetSessionsDialog();
                showDialog(RETRIEVING_SESSIONS_ERROR_DIALOG);
            } else {
                mDeviceInfo.setTrackerId(trackerId);
                startGetSessionsTask();
                startGetPublisherUsageTask();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showDialog(RETRIEVING_SESSIONS_PROGRESS_DIALOG);
        }
    }

    // fetches the publisher usage.
    private class GetPublisherUsageTask extends AsyncTask<Void, Void, List<Integer>> {
        private Context mContext;
        private GtuDevice mDevice;

        public GetPublisherUsageTask(Context context, GtuDevice device) {
            mContext = context;
            mDevice = device;
        }

        @Override
        protected List<Integer> doInBackground(Void... arg0) {
            // The task starts as null. Building it and running it sit in separate try blocks, so
            // the query step runs with whatever task was assigned.
            com.garmin.android.framework.util.AsyncTask<List<Integer>> task = null;
            List<Integer> publisherUsageList = null;
            ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();

            try {
                if (mode.equals(ApplicationMode.Mode.DEMO)) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    task = DemoQueryManager.getPublisherUsage(ContinuousTrackingSessionsActivity.this, mDevice);

                } else {
                    task = QueryManager.getPublisherUsage(mContext, mDevice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                publisherUsageList = (List<Integer>) QueryManager.manageQuery(ContinuousTrackingSessionsActivity.this,
                        task);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return publisherUsageList;
        }

        @Override
        protected void onPostExecute(List<Integer> usage) {
            super.onPostExecute(usage);

            // Two values are expected: the current and the next remaining time, in milliseconds. A
            // positive value below 15 minutes (900,000 ms) is raised to 15 minutes and a negative
            // one becomes 0. For example, 300,000 becomes 900,000 and shows as 0 hours 15 minutes.
            if (usage != null && usage.size() == 2) {
                int tempCTRemaining = usage.get(0);
                int tempCTNextRemaining = usage.get(1);

                if (tempCTRemaining > 0 && tempCTRemaining < 15 * 60 * 1000) {
                    tempCTRemaining = 15 * 60 * 1000;
                }

                if (tempCTRemaining < 0) {
                    tempCTRemaining = 0;
                }

                if (tempCTNextRemaining > 0 && tempCTNextRemaining < 15 * 60 * 1000) {
                    tempCTNextRemaining = 15 * 60 * 1000;
                }

                if (tempCTNextRemaining < 0) {
                    tempCTNextRemaining = 0;
                }

                setCTRemainingTime(tempCTRemaining, tempCTNextRemaining);
            } else {
                // A null or wrongly sized result is only logged, so the labels keep their previous
                // values.
                Log.e(ContinuousTrackingSessionsActivity.class.getSimpleName(), "Usage are of incorrect size");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return from the details screen refreshes the usage figures; the session list
        // itself is redrawn by onResume.
        startGetPublisherUsageTask();
    }
}
