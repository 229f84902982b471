/*
 * Runs a protobuf query through the given delegate, differing from ProtoBufQuery only in reporting
 * that a transaction key is required.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;

import com.garmin.android.framework.garminonline.query.proto.ProtoBufDelegate;
import com.garmin.android.framework.garminonline.query.proto.ProtoBufQuery;

/**
 * The Class GoFetchQuery.
 *
 * @param <T> the generic type
 */
public class GoFetchQuery<T> extends ProtoBufQuery<T> {

	public GoFetchQuery(final Context context, final ProtoBufDelegate<T> delegate) {
		super(context, delegate);
	}

	/**
	 * Returns true for every delegate, so each GoFetchQuery declares that it needs a transaction
	 * key.
	 */
	@Override
	protected boolean isTransactionKeyRequired() {
		return true;
	}

}
