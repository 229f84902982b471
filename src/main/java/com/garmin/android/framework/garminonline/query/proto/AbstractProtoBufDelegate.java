package com.garmin.android.framework.garminonline.query.proto;

import android.content.Context;

import com.garmin.android.framework.garminonline.query.DefaultQueryParams;
import com.garmin.android.framework.garminonline.query.QueryException;

/**
 * A protobuf delegate that needs nothing before its request is sent.
 *
 * @param <T> the query's result
 */
public abstract class AbstractProtoBufDelegate<T> extends DefaultQueryParams implements ProtoBufDelegate<T> {

	/**
	 * @param context the context the query runs in
	 */
	public AbstractProtoBufDelegate(Context context) {
		super(context);
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void performQuery() throws QueryException {
	}
}
