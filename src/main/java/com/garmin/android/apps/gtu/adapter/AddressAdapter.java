/*
 * Lists reverse-geocoding Address results as single text rows. For each row, getView copies the
 * Address into a new Place through AddressAttribute and shows the summary that AddressFormatter
 * builds from it. The list given to the constructor is kept as the same object, so getCount and
 * getItem read it directly.
 */
package com.garmin.android.apps.gtu.adapter;

import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.framework.util.location.AddressAttribute;
import com.garmin.android.framework.util.location.AddressFormatter;
import com.garmin.android.framework.util.location.Place;

import java.util.List;

/**
 * Adapter for Reverse Geocoding results
 */
public class AddressAdapter extends BaseAdapter {

	private List<Address> mAddresses;
	
	public AddressAdapter(List<Address> addresses) {
		super();
		mAddresses = addresses;
	}
	
	@Override
	public int getCount() {
		return mAddresses.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row slot, not a particular address.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Address addr = (Address) getItem(position);
		// The summary is rebuilt on every getView call, including for recycled rows, because
		// nothing is cached per position.
		Place place = new Place();
		AddressAttribute.setAddress(place, addr);
		String display = AddressFormatter.getSummary(place);
		
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered. The MATCH_PARENT by
			// WRAP_CONTENT list params are set by hand because inflating with a null parent gives
			// the root no layout params.
			convertView = ((TextView)LayoutInflater.from(parent.getContext()).inflate(R.layout.listtextview, null));
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(params);
		}
		
		//set text
		((TextView)convertView.findViewById(android.R.id.text1)).setText(display);
		
		return convertView;
	}
}
