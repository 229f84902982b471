/*
 * Merges notification recipients and geofences from the devices in an account into lists without
 * duplicates. Both methods skip PNDDevice entries, treat every other Device as a GtuDevice, and
 * collect into a HashMap keyed by a string, so repeated entries collapse to one and the last one
 * put wins. getDistinctNotificationList gathers notifications from battery alerts, fences,
 * continuous tracking sessions and scheduled check-ins, then lets caller-supplied replacements
 * override them. getAvailableGeoFences lists fences from devices other than a given one, minus
 * those already present, and sorts them.
 */
package com.garmin.android.apps.gtu.util;

import android.util.Log;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.domain.PNDDevice;
import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountUtil {

	/**
	 * Returns all distinct email and sms notifications found in the devices. If emailOnly is true then only
	 * email based notifications are returned.
	 * 
	 * @param replace
	 *            the list of objects to replace in the main list
	 * @param emailOnly
	 *            true would return only the distinct email notifications
	 * @return non null list of objects. Worst case it will be an empty list.
	 */
	public static List<NotificationInfo> getDistinctNotificationList(List<Device> deviceList, List<NotificationInfo> replace, boolean emailOnly) {
		// The key is the email address for type 1 notifications and the number@domain string for
		// other types, so two entries with the same key count as one recipient.
		Map<String, NotificationInfo> infoMap = new HashMap<String, NotificationInfo>();
		for (int i = 0; i < deviceList.size(); i++) {
			Device d = deviceList.get(i);
			// Any device that is not a PNDDevice must be a GtuDevice, or the cast below throws
			// ClassCastException.
			if (!(d instanceof PNDDevice)) {
				GtuDevice device = ((GtuDevice) d);
				DeviceConfig config = device.getDeviceConfig();
				// Battery alert and fence notifications are read only when a config exists;
				// sessions and check-ins further down are read either way.
				if (config != null) {
					List<NotificationInfo> infoList = ((GtuDevice) d).getDeviceConfig().getBatteryAlertNotifications();
					for (int j = 0; j < infoList.size(); j++) {
						NotificationInfo info = infoList.get(j);
						// Type 1 entries are always kept; other types are kept only when emailOnly
						// is false.
						if (info.getType() == 1) {
							// A new NotificationInfo is built from each entry rather than storing
							// the device's own object.
							infoMap.put(info.getEmailAddress(), new NotificationInfo(info));
						} else if (!emailOnly) {
							infoMap.put(info.getSmsPhoneNumber() + "@" + info.getSmsDomain(), new NotificationInfo(info));
						}
					}
					List<GeoFence> geoFences = config.getFences();
					for (int j = 0; j < geoFences.size(); j++) {
						GeoFence geoFence = geoFences.get(j);
						List<NotificationInfo> fenceNotifications = geoFence.getNotifications();
						for (int k = 0; k < fenceNotifications.size(); k++) {
							NotificationInfo info = fenceNotifications.get(k);
							if (info.getType() == 1) {
								infoMap.put(info.getEmailAddress(), new NotificationInfo(info));
							} else if (!emailOnly) {
								infoMap.put(info.getSmsPhoneNumber() + "@" + info.getSmsDomain(), new NotificationInfo(info));
							}
						}
					}
				}

				// parse continuous tracking sessions now
				List<ContinuousTrackingMasterSession> sessions = new ArrayList<ContinuousTrackingMasterSession>(device.getCTSessionsMap().values());
				for (int j = 0; j < sessions.size(); j++) {
					ContinuousTrackingMasterSession master = sessions.get(j);
					List<ContinuousTrackingSession> childSessions = master.getChildSessions();
					// Each child session contributes exactly one notification; they are gathered
					// first and then keyed the same way as the others.
					List<NotificationInfo> notificationList = new ArrayList<NotificationInfo>();
					for (ContinuousTrackingSession session : childSessions) {
						notificationList.add(session.getNotification());
					}
					for (int k = 0; k < notificationList.size(); k++) {
						NotificationInfo info = notificationList.get(k);
						if (info.getType() == 1)
							infoMap.put(info.getEmailAddress(), new NotificationInfo(info));
						else if (!emailOnly)
							infoMap.put(info.getSmsPhoneNumber() + "@" + info.getSmsDomain(), new NotificationInfo(info));
					}
				}

				// parse checkin
				List<ScheduledCheckIn> allCheckins = new ArrayList<ScheduledCheckIn>(device.getAllCheckIns().values());
				for (int j = 0; j < allCheckins.size(); j++) {
					ScheduledCheckIn schCheckin = allCheckins.get(j);
					List<NotificationInfo> infoList = schCheckin.getNotifications();
					for (int k = 0; k < infoList.size(); k++) {
						NotificationInfo info = infoList.get(k);
						if (info.getType() == 1) {
							infoMap.put(info.getEmailAddress(), new NotificationInfo(info));
						} else if (!emailOnly) {
							infoMap.put(info.getSmsPhoneNumber() + "@" + info.getSmsDomain(), new NotificationInfo(info));
						}
					}
				}
			}
		}

		// replace the objects
		for (int i = 0; i < replace.size(); i++) {
			// Replacements are put last and stored as given, without a new object being built, so
			// for a shared key the caller's object wins. For example, a device entry and a
			// replacement with the same email leave only the replacement. replace must not be
			// null.
			NotificationInfo info = replace.get(i);
			if (info.getType() == 1) {
				infoMap.put(info.getEmailAddress(), info);
			} else if (!emailOnly) {
				infoMap.put(info.getSmsPhoneNumber() + "@" + info.getSmsDomain(), info);
			}
		}
		// The order follows HashMap iteration and is not sorted.
		return new ArrayList<NotificationInfo>(infoMap.values());

	}
	
	/**
	 * Gets a list of all available geofences avaiable to the account
	 * @return Sorted geofence list for the account. Each fence is unique
	 */
	public static List<GeoFence> getAvailableGeoFences() {
	    // An empty device id excludes no device unless a device has an empty id, and a null
	    // existingFences list excludes no fence.
	    return getAvailableGeoFences(DeviceCache.getInstance().getDeviceList(), null, "");
	}
	
	
    /**
     * existingFences may be null, but deviceList must not be; the fences of the device whose id
     * equals deviceId are left out.
     */
    public static List<GeoFence> getAvailableGeoFences(List<Device> deviceList, List<GeoFence> existingFences, String deviceId) {
        Map<String, GeoFence> fenceMap = new HashMap<String, GeoFence>();
        for (int i = 0; i < deviceList.size(); i++) {
            Device d = deviceList.get(i);
            if (!(d instanceof PNDDevice)) {
                if (!d.getDeviceId().equals(deviceId)) {
                    GtuDevice device = ((GtuDevice) d);
                    DeviceConfig devConfig = device.getDeviceConfig();
                    if (devConfig != null) {
                        List<GeoFence> deviceFences = devConfig.getFences();
                        for (int j = 0; j < deviceFences.size(); j++) {
                            GeoFence df = deviceFences.get(j);
                            Log.d("GoFetch", df.getLabel() +":" + df.getGemsGeoFenceId() + ":" + d.getDeviceId());
                            boolean fenceExists = false;
                            if (existingFences != null) {
                                for (int k = 0; k < existingFences.size(); k++) {
                                    GeoFence ef = existingFences.get(k);
                                    Log.d("GoFetch", ef.getLabel() +":" + ef.getGemsGeoFenceId() + ":" + deviceId);
                                    // Fences are matched only by gems geofence id; the label plays
                                    // no part.
                                    if (ef.getGemsGeoFenceId() == df.getGemsGeoFenceId()) {
                                        fenceExists = true;
                                        break;
                                    }
                                }
                            }
                            if (!fenceExists) {
                                // The GeoFence object held by the device config is itself marked
                                // unselected.
                                df.setSelected(false);
                                // Keying by id collapses a fence shared by several devices into
                                // one entry. For example, device A with ids 5 and 7, device B with
                                // id 7, and existingFences [5] yield a single fence with id 7.
                                fenceMap.put(Long.toString(df.getGemsGeoFenceId()), df); 
                            }
                        }
                    }
                }
            }
        }
        List<GeoFence> fences = new ArrayList<GeoFence>(fenceMap.values());
        // Uses GeoFence's own natural ordering.
        Collections.sort(fences);
        return fences;
    }
	

}
