/*
 * Bundles a device status with its data and communication status codes.
 */
package com.garmin.android.apps.gtu.domain;

import com.garmin.proto.generated.GoFetchProto;

public class DeviceStatusResponse {
	public GoFetchProto.DataStatus mDataStatus;
	public GoFetchProto.CommStatus mCommStatus;
	public DeviceStatus mStatus;
}
