/*
 * Shows devices in a list, looking each one up in mDevices by the id at the same position in
 * mDeviceIds. getView branches on the device class. GtuDevice rows show an alert indicator, a
 * retrieval progress bar and either a status or a remaining-session-time line. PNDDevice rows show
 * their status and use their last known location. The mIsSessionList flag switches the second and
 * third text lines between status plus last-location time and remaining time plus start time.
 */
package com.garmin.android.apps.gtu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceStatus;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.PNDDevice;
import com.garmin.android.apps.gtu.util.DateUtils;
import com.garmin.android.apps.gtu.util.NavBarManager;

import java.util.List;
import java.util.Map;

/**
 * Adapter to display the devices in a list along with the location info shared by
 * them and other details.
 */
public class DeviceListAdapter extends BaseAdapter {


    protected Context mContext;
    /**
     * The ids fix both the row count and the row order; the devices themselves live in the map
     * below.
     */
    protected List<String> mDeviceIds;
    /**
     * An id with no entry in this map yields a null item, which getView tolerates.
     */
    protected Map<String, Device> mDevices;
    /**
     * Attached only to the info button of account devices; the button's tag carries the Device so
     * the handler can tell which row was clicked.
     */
    protected View.OnClickListener mListener;
    /**
     * True when the rows are tracking-session participants rather than tracked devices. It is
     * fixed at construction.
     */
    protected boolean mIsSessionList;

    public DeviceListAdapter(Context context, List<String> deviceIds, Map<String, Device> devices,
            View.OnClickListener listener) {
        // The four-argument form always builds a device list, not a session list.
        this(context, deviceIds, devices, listener, false);
    }

    public DeviceListAdapter(Context context, List<String> deviceIds, Map<String, Device> devices,
            View.OnClickListener listener, boolean isSessionList) {
        mContext = context;
        mDeviceIds = deviceIds;
        mDevices = devices;
        mListener = listener;
        mIsSessionList = isSessionList;
    }

    public void setData(List<String> deviceIds, Map<String, Device> devices) {
        mDeviceIds = deviceIds;
        mDevices = devices;
        // Both collections are swapped before notifying, so the redraw never pairs new ids with an
        // old map.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDeviceIds.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the id has no entry in the map. getView then hides the info button and
        // leaves the name, location and icon as the recycled view held them.
        return mDevices.get(mDeviceIds.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Device info = (Device)getItem(position);

        if (convertView == null) {
            LinearLayout rl =
                    ((LinearLayout)LayoutInflater.from(mContext).inflate(
                            R.layout.device_list_item, null));
            // Fixed row height of 96 pixels, given as list params because the row is inflated
            // without a parent.
            AbsListView.LayoutParams params =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 96);
            rl.setLayoutParams(params);
            convertView = rl;
        }

        View infoButton = convertView.findViewById(R.id.infobutton);

        // the info button is only shown for account devices
        if (null != info && (info.getDeviceType() == Device.DeviceType.MY_GARMIN_ACCOUNT_DEVICE)) {
            infoButton.setVisibility(View.VISIBLE);
            // Keeping the button unfocusable lets the list row itself still receive item clicks.
            infoButton.setFocusable(false);
            // The tag is reset on every bind so that a recycled button refers to the current
            // device.
            infoButton.setTag(info);
            infoButton.setOnClickListener(mListener);
        } else {
            infoButton.setVisibility(View.GONE);
        }

        // loc stays null unless a GtuDevice with a status or a PNDDevice supplies one; a null loc
        // blanks the timestamp line further down.
        Location loc = null;
        // Records that a custom image was applied, so the class-specific default icon below does
        // not overwrite it.
        boolean isImageSet = false;

        // set the custom image if found
        if (null != info && info.hasCustomImage()) {
            Bitmap image = info.getCustomImage();
            ImageView deviceIcon = (ImageView)convertView.findViewById(R.id.deviceimage);
            deviceIcon.setImageBitmap(image);
            isImageSet = true;
        }

        if (null != info && info instanceof GtuDevice) {

            // not for sessions
            if (!mIsSessionList && ((GtuDevice)info).getAlertState() != 0) {
                // show the alert icon if this device has an alert
                ((ImageView)convertView.findViewById(R.id.indicator)).setVisibility(View.VISIBLE);

                // Only alert state 1 sets an image here; other non-zero states make the indicator
                // visible without changing its image.
                switch (((GtuDevice)info).getAlertState()) {
                    case 1: ((ImageView)convertView.findViewById(R.id.indicator))
                    .setImageResource(R.drawable.ic_alert);
                    break;
                }
            } else {
                ((ImageView)convertView.findViewById(R.id.indicator)).setVisibility(View.INVISIBLE);
            }

            // take the location from the device status
            if (((GtuDevice)info).hasDeviceStatus()) {
                DeviceStatus ds = ((GtuDevice)info).getDeviceStatus();
                loc = ds.getLocation();
            }

            // set icon only if custom image is not set from user data
            if (!isImageSet) {
                ImageView deviceIcon = (ImageView)convertView.findViewById(R.id.deviceimage);
                deviceIcon.setImageResource(R.drawable.deviceicon);
            }

            ((TextView)convertView.findViewById(R.id.name)).setText(info.getName());

            // In device lists the location line shows the device status and the progress bar
            // follows retrieval status 1. In session lists the same line shows the output of
            // getTimeRemaining instead.
            if (!mIsSessionList) {
                ((TextView)convertView.findViewById(R.id.location)).setText(info.getStatus());

                // status 1: an update is being retrieved
                if (((GtuDevice)info).getRetrievingStatus() == 1) {
                    convertView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.progress).setVisibility(View.GONE);
                }

                // The button is only visible for account devices; here it is enabled only when the
                // device has a configuration.
                infoButton.setEnabled(((GtuDevice)info).hasDeviceConfig());
            } else {
                ((TextView)convertView.findViewById(R.id.location))
                        .setText(getTimeRemaining(info.getSessionStopTime(),
                                info.getSessionStartTime()));
            }
        } else if (null != info && info instanceof PNDDevice) {
            // hide the alert indicator
            ((ImageView)convertView.findViewById(R.id.indicator)).setVisibility(View.INVISIBLE);

            // PND rows take their location from the last known location rather than from a device
            // status.
            loc = ((PNDDevice)info).getLastKnownLocation();

            // no progress bar for PNDs
            convertView.findViewById(R.id.progress).setVisibility(View.INVISIBLE);

            ((TextView)convertView.findViewById(R.id.name)).setText(info.getName());
            ((TextView)convertView.findViewById(R.id.location)).setText(info.getStatus());

            // set icon only if custom image is not set from user data
            if (!isImageSet) {
                ImageView deviceIcon = (ImageView)convertView.findViewById(R.id.deviceimage);
                deviceIcon.setImageResource(R.drawable.pnd_map_icon_large);
            }
        }

        // special handling for sessions
        if (!mIsSessionList) {
            // display the last location shared timestamp
            if (null == loc || loc.getLatitude() == 0 || loc.getLongitude() == 0) {
                ((TextView)convertView.findViewById(R.id.nextupdate)).setText("");
            } else {
                ((TextView)convertView.findViewById(R.id.nextupdate)).setText(
                        NavBarManager.getSimpleTimestamp(mContext, loc.getTime(), true));
            }
        } else if (null != info) {
            ((TextView)convertView.findViewById(R.id.nextupdate)).setText(
                    getStartTime(info.getSessionStartTime()));
        }

        return convertView;
    }

    /**
     * Gets the time difference to display
     *
     * @param endTime The end time of the session
     * @param startTime The start time of the session
     *
     * @return string with displayable time difference
     */
    private String getTimeRemaining(long endTime, long startTime) {
        // Compares the current wall-clock time with the session window. After the end it gives the
        // ended text, before the start the not-started text, and otherwise the time left.
        long now = System.currentTimeMillis();

        String string;

        if (now > endTime) {
            // session has ended
            string = mContext.getString(R.string.ct_session_ended);
        } else if (now < startTime) {
            // session has not yet begun
            string = String.format(mContext.getString(R.string.ct_session_not_started),
                    "");
        } else {
            // For example, 5400000 ms left gives 1 hour and 30 minutes, filled into the with-hours
            // text.
            long timeleft = endTime - now;
            long hours = timeleft / 3600000L;
            long minutes = (timeleft - (hours * 3600000L))
                    / 60000L;
            if (hours > 0) {
                string =
                        String.format(mContext.getString(R.string.ct_session_time_remaining_with_hours), hours,
                                minutes);
            } else if (minutes == 0 && timeleft > 0) {
                // Under an hour, 1 to 59999 ms left rounds down to 0 minutes and uses the
                // less-than-a-minute text. When now equals endTime, 0 ms left falls through to the
                // minutes text with 0.
                string =
                        mContext.getString(R.string.ct_session_time_remaining_less_than_minute);
            } else {
                string =
                        String.format(mContext.getString(R.string.ct_session_time_remaining),
                                minutes);
            }
        }

        return string;
    }

    private String getStartTime(long startTime) {
        // Produces the ct_start_time label, then ": ", then the DateUtils formatting of the start
        // time.
        return String.format(mContext.getString(R.string.ct_start_time) + ": %s",
                DateUtils.getFormattedDateString(startTime, true));
    }

}
