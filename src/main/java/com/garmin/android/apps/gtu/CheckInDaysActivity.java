/*
 * Lets the user choose which weekdays a scheduled check-in runs on, and hands the choice back to
 * the calling screen. The device id from the launching intent is looked up in DeviceCache and the
 * screen closes if none is found. The seven day checkboxes are cleared and then set from the
 * "selected_days" extra. Saving rebuilds the list from the checkboxes and returns it as the
 * result. Saving is refused with a warning dialog when no day is checked. The action bar is
 * rebuilt on every resume.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;
import com.garmin.android.apps.gtu.util.ActionBarManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to allow the user to select the days he wants the check-in to be scheduled for.
 * 
 */
public class CheckInDaysActivity extends PreferenceActivity implements View.OnClickListener {
    private static final String TAG = CheckInDaysActivity.class.getSimpleName();
    
    /**
     * Dialog id shared by showDialog in onClick and the switch in onCreateDialog.
     */
    private static final int CANNOT_SAVE_DIALOG = 101;
    
    /**
     * These keys must match the keys in checkin_days_prefs, because findPreference returns null
     * for an unknown key and the following setChecked call would then throw.
     */
    private static final String KEY_SUNDAY = "sunday";
    private static final String KEY_MONDAY = "monday";
    private static final String KEY_TUESDAY = "tuesday";
    private static final String KEY_WEDNESDAY = "wednesday";
    private static final String KEY_THURSDAY = "thursday";
    private static final String KEY_FRIDAY = "friday";
    private static final String KEY_SATURDAY = "saturday";

    private Device mDeviceInfo;
    private ActionBarManager mActionBarManager;
    
    private ImageButton mSaveButton;
    
    private CheckBoxPreference mSunday;
    private CheckBoxPreference mMonday;
    private CheckBoxPreference mTuesday;
    private CheckBoxPreference mWednesday;
    private CheckBoxPreference mThursday;
    private CheckBoxPreference mFriday;
    private CheckBoxPreference mSaturday;
    
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // Requested before setContentView, because Android rejects window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_bar_list_layout);
        
        addPreferencesFromResource(R.xml.checkin_days_prefs);
        
        // The extra holds only a device id, which is resolved through the shared DeviceCache
        // rather than passed as an object.
        String deviceId = getIntent().getStringExtra("deviceInfo");
        mDeviceInfo = DeviceCache.getInstance().get(deviceId);
        
        // finish() does not end onCreate, so the else branch is what keeps the rest of setup from
        // running against a null device.
        if (mDeviceInfo == null ) {
            Log.e(TAG, "No Device found.....");
            finish();
        }
        else {
            mSaveButton = (ImageButton) findViewById(R.id.savebtn);
            mSaveButton.setOnClickListener(this);

            // Every box is cleared first so that only the days listed in the intent end up
            // checked.
            mSunday = (CheckBoxPreference) findPreference(KEY_SUNDAY);
            mSunday.setChecked(false);
            mMonday = (CheckBoxPreference) findPreference(KEY_MONDAY);
            mMonday.setChecked(false);
            mTuesday = (CheckBoxPreference) findPreference(KEY_TUESDAY);
            mTuesday.setChecked(false);
            mWednesday = (CheckBoxPreference) findPreference(KEY_WEDNESDAY);
            mWednesday.setChecked(false);
            mThursday = (CheckBoxPreference) findPreference(KEY_THURSDAY);
            mThursday.setChecked(false);
            mFriday = (CheckBoxPreference) findPreference(KEY_FRIDAY);
            mFriday.setChecked(false);
            mSaturday = (CheckBoxPreference) findPreference(KEY_SATURDAY);
            mSaturday.setChecked(false);
           
            // A null list would make setSelectedDays throw in its for-each loop, so callers must
            // always supply this extra.
            List<Integer> selectedDays = getIntent().getIntegerArrayListExtra("selected_days");
            
            // Days are applied only on first creation, so on recreation the intent list is not
            // applied again over the checkboxes.
            if(savedInstanceState == null)
                setSelectedDays(selectedDays);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action bar manager is rebuilt and refreshed on each resume so the device shown stays
        // current.
        updateDisplay();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        AlertDialog.Builder builder;
        
        switch (id) {
        case CANNOT_SAVE_DIALOG:
            builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.select_days_warning));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // removeDialog discards the managed dialog, so the next showDialog builds it
                    // again through onCreateDialog.
                    removeDialog(CANNOT_SAVE_DIALOG);
                }
                
            });
            dialog = builder.create();
            break;
        }
        
        // Any id other than CANNOT_SAVE_DIALOG yields null.
        return dialog;
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.savebtn:
                ArrayList<Integer> days = getSelectedDays();
                
                /* If no days are selected, will not allow check-in to be sent
                 * to the device.
                 */
                if(days.size() == 0)
                    showDialog(CANNOT_SAVE_DIALOG);
                else {
                    Intent i = new Intent();
                    // The result uses the same "selected_days" key as the input extra, so a caller
                    // can feed the result straight back in next time.
                    i.putIntegerArrayListExtra("selected_days", days);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
        }
    }

    private void updateDisplay() {
        mActionBarManager = new ActionBarManager(this,
                                                 false,
                                                 true,
                                                 false,
                                                 false);
        
        mActionBarManager.updateActionBar(mDeviceInfo,
                                          R.string.check_in_days);
        
    }
    
    /**
     * Builds the checked days in Sunday-to-Saturday order using DayOfWeek numbers. With Monday and
     * Friday checked, the list holds MONDAY's number and then FRIDAY's. The list is empty when
     * nothing is checked, which onClick rejects.
     */
    private ArrayList<Integer> getSelectedDays() {
        ArrayList<Integer> days = new ArrayList<Integer>();
        
        if(mSunday.isChecked())
            days.add(ScheduledCheckIn.DayOfWeek.SUNDAY.getNumber());
        
        if(mMonday.isChecked())
            days.add(ScheduledCheckIn.DayOfWeek.MONDAY.getNumber());
        
        if(mTuesday.isChecked())
            days.add(ScheduledCheckIn.DayOfWeek.TUESDAY.getNumber());
        
        if(mWednesday.isChecked())
            days.add(ScheduledCheckIn.DayOfWeek.WEDNESDAY.getNumber());
        
        if(mThursday.isChecked())
            days.add(ScheduledCheckIn.DayOfWeek.THURSDAY.getNumber());
        
        if(mFriday.isChecked())
            days.add(ScheduledCheckIn.DayOfWeek.FRIDAY.getNumber());
        
        if(mSaturday.isChecked())
            days.add(ScheduledCheckIn.DayOfWeek.SATURDAY.getNumber());
        
        return days;
    }
    
    /**
     * Maps 1 to Sunday through 7 to Saturday and checks the matching box, ignoring other values.
     * Duplicates simply re-check a box. For example, [2, 4] checks Monday and Wednesday. It stays
     * in step with getSelectedDays only while DayOfWeek numbers follow that same 1–7 scheme.
     */
    private void setSelectedDays(List<Integer> selectedDays) {
        for(int dayNo : selectedDays) {
            switch(dayNo) {
                case 1:
                    mSunday.setChecked(true);
                    break;
                case 2:
                    mMonday.setChecked(true);
                    break;
                case 3:
                    mTuesday.setChecked(true);
                    break;
                case 4:
                    mWednesday.setChecked(true);
                    break;
                case 5:
                    mThursday.setChecked(true);
                    break;
                case 6:
                    mFriday.setChecked(true);
                    break;
                case 7:
                    mSaturday.setChecked(true);
                    break;
            }
        }
    }
    
}
