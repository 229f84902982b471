/*
 * Lists geofences; each row has a toggle reflecting the fence's selected flag, a block in the
 * fence's color and the fence's label. Each toggle carries its GeoFence as a tag and uses the
 * listener from setOnClickListener, so a click handler can read the fence from the view. setFences
 * replaces the list and calls notifyDataSetChanged. getFences returns that same list, whose fences
 * getView may change by filling in missing labels.
 */
package com.garmin.android.apps.gtu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.GeoFence;

import java.util.List;

/**
 * Adapter for showing geofences
 */
public class GeoFenceAdapter extends BaseAdapter {

    private Context mContext;

    private List<GeoFence> mFences;

    /**
     * May stay null; getView attaches it to each toggle only when it is set.
     */
    private View.OnClickListener mListener;

    public GeoFenceAdapter(Context context, List<GeoFence> fences) {
        mContext = context;
        mFences = fences;
    }

    public void setFences(List<GeoFence> fences) {
        mFences = fences;
        notifyDataSetChanged();
    }

    public List<GeoFence> getFences() {
        return mFences;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mFences.size();
    }

    @Override
    public Object getItem(int position) {
        return mFences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GeoFence fence = (GeoFence)getItem(position);

        if (convertView == null) {
            LinearLayout rl = ((LinearLayout)LayoutInflater.from(mContext).inflate(
                    R.layout.geofence_list_item, null));
            convertView = rl;
        }

        ToggleButton button = (ToggleButton)convertView.findViewById(R.id.fencetogglebtn);

        // Without a listener the toggle keeps whatever it had: none on a fresh row, or the earlier
        // listener on a recycled one.
        if (null != mListener) {
            button.setOnClickListener(mListener);
        }

        // Reset on every bind so a recycled toggle refers to the fence now shown.
        button.setTag(fence);

        // Both states are set explicitly because a recycled toggle may still show the previous
        // fence's state.
        if (fence.isSelected()) {
            button.setChecked(true);
        } else {
            button.setChecked(false);
        }

        convertView.findViewById(R.id.colorblock).setBackgroundColor(fence.getColor());

        String label = fence.getLabel();

        // A null or empty label is shown as "Fence " plus the position. For example, the fourth
        // row gets "Fence 3".
        if (null == label || label.length() == 0) {
            ((TextView)convertView.findViewById(R.id.fenceinfo)).setText("Fence " + position);
            // The generated label is written back into the fence, so later binds and getFences
            // callers see it. It depends on the position at the time of first display.
            fence.setLabel("Fence " + position);
        } else {
            ((TextView)convertView.findViewById(R.id.fenceinfo)).setText(label);
        }

        return convertView;
    }

}
