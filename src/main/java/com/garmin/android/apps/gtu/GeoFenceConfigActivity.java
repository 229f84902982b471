/*
 * Lets the user rename a geofence, choose whether alerts fire on entry, exit, both or neither, and
 * pick notification methods. The fence, mode and device id come from saved state or the launching
 * intent. onResume redraws the checkboxes from the fence's alert setting and rebuilds the method
 * list, and checkbox changes write the alert setting straight back into the fence. Done checks the
 * label, then requires a selected method unless alerts are off. It then forwards the fence to
 * FenceDetailsActivity in mode 1, or returns it as the activity result otherwise.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.preference.NotificationInfoPreference;
import com.garmin.android.apps.gtu.util.AccountUtil;
import com.garmin.android.framework.widget.preference.AddItemPreference;
import com.garmin.proto.generated.GoFetchProto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The geofence notifications activity configures preferences for notifications
 * associated with the geofence
 */
public class GeoFenceConfigActivity extends PreferenceActivity implements View.OnClickListener,
    Preference.OnPreferenceChangeListener {

  /**
   * These keys must match the preferences declared in the geofence_prefs resource, because
   * onCreate casts what findPreference returns for each.
   */
  private static final String KEY_NOTIFICATION_METHOD = "how_notified";

  private static final String KEY_ADD_NOTIFICATION = "addnotification";

  private static final String KEY_NOTIFY_ENTER = "notify_enter";

  private static final String KEY_NOTIFY_LEAVE = "notify_leave";

  private EditText mName;

  private PreferenceCategory mNotificationMethods;

  private CheckBoxPreference mNotifyEnter, mNotifyLeave;

  private AddItemPreference mAddNotification;

  private Button mDone;

  /**
   * Request code for AddNotificationMethodActivity; onActivityResult ignores results carrying any
   * other code.
   */
  private static final int ACTIVITY_ADD_METHOD = 100;

  /**
   * Dialog id for label errors; onCreateDialog reads its text from mErrorMessage.
   */
  private static final int ERROR_DIALOG = 1;

  /**
   * Starts as the fence's list, or as a new empty list given to the fence; onActivityResult
   * appends to it and populateNotifications merges it with the methods of cached devices.
   */
  private List<NotificationInfo> mMethods;

  private GeoFence mFence;

  private String mDeviceId;

  /**
   * Mode 1 relabels Done as Next and forwards to FenceDetailsActivity; any other value returns the
   * fence to the caller. When the intent carries no mode it defaults to 2.
   */
  private int mMode;

  /**
   * Set by isValid just before it returns false, and shown by onCreateDialog.
   */
  private String mErrorMessage;

  /**
   * The label the screen opened with, which isValid uses to skip this fence's own name when
   * checking for duplicates.
   */
  private String mOriginalLabel;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The window feature must be requested before setContentView adds content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.geofence_notifications);

    addPreferencesFromResource(R.xml.geofence_prefs);

    // Saved state takes precedence over the intent so edits survive recreation; the keys match
    // those written in onSaveInstanceState.
    if (savedInstanceState != null) {
      mFence = savedInstanceState.getParcelable("fence");
      mMode = savedInstanceState.getInt("mode");
      mDeviceId = savedInstanceState.getString("deviceInfo");
    } else {
      Intent intent = getIntent();
      mFence = intent.getParcelableExtra("fence");
      mMode = intent.getIntExtra("mode", 2);
      mDeviceId = intent.getStringExtra("deviceInfo");
    }

    mName = (EditText) findViewById(R.id.geofence_name);
    // Requires a fence from either source; without one this line throws.
    mName.setText(mFence.getLabel());
    mOriginalLabel = mFence.getLabel();
    
    mNotifyLeave = (CheckBoxPreference) findPreference(KEY_NOTIFY_LEAVE);
    mNotifyLeave.setOnPreferenceChangeListener(this);
    mNotifyEnter = (CheckBoxPreference) findPreference(KEY_NOTIFY_ENTER);
    mNotifyEnter.setOnPreferenceChangeListener(this);

    mAddNotification = (AddItemPreference) findPreference(KEY_ADD_NOTIFICATION);

    mNotificationMethods = (PreferenceCategory) findPreference(KEY_NOTIFICATION_METHOD);

    mDone = (Button) findViewById(R.id.centerbutton);

    mDone.setOnClickListener(this);

   findViewById(R.id.cancel).setOnClickListener(this);

    // Gives the fence a non-null list so later appends in onActivityResult have a target.
    mMethods = mFence.getNotifications();
    if (mMethods == null) {
      mMethods = new ArrayList<NotificationInfo>();
      mFence.setNotifications(mMethods);
    }
    registerForContextMenu(getListView());
    // Mode 1 shows Next in place of Done.
    if (mMode == 1) {
      mDone.setText(getString(R.string.next_button));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The method list is built from cached devices, so an empty cache closes the screen.
    if (DeviceCache.getInstance().size() == 0) {
      finish();
    } else {
      updateDisplay();
      if (mMode == 1) {
        mName.requestFocus();
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("fence", mFence);
    outState.putInt("mode", mMode);
    outState.putString("deviceInfo", mDeviceId);
  }

  private void updateDisplay() {
    if (mFence != null) {
      // For example, ALERT_ON_EXIT checks leave and clears enter; NO_ALERT or any other value
      // clears both.
      switch (mFence.getAlertSetting()) {
        case ALERT_ON_ENTRANCE_AND_EXIT: {
          mNotifyLeave.setChecked(true);
          mNotifyEnter.setChecked(true);
          break;
        }
        case ALERT_ON_ENTRANCE: {
          mNotifyLeave.setChecked(false);
          mNotifyEnter.setChecked(true);
          break;
        }
        case ALERT_ON_EXIT: {
          mNotifyLeave.setChecked(true);
          mNotifyEnter.setChecked(false);
          break;
        }
        default: {
          mNotifyLeave.setChecked(false);
          mNotifyEnter.setChecked(false);
          break;
        }

      }
      populateNotifications();
    }
  }

  private void populateNotifications() {
    // removeAll also drops the add item, which is re-added first so it always sits at index 0,
    // where onClick expects it.
    mNotificationMethods.removeAll();
    List<NotificationInfo> niList;
    // Merges the methods of cached devices with mMethods, then sorts by NotificationInfo's own
    // ordering.
    niList = AccountUtil.getDistinctNotificationList(DeviceCache.getInstance().getDeviceList(),
        mMethods, false);
    Collections.sort(niList);
    mNotificationMethods.addPreference(mAddNotification);
    if (mMethods != null) {
      // The fence's notifications are replaced by the merged, sorted list.
      mFence.setNotifications(niList);
      for (NotificationInfo info : niList) {
        NotificationInfoPreference item = new NotificationInfoPreference(this, info);
        mNotificationMethods.addPreference(item);
      }
    }
    // Methods stay disabled while both checkboxes are off.
    enableNotificationMethods(mNotifyLeave.isChecked() || mNotifyEnter.isChecked());
  }

  private void enableNotificationMethods(boolean enabled) {
    mNotificationMethods.setEnabled(enabled);
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.cancel: {
        finish();
        break;
      }
      case R.id.centerbutton: {
        // The label is copied into the fence first because isValid reads it from there.
        mFence.setLabel(mName.getText().toString());
        if (!isValid()) {
          // Removing the dialog first makes onCreateDialog run again, so the current mErrorMessage
          // is shown rather than the text of an earlier failure.
          removeDialog(ERROR_DIALOG);
          showDialog(ERROR_DIALOG);
        } else {
          boolean selected = false;
          // With alerts off, no notification method is needed.
          if (mFence.getAlertSetting() == GoFetchProto.GeoFenceAlertSetting.NO_ALERT) {
            selected = true;
          } else {
            // The count includes the add item, so more than one entry means at least one method is
            // listed.
            int numMethods = mNotificationMethods.getPreferenceCount();
            if (numMethods > 1) {
              // index 0 is the "add notification" item
              for (int i = 1; i < numMethods; i++) {

                // Every entry after index 0 is a NotificationInfoPreference, as added by
                // populateNotifications and addNotificationMethod.
                NotificationInfoPreference pref = (NotificationInfoPreference) mNotificationMethods
                    .getPreference(i);
                NotificationInfo ni = pref.getNotificationInfo();
                if (ni.isSelected()) {
                  selected = true;
                }
              }
            }
          }
          // Returning here keeps the screen open with the fence unchanged apart from its label.
          if (!selected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.method_required);
            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
            builder.create().show();
            return;
          }
          mFence.setLabel(mName.getText().toString());
          if (mMode == 1) {
            Intent intent = new Intent(this, FenceDetailsActivity.class);
            intent.putExtra("deviceInfo", mDeviceId);
            intent.putExtra("fence", mFence);
            intent.putExtra("mode", mMode);
            startActivity(intent);
          } else {
            Intent i = new Intent();
            i.putExtra("fence", mFence);
            setResult(RESULT_OK, i);
          }
          finish();
        }
        break;
      }
      default: {
        break;
      }
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = true;
    // In mode 1, Back goes to CreateFenceActivity carrying the current fence. Otherwise it acts
    // like Done, so a failed check keeps the screen open.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (mMode == 1) {
        Intent intent = new Intent(this, CreateFenceActivity.class);
        intent.putExtra("deviceInfo", mDeviceId);
        intent.putExtra("fence", mFence);
        intent.putExtra("mode", mMode);
        startActivity(intent);
        finish();
      } else {
        onClick(mDone);
      }
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The new method is appended to mMethods and shown at the end of the list at once; the next
    // populateNotifications merges and sorts it with the rest.
    if (resultCode == RESULT_OK && requestCode == ACTIVITY_ADD_METHOD) {
      NotificationInfo info = (NotificationInfo) data.getParcelableExtra("notificationInfo");
      mMethods.add(info);
      addNotificationMethod(info);
    }
  }

  public void addNotificationMethod(NotificationInfo info) {
    NotificationInfoPreference item = new NotificationInfoPreference(this, info);
    mNotificationMethods.addPreference(item);
  }

  /**
   * newValue is the pending value, while the other checkbox's isChecked is current; returning true
   * lets the checkbox keep the change.
   */
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    if (preference == mNotifyEnter) {
      boolean enterValue = ((Boolean) newValue).booleanValue();
      boolean leaveValue = mNotifyLeave.isChecked();
      setAlertSettings(leaveValue, enterValue);
    } else {
      if (preference == mNotifyLeave) {
        boolean enterValue = mNotifyEnter.isChecked();
        boolean leaveValue = ((Boolean) newValue).booleanValue();
        setAlertSettings(leaveValue, enterValue);

      }
    }
    return true;
  }

  /**
   * For example, leave true and enter false give ALERT_ON_EXIT; both false give NO_ALERT and
   * disable the methods.
   */
  private void setAlertSettings(boolean leaveValue, boolean enterValue) {
    if (leaveValue && enterValue) {
      mFence.setAlertSetting(GoFetchProto.GeoFenceAlertSetting.ALERT_ON_ENTRANCE_AND_EXIT);
    } else {
      if (leaveValue) {
        mFence.setAlertSetting(GoFetchProto.GeoFenceAlertSetting.ALERT_ON_EXIT);
      } else {
        if (enterValue) {
          mFence.setAlertSetting(GoFetchProto.GeoFenceAlertSetting.ALERT_ON_ENTRANCE);
        } else {
          mFence.setAlertSetting(GoFetchProto.GeoFenceAlertSetting.NO_ALERT);
        }
      }
    }
    enableNotificationMethods(leaveValue || enterValue);
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    boolean handled = true;
    if (preference == mAddNotification) {
      startActivityForResult(new Intent(this, AddNotificationMethodActivity.class),
          ACTIVITY_ADD_METHOD);
    } else {
      if (preference instanceof NotificationInfoPreference) {
        NotificationInfoPreference notificationInfoPref = (NotificationInfoPreference) preference;
        NotificationInfo info = notificationInfoPref.getNotificationInfo();
        // Copies the preference's checked state into its NotificationInfo, which onClick later
        // reads through isSelected.
        info.setSelected(notificationInfoPref.isChecked());
      } else {
        handled = super.onPreferenceTreeClick(preferenceScreen, preference);
      }
    }
    return handled;
  }

  private boolean isValid() {
    boolean valid = false;

    // A null or empty label fails at once with label_cannot_be_blank.
    if ((mFence.getLabel() == null) || (mFence.getLabel().length() == 0)) {
      mErrorMessage = getString(R.string.label_cannot_be_blank);
    } else {
      List<GeoFence> fences = AccountUtil.getAvailableGeoFences();

      // Example: a fence opened as "Home" and renamed "Work" while another fence is labelled
      // "Work" fails with label_exists; keeping "Home" passes because the "Home" entry is skipped.
      for (int i=0;i<fences.size();i++) {
        GeoFence fence = fences.get(i);
        // Fences whose label matches the label this screen opened with are skipped, so renaming is
        // only checked against other names. A new fence (mode 1) is checked against all of them.
        if (mMode == 1 || !fence.getLabel().equals(mOriginalLabel)) {
          if (fence.getLabel().equals(mFence.getLabel())) {
            mErrorMessage = getString(R.string.label_exists);
            return valid;
          }
        }
      }
      valid = true;
    }
    return valid;
  }

  /**
   * The same builder serves every dialog id and shows whatever mErrorMessage currently holds.
   */
  public Dialog onCreateDialog(int dialogId) {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(mErrorMessage);

    builder.setPositiveButton(getString(R.string.close), new android.content.DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    return builder.create();
  }

}
