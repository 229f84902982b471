package com.garmin.android.apps.gtu.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.garmin.android.apps.gtu.R;

import java.util.List;

/**
 * The rows of a list section that has nothing to show, such as "no devices": one row per message,
 * none of them clickable.
 */
public class EmptyAdapter extends ArrayAdapter<String> {

    public EmptyAdapter(Context context, List<String> messages) {
        super(context, R.layout.empty_list_item, R.id.no_items, messages);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
