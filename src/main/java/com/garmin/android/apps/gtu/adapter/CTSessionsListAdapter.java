/*
 * Renders each continuous-tracking master session as a row showing its start time, its total
 * duration in hours and minutes, and a count of invitees. getView fetches the session by position
 * through getItem and formats the duration with the ct_duration_hrs and ct_duration_min strings.
 * It counts child sessions whose notification has type 1 and is selected, then picks singular or
 * plural invitee text from that count.
 */
package com.garmin.android.apps.gtu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.util.DateUtils;

import java.util.List;

public class CTSessionsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ContinuousTrackingMasterSession> mItems;

    /**
     * Constructor
     *
     * @param context The application context
     * @param list A list of ContinuousTrackingMasterSession objects
     */
    public CTSessionsListAdapter(Context context, List<ContinuousTrackingMasterSession> list) {
        mContext = context;
        mItems = list;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions outside 0 to size-1 instead of throwing. getView casts and
        // uses the result directly, so it expects an in-range position.
        return position < mItems.size() && position >= 0 ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated only when there is no recycled row; recycled rows get every text
            // overwritten below, so no stale values remain.
            convertView = inflater.inflate(R.layout.ct_session_item, null);
        }

        ContinuousTrackingMasterSession session =
                (ContinuousTrackingMasterSession) getItem(position);

        TextView info = (TextView) convertView.findViewById(R.id.session_creation);
        TextView hrs = (TextView) convertView.findViewById(R.id.hrs_left);
        TextView invitees = (TextView) convertView.findViewById(R.id.invitees);

        info.setText(DateUtils.getFormattedDateString(session.getStartTime(), true));

        StringBuilder builder = new StringBuilder();

        // convert to hours
        long hours = session.getTotalDuration() / 3600000L;
        // The duration is in milliseconds, at 3600000 per hour. For example, 9000000 ms gives 2
        // hours, and the hours text is appended even when the count is 0.
        builder.append(
                String.format(mContext.getString(R.string.ct_duration_hrs), Long.toString(hours)));

        // get remaining minutes
        long min = (session.getTotalDuration() % 3600000L)
                / 60000L;

        // Continuing the example, the remainder of 1800000 ms gives 30 minutes. The minutes text
        // is added only when non-zero, so exactly 7200000 ms shows the hours text alone.
        if (min > 0) {
            builder.append(" ").append(
                    String.format(mContext.getString(R.string.ct_duration_min),
                            Long.toString(min)));
        }

        hrs.setText(builder.toString());

        int numInvitees = 0;
        List<ContinuousTrackingSession> childSessions = session.getChildSessions();
        // A null or empty child list leaves the count at 0, which shows through the num_invitees
        // text.
        if (null != childSessions && childSessions.size() > 0) {
            for (ContinuousTrackingSession s : childSessions) {
                NotificationInfo ni = s.getNotification();
                // Only children whose notification is type 1 and selected count; children without
                // a notification are skipped.
                if (null != ni
                        && ni.getType() == 1 && ni.isSelected()) {
                    ++numInvitees;
                }
            }
        }

        // Exactly one invitee uses the single_invitee text. Zero and counts above one use
        // num_invitees with the number filled in.
        if (numInvitees == 1) {
            invitees.setText(String.format(mContext.getString(R.string.single_invitee)));
        } else {
            invitees.setText(String.format(mContext.getString(R.string.num_invitees),
                    numInvitees));
        }

        return convertView;
    }

}
