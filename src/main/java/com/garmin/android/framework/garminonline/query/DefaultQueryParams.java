package com.garmin.android.framework.garminonline.query;

import android.content.Context;

import com.garmin.android.framework.util.location.Place;

/**
 * Query parameters holding the context, and a place where the query is about one.
 */
public class DefaultQueryParams implements QueryParams {

	/** The context the query runs in. */
	protected Context mContext;

	/** The place the query is about, or null. */
	protected Place mPlace;

	/**
	 * @param context the context the query runs in
	 */
	public DefaultQueryParams(Context context) {
		mContext = context;
	}

	/**
	 * @param context the context the query runs in
	 * @param place the place the query is about
	 */
	public DefaultQueryParams(Context context, Place place) {
		mContext = context;
		mPlace = place;
	}
}
