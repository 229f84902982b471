/*
 * Binds a device-summary bar in an activity's layout. The constructor looks up the name, image,
 * status, update-time and indicator views and hides the previous and next arrows. update or
 * updateFriendDevice then fill those views from a device, or blank them for null. The activity is
 * held only through a weak reference, and every instance method does nothing once it has been
 * collected. The static getSimpleTimestamp turns a location time into a "today", "yesterday" or
 * fully dated string.
 */
package com.garmin.android.apps.gtu.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceStatus;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.PNDDevice;

import java.lang.ref.WeakReference;

public class NavBarManager {
	/**
	 * Milliseconds in one day, used to shift a timestamp forward when testing for yesterday.
	 */
	private static final int DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
	/**
	 * With clampFuture set, a time ahead of the clock is pulled back to now, so it shows as today.
	 */
	public static String getSimpleTimestamp(Context context, long lastUpdateTime, boolean clampFuture) {
		if (clampFuture) {
			long now = System.currentTimeMillis();
			// if the timestamp is in the future, something is off
			if (lastUpdateTime > System.currentTimeMillis()) {
				lastUpdateTime = now;
			}
		}
		boolean isToday = DateUtils.isToday(lastUpdateTime);
		// A time counts as yesterday when adding one day lands on today: 15:00 yesterday plus 24
		// hours is 15:00 today.
		boolean isYesterday = DateUtils.isToday(lastUpdateTime + DAY_IN_MILLIS);
		String ts;
		if (isToday) {
			ts =
				DateUtils.formatDateTime(
					context,
					lastUpdateTime,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
			// The today and yesterday resource strings each wrap the 12-hour time produced just
			// above.
			ts = String.format(context.getString(R.string.dateformat_today), ts);
		} else if (isYesterday) {
			ts =
				DateUtils.formatDateTime(
					context,
					lastUpdateTime,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
			ts = String.format(context.getString(R.string.dateformat_yesterday), ts);
		} else {
			// Older times get weekday, date, year and time, abbreviated and with capitalized
			// AM/PM.
			CharSequence formatted =
				DateUtils.formatDateTime(context, lastUpdateTime, DateUtils.FORMAT_SHOW_TIME
					| DateUtils.FORMAT_SHOW_WEEKDAY
					| DateUtils.FORMAT_SHOW_YEAR
					| DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_12HOUR
					| DateUtils.FORMAT_CAP_AMPM
					| DateUtils.FORMAT_ABBREV_ALL);
			ts = formatted.toString();
		}
		return ts;
	}
	
	
    /**
     * A weak reference does not keep the activity from being garbage collected. Each instance
     * method checks it before touching the views.
     */
    private WeakReference<Activity> mActivityRef;
    
    private TextView mName;
    private ImageView mDeviceImage;
    private TextView mStatus;
    private TextView mUpdateDate;
    private ImageView mIndicator;
    private View mPrevious;
    private View mNext;
    
    /**
     * The activity's content must already contain these ids. Previous and next are used right
     * away, so if either is missing the constructor throws, and a missing other view throws later
     * when its text or visibility is set.
     */
    public NavBarManager(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
        mName = (TextView) activity.findViewById(R.id.navbarname);
        mDeviceImage = (ImageView) activity.findViewById(R.id.navbardeviceimage);
        mStatus = (TextView) activity.findViewById(R.id.navbarlocation);
        mUpdateDate = (TextView) activity.findViewById(R.id.navbarnextupdate);
        mIndicator = (ImageView) activity.findViewById(R.id.navbarindicator);
        mPrevious = (View) activity.findViewById(R.id.previous);
        mPrevious.setVisibility(View.GONE);
        mNext = (View) activity.findViewById(R.id.next);
        mNext.setVisibility(View.GONE);
    }
    
    /**
     * Both arrows always change together.
     */
    public void showNavArrows(boolean show) {
        if (show) {
            mPrevious.setVisibility(View.VISIBLE);
            mNext.setVisibility(View.VISIBLE);
        } else {
            mPrevious.setVisibility(View.GONE);
            mNext.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves the center area and both arrows, so it must tell them apart by the
     * clicked view. Nothing is registered if the activity is gone.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        if (mActivityRef.get() != null) {
            mActivityRef.get().findViewById(R.id.navbarcenter).setOnClickListener(onClickListener);
            mPrevious.setOnClickListener(onClickListener);
            mNext.setOnClickListener(onClickListener);
       }
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (mActivityRef.get() != null) {
            mDeviceImage.setImageBitmap(bitmap);
       }
    }

    public void setImageResource(int id) {
        if (mActivityRef.get() != null) {
            mDeviceImage.setImageResource(id);
       }
    }
    
    /**
     * A null device clears the text and hides the image and indicator. A non-null device must be a
     * GtuDevice, because it is cast without a check.
     */
    public void update(Device device) {
        if (mActivityRef.get() != null) {
            if (device == null) {
                mName.setText("");
                mStatus.setText("");
                mDeviceImage.setVisibility(View.GONE);
                mUpdateDate.setText("");
                mIndicator.setVisibility(View.GONE);
            } else {

                mName.setText(device.getName());
                mStatus.setText(device.getStatus());
                
                // Without a custom image, the generic device icon is shown. The image view is then
                // made visible again, in case an earlier null update hid it.
                if (((GtuDevice)device).hasCustomImage()) {
                    mDeviceImage.setImageBitmap(((GtuDevice)device).getCustomImage());
                } else {
                    mDeviceImage.setImageResource(R.drawable.deviceicon);
                }
                mDeviceImage.setVisibility(View.VISIBLE);

                DeviceStatus status = ((GtuDevice)device).getDeviceStatus();

                // A missing status, a missing location or a location time of 0 all leave the
                // update time blank.
                if ((status != null) && (status.getLocation() != null)) {
                    Location l = status.getLocation();
                    if (l != null && l.getTime() != 0) {
                        mUpdateDate.setText(NavBarManager.getSimpleTimestamp(mActivityRef.get(), l.getTime(), true));
                    } else {
                        mUpdateDate.setText("");
                    }
                } else {
                    mUpdateDate.setText("");
                }
                
                // The indicator is hidden on every path.
                mIndicator.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Fills the bar the same way as update, but the device must be a PNDDevice because it is cast
     * without a check. The device id replaces an empty name, the large map icon is the default
     * image, and the time comes from the last known location.
     */
    public void updateFriendDevice(Device fd) {
        if (mActivityRef.get() != null) {
            if (fd == null) {
                mName.setText("");
                mStatus.setText("");
                mDeviceImage.setVisibility(View.GONE);
                mUpdateDate.setText("");
                mIndicator.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(fd.getName())) {
                    mName.setText(fd.getDeviceId());
                } else {
                    mName.setText(fd.getName());
                }
                mStatus.setText(fd.getStatus());

                if (fd.hasCustomImage()) {
                    mDeviceImage.setImageBitmap(fd.getCustomImage());
                } else {
                    mDeviceImage.setImageResource(R.drawable.pnd_map_icon_large);
                }
                mDeviceImage.setVisibility(View.VISIBLE);
                
                Location lastKnownLocation = ((PNDDevice) fd).getLastKnownLocation();

                if (lastKnownLocation != null && lastKnownLocation.getTime() != 0) {
                    mUpdateDate.setText(NavBarManager.getSimpleTimestamp(mActivityRef.get(), lastKnownLocation.getTime(), true));
                } else {
                    mUpdateDate.setText("");
                }
                mIndicator.setVisibility(View.GONE);
            }
        }
    }
}
