package com.garmin.android.apps.gtu.query;

import android.content.Context;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;

/**
 * Base class for an object that handles a device query.
 */
public abstract class DeviceDelegate extends AbstractProtoBufDelegate<Device> {
	/**
	 * Subclasses pass a context through; this base only fixes the result type to Device.
	 */
	public DeviceDelegate(Context context) {
		super(context);
	}
}
