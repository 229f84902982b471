/*
 * Map bubble that inflates its layout into itself and fills name, picture, progress spinner, alert
 * indicator and timestamp from a Device. update branches on type: a GtuDevice takes its location
 * from its status and sets the spinner and indicator from its retrieving and alert states. Every
 * other device is treated as a PNDDevice, with both widgets hidden and its last known location
 * used. All constructors chain to the three-argument one, which finds the child views once for
 * reuse by update.
 */
package com.garmin.android.apps.gtu.map;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceStatus;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.PNDDevice;
import com.garmin.android.apps.gtu.util.NavBarManager;

public class DeviceBubbleView extends RelativeLayout {

	private TextView mName;
	private TextView mTimestamp;
	private ImageView mPicture;
	private ProgressBar mProgress;
	private ImageView mIndicator;
	
	public DeviceBubbleView(Context context) {
		this(context, null);
	}

	public DeviceBubbleView(Context context, AttributeSet attrs) {
		this(context,attrs, 0);
	}

	public DeviceBubbleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Passing true attaches the inflated children to this layout, which the findViewById calls
		// below rely on.
		LayoutInflater.from(context).inflate(R.layout.device_bubble, this, true);
		setBackgroundResource(R.drawable.map_bubble);
		
		mName = (TextView)findViewById(R.id.name);
		mTimestamp = (TextView)findViewById(R.id.timestamp);
		mPicture = (ImageView)findViewById(R.id.picture);
		mProgress = (ProgressBar)findViewById(R.id.progress);
		mIndicator = (ImageView)findViewById(R.id.indicator);
	}
	
	public void update(Device device) {
		mName.setText(device.getName());

		Location loc = null;
		boolean isImageSet = false;
		// A custom image takes priority; the type-specific default icons below are set only when
		// none was applied.
		if (device.hasCustomImage()) {
			mPicture.setImageBitmap(device.getCustomImage());
			isImageSet = true;
		}
		
		if (device instanceof GtuDevice) {
		    
			final DeviceStatus status = ((GtuDevice)device).getDeviceStatus();
			
			if (status != null && status.getLocation() != null) {
				loc = status.getLocation();
			}
				
			// set picture
			if (!isImageSet) {
                mPicture.setImageResource(R.drawable.deviceiconsmall);
			}
			
			// set progress
			if(((GtuDevice)device).getRetrievingStatus() == 1) {
				mProgress.setVisibility(View.VISIBLE);
			} else {
				mProgress.setVisibility(View.INVISIBLE);
			}
			
			// set indicator
			switch(((GtuDevice)device).getAlertState()) {
			case 1:
				mIndicator.setVisibility(View.VISIBLE);
                mIndicator.setImageResource(R.drawable.ic_alert);
				break;
			case 2:
				mIndicator.setVisibility(View.VISIBLE);
                mIndicator.setImageResource(R.drawable.ic_unknown);
				break;
			default:
				mIndicator.setVisibility(View.INVISIBLE);
				break;
			}
		} else {
		    
		    mName.setText(device.getName());
		    
			if (!isImageSet) {
                mPicture.setImageResource(R.drawable.pnd_map_icon_small);
			}
			
			mProgress.setVisibility(View.INVISIBLE);
			mIndicator.setVisibility(View.INVISIBLE);
			
			// The cast expects every non-GtuDevice to be a PNDDevice; another Device subtype would
			// throw ClassCastException here.
			loc = ((PNDDevice)device).getLastKnownLocation();
	   } 
		
		// A time of 0 is treated as no timestamp, so the text is cleared while the view stays
		// visible.
		if (loc != null && loc.getTime() != 0) {
			mTimestamp.setText(NavBarManager.getSimpleTimestamp(getContext(), loc.getTime(), true));
		} else {
			mTimestamp.setText("");
		}
		mTimestamp.setVisibility(View.VISIBLE);
	}

}
