/*
 * Shows scheduled check-ins as rows with a name, a time of day and the days the check-in repeats.
 * The time text comes from TimeUtils using the hour and minutes. The days text comes from
 * CheckInUtils, which turns the check-in's days into indices before formatting them.
 */
package com.garmin.android.apps.gtu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;
import com.garmin.android.apps.gtu.util.CheckInUtils;
import com.garmin.android.apps.gtu.util.TimeUtils;

import java.util.List;

public class ScheduledCheckInListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ScheduledCheckIn> mItems;

    public ScheduledCheckInListAdapter(Context context, List<ScheduledCheckIn> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions outside 0 to size-1; getView uses the result without a check,
        // so it expects valid positions.
        return position < mItems.size() && position >= 0 ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<ScheduledCheckIn> items) {
        // No notifyDataSetChanged call is made here, so the list view shows the new items only
        // after a redraw is triggered elsewhere.
        this.mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflated only when no recycled row is offered; all three texts are overwritten below
            // on every bind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.scheduled_check_list_item, null);
        }

        ScheduledCheckIn checkIn = (ScheduledCheckIn) getItem(position);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView timing = (TextView) convertView.findViewById(R.id.timing);
        TextView days = (TextView) convertView.findViewById(R.id.days);

        name.setText(checkIn.getName());

        timing.setText(TimeUtils.getTimeString(
                mContext, checkIn.getHourOfDay(), checkIn.getMinutes()));

        // The day set is first converted to indices, and that index form is what the formatter
        // takes.
        days.setText(CheckInUtils.getFormattedCheckInDaysString(
                mContext, CheckInUtils.getDaysIndices(checkIn.getAllDaysForCheckIn())));

        return convertView;
    }

}
