package com.garmin.android.apps.gtu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Combines several adapters into one list. Each section takes its item count plus one position,
 * with its header first.
 */
public class SeparatedListAdapter extends BaseAdapter {

    public static final int TYPE_SECTION_HEADER = 0;

    /**
     * LinkedHashMap keeps sections in insertion order. That order matches the header order in
     * mHeaders, so the i-th section uses the i-th header.
     */
    public final Map<String, ListAdapter> mSections = new LinkedHashMap<String, ListAdapter>();
    public final ArrayAdapter<String> mHeaders;

    public SeparatedListAdapter(Context context, int layoutResourceId) {
        mHeaders = new ArrayAdapter<String>(context, layoutResourceId);
    }

    /**
     * Adds a section of values to this adapter
     *
     * @param section The name of the section
     * @param adapter The adapter for this section
     */
    public void addSection(String section, ListAdapter adapter) {
        mHeaders.add(section);
        mSections.put(section, adapter);
    }

    @Override
    public Object getItem(int position) {
        int i = 0;

        // For example, section A has 2 items and section B has 3. Position 0 is A's header and 1–2
        // are A's items. Position 3 is B's header and 4–6 are B's items. Past the end, the method
        // returns null.
        for (String section : mSections.keySet()) {
            ListAdapter adapter = mSections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0) {
                return mHeaders.getItem(i);
            }

            if (position < size) {
                return adapter.getItem(position - 1);
            }

            // otherwise jump into next section
            position -= size;
            i++;
        }

        return null;
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;

        for (ListAdapter adapter : mSections.values()) {
            total += adapter.getCount() + 1;
        }

        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;

        for (ListAdapter adapter :  mSections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Each section's own types are shifted past the header type and past all earlier sections.
        // If A has one type and B has two, A uses 1 and B uses 2–3. Past the end, the method
        // returns -1.
        int type = 1;

        for (String section : mSections.keySet()) {
            ListAdapter adapter = mSections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }

            if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }

        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be clicked or selected.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int i = 0;

        for (String section : mSections.keySet()) {
            ListAdapter adapter = mSections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0) {
                // Headers are drawn by the ArrayAdapter built from the layout passed to the
                // constructor.
                return mHeaders.getView(i, convertView, parent);
            }

            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }

            // otherwise jump into next section
            position -= size;
            i++;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
