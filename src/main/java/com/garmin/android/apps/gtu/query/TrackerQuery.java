/*
 * Runs protobuf delegates like the base ProtoBufQuery, but overrides the hook so that every
 * tracker query reports that it needs a transaction key.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;

import com.garmin.android.framework.garminonline.query.proto.ProtoBufDelegate;
import com.garmin.android.framework.garminonline.query.proto.ProtoBufQuery;

public class TrackerQuery<T> extends ProtoBufQuery<T>{

	public TrackerQuery(Context context, ProtoBufDelegate<T> delegate) {
		super(context, delegate);
	}
	
	@Override
    protected boolean isTransactionKeyRequired() {
        return true;
    }
}
