/*
 * Shows the details of one tracked device, either the user's own or a friend's, as a preference
 * list. Menu entries open navigation, following, track logs, status, and a photo dialog. onCreate
 * resolves the device from a cache, and onResume calls updateDisplay, which enables or disables
 * each entry from the device's session, location and destination. The photo flow chains activity
 * results: the camera result goes to a crop step, and the crop returns under the same request code
 * as a gallery pick. Both paths therefore end in one save path that writes
 * <filesDir>/<deviceId>.png, the same file the delete option removes.
 */
package com.garmin.android.apps.gtu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceStatus;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.PNDDevice;
import com.garmin.android.apps.gtu.util.NavBarManager;
import com.garmin.android.apps.gtu.util.PhotoManager;
import com.garmin.android.framework.util.io.IOAssistant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrackingSessionDetailsActivity extends PreferenceActivity {
    /**
     * Dialog id passed to showDialog and onCreateDialog; the other ints are request codes that
     * onActivityResult tells apart.
     */
    private static final int SET_PICTURE_DIALOG = 1003;
    private static final int ACTIVITY_SELECT_PHOTO = 2;
    private static final int ACTIVITY_TAKE_PICTURE = 3;
    private static final int ACTIVITY_FOLLOW_DEVICE = 4;
    private static final int ACTIVITY_TRACK_LOGS = 5;
    /**
     * Pixel size passed to both the pick and crop intents, so gallery and camera photos come back
     * at the same size.
     */
    private static final int ICON_SIZE = 64;

    /**
     * Computed once when the class loads; camera shots are written here before being cropped.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
            + "/gtu/cache");
    private static final String TAG = TrackingSessionDetailsActivity.class.getSimpleName();

    // Preference keys
    private static final String KEY_TRACKLOG = "tracklog";
    private static final String KEY_PHOTO = "photo";
    private static final String KEY_FOLLOW = "follow";
    private static final String KEY_CURRENT_LOCATION = "current_location";
    private static final String KEY_DESTINATION = "destination";
    private static final String KEY_STATUS = "status";

    /**
     * Remembers the camera output file between doTakePhoto and the ACTIVITY_TAKE_PICTURE result
     * that crops it.
     */
    private File mCurrentPhotoFile;
    private NavBarManager mNavBarManager;
    private Preference mTrackLogPref;
    private Preference mChangePhotoPref;
    private Preference mCurrentLocationPref;
    private Preference mDestinationPref;
    private Preference mFollowPref;
    private Preference mStatusPref;
    private Device mDeviceInfo;
    private Location mDeviceCurrentLocation;
    private Location mDeviceDestination;
    /**
     * Forwarded to every child screen and used to hide the follow entry for friends' devices.
     */
    private boolean mIsFriendDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.details);
        
        String deviceId = getIntent().getStringExtra("deviceInfo");
        String sessionId = getIntent().getStringExtra("session");
        
        // Friend devices are keyed by session id in FriendDeviceCache, and own devices by device
        // id in DeviceCache, so each lookup reads a different extra.
        if( getIntent().getBooleanExtra("isFriend", false) ) 
        {
            mIsFriendDevice = true;
            mDeviceInfo = FriendDeviceCache.getInstance().getDevice(sessionId);
        }
        else 
        {
            mIsFriendDevice = false;
            mDeviceInfo = DeviceCache.getInstance().get(deviceId);
        }
        if( mDeviceInfo == null ) 
        {
            // finish() inside onCreate ends the activity without reaching onResume, so
            // updateDisplay never runs with a null device or unset preferences.
            finish();
        } 
        else 
        {
            addPreferencesFromResource(R.xml.tracking_session_device_prefs);
            mNavBarManager = new NavBarManager(this);
            mTrackLogPref = findPreference(KEY_TRACKLOG);
            mChangePhotoPref = findPreference(KEY_PHOTO);
            mCurrentLocationPref = findPreference(KEY_CURRENT_LOCATION);
            mDestinationPref = findPreference(KEY_DESTINATION);
            mFollowPref = findPreference(KEY_FOLLOW);
            mStatusPref = findPreference(KEY_STATUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateDisplay();
    }

    /**
     * Precondition: any device that is not a GtuDevice is treated as a PNDDevice and cast without
     * a check. This runs again after each photo change so that titles and enabled states reflect
     * the current device.
     */
    private void updateDisplay() {
        if (mDeviceInfo instanceof GtuDevice) {
            mNavBarManager.update(mDeviceInfo);
        } else {
            mNavBarManager.updateFriendDevice(mDeviceInfo);
        }

        // The title switches between "set" and "edit" depending on whether a custom image exists.
        if (mDeviceInfo.getCustomImage() == null) {
            mChangePhotoPref.setTitle(R.string.set_photo);
        } else {
            mChangePhotoPref.setTitle(R.string.edit_pic);
        }

        boolean isTrackable = true;
        String sessionId = mDeviceInfo.getSessionId();
        // An empty or null session id means tracking is off, which also disables the
        // location-based entries below.
        if (TextUtils.isEmpty(sessionId)) {
            mStatusPref.setSummary(getString(R.string.tracking_not_enabled));
            mStatusPref.setEnabled(false);
            isTrackable = false;
        } else {
            mStatusPref.setSummary(getString(R.string.tracking_enabled));
            mStatusPref.setEnabled(true);
        }
        
        if(mDeviceInfo instanceof GtuDevice) {
            DeviceStatus deviceStatus = ((GtuDevice)mDeviceInfo).getDeviceStatus();
            // With no status, mDeviceCurrentLocation keeps whatever value it had from an earlier
            // call.
            if(deviceStatus != null) {
                mDeviceCurrentLocation = deviceStatus.getLocation();
            }
        } else {
            mDeviceCurrentLocation = ((PNDDevice)mDeviceInfo).getLastKnownLocation();
        }
        
        // Current location, follow and track log are usable only when there is a session and a
        // known location. This guarantees startNavigationActivity never receives a null current
        // location.
        if (isTrackable && mDeviceCurrentLocation != null) {
            mCurrentLocationPref.setEnabled(true);
            mFollowPref.setEnabled(true);
            mTrackLogPref.setEnabled(true);
        } else {
            mCurrentLocationPref.setEnabled(false);
            mFollowPref.setEnabled(false);
            mTrackLogPref.setEnabled(false);
        }
        
        // Only PND devices report a destination; the entry is enabled only when one exists, so
        // navigation to it never gets null.
        if(mDeviceInfo instanceof GtuDevice) {
            mDestinationPref.setEnabled(false);
        } else {
            mDeviceDestination = ((PNDDevice)mDeviceInfo).getDestination();
            if (mDeviceDestination == null) {
                mDestinationPref.setEnabled(false);
            } else {
                mDestinationPref.setEnabled(true);
            }
        }

        if (mIsFriendDevice) {
            // remove the follow pref if the device belongs to a friend
            PreferenceScreen prefScreen = getPreferenceScreen();
            // This runs on every resume, so the follow entry stays hidden for friends however
            // often the screen reappears.
            prefScreen.removePreference(mFollowPref);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == mCurrentLocationPref) {
            // The entry is reachable only while enabled, and updateDisplay enables it only with a
            // non-null location.
            startNavigationActivity(mDeviceCurrentLocation);
        } else if (preference == mDestinationPref) {
            startNavigationActivity(mDeviceDestination);
        } else if (preference == mFollowPref) {
            Intent i = new Intent(TrackingSessionDetailsActivity.this, TrackDeviceActivity.class);
            i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
            i.putExtra("isFriend", mIsFriendDevice);
            // A request code is used so that a "finish" flag returned from this screen can close
            // this one too (see onActivityResult).
            startActivityForResult(i, ACTIVITY_FOLLOW_DEVICE);
        } else if (preference == mChangePhotoPref) {
            showDialog(SET_PICTURE_DIALOG);
        } else if (preference == mTrackLogPref) {
            Intent i = new Intent(this, PNDTrackLogActivity.class);
            i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
            i.putExtra("session", mDeviceInfo.getSessionId());
            i.putExtra("isFriend", mIsFriendDevice);
            
            startActivityForResult(i, ACTIVITY_TRACK_LOGS);
        } else if (preference == mStatusPref) {
            Intent i = new Intent(this, PNDStatusActivity.class);
            i.putExtra("deviceInfo", mDeviceInfo.getDeviceId());
            i.putExtra("session", mDeviceInfo.getSessionId());
            i.putExtra("isFriend", mIsFriendDevice);
            
            startActivity(i);
        }

        // Always returns true, so every click is treated as handled here, including clicks on
        // entries with no branch.
        return true;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case SET_PICTURE_DIALOG:
                // The index order matters: the click handler maps 0 to gallery, 1 to camera and 2
                // to delete. Delete is offered only while a custom image exists.
                List<String> choicelist = new ArrayList<String>(3);
                choicelist.add(getString(R.string.from_gallery));
                choicelist.add(getString(R.string.from_camera));
                if (mDeviceInfo.getCustomImage() != null) {
                    choicelist.add(getString(R.string.delete_pic));
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.textview,
                        choicelist);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.set_photo));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Select photo
                                doPickPhotoFromGallery();
                                break;
                            case 1:
                                // take photo
                                doTakePhoto();
                                break;
                            case 2:
                                // delete photo
                                if (mDeviceInfo instanceof GtuDevice) {
                                    // Restores the default icon for the device type before
                                    // clearing the custom image.
                                    mNavBarManager.setImageResource(R.drawable.deviceicon);
                                } else {
                                    mNavBarManager.setImageResource(R.drawable.pnd_map_icon_large);
                                }
                                mDeviceInfo.setCustomImage(null);
                                // Same path the save step writes, so deleting here removes the
                                // persisted photo.
                                File f = new File(getFilesDir() + "/" + mDeviceInfo.getDeviceId() + ".png");
                                if(f.exists()) {
                                    f.delete();
                                }
                                updateDisplay();
                                break;
                            default:
                                break;
                        }
                        // Removing rather than dismissing forces onCreateDialog to rebuild the
                        // list next time, so the delete option appears or disappears to match the
                        // current image.
                        removeDialog(SET_PICTURE_DIALOG);
                    }
                });

                dialog = builder.create();
                break;

            default:
                dialog = null;
        }

        return dialog;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case ACTIVITY_TAKE_PICTURE:
                // A successful camera shot is passed on to cropping, whose result comes back as
                // ACTIVITY_SELECT_PHOTO.
                doCropPhoto(mCurrentPhotoFile);
                break;

            case ACTIVITY_SELECT_PHOTO:
                Bundle extras = data.getExtras();
                // Without extras or their picture nothing is saved and no message is shown.
                if (extras != null && extras.getParcelable("data") != null) {
                    Bitmap photo = extras.getParcelable("data");
                    File extDir = getFilesDir();
                    FileOutputStream fOut = null;
                    try {
                        // Writes the bitmap as PNG to <filesDir>/<deviceId>.png, for example a
                        // device id "42" gives "42.png". Any later save for the same device
                        // overwrites it.
                        fOut = new FileOutputStream(extDir.toString()
                                + "/" + mDeviceInfo.getDeviceId() + ".png");
                        BufferedOutputStream bos = new BufferedOutputStream(fOut);
                        photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                        
                        mNavBarManager.setImageBitmap(photo);
                        mDeviceInfo.setCustomImage(photo);
                        updateDisplay();
                        // On success, break leaves the switch before the toast; the toast below is
                        // reached only after an exception.
                        break;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } finally {
                        if (fOut != null) {
                            // Runs on every path, so the stream is closed even when compress or
                            // flush throws.
                            IOAssistant.closeQuietly(fOut);
                        }
                    }
                    Toast.makeText(this, getString(R.string.unable_to_save_photo),
                            Toast.LENGTH_LONG).show();
                }
                break;

            case ACTIVITY_FOLLOW_DEVICE:
            case ACTIVITY_TRACK_LOGS:
                // A child returning "finish" = true makes this screen pass the same result up and
                // close, unwinding back to the caller.
                if (data != null && data.getBooleanExtra("finish", false)) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;

            default:
                break;
            }
        }
    }

    protected void doPickPhotoFromGallery() {
        try {
            Intent intent = PhotoManager.getPhotoPickIntent(ICON_SIZE);
            startActivityForResult(intent, ACTIVITY_SELECT_PHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_LONG).show();
        }
    }

    protected void doTakePhoto() {
        try {
            // The directory is created on each attempt because it may not exist yet on external
            // storage.
            PHOTO_DIR.mkdirs();
            mCurrentPhotoFile = new File(PHOTO_DIR, PhotoManager.getPhotoFileName());

            Intent intent = PhotoManager.getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, ACTIVITY_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_LONG).show();
        }
    }

    protected void doCropPhoto(File f) {
        try {
            Intent intent = PhotoManager.getCropImageIntent(Uri.fromFile(f), ICON_SIZE);
            // Reuses the gallery request code so that the cropped image is saved by the same
            // branch in onActivityResult.
            startActivityForResult(intent, ACTIVITY_SELECT_PHOTO);
        } catch (Exception e) {
            Log.e(TAG, "Cannot crop image", e);
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_LONG).show();
        }
    }

    private void startNavigationActivity(Location loc) {
        // Builds a navigation URI of the form q=lat,lon; for example, latitude 38.9 and longitude
        // -94.7 give q=38.9,-94.7. The caller must pass a non-null location.
        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q="
                + loc.getLatitude() + "," + loc.getLongitude()));

        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // With no app able to handle the URI, the user sees a toast instead of a crash.
            Toast.makeText(this, R.string.no_navigation_software, Toast.LENGTH_LONG).show();
        }
    }
}
