/*
 * Base delegate for tunick queries. It keeps the request body as a fixed byte array supplied at
 * construction.
 */
package com.garmin.android.framework.garminonline.query.tunick;

import android.content.Context;

import com.garmin.android.framework.garminonline.query.DefaultQueryParams;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.util.location.Place;

public abstract class AbstractTunickDelegate<T> extends DefaultQueryParams implements TunickDelegate<T> {
	protected byte[] mPostData;

	public AbstractTunickDelegate(Context context, byte[] postData) {
		super(context);
		this.mPostData = postData;
	}

	public AbstractTunickDelegate(Context context, Place place, byte[] postData) {
		super(context, place);
		this.mPostData = postData;
	}

	public byte[] prepare() throws QueryException {
		// Returns the stored array itself; a copy is not made.
		return mPostData;
	}

	public int getLength() {
		// A null body counts as length 0, and TunickQuery then sends no body and keeps the default
		// request method.
		return mPostData == null ? 0 : mPostData.length;
	}
}
