/*
 * Shows the geofences a device holds, plus other fences the account offers, in a list where each
 * fence can be switched on or off, opened for editing, or a new one created, and sends the changes
 * to the server in a background task. On each resume, manageFences rebuilds mAllAvailableFences as
 * a snapshot from the cached device config. mNewFences holds working copies that carry the user's
 * toggles and edits. mExistingFences holds the fences counted against the device limit and checked
 * for overlap. On save, the snapshot and the working copies are compared to get the fences to add
 * and the fences to delete, and SaveFenceTask sends them and writes the returned fences back into
 * the cached device.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garmin.android.apps.gtu.adapter.GeoFenceAdapter;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FeatureSets;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.AccountUtil;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.DemoQueryManager;
import com.garmin.android.apps.gtu.util.FenceOverlapUtil;
import com.garmin.android.apps.gtu.util.NavBarManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list has one header row (the create-fence entry) above the fence rows, so list positions are
 * one higher than adapter positions.
 */
public class DeviceFenceActivity extends ListActivity implements View.OnClickListener {

    private final static String TAG = DeviceFenceActivity.class.getSimpleName();
    
    /**
     * Dialog ids for showDialog. PROGRESS_DIALOG has no case of its own in onCreateDialog and is
     * built by the default branch, as is any other unmatched id.
     */
    private static final int PROGRESS_DIALOG         = 100;
    private static final int FENCE_LIMIT_REACHED_DIALOG = 101;
    private static final int NOT_ALL_SAVED_DIALOG = 102;
    private static final int SAVE_SETTINGS_WARNING_DIALOG = 103;
    private static final int SAVE_PROMPT_DIALOG = 104;
    
    /**
     * The only request code that onActivityResult applies to the working list.
     */
    private static final int REQ_MODIFY_GEOFENCE = 1001;
    
    /**
     * Data object attached to the header row; onListItemClick compares the clicked item with this
     * string to tell the header apart from fence rows.
     */
    private static final String ADD_FENCE = "add_geofence";
    /**
     * Bundle keys for the three fence lists kept across recreation.
     */
    private static final String KEY_NEW_FENCES = "new_fences";
    private static final String KEY_EXISTING_FENCES = "existing_list";
    private static final String KEY_ALL_FENCES = "all_fences";
    
    // Device Information
    private String mDeviceId;
    /**
     * Looked up from DeviceCache by the id in the intent and cast to GtuDevice wherever its config
     * or feature sets are read.
     */
    private Device mDeviceInfo;
    
    // UI handlers
    private NavBarManager mNavBarManager;
    /**
     * Set in onCreateDialog and cleared when the task finishes or is cancelled, so a later
     * showDialog builds a new one.
     */
    private ProgressDialog mProgressDialog;
    
    // Manages the save operation
    private SaveFenceTask mTask;
    
    // Stores all available fences
    private ArrayList<GeoFence> mAllAvailableFences;
    
    // Stores the existing + newly added fences 
    private ArrayList<GeoFence> mNewFences;
    
    // Stores the existing fences
    private ArrayList<GeoFence> mExistingFences;
    
    // Fence selection status
    private boolean mSelectedFenceStatus;
    /**
     * Values copied into mSelectedFenceStatus when a fence row is opened for editing.
     */
    private static boolean FENCE_ON = true;
    private static boolean FENCE_OFF = false;
    
    // Maximum number of fences the device can hold 
    private int mMaxFences;
    
    // Flag for save button status
    private boolean mIsSaveButtonClicked;
    
    /**
     * Reads the device id from the "deviceInfo" extra and closes at once if the cache has no such
     * device. Otherwise it reads the fence limit, adds the header row, wires the Save and Cancel
     * buttons and restores any saved lists. The fence lists themselves are filled later, in
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_geofences);  
        
        mDeviceId = getIntent().getStringExtra("deviceInfo");
        mDeviceInfo = DeviceCache.getInstance().get(mDeviceId);
        
        if (mDeviceInfo == null) {
            Log.e(TAG, "Error......no device found");
            finish();
        } 
        
        else {
            GtuDevice device = (GtuDevice) mDeviceInfo;
            FeatureSets sets = device.getFeatureSets();
            // If the feature is unsupported, mMaxFences stays 0, so canAddFence is false even with
            // no fences and every attempt to switch on or create a fence shows the limit dialog.
            if (sets.isGeoFenceFeatureSupported()) { 
                mMaxFences = sets.getMaxGeoFenceLimit();
            }
                     
            mNavBarManager = new NavBarManager(this); 
            mAllAvailableFences = new ArrayList<GeoFence>();
            
            // Add "Create New GeoFence" option
            View footerView = LayoutInflater.from(this).inflate(R.layout.add_new_geofence, null);
            // The header sits at list position 0, which is why onListItemClick subtracts 1 before
            // indexing the adapter.
            getListView().addHeaderView(footerView, ADD_FENCE, true);
            getListView().setEmptyView(null);
            
            // Initialize action buttons
            findViewById(R.id.save).setOnClickListener(this);
            findViewById(R.id.cancel).setOnClickListener(this);    
            
            // Check if we have saved the state and restore it
            if (savedInstanceState != null) {
                Log.d(TAG, "Retaining all available fences......");
                mAllAvailableFences = savedInstanceState.getParcelableArrayList(KEY_ALL_FENCES);
                mExistingFences = savedInstanceState.getParcelableArrayList(KEY_EXISTING_FENCES);
                mNewFences = savedInstanceState.getParcelableArrayList(KEY_NEW_FENCES);
            }
        }                
    }
    
    /**
     * Runs on first display and again after CreateFenceActivity returns; updateDisplay rebuilds
     * the snapshot and appends any newly appeared fence. An empty device cache leaves nothing to
     * show, so the activity closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (DeviceCache.getInstance().size() == 0) {
            finish();
        } else {
            updateDisplay();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mNewFences holds the unsaved toggles and edits; mExistingFences holds the fences counted
        // toward the limit.
        outState.putParcelableArrayList(KEY_EXISTING_FENCES, mExistingFences);
        outState.putParcelableArrayList(KEY_ALL_FENCES, mAllAvailableFences);
        outState.putParcelableArrayList(KEY_NEW_FENCES, mNewFences);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onClick(View v) {
        // Toggle buttons in the rows carry their GeoFence as the view tag. Any other view is one
        // of the Save or Cancel buttons.
        if (v instanceof ToggleButton) {
            ToggleButton button = (ToggleButton) v;
            GeoFence fence = (GeoFence) button.getTag();
            if (button.isChecked()) {
                 // Switching a fence on must pass the limit check and then the overlap check
                 // against mExistingFences. Only then are both the existing list and the working
                 // copy updated.
                 if (canAddFence()) {
                     // Check if the new fence overlaps with existing ones
                     GeoFence overlappingFence = FenceOverlapUtil.getOverlappingFence(fence, mExistingFences);
                     if (overlappingFence == null) {
                         Log.d(TAG, "Adding fence " + fence.getLabel() + " with id " + fence.getGemsGeoFenceId());
                         addFenceToExistingList(fence);
                         updateFenceSelection(fence, true);
                     } else {
                         // On overlap, or in the limit branch below, the button is unchecked again
                         // so the row matches the unchanged working copy.
                         FenceOverlapUtil.displayOverlapMessage(this, overlappingFence, FenceOverlapUtil.getIntersectType());
                         // Undo the toggle button status
                         button.setChecked(false);
                     }
                 } else {
                     // Undo the toggle button status
                     showDialog(FENCE_LIMIT_REACHED_DIALOG);
                     button.setChecked(false);
                 }
            } else {
                // Switching off has no checks. It frees a slot in mExistingFences and marks the
                // working copy unselected, which getDeletedFenceList later reports if the fence
                // was on in the snapshot.
                Log.d(TAG, "Removing fence " + fence.getLabel() + " with id " + fence.getGemsGeoFenceId());
                removeFenceFromExistingList(fence);
                updateFenceSelection(fence, false);
            }
        } else {
            switch (v.getId()) {
            case R.id.save:
                // With no difference between snapshot and working copies there is nothing to send,
                // so the screen simply closes.
                if (!hasFenceUpdateOccured()) {
                    Toast.makeText(this, getString(R.string.fences_up_to_date), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Tells the SAVE_SETTINGS_WARNING_DIALOG handler to finish the activity after
                    // a successful save, rather than reopening fence creation.
                    mIsSaveButtonClicked = true;
                    startSaveTask();                 
                }
                break;
            case R.id.cancel:
                finish();
                break;
            }    
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the edit screen changes the working list; any other result still
        // refreshes the adapter.
        if (resultCode == Activity.RESULT_OK) { 
            if (requestCode == REQ_MODIFY_GEOFENCE) {
                updateFenceInNewList(data);               
            }
        }
        setAdapter();
    }
    
    /**
     * Checks if any fence updation has occurred.
     * 
     * @return true if the user has made any updations else false.
     */
    private boolean hasFenceUpdateOccured() {
        // True when at least one fence was switched on or off relative to the snapshot. Edits that
        // only change a fence's details without toggling it do not count.
        return (getSavedFenceList().size() > 0 || getDeletedFenceList().size() > 0);
    }
    
    /**
     * Starts the task for saving the geofences.
     */
    private void startSaveTask() {
        // The progress dialog is shown before the task starts. Any earlier task that was not
        // cancelled is cancelled first. The add and delete lists are computed now, so later
        // toggles do not affect this run.
        showDialog(PROGRESS_DIALOG);
        if((mTask != null) && !mTask.isCancelled())
            mTask.cancel(true);
        mTask = new SaveFenceTask(mDeviceInfo.getDeviceId(), getSavedFenceList(), getDeletedFenceList());
        mTask.execute((Void[]) null);
    }
    
    /**
     * The first call creates the adapter and registers this activity as its click listener for the
     * row toggles. Later calls hand the adapter the current mNewFences and refresh it.
     */
    private void setAdapter() {
        GeoFenceAdapter adapter = (GeoFenceAdapter) getListAdapter();
        if (adapter == null) {  
            adapter = new GeoFenceAdapter(this, mNewFences);
            adapter.setOnClickListener(this);
            setListAdapter(adapter); 
        } else {
            adapter.setFences(mNewFences);
            adapter.notifyDataSetChanged();
        }            
    }    
    
    /**
     * Lists all the fences to be saved.
     * 
     * @return fences that were switched on
     */
    private List<GeoFence> getSavedFenceList() {
        // For each snapshot fence, the first working copy with the same id is found. The copy is
        // listed when it is on now but was off in the snapshot. Example: snapshot A on, B off;
        // working A off, B on gives saved [B] here and deleted [A] in getDeletedFenceList.
        List<GeoFence> savedList = new ArrayList<GeoFence>();
        for (GeoFence fence : mAllAvailableFences) {
            for (GeoFence f : mNewFences) {
                if (fence.getGemsGeoFenceId() == f.getGemsGeoFenceId()) {
                    if (!fence.isSelected() && f.isSelected()) {  
                        savedList.add(f);
                    }
                    break;
                }
            }
        }
        return savedList;
    }
    
    /**
     * Lists all the fences to be deleted.
     * 
     * @return fences that were switched off
     */
    private List<GeoFence> getDeletedFenceList() {
        // Mirror of getSavedFenceList: lists working copies that are off now but were on in the
        // snapshot. Snapshot fences with no matching working copy are skipped.
        List<GeoFence> deletedList = new ArrayList<GeoFence>();
        for (GeoFence fence : mAllAvailableFences) {
            for (GeoFence f : mNewFences) {
                if (fence.getGemsGeoFenceId() == f.getGemsGeoFenceId()) {
                    if (fence.isSelected() && !f.isSelected()) {  
                        deletedList.add(f);
                    }
                    break;
                }
            }
        }
        return deletedList;
    }
    
    
    /**
     * Creates a new fence list used to hold the new fences.
     */
    private void createNewFenceList() {
        // Builds a fresh working copy of every snapshot fence, selection included. Toggling a copy
        // then leaves the snapshot unchanged, which the save diff relies on. The order follows the
        // sorted snapshot.
        mNewFences = new ArrayList<GeoFence>();
        for (GeoFence fence : mAllAvailableFences) {
            GeoFence f = new GeoFence();
            f.setSelected(fence.isSelected());
            f.setLabel(fence.getLabel());
            f.setGemsGeoFenceId(fence.getGemsGeoFenceId());
            f.setColor(fence.getColor());
            f.setIndex(fence.getIndex());
            f.setNotifications(fence.getNotifications());
            f.setPoints(fence.getPoints());
            f.setAlertSetting(fence.getAlertSetting());
            mNewFences.add(f);
        }
    }   
    
    /**
     * Adds the newly created geofence to the list.
     * 
     */
    private void addNewGeofence() {
        // Appends at most one fence per call: the first snapshot fence whose id has no working
        // copy. It gets a selected copy in mNewFences and the snapshot object in mExistingFences.
        // Example: snapshot of 5 and working list of 4 gives one added copy.
        for (GeoFence fence : mAllAvailableFences) {
            boolean isAdded = true;
            for (GeoFence f : mNewFences) {
                if (fence.getGemsGeoFenceId() == f.getGemsGeoFenceId()) {
                    isAdded = false;
                    break;
                }
            }
            if (isAdded) {
                GeoFence f = getNewGeofence(fence);
                f.setSelected(true);
                mNewFences.add(f);
                mExistingFences.add(fence);
                Log.d(TAG, "Geofence " + f.getLabel() + " added");
                break;
            }
        }        
    }
    
    /**
     * Creates a copy of the given geofence without its selection status.
     * 
     * @param fence GeoFence
     * @return the copied geofence
     */
    private GeoFence getNewGeofence(GeoFence fence) {
        // Copies every field set here except selection, so callers set selection themselves
        // afterwards.
        GeoFence f = new GeoFence();
        f.setGemsGeoFenceId(fence.getGemsGeoFenceId());
        f.setAlertSetting(fence.getAlertSetting());
        f.setColor(fence.getColor());
        f.setIndex(fence.getIndex());
        f.setLabel(fence.getLabel());
        f.setNotifications(fence.getNotifications());
        f.setPoints(fence.getPoints());
        return f;
    }
    
    /**
     * Checks if new fence has been added.
     * 
     * @return true if geofence has been added else false
     */
    private boolean wasGeofenceAdded() {
        // Any size difference counts, including a snapshot smaller than the working list. In that
        // case addNewGeofence may find no fence to add.
        return (mAllAvailableFences.size() != mNewFences.size());
    }
    
    /**
     * Updates the selection status of a geofence.
     * 
     * @param fence GeoFence
     * @param isSelected boolean
     */
    private void updateFenceSelection(GeoFence fence, boolean isSelected) {
        // Updates every working copy with a matching id, not just the first.
        for (GeoFence f : mNewFences) {
            if (fence.getGemsGeoFenceId() == f.getGemsGeoFenceId()) {
                f.setSelected(isSelected);
            }
        }
    }    
    
    /**
     * Updates the edited fence in the new fence list.
     * 
     * @param data
     */
    private void updateFenceInNewList(Intent data) {
        // A null result intent is ignored. The edited fence is copied, and its on/off state is
        // restored from mSelectedFenceStatus, recorded when the row was clicked, because
        // getNewGeofence drops selection. The copy then replaces the working entry with the same
        // id at the same index.
        if (data != null) {
            GeoFence parcelFence = (GeoFence) data.getParcelableExtra("fence");
            GeoFence fence = getNewGeofence(parcelFence);    
            int listSize = mNewFences.size();
            for (int i = 0; i < listSize; i++) {
                GeoFence listFence = mNewFences.get(i);
                if (fence.getGemsGeoFenceId() == listFence.getGemsGeoFenceId()) {
                    Log.d(TAG, "Updated fence " + fence.getLabel() + " in list.............");
                    fence.setSelected(mSelectedFenceStatus);
                    mNewFences.set(i, fence);
                }
            }            
        }
    }
    
    
    /**
     * Removes the fence from the existing list.
     * 
     * @param fence GeoFence
     */
    private void removeFenceFromExistingList(GeoFence fence) {
        // The matching entry is found by id first and then removed as an object, because the entry
        // held in the list may be a different GeoFence instance from the one passed in.
        GeoFence deletableFence = null;
        for (GeoFence f : mExistingFences) {
            if (fence.getGemsGeoFenceId() == f.getGemsGeoFenceId()) {
                deletableFence = f;
                break;
            }
        }
        if (deletableFence != null) {
            mExistingFences.remove(deletableFence);
        }
    }
    
    /**
     * Adds a fence to the existing list of fences.
     * 
     * @param fence a new fence to be added
     */
    private void addFenceToExistingList(GeoFence fence) {
        // Adds the fence only when no entry with the same id is present, so repeated toggles
        // cannot count one fence twice against the limit.
        if (mExistingFences.size() == 0) {
            mExistingFences.add(fence);
        } else {
            boolean alreadyExists = false;
            for (GeoFence f : mExistingFences) {
                if (fence.getGemsGeoFenceId() == f.getGemsGeoFenceId()) {
                    Log.d(TAG, "Fence already exists.....");
                    alreadyExists = true;
                    break;
                }
            }
            if (!alreadyExists) {
                mExistingFences.add(fence);
            }
        }
    }
    
    /**
     * Reinitializes the fence list
     */
    private void resetFenceList() {
        // Drops the working and existing lists so the next updateDisplay rebuilds both from the
        // device config; callers must run updateDisplay before anything reads mExistingFences. The
        // snapshot is cleared too.
        if (mNewFences != null) {
            mNewFences = null;
        }
        if (mExistingFences != null) {
            mExistingFences = null;
        }
        mAllAvailableFences.clear();
    }
 
    
    /**
     * Updates UI elements with latest data.
     */
    private void updateDisplay() {
        // manageFences must run first because createNewFenceList and addNewGeofence read the
        // snapshot it builds; setAdapter comes last so the list shows the result.
        if (mDeviceInfo != null) {
            mNavBarManager.update(mDeviceInfo);
        }
        manageFences(); 
        // A missing or empty working list is rebuilt in full. Otherwise the user's edits are kept
        // and only a newly appeared fence is appended.
        if ((mNewFences == null) || (mNewFences.size() == 0)) {
            createNewFenceList();
        } else {
            if (wasGeofenceAdded()) {
                addNewGeofence();
            }
        }
        setAdapter();
    } 
    

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The header row returns ADD_FENCE as its item; fence rows return GeoFence objects.
        Object data = l.getItemAtPosition(position);
        if (ADD_FENCE.equals(data)) {
            // Creating a fence needs a free slot. Unsaved toggles must be saved first: the save
            // prompt runs the save task, and its warning dialog then resets the lists and opens
            // fence creation.
            if (canAddFence()) {
                if (hasFenceUpdateOccured()) {   
                    showDialog(SAVE_PROMPT_DIALOG);
                } else {        
                    startCreateFenceActivity();
                }
            } else {
                showDialog(FENCE_LIMIT_REACHED_DIALOG);
            }
        } else {
            //Subtract 1 because there is the 0-index head (for adding new fence)
            int adapterPosition = position - 1;
            GeoFence fence= (GeoFence) getListAdapter().getItem(adapterPosition);
            // Remembered so updateFenceInNewList can restore this state on the edited copy.
            if (fence.isSelected()) {
                mSelectedFenceStatus = FENCE_ON;
            } else {
                mSelectedFenceStatus = FENCE_OFF;
            }
            Intent i = new Intent(DeviceFenceActivity.this, FenceDetailsActivity.class);
            i.putExtra("fence", fence);
            i.putExtra("fenceIndex", adapterPosition);
            
            // Check if the fence belongs to the current device or some other device
            if (FenceOverlapUtil.isDeviceContainingFence(mDeviceInfo, (GeoFence) getListAdapter().getItem(adapterPosition))) {
                i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());    
            } else {
                i.putExtra("deviceInfo", 
                        FenceOverlapUtil.getDeviceIdContainingFence(mDeviceInfo, (GeoFence) getListAdapter().getItem(adapterPosition)));
            }
            i.putExtra("mode", 2);
            startActivityForResult(i, REQ_MODIFY_GEOFENCE);
        }
    }
    
    /**
     * Checks if new geofence can be added.
     * 
     * @return true if geofence can be added else false.
     */
    private boolean canAddFence() {
        // mExistingFences counts the fences that are currently on. Example: a limit of 5 with 5
        // fences on gives false; switching one off gives true again.
        return mExistingFences.size() < mMaxFences;
    }    
    
    /**
     * Starts the fence creation activity.
     */
    private void startCreateFenceActivity() {
        // Not started for a result; the new fence is picked up in onResume, where wasGeofenceAdded
        // sees a larger snapshot.
        Intent i = new Intent(DeviceFenceActivity.this, CreateFenceActivity.class);
        i.putExtra("method", 1);
        i.putExtra("deviceInfo", mDeviceId);
        startActivity(i);        
    }
    
    
    /**
     * Manages the geofences amongst user lite, selected devices, etc.
     */
    private void manageFences() {
        // The device's own fences are marked selected in place and go into the snapshot first.
        // They seed mExistingFences only when it is null or empty, so the user's toggles survive a
        // resume. Other fences from AccountUtil follow, and the whole snapshot is sorted.
        mAllAvailableFences.clear();
        List<GeoFence> existingFences = ((GtuDevice) mDeviceInfo).getDeviceConfig().getFences();
        List<GeoFence> availableFences = AccountUtil.getAvailableGeoFences(DeviceCache.getInstance().getDeviceList(), existingFences, mDeviceId);
        for (GeoFence fence : existingFences) {
            fence.setSelected(true);
            mAllAvailableFences.add(fence);
        }
        if (mExistingFences == null || mExistingFences.size() == 0) {
            mExistingFences = new ArrayList<GeoFence>();
            mExistingFences.addAll(mAllAvailableFences);
        }
        if ((availableFences != null) && (availableFences.size() > 0)) {
            mAllAvailableFences.addAll(availableFences);
        }          
        Collections.sort(mAllAvailableFences);
    }
    
    @Override
    public Dialog onCreateDialog(int dialogId) {
        // showDialog builds each id once and reuses it; the progress dialog is removed after the
        // task ends so that it is rebuilt for the next save.
        Dialog dialog = null;
        switch(dialogId) {
            case FENCE_LIMIT_REACHED_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceFenceActivity.this);
                builder.setMessage(R.string.fence_limit_reached);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
            case NOT_ALL_SAVED_DIALOG:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.error_saving_all);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
            case SAVE_SETTINGS_WARNING_DIALOG:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.save_settings_warning);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // After a save started with the Save button, the screen closes. After a
                        // save started from the create-fence prompt, the lists are rebuilt from
                        // the updated device config and fence creation opens.
                        if (mIsSaveButtonClicked) {
                            finish();
                        } else {
                            resetFenceList();
                            updateDisplay();
                            startCreateFenceActivity();
                        }
                    }                
                });
                dialog = builder.create();
                break;
            case SAVE_PROMPT_DIALOG:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.save_before_creating);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks this save as coming from the prompt, so the warning dialog's OK
                        // goes on to fence creation instead of closing.
                        mIsSaveButtonClicked = false;
                        startSaveTask();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
            default:
                // Any progress dialog still showing is dismissed before a new one replaces the
                // field.
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            
                mProgressDialog = new ProgressDialog(this); 
                mProgressDialog.setMessage(getString(R.string.saving_fences)); 
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Cancelling the progress dialog cancels an unfinished task with
                        // interruption, which ends a demo-mode sleep early.
                        if((mTask != null) && (mTask.getStatus() != AsyncTask.Status.FINISHED)) {
                            mTask.cancel(true);
                        }
                    }
                });                 
                dialog = mProgressDialog;
                break;    
        }
        return dialog; 
    }
    
    
    /**
     * Asynchronous task class for saving the geofences.
     *
     */
    private class SaveFenceTask extends AsyncTask<Void, Void, Device> {
        
        /**
         * The task keeps its own device id and the add and delete lists computed when it started.
         */
        private String mDeviceId;
        private List<GeoFence> mSavedFences;
        private List<GeoFence> mDeletedFences;
        private boolean mAllSaved = true;
        
        public SaveFenceTask(String deviceId, List<GeoFence> savedFences, List<GeoFence> deletedFences) {
            mDeviceId = deviceId;
            mSavedFences = savedFences;
            mDeletedFences = deletedFences;
        }
        
        @Override
        protected Device doInBackground(Void... params) {
            Device returnDevice = null;
            // All deletions are sent before any addition. A request that returns null or throws
            // clears mAllSaved, and the loop goes on. returnDevice keeps the last non-null device.
            // Example: two deletes and one add, where the second delete returns null, give the
            // add's device with mAllSaved false.
            mAllSaved = true;
            
            ApplicationMode.Mode mode = ApplicationMode.getInstance().getApplicationMode();
            
            for (GeoFence fence : mDeletedFences) {
                Device r = null;
                com.garmin.android.framework.util.AsyncTask<Device> task = null;
                
                if (mode.equals(ApplicationMode.Mode.DEMO)) {
                    // Simulate processing
                    try {
                        // In demo mode, each request waits three seconds and goes through
                        // DemoQueryManager. An interrupt returns whatever device has been received
                        // so far.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return returnDevice;
                    } 
                    task = DemoQueryManager.deleteGeoFence(DeviceFenceActivity.this, mDeviceId, fence.getGemsGeoFenceId());
                } else {
                    task = QueryManager.deleteGeoFence(DeviceFenceActivity.this, mDeviceId, fence.getGemsGeoFenceId());
                }
                                  
                try {
                    r = (Device) QueryManager.manageQuery(DeviceFenceActivity.this, task);
                    if (r != null) {
                        returnDevice = r;
                    } else {
                        mAllSaved = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mAllSaved = false;
                } 
            }
            
            for (GeoFence fence : mSavedFences) {
                Device r = null;
                com.garmin.android.framework.util.AsyncTask<Device> task = null;
                
                if (mode.equals(ApplicationMode.Mode.DEMO)) {
                    // Simulate processing
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return returnDevice;
                    } 
                    task = DemoQueryManager.addGeoFence(DeviceFenceActivity.this, mDeviceId, fence);
                } else {
                    task = QueryManager.addGeoFence(DeviceFenceActivity.this, mDeviceId, fence);
                }
                                                                
                try {
                    r = (Device) QueryManager.manageQuery(DeviceFenceActivity.this, task);
                    if (r != null) {
                        returnDevice = r;
                    } else {
                        mAllSaved = false;
                    }
                } catch (Exception e) {
                    mAllSaved = false;
                } 
            }
                    
            return returnDevice;
        }
        
        @Override
        protected void onCancelled() {
            // Only the dialog is closed; the working lists are left as they were, so the unsaved
            // changes remain on screen.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                    removeDialog(PROGRESS_DIALOG);
                }
            }
        }
        
        @Override
        protected void onPostExecute(Device result) {
            // A non-null result means at least one request succeeded. Its fences replace those in
            // the cached device config, and the next resume rebuilds the snapshot from them.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                    removeDialog(PROGRESS_DIALOG);
                }
            }
            if (result != null) {
                List<GeoFence> fences = ((GtuDevice) result).getDeviceConfig().getFences();
                ((GtuDevice) mDeviceInfo).getDeviceConfig().setFences(fences);
                // The list is sorted after it is set, and the same list object is now held by the
                // cached config, so the config sees the sorted order.
                Collections.sort(fences);
                if (!mAllSaved) {
                    showDialog(NOT_ALL_SAVED_DIALOG);
                } else {
                    // Allow exiting activity only if geofences were saved to the server
                    showDialog(SAVE_SETTINGS_WARNING_DIALOG);
                }
            } else {
                // A null result means no request succeeded. The screen stays open with the user's
                // changes intact.
                Toast.makeText(DeviceFenceActivity.this, getString(R.string.save_failed), Toast.LENGTH_LONG).show();
            }
        }
    }
}
