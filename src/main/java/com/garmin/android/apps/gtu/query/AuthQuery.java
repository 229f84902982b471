/*
 * A ProtoBufQuery that runs the given delegate unchanged except that it reports no transaction key
 * as required.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;

import com.garmin.android.framework.garminonline.query.proto.ProtoBufDelegate;
import com.garmin.android.framework.garminonline.query.proto.ProtoBufQuery;

public class AuthQuery<T> extends ProtoBufQuery<T>  {
	
	public AuthQuery(Context context, ProtoBufDelegate<T> delegate) {
		super(context, delegate);		
	}
	
	@Override
	protected boolean isTransactionKeyRequired() {
		return false;
	}
	
}
