/*
 * Turns a device's communication, satellite, power-level and status data into localized display
 * strings, and derives a numeric alert state that it stores back on the device. getReadableStatus
 * and setDeviceAlertState read the same status fields through a cast to GtuDevice.
 * getReadableStatus also reads the alert state that setDeviceAlertState writes, so the setter must
 * run first for the last-known-location message to appear. Every method that receives a non-null
 * Device casts it to GtuDevice, so any other Device subtype throws ClassCastException.
 */
package com.garmin.android.apps.gtu.util;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.DeviceStatus;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.proto.generated.GoFetchProto.CommStatus;
import com.garmin.proto.generated.GoFetchProto.DevicePowerLevel;
import com.garmin.proto.generated.GoFetchProto.SatelliteStatus;

public class StatusManager {
	
	/**
	 * A null status and any constant without its own case both fall back to the generic unknown
	 * string.
	 */
	public static String getReadableCommStatus (Context ctx, CommStatus status) {
		
		if (status != null) {
			switch (status) {
			
			case AVAILABLE:
				return ctx.getString(R.string.comm_status_available);
			case UNAVAILABLE:
				return ctx.getString(R.string.comm_status_unavailable);
			default:
				return ctx.getString(R.string.unknown);
			}
		}
		else {
			return ctx.getString(R.string.unknown);
		}
		
	}
	
	/**
	 * Unlike the other mappers, a constant without its own case yields the undefined-satellite
	 * string, and only null yields unknown.
	 */
	public static String getReadableSatelliteStatus (Context ctx, SatelliteStatus status) {
		
		if (status != null) {
			switch (status) {
			
			case NO_STRONG_SIGNAL:
				return ctx.getString(R.string.sat_status_no_strong_signal);
			case TRACKING_AT_LEAST_ONE_SATELLITE:
				return ctx.getString(R.string.sat_status_at_least_one);
			case TRACKING_THREE_OR_MORE_SATELLITES_NO_FIX:
				return ctx.getString(R.string.sat_status_three_or_more);
			case TRACKING_LESS_THAN_FIVE_SATELLITES_FIX:
				return ctx.getString(R.string.sat_status_less_than_five);
			case TRACKING_AT_LEAST_FIVE_SATELLITES_FIX:
				return ctx.getString(R.string.sat_status_at_least_five);
			case TRACKING_AT_LEAST_SIX_SATELLITES_FIX:
				return ctx.getString(R.string.sat_status_at_least_six);
			default:
				return ctx.getString(R.string.sat_status_undefined);
			}
		}
		else {
			return ctx.getString(R.string.unknown);
		}
		
	}
	
	/**
	 * Null reaches the final return and unlisted levels reach the switch default, and both give
	 * the unknown string.
	 */
	public static String getBatteryUsageMode (Context ctx, DevicePowerLevel devicePowerLevel) {
		if (devicePowerLevel != null) {
			switch (devicePowerLevel) {
			case HIGH_AVAILABILITY:
				return ctx.getString(R.string.high_availability);
			case NORMAL:
				return ctx.getString(R.string.normal);
			case POWER_SAVING:
				return ctx.getString(R.string.power_saving);
			case EXTRA_POWER_SAVING:
				return ctx.getString(R.string.extra_power_saving);
			default:
				return ctx.getString(R.string.unknown);
			}
		}

		return ctx.getString(R.string.unknown);
	}
	
	public static String getReadableBatteryLevel (double batteryLevelPercentage) {
		// The cast truncates toward zero rather than rounding, so 87.9 becomes "87%".
		return ((int) batteryLevelPercentage) + "%";
	}
	
	/**
	 * Returns -1 for no plan, 1 for basic, 2 for continuous tracking
	 * @param device
	 */
	public static int getDevicePlan (Device device) {
		
		if (device == null) {
			
			return -1;
			
		}
		
		// A plan counts as active only while its expiration is strictly later than the current
		// wall-clock milliseconds. If both plans are unexpired, continuous tracking wins because
		// its branch is tested first.
		long now = System.currentTimeMillis();
		
		
		//need to check continuous tracking first
		if (((GtuDevice) device).getContinousTrackingPlanExpirationDate() > now) {
			
			return 2;
			
		}
		else if (((GtuDevice) device).getBasicPlanExpirationDate() > now) {
			
			return 1;
			
		}
		
		return -1;
		
	}
	
	public static String getTimestamp(Context ctx, long reportedDateInMilliseconds) {
		
		// The localized status_as_of string must hold a format specifier, which receives the text
		// from NavBarManager.getSimpleTimestamp.
		return String.format(ctx.getString(R.string.status_as_of), NavBarManager.getSimpleTimestamp( ctx, reportedDateInMilliseconds, true));
		
	}
	
	public static String getReadableStatus (Context ctx, Device device) {
		
		// A null device or one without status data returns unknown and never gets the timestamp
		// prefix.
		if (device != null && ((GtuDevice) device).hasDeviceStatus()) {
			
			DeviceStatus deviceStatus = ((GtuDevice) device).getDeviceStatus();
			CommStatus commStatus = ((GtuDevice) device).getCommStatus();
			SatelliteStatus satStatus = ((GtuDevice) device).getSatelliteStatus();
			DeviceConfig deviceConfig = ((GtuDevice) device).getDeviceConfig();
			
			String statusWarning = null;
			
			if (deviceStatus.getState() == 2) {//device off
				
				statusWarning = ctx.getString(R.string.device_powered_off);
				
			}
			else if (commStatus == CommStatus.UNAVAILABLE) {
				// A battery level of 20 or below counts the same as an explicit battery alert, so
				// 20 counts as low and 21 does not.
				if (deviceStatus.isBatteryAlert() || deviceStatus.getBatteryLevel() <= 20) {
					statusWarning = ctx.getString(R.string.low_battery_warning);
				}
				else if (deviceStatus.getState() == 3 || (deviceConfig != null && deviceConfig.isStandbyEnable() && deviceStatus.getFenceIndexes().size() > 0)) {

					// Reached when state is 3, or when standby is enabled and the device has at
					// least one fence index.
					statusWarning = ctx.getString(R.string.device_asleep_warning);
				}
				else {
					statusWarning = ctx.getString(R.string.no_communication_warning);
				}
				
			}
			else if (satStatus == SatelliteStatus.TRACKING_LESS_THAN_FIVE_SATELLITES_FIX || 
					satStatus == SatelliteStatus.TRACKING_AT_LEAST_FIVE_SATELLITES_FIX ||
					satStatus == SatelliteStatus.TRACKING_AT_LEAST_SIX_SATELLITES_FIX) {
				
				// With a satellite fix, the message stays null unless the battery is low or the
				// stored alert state is 2, so a healthy device with a fix ends up with only the
				// timestamp.
				if (deviceStatus.isBatteryAlert() || deviceStatus.getBatteryLevel() <= 20) {
					statusWarning = ctx.getString(R.string.low_battery_warning);
				}
				else if (((GtuDevice) device).getAlertState() == 2) {
					statusWarning = ctx.getString(R.string.showing_last_known_location);
				}
				
			}
			else {
				// Any other satellite status lands here, null included.
				statusWarning = ctx.getString(R.string.no_gps_fix_warning);
			}
			
			long reportedDate = deviceStatus.getReportedDate();
			
			// A reported date of 0 skips the timestamp, so a device with a fix, no warning and no
			// date returns null.
			if (reportedDate != 0) {
				if (statusWarning != null) {
					statusWarning = getTimestamp(ctx, reportedDate) + "\n" + statusWarning;
				} else {
					statusWarning = getTimestamp(ctx, reportedDate);
				}
			}
			
			return statusWarning;
			
		}
		
		return ctx.getString(R.string.unknown);
		
	}
	
	public static void setDeviceAlertState(Device device){
		
		if(device!=null){
			// A null deviceStatus skips the power-off, communication and battery checks, but the
			// satellite and old-location checks still run.
			CommStatus commStatus = ((GtuDevice)device).getCommStatus();
			SatelliteStatus satStatus = ((GtuDevice)device).getSatelliteStatus();
			DeviceStatus deviceStatus = ((GtuDevice)device).getDeviceStatus();
			DeviceConfig deviceConfig = ((GtuDevice)device).getDeviceConfig();
			
			((GtuDevice)device).setAlertState(0);//start by assuming no alert is necessary
			
			// The checks form a first-match chain over the reset value 0: power-off, lost
			// communication, no satellite fix, low battery, and finally an old location, which
			// sets 2. The satellite test uses enum ordinals, so it treats every constant declared
			// at or before TRACKING_THREE_OR_MORE_SATELLITES_NO_FIX as having no fix.
			if(deviceStatus != null && deviceStatus.getState()==2){//device off
				((GtuDevice)device).setAlertState(1);
			}
			else if (deviceStatus != null && commStatus == CommStatus.UNAVAILABLE) {
				//communication unavailable
				if(deviceConfig != null && deviceConfig.isStandbyEnable() && deviceStatus.getFenceIndexes().size()>0){
					// With standby enabled and fences present, lost communication raises the alert
					// only on a low battery. Without them, lost communication alone sets 1.
					if (deviceStatus.isBatteryAlert() || deviceStatus.getBatteryLevel() <= 20) {
						((GtuDevice)device).setAlertState(1);
					}
				}
				else {
					((GtuDevice)device).setAlertState(1);
				}
			}
			else if (satStatus != null && satStatus.ordinal() <= SatelliteStatus.TRACKING_THREE_OR_MORE_SATELLITES_NO_FIX.ordinal()) {
				//no satellite acquisition
				((GtuDevice)device).setAlertState(1);
			}
			else if(deviceStatus != null && (deviceStatus.getBatteryLevel() <= 20 || deviceStatus.isBatteryAlert())) {
				//need to display battery alert
				((GtuDevice)device).setAlertState(1);	
			}
			//checking for old locations
			else if (((GtuDevice) device).isLocationOld()) {
				((GtuDevice)device).setAlertState(2);
			}
			
			Log.d("GoFetch", device.getName() + " alert state set to " + ((GtuDevice)device).getAlertState());
		}
	}
	
	
	
}
