package com.garmin.android.apps.gtu.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.Device;

import java.lang.ref.WeakReference;

/**
 * Manages the action bar items for the GTU application. Perform updates to the action bar based on the context of the screen 
 * being displayed by the application.
 */
public class ActionBarManager {

    private static final String TAG = ActionBarManager.class.getSimpleName();
    /**
     * Held weakly so the manager does not keep the activity alive. updateActionBar must only run
     * while the activity exists, or get() returns null.
     */
    private WeakReference<Activity> mActivityRef;
    private ImageButton mAddButton;
    private ImageButton mSaveButton;
    private ImageButton mDeleteButton;
    private ImageButton mStopButton;
    private ImageView mDeviceImage;
    private TextView mTitleText;
	private TextView mDeviceDetails;

    
    /**
     * Create the action bar manager to manage the UI elements of the ActionBar
     * @param activity Activity that is currently using the action bar 
     * @param hasAddBtn true if the add button is shown
     * @param hasSaveBtn true if the save button is shown
     * @param hasDeleteBtn true if the delete button is shown
     * @param hasStopBtn true if the stop button is shown
     */
    public ActionBarManager(Activity activity, boolean hasAddBtn, boolean hasSaveBtn, boolean hasDeleteBtn, boolean hasStopBtn) {
        mActivityRef = new WeakReference<Activity>(activity);
        
        // The activity's layout must contain all seven ids; a missing button throws below when it
        // is hidden, and a missing image or text view throws in updateActionBar.
        mDeviceImage = (ImageView) activity.findViewById(R.id.deviceimage);
        mTitleText = (TextView) activity.findViewById(R.id.actionbarname);
        mDeviceDetails = (TextView) activity.findViewById(R.id.devicedetails);
        mAddButton = (ImageButton) activity.findViewById(R.id.addbtn);
        mSaveButton = (ImageButton) activity.findViewById(R.id.savebtn);
        mDeleteButton = (ImageButton) activity.findViewById(R.id.deletebtn);
        mStopButton = (ImageButton) activity.findViewById(R.id.stopbtn); 
        
        // Buttons are only hidden here, never shown; they keep their layout visibility when the
        // flag is true.
        if (!hasAddBtn) {
            mAddButton.setVisibility(View.GONE);
        }

        if (!hasSaveBtn) {
            mSaveButton.setVisibility(View.GONE);
        }
        if (!hasDeleteBtn) {
            mDeleteButton.setVisibility(View.GONE);
        }
        
        if (!hasStopBtn) {
        	mStopButton.setVisibility(View.GONE);
        }
        
    }
    
    
    /**
     * Update the action bar with the device image, the title and the device details
     * @param device device shown in the action bar
     * @param titleStringId string resource id of the title
     */
    public void updateActionBar(Device device, int titleStringId) {
    	// A null device leaves the whole bar unchanged, including the title.
    	if (device != null) {
	        if (device.hasCustomImage())
	        	mDeviceImage.setImageBitmap(device.getCustomImage());
	        else 
	        	mDeviceImage.setImageResource(R.drawable.deviceicon);
	        
	        mTitleText.setText(mActivityRef.get().getString(titleStringId));
	        mDeviceDetails.setText("GTU " + device.getDeviceId());
    	}
    }
    
    
}
