/*
 * Shows a status screen for one cached device, selected by using the "deviceInfo" extra as its
 * DeviceCache key. onCreate fills preference rows for battery, communication and satellite status,
 * plus category titles and location details taken from the device's latest DeviceStatus.
 * Communication and satellite icons are set only when the device's feature set supports AGPS. The
 * screen closes at once if the device is not cached, and on any resume where the cache has become
 * empty.
 */
package com.garmin.android.apps.gtu;

import android.location.Location;
import android.os.Bundle;
import android.preference.Preference;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceStatus;
import com.garmin.android.apps.gtu.domain.FeatureSets;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.map.MapUtil;
import com.garmin.android.apps.gtu.preference.SignalStatusPreference;
import com.garmin.android.apps.gtu.util.FormatUtil;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.apps.gtu.util.ImageUtil;
import com.garmin.android.apps.gtu.util.StatusManager;
import com.garmin.proto.generated.GoFetchProto;

public class StatusActivity extends AbsStatusActivity {
	
	/**
	 * Looked up once in onCreate; the casts below require the cached entry to be a GtuDevice.
	 */
	private Device mDeviceInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.gtu_status);
		
		String deviceInfo = getIntent().getStringExtra("deviceInfo");
		mDeviceInfo = DeviceCache.getInstance().get(deviceInfo);
		
		// A missing device finishes the screen without filling any rows.
		if (mDeviceInfo == null) {
			finish();
		}
		else {
			
			FeatureSets featureSets = ((GtuDevice)mDeviceInfo).getFeatureSets();
			
			SignalStatusPreference batteryLevel = (SignalStatusPreference) findPreference("battery_level");
			SignalStatusPreference commStatus = (SignalStatusPreference) findPreference("comm_status");
			SignalStatusPreference satStatus = (SignalStatusPreference) findPreference("sat_status");
			
			batteryLevel.setTitleText(getString(R.string.battery_level));
			
			commStatus.setTitleText(getString(R.string.comm_status));
			commStatus.setSummaryText(StatusManager.getReadableCommStatus(this, ((GtuDevice)mDeviceInfo).getCommStatus()));
			if (featureSets.isAGPSFeatureSupported()) {
				// The signal-strength icon is used only when communication is AVAILABLE; any other
				// status shows the zero-bar icon.
				if (((GtuDevice)mDeviceInfo).getCommStatus() == GoFetchProto.CommStatus.AVAILABLE) {
					commStatus.setIconResource(ImageUtil.getCommunicationSignalIconResource(((GtuDevice)mDeviceInfo).getGSMSignal()));
				} else {
					commStatus.setIconResource(R.drawable.stat_sys_signal_0);
				}
			}
			
			satStatus.setTitleText(getString(R.string.satellite_status));
			satStatus.setSummaryText(StatusManager.getReadableSatelliteStatus(this, ((GtuDevice)mDeviceInfo).getSatelliteStatus()));
			if (featureSets.isAGPSFeatureSupported()) {
				// The GPS icon is chosen from the signal-to-noise value, the satellite count and
				// the satellite status together.
				satStatus.setIconResource(ImageUtil.getGPSSignalIconResource(((GtuDevice)mDeviceInfo).getGpsSNR(), ((GtuDevice)mDeviceInfo).getNumSatellites(), ((GtuDevice)mDeviceInfo).getSatelliteStatus()));
			}
			
			DeviceStatus deviceStatus = ((GtuDevice)mDeviceInfo).getDeviceStatus();
			// Without a DeviceStatus, the battery row, category titles and location rows keep
			// their defaults from the XML.
			if (deviceStatus != null) {
				Location location = deviceStatus.getLocation();
								
				batteryLevel.setIconResource(ImageUtil.getBatteryLevelResource(deviceStatus.getBatteryLevel()));
				
				Preference category = findPreference("status_category");
				category.setTitle(String.format(getString(R.string.status_category_format), 
						getString(R.string.diagnostics_status_category), 
						StatusManager.getTimestamp(this, deviceStatus.getReportedDate())));
				
				// The GPS category title uses the fix time of the location, while the diagnostics
				// title above uses the report date.
				if (location != null) {
					category = findPreference("gps_category");
					category.setTitle(String.format(getString(R.string.status_category_format), 
						getString(R.string.diagnostics_gps_category), 
						StatusManager.getTimestamp(this, location.getTime())));
					
					setSummaryText("nearest_address", mDeviceInfo.getStatus());
					// Coordinates, altitude, speed and accuracy are filled only for a location
					// MapUtil accepts; the nearest-address row is set from the device status
					// whenever a location exists.
					if (MapUtil.isValidLocation(location)) {
						setSummaryText("location", GeoUtil.formatCoordinates(location.getLatitude(), location.getLongitude()));
						setSummaryText("altitude", GeoUtil.formatAltitude(location.getAltitude()));
						setSummaryText("speed", GeoUtil.formatSpeed(location.getSpeed()));
						setSummaryText("accuracy", FormatUtil.formatDistance(this, location.getAccuracy()));
					}
						
				}
				
				batteryLevel.setSummaryText(StatusManager.getReadableBatteryLevel(deviceStatus.getBatteryLevel()));
								
			}
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume so the screen closes if the device cache was emptied while it
		// was in the background.
		DeviceCache cache = DeviceCache.getInstance();
		int size = cache.size();
		if (size == 0) {
			finish();
		}
	}
	
}
