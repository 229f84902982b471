/*
 * Converts between the app's domain objects and the generated protobuf messages used for device,
 * geofence, tracking-session and scheduled check-in data. Outgoing data flows through
 * geoFenceToProtoFence, which builds a Geofence message from a GeoFence. Incoming messages are
 * turned into Device, DeviceConfig, FeatureSets, TrackLog, DeviceStatusResponse,
 * continuous-tracking session maps and ScheduledCheckIn maps. Shared helpers handle coordinate
 * conversion through SemicircleMath (getLocationFromScPoint), hashing (generateMD5Digest,
 * generateDeviceToken) and enum mapping (translateFeatures, getCheckInRepeatDays). No state is
 * kept between calls, so the methods can be called in any order.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.DeviceStatus;
import com.garmin.android.apps.gtu.domain.DeviceStatusResponse;
import com.garmin.android.apps.gtu.domain.FeatureSets;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.domain.PNDDevice;
import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;
import com.garmin.android.apps.gtu.domain.TrackLog;
import com.garmin.android.apps.gtu.util.GeoUtil;
import com.garmin.android.apps.gtu.util.LocationUtil;
import com.garmin.android.apps.gtu.util.Preferences;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.proto.generated.DataTypesProto;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.TrackerProto;
import com.google.protobuf.ByteString;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holder for static conversion helpers only; every member is static and the class keeps no fields
 * besides the log tag.
 */
public class ProtoUtil {

	private static final String TAG = ProtoUtil.class.getSimpleName();

	/**
	 * Builds a Geofence message from a domain fence by copying the index, alert setting, label and
	 * color, then one LatLonInfo per point and one NotificationInformation per active notifier,
	 * each in the fence's list order. The fence's point and notification lists must be non-null,
	 * because their size() is read directly.
	 */
	public static GoFetchProto.Geofence geoFenceToProtoFence(GeoFence fence) {
        GoFetchProto.Geofence.Builder protofence = GoFetchProto.Geofence
        		.newBuilder();
        protofence.setFenceIndex(fence.getIndex());
        protofence.setAlertSetting(fence.getAlertSetting());
        protofence.setFenceName(fence.getLabel());
        // The color int travels as its decimal string form, which translateDeviceConfig parses
        // back with Integer.parseInt; e.g. opaque black, 0xFF000000, is sent as "-16777216" and
        // parses back to the same int.
        protofence.setDisplayColor(fence.getColor() + "");
        // A gems id of 0 is treated as "none", and the optional field is left unset on the message
        // rather than set to 0.
        if (fence.getGemsGeoFenceId() != 0) {
        	protofence.setGemsGeofenceId(fence.getGemsGeoFenceId());
        }

        List<Location> points = fence.getPoints();

        // Each point is converted from decimal degrees to the integer ScPoint form, and its list
        // position becomes the point number; a three-point fence gets point numbers 0, 1 and 2.
        for (int i = 0; i < points.size(); i++) {
            Location location = points.get(i);
            DataTypesProto.ScPoint.Builder scPoint = DataTypesProto.ScPoint
                    .newBuilder();
            scPoint.setLat(SemicircleMath.decmalToSemicircle(location
                    .getLatitude()));
            scPoint.setLon(SemicircleMath.decmalToSemicircle(location
                    .getLongitude()));

            GoFetchProto.LatLonInfo.Builder latlon = GoFetchProto.LatLonInfo
                    .newBuilder();
            latlon.setLatLon(scPoint);
            latlon.setPointNumber(i);

            protofence.addLatLonInfos(latlon.build());
        }
        
        /*
         * add fence alert notifiers
         */
        List<NotificationInfo> nlist = fence.getNotifications();
        // Only notifiers that are both selected and of a non-zero type are sent, so an unselected
        // e-mail entry is dropped, and the output can hold fewer notifiers than the fence.
        for (int i = 0; i < nlist.size(); i++) {
        	NotificationInfo ni = nlist.get(i);
        	
        	// type 0 means no notification
        	if ((ni.getType() == 0) || (!ni.isSelected()))
        		continue;
        	
        	GoFetchProto.NotificationInformation.Builder notificationBuilder = GoFetchProto.NotificationInformation.newBuilder();
        	// type 1 is e-mail, anything else is SMS
        	if (ni.getType() == 1) {
        		GoFetchProto.EmailInformation.Builder email = GoFetchProto.EmailInformation.newBuilder();
        		email.setEmailAddress(ni.getEmailAddress());
        		
        		notificationBuilder.setEmailInfo(email.build());
        		
        	}
        	else {
        		// The SMS branch copies only the phone number and carrier id; the country calling
        		// code held by NotificationInfo is not put on the outgoing message.
        		GoFetchProto.SMSInformation.Builder sms = GoFetchProto.SMSInformation.newBuilder();
        		sms.setPhoneNumber(ni.getSmsPhoneNumber());
        		sms.setCarrierId(ni.getSmsDomain());
        		notificationBuilder.setSmsInfo(sms.build());
        	}
        	protofence.addNotifiers(notificationBuilder.build());
        }
        
        return protofence.build();
    }
	
	/**
	 * Builds a Device from a device message. A config device type of "PND" gives a PNDDevice; any
	 * other value gives a GtuDevice carrying a fully translated DeviceConfig and the plan and
	 * region fields. Either way the device type is then set to the account-device constant, and
	 * feature sets are attached when the message lists any features.
	 */
	public static Device translateDevice(Context context, GoFetchProto.Device protoDevice) {
		Device device = null;
        GoFetchProto.DeviceConfig protoConfig = protoDevice.getDeviceConfig();
        
        String deviceType = protoConfig.getDeviceType();
     	// The PND branch takes its nickname from the config message, builds no DeviceConfig and
     	// copies no plan dates.
     	if(deviceType != null && deviceType.equals("PND")) {
            device =  new PNDDevice(context, 
            							protoConfig.getNickname(),
            							protoDevice.getDeviceId().getDeviceId());
        	
        } else {
    		// The GTU branch takes its nickname from the device message itself; the device id and
    		// client type id go into the config before the remaining config fields are filled in.
    		DeviceConfig deviceConfig = new DeviceConfig();
            deviceConfig.setDeviceId(protoDevice.getDeviceId().getDeviceId());
            deviceConfig.setClientTypeId(protoDevice.getDeviceId().getClientTypeId());

            // Fills the rest of deviceConfig in place, so the config is complete before GtuDevice
            // is constructed with it.
            translateDeviceConfig(protoConfig, deviceConfig);
    		device = new GtuDevice(context, 
    									protoDevice.getNickname(), 
    									protoDevice.getDeviceId().getDeviceId(),
    									deviceConfig, null, null);

            ((GtuDevice) device).setContinuousTrackingPlanEnabled(protoDevice.getContinuousTrackingPlanEnabled());
            ((GtuDevice) device).setBasicPlanExpirationDate(protoDevice.getBasicPlanExpireDate());
    		((GtuDevice) device).setContinousTrackingPlanExpirationDate(protoDevice.getContinuousTrackingPlanExpireDate());
    		((GtuDevice) device).setDeviceRegion(protoDevice.getDeviceRegion());
        }
        // Set after construction, so it replaces whatever type either constructor assigned.
        device.setDeviceType(Device.DeviceType.MY_GARMIN_ACCOUNT_DEVICE);
        
        List<GoFetchProto.Feature> featureList = protoDevice.getFeaturesList();
     	// With an empty feature list, setFeatureSets is never called and the device keeps whatever
     	// feature sets it was constructed with.
     	if ((featureList != null) && (featureList.size() > 0))
     		device.setFeatureSets(translateFeatures(featureList));
        return device;
    }
	
	/**
	 * Folds the feature list into one FeatureSets. Each recognised feature name sets its supported
	 * flag and copies the attribute values that belong to that feature. Feature names without a
	 * case, attribute names without a case, and entries lacking a name are skipped. If a feature
	 * appears twice, its later attributes overwrite the earlier ones.
	 */
	private static FeatureSets translateFeatures(List<GoFetchProto.Feature> featureList) {
		FeatureSets featureSets = new FeatureSets();
		for (com.garmin.proto.generated.GoFetchProto.Feature feature : featureList) {
			// Features without a name are skipped entirely, so their attributes are never read.
			if(feature.hasFeatureName()) {
				com.garmin.proto.generated.GoFetchProto.FeatureName featureName = feature.getFeatureName();
				switch(featureName) {
					case GEOFENCES:
						featureSets.setGeoFenceFeatureSupported(true);
						// The attributeList variable is declared in this case and reused by every
						// later case of the same switch.
						List<GoFetchProto.FeatureAttribute> attributeList = feature.getFeatureAttributesList();
						if ((attributeList != null) && (attributeList.size() > 0)) {
							for (com.garmin.proto.generated.GoFetchProto.FeatureAttribute featureAttribute : attributeList) {
								if (featureAttribute.hasAttributeName()) {
									com.garmin.proto.generated.GoFetchProto.FeatureAttributeName attributeName = featureAttribute.getAttributeName();
									switch (attributeName) {
										// Only attribute names listed under the current feature
										// are copied; e.g. a MAX_SCHEDULES attribute sent under
										// GEOFENCES is ignored.
										case MAX_GEOFENCES:
											featureSets.setMaxGeoFenceLimit(featureAttribute.getAttributeValue());
											break;
										case MAX_GEOFENCE_POINTS:
											featureSets.setMaxGeoFencePoints(featureAttribute.getAttributeValue());
											break;
									}
								}
							}
						}
						break;
					case HISTORY:
						featureSets.setTrackHistoryFeatureSupported(true);
						attributeList = feature.getFeatureAttributesList();
						if ((attributeList != null) && (attributeList.size() > 0)) {
							for (com.garmin.proto.generated.GoFetchProto.FeatureAttribute featureAttribute : attributeList) {
								if (featureAttribute.hasAttributeName()) {
									com.garmin.proto.generated.GoFetchProto.FeatureAttributeName attributeName = featureAttribute.getAttributeName();
									switch (attributeName) {
										case TRACK_HISTORY_LENGTH:
											featureSets.setTrackHistoryLength(featureAttribute.getAttributeValue());
											break;
										case TRACK_HISTORY_MAX_POINTS:
											featureSets.setTrackHistoryMaxPoints(featureAttribute.getAttributeValue());
											break;
									}
								}
							}
						}
						break;
					case SMS_ALERT:
						featureSets.setSMSAlertFeatureSupported(true);
						attributeList = feature.getFeatureAttributesList();
						if ((attributeList != null) && (attributeList.size() > 0)) {
							for (com.garmin.proto.generated.GoFetchProto.FeatureAttribute featureAttribute : attributeList) {
								if (featureAttribute.hasAttributeName()) {
									com.garmin.proto.generated.GoFetchProto.FeatureAttributeName attributeName = featureAttribute.getAttributeName();
									switch (attributeName) {
										case SMS_MESSAGE_LIMIT:
											featureSets.setSMSMessageLimit(featureAttribute.getAttributeValue());
											break;
									}
								}
							}
						}
						break;
					case CONTINOUS_TRACKING:
						featureSets.setContinuousTrackingFeatureSupported(true);
						attributeList = feature.getFeatureAttributesList();
						if ((attributeList != null) && (attributeList.size() > 0)) {
							for (com.garmin.proto.generated.GoFetchProto.FeatureAttribute featureAttribute : attributeList) {
								if (featureAttribute.hasAttributeName()) {
									com.garmin.proto.generated.GoFetchProto.FeatureAttributeName attributeName = featureAttribute.getAttributeName();
									switch (attributeName) {
										case CT_SESSION_TIME_LIMIT:
											featureSets.setCTSessionTimeLimit(featureAttribute.getAttributeValue());
											break;
										case CT_MONTHLY_USAGE_LIMIT:
											featureSets.setCTMonthlyUsageLimit(featureAttribute.getAttributeValue());
											break;
									}
								}
							}
						}
						break;
					case SPEED_ALERTS:
						featureSets.setSpeedAlertFeatureSupported(true);
						attributeList = feature.getFeatureAttributesList();
						if ((attributeList != null) && (attributeList.size() > 0)) {
							for (com.garmin.proto.generated.GoFetchProto.FeatureAttribute featureAttribute : attributeList) {
								if (featureAttribute.hasAttributeName()) {
									com.garmin.proto.generated.GoFetchProto.FeatureAttributeName attributeName = featureAttribute.getAttributeName();
									switch (attributeName) {
										case MAX_SPEED_ALERTS:
											featureSets.setMaxSpeedAlerts(featureAttribute.getAttributeValue());
											break;
									}
								}
							}
						}
						break;
					case SCHEDULED_QUERY:
						featureSets.setScheduledQueryFeatureSupported(true);
						attributeList = feature.getFeatureAttributesList();
						if ((attributeList != null) && (attributeList.size() > 0)) {
							for (com.garmin.proto.generated.GoFetchProto.FeatureAttribute featureAttribute : attributeList) {
								if (featureAttribute.hasAttributeName()) {
									com.garmin.proto.generated.GoFetchProto.FeatureAttributeName attributeName = featureAttribute.getAttributeName();
									switch (attributeName) {
										case MAX_SCHEDULES:
											featureSets.setMaxSchedules(featureAttribute.getAttributeValue());
											break;
									}
								}
							}
						}
						break;
					// The power-alert feature carries four separate availability attributes, each
					// copied by its own case; any that are absent leave the matching FeatureSets
					// value untouched.
					case POWER_ALERTS:
						featureSets.setPowerAlertFeatureSupported(true);
						attributeList = feature.getFeatureAttributesList();
						if ((attributeList != null) && (attributeList.size() > 0)) {
							for (com.garmin.proto.generated.GoFetchProto.FeatureAttribute featureAttribute : attributeList) {
								if (featureAttribute.hasAttributeName()) {
									com.garmin.proto.generated.GoFetchProto.FeatureAttributeName attributeName = featureAttribute.getAttributeName();
									switch (attributeName) {
										case CUSTOM_LOW_BATTERY_ALERT:
											featureSets.setCustomLowBatteryAlertAvailability(featureAttribute.getAttributeValue());
											break;
										case CUSTOM_CRITICAL_LOW_BATTERY_ALERT:
											featureSets.setCustomCriticalLowBatteryAlertAvailability(featureAttribute.getAttributeValue());
											break;
										case POWER_OFF_ALERT:
											featureSets.setPowerOffAlertAvailability(featureAttribute.getAttributeValue());
											break;
										case LOST_EXT_POWER_ALERT:
											featureSets.setLostExternalPowerAlertAvailability(featureAttribute.getAttributeValue());
											break;
									}
								}
							}
						}
						break;
					case AGPS:
						featureSets.setAGPSFeatureSupported(true);
						attributeList = feature.getFeatureAttributesList();
						if ((attributeList != null) && (attributeList.size() > 0)) {
							for (com.garmin.proto.generated.GoFetchProto.FeatureAttribute featureAttribute : attributeList) {
								if (featureAttribute.hasAttributeName()) {
									com.garmin.proto.generated.GoFetchProto.FeatureAttributeName attributeName = featureAttribute.getAttributeName();
									switch (attributeName) {
										case GPS_RECEPTION_ALERTS:
											featureSets.setGPSReceptionAlertsAvailability(featureAttribute.getAttributeValue());
											break;
										case AGPS_SUPPORTED:
											featureSets.setAGPSAvailability(featureAttribute.getAttributeValue());
											break;
									}
								}
							}
						}
						break;
					// Location sharing has the most attributes: availability and length values for
					// the e-mail and social-network sessions, plus the public-device session
					// availability.
					case LOCATION_SHARING:
						featureSets.setLocationSharingFeatureSupported(true);
						attributeList = feature.getFeatureAttributesList();
						if ((attributeList != null) && (attributeList.size() > 0)) {
							for (com.garmin.proto.generated.GoFetchProto.FeatureAttribute featureAttribute : attributeList) {
								if (featureAttribute.hasAttributeName()) {
									com.garmin.proto.generated.GoFetchProto.FeatureAttributeName attributeName = featureAttribute.getAttributeName();
									switch (attributeName) {
										case PUB_DEVICE_SESSION_ALLOWED:
											featureSets.setPubDeviceSessionAvailability(featureAttribute.getAttributeValue());
											break;
										case EMAIL_SESSION_ALLOWED:
											featureSets.setEmailSessionAvailability(featureAttribute.getAttributeValue());
											break;
										case EMAIL_SESSION_LENGTH:
											featureSets.setEmailSessionLength(featureAttribute.getAttributeValue());
											break;
										case SOCIAL_NETWORK_SESSION_ALLOWED:
											featureSets.setSocialNetworkSessionAvailability(featureAttribute.getAttributeValue());
											break;
										case SOCIAL_NETWORK_SESSION_LENGTH:
											featureSets.setSocialNetworkSessionLength(featureAttribute.getAttributeValue());
											break;
									}
								}
							}
						}
						break;
				}
			}
		}
		// Features that never appeared keep whatever values the FeatureSets constructor gave them.
		return featureSets;
	}

	/**
	 * Copies a DeviceConfig message into an existing DeviceConfig, which must be non-null and is
	 * changed in place; ids already set on it are left alone. Fences are rebuilt from scratch with
	 * their points, color and notifiers, then alert, power, tracking and speed settings are
	 * copied, and finally the battery-alert notifier list.
	 */
	public static void translateDeviceConfig(GoFetchProto.DeviceConfig protoConfig, DeviceConfig config) {

        // A new fence list is built and set on the config, so fences previously held by the config
        // are replaced rather than merged.
        List<GeoFence> fences = new ArrayList<GeoFence>(protoConfig.getFencesCount());
        for (int i = 0; i < protoConfig.getFencesCount(); i++) {
            GoFetchProto.Geofence protoFence = protoConfig.getFences(i);
            List<Location> points = new ArrayList<Location>(protoFence
                    .getLatLonInfosCount());
            GeoFence geoFence = new GeoFence();
            for (int y = 0; y < protoFence.getLatLonInfosCount(); y++) {
                int lat = protoFence.getLatLonInfos(y).getLatLon().getLat();
                int lon = protoFence.getLatLonInfos(y).getLatLon().getLon();
                Location location = new Location("");
                location.setLatitude(SemicircleMath.semicircleToDecmal(lat));
                location.setLongitude(SemicircleMath.semicircleToDecmal(lon));
                points.add(location);
            }
            // The fence index is taken from the message, not from its position in the list.
            geoFence.setIndex(protoFence.getFenceIndex());
            geoFence.setLabel(protoFence.getFenceName());
            geoFence.setPoints(points);
            // An empty, missing or non-numeric color string all fall back to the same opaque
            // default color, so a fence always ends up with a color.
            String color = protoFence.getDisplayColor();
            if(color != null && color.length() > 0) {
	            try {
	            	
	            	geoFence.setColor(Integer.parseInt(protoFence.getDisplayColor()));
	            } catch (NumberFormatException ne) {
	            	//fall back to the default color
	            	geoFence.setColor(Color.argb(255, 76, 136, 255));
	            }
            } else {
            	geoFence.setColor(Color.argb(255, 76, 136, 255));
            }
            // The gems id is copied as-is, so a message without one yields whatever
            // getGemsGeofenceId returns for an unset field.
            geoFence.setAlertSetting(protoFence.getAlertSetting());
            geoFence.setGemsGeoFenceId(protoFence.getGemsGeofenceId());
            /*
             * add fence alert information
             */
            List<GoFetchProto.NotificationInformation> ni = protoFence.getNotifiersList();
            // Unlike the outgoing path, incoming notifiers have no type set; the fields present
            // are copied, and a notifier carrying both e-mail and SMS keeps both. The fence SMS
            // mapping does not copy the country calling code.
            List<NotificationInfo> infoList = new ArrayList<NotificationInfo>(ni.size());
            for (int j = 0; j < ni.size(); j++) {
            	GoFetchProto.NotificationInformation protoInfo = ni.get(j);
            	NotificationInfo info = new NotificationInfo();
            	if (protoInfo.hasEmailInfo()) {
            		info.setEmailAddress(protoInfo.getEmailInfo().getEmailAddress());
            	}
            	if (protoInfo.hasSmsInfo()) {
            		GoFetchProto.SMSInformation sms = protoInfo.getSmsInfo();
            		info.setSmsPhoneNumber(sms.getPhoneNumber());
            		info.setSmsDomain(sms.getCarrierId());
            	}
            	// Every received notifier is marked selected, so sending the fence back through
            	// geoFenceToProtoFence keeps it, provided its type is non-zero.
            	info.setSelected(true);
            	infoList.add(info);
            }
            geoFence.setNotifications(infoList);
            
            fences.add(geoFence);
        }

        config.setSpeedAlertEnable(protoConfig.getIsSpeedAlertEnable());
        config.setSpeedAlertLevel(protoConfig.getSpeedAlertLevel());
        config.setAuthenticationInterval(protoConfig.getAuthenticationInterval());
        config.setBatteryAlert1Enabled(protoConfig.getIsBatteryAlertEnable());
        config.setTimezone(protoConfig.getTimeZone());
        // This one local holds level 1 first and is then reused for level 2 further down.
        double batteryLevel1;
        // When the level field is absent, the config's level-1 value is left unchanged rather than
        // reset.
        if (protoConfig.hasBatteryAlertLevel1()) {
        	batteryLevel1 = protoConfig.getBatteryAlertLevel1();
        	//0 is not a usable battery level, fall back to 20 percent
        	if (batteryLevel1 == 0.0) batteryLevel1 = 20; 
        	config.setBatteryAlert1Level(batteryLevel1);
        }
        // The level-2 enable flag is copied only when present, unlike the level-1 flag above,
        // which is always copied.
        if (protoConfig.hasIsBatteryLevel2AlertEnable()) {
        	config.setBatteryAlert2Enabled(protoConfig.getIsBatteryLevel2AlertEnable());
        }
        if (protoConfig.hasBatteryAlertLevel2()) {
           	batteryLevel1 = protoConfig.getBatteryAlertLevel2();
           	//0 is not a usable battery level, fall back to 10 percent
           	if (batteryLevel1 == 0.0) batteryLevel1 = 10; 
        	
        	config.setBatteryAlert2Level(batteryLevel1);
        }
        config.setGpsFixLostAlertEnable(protoConfig.getIsGpsFixLostAlertEnable());
        config.setLostExternalPowerAlertEnable(protoConfig.getIsExternalPowerLostAlertEnable());
        config.setPoweredOffAlertEnable(protoConfig.getIsPowerOffAlertEnable());
        config.setContinuousTrackingEnable(protoConfig.getIsContinuousTrackingEnable());
        config.setFences(fences);
        config.setClearBeforeInsert(protoConfig.getClearBeforeInsert());
        config.setPowerLevel(protoConfig.getPowerLevel());
        // Standby is the inverse of the queriable flag: a device that is not queriable is stored
        // as standby-enabled.
        config.setStandbyEnable(!protoConfig.getIsQueriable());
        GoFetchProto.SpeedAlertMetric metric = protoConfig.getSpeedAlertMetric();
        // A NONE metric is swapped for the app-wide speed metric from GeoUtil, so the config never
        // stores NONE from this path.
        if(metric != null && metric.equals(GoFetchProto.SpeedAlertMetric.NONE)) {
        	config.setSpeedAlertMetric(GeoUtil.getSpeedMetric());
        } else {
        	config.setSpeedAlertMetric(protoConfig.getSpeedAlertMetric());
        }
        
        // Battery-alert notifiers are mapped like fence notifiers, except that the SMS country
        // calling code is also copied here.
        List<GoFetchProto.NotificationInformation> ni = protoConfig.getNotifiersList();
        List<NotificationInfo> infoList = new ArrayList<NotificationInfo>(ni.size());
        for (int j = 0; j < ni.size(); j++) {
        	GoFetchProto.NotificationInformation protoInfo = ni.get(j);
        	NotificationInfo info = new NotificationInfo();
        	if (protoInfo.hasEmailInfo()) {
        		info.setEmailAddress(protoInfo.getEmailInfo().getEmailAddress());
        	}
        	if (protoInfo.hasSmsInfo()) {
        		GoFetchProto.SMSInformation sms = protoInfo.getSmsInfo();
        		info.setSmsPhoneNumber(sms.getPhoneNumber());
        		info.setSmsDomain(sms.getCarrierId());
        		info.setCountryCallingCode(sms.getCountryCallingCode());
        	}
        	info.setSelected(true);
        	infoList.add(info);
        }
        config.setBatteryAlertNotifications(infoList);
    }
	
	/**
	 * Rebuilds a track from one absolute point plus per-point deltas. Returns null when the
	 * session is expired; otherwise the list always holds at least the start point. The three
	 * delta lists are indexed together, so the longitude and timestamp lists must be at least as
	 * long as the latitude list.
	 */
	public static TrackLog getTrackLogs(TrackerProto.TrackLog protoLog) {
        TrackLog trackLog = null;
        boolean isSessionExpired = protoLog.getSessionExpired();
        if(!isSessionExpired){
	    	List<Location> points = new ArrayList<Location>();
	        // The first point is absolute in both position and time, and every later point builds
	        // on it.
	        Location previousLoc = getLocationFromScPoint(protoLog.getLatLon());
	        previousLoc.setTime(protoLog.getTimestamp());
	        points.add(previousLoc);
	        List<Integer> lats = protoLog.getLatDeltasList();
	        List<Integer> lons = protoLog.getLonDeltasList();
	        List<Long> timestamps = protoLog.getTimestampDeltasList();
	        // each following point is stored as a delta to the previous one
	        for (int i = 0, size = lats.size(); i < size; i++) {
	        	int latDelta = lats.get(i);
	        	int lonDelta = lons.get(i);
	            Location loc = new Location("");
	            // Each delta is converted to degrees and added to the previous point; e.g. a start
	            // latitude of 10.0 followed by two deltas worth 0.5 degrees each gives 10.5 and
	            // then 11.0.
	            loc.setLatitude(previousLoc.getLatitude() + SemicircleMath.semicircleToDecmal(latDelta));
	            loc.setLongitude(previousLoc.getLongitude() + SemicircleMath.semicircleToDecmal(lonDelta));
	            // Timestamps accumulate the same way: a start of 1000 with deltas 500 and 300
	            // gives times 1500 and 1800.
	            loc.setTime(previousLoc.getTime() + timestamps.get(i));
	            points.add(loc);
	            previousLoc = loc;
	        }
	        // The track gets no first constructor argument; only its points are filled in.
	        trackLog = new TrackLog(null, points);
        } 
        return trackLog;
    }
	
	/**
	 * Builds the device for a loaded tracking session, or returns null after logging when the
	 * message carries no tracking session. A GtuDevice is created only for a
	 * SECURE_CONTINUOUS_TRACKING session type; every other case, including missing session info or
	 * type, gives a PNDDevice. Session ids, times and a hashed token are then set, followed by
	 * status and position details, some of which apply to only one device class.
	 */
	public static Device getTrackableDevice(Context context, String sessionId, TrackerProto.LoadedTrackingSession loadedSession, Device.DeviceType type) {
		
		Device device = null;
    	if(!loadedSession.hasTrackingSession()) {
    		Log.e(TAG, "No tracking session found......");
    		return device;
    	}
    	TrackerProto.TrackingSession trackingSession = loadedSession.getTrackingSession();
    	TrackerProto.TrackerId trackerId = trackingSession.getPublisher().getTrackerId();
    	// Starts true and becomes false if either the start or the stop time is missing; only the
    	// GTU position check below reads it.
    	boolean isDeviceActive = true;

    	if (trackingSession.hasSessionInfo()) {
    		TrackerProto.SessionInfo info = trackingSession.getSessionInfo(); 
    		if (info != null && info.hasSessionType()) {
            	TrackerProto.SessionType sessionType = info.getSessionType();
            	if (sessionType.equals(TrackerProto.SessionType.SECURE_CONTINUOUS_TRACKING)) {
            		device = new GtuDevice(context, trackerId.getNickname(), trackerId.getUnitId());
                	if (trackingSession.hasSubscriber()) {
                        TrackerProto.Subscriber subscriber = trackingSession.getSubscriber();
                        String myGarminIdentifier = subscriber.getMyGarminUserIdentifier();
                        
                        // When the subscriber identifier equals the invalidated-user marker,
                        // subscriber activation is enabled. The identifier is stored in every
                        // case, even when it is empty.
                        if (!TextUtils.isEmpty(myGarminIdentifier) && myGarminIdentifier
                                .equals("INVALIDATED_MY_GARMIN_USER")) {
                            ((GtuDevice) device).setSubscriberActivationEnable(true);
                        }
                        ((GtuDevice) device).setMyGarminIdentifier(myGarminIdentifier);
                	}
            	}
            	else {
            		device = new PNDDevice(context, trackerId.getNickname(), trackerId.getUnitId());
            	}
            }
            else device = new PNDDevice(context, trackerId.getNickname(), trackerId.getUnitId());
    	} else device = new PNDDevice(context, trackerId.getNickname(), trackerId.getUnitId());
    	
    	
    	// These fields are set for both device classes; the type comes from the caller, not from
    	// the session.
    	device.setDeviceType(type);
    	device.setSessionId(sessionId);
    	device.setSessionInfoStatus(Device.SessionInfoStatus.INFO_RETRIEVED);
    	device.setTrackerId(trackerId.getTrackerId());
    	// Only the MD5 hex digest of the token is stored, never the token itself; a session
    	// without a token leaves the device token unset.
    	if (trackingSession.hasToken()) device.setToken(generateMD5Digest(trackingSession.getToken()));
    	
    	if (trackingSession.hasStart()) {
    		device.setSessionStartTime(trackingSession.getStart());
    	} else isDeviceActive = false;
    	
    	if (trackingSession.hasStop()) {
    		device.setSessionStopTime(trackingSession.getStop());
    	} else isDeviceActive = false;
    	
    	
    	// Destination point, ETA and destination name are applied only to a PNDDevice and are
    	// ignored for a GtuDevice; speed is applied to both.
    	if (loadedSession.hasStatus()) {
    		TrackerProto.PublisherStatus status = loadedSession.getStatus();
    		if (status.hasDestinationPt()) {
    			if (device instanceof PNDDevice) {
    				((PNDDevice) device).setDestination(getLocationFromScPoint(status.getDestinationPt()));
    			}
    		}
    		if (status.hasEta()) {
    			if (device instanceof PNDDevice) {
    				((PNDDevice) device).setArrivalTime(status.getEta());
    			}
    		}
    		if (status.hasDestination()) {
    			if(device instanceof PNDDevice) {
    				((PNDDevice) device).setDestinationName(status.getDestination());
    			}
    		}
    		if (status.hasSpeed()) {
    			device.setSpeed(status.getSpeed());
    		}
    	}

    	if (loadedSession.hasPosition()) {
    		TrackerProto.Position position = loadedSession.getPosition();
    		Location loc = getLocationFromScPoint(position.getLatLon());
    		loc.setTime(position.getPositionTimestamp());
    		// A PNDDevice always takes the position as its last known location, whereas a
    		// GtuDevice stores it inside its DeviceStatus.
    		if (device instanceof PNDDevice) {
    			((PNDDevice) device).setLastKnownLocation(loc);
    		} else {
    			// A DeviceStatus is created when the device has none and is set back even when the
    			// position is rejected, so a GtuDevice with a position message always ends up with
    			// a non-null status.
    			DeviceStatus deviceStatus = ((GtuDevice) device).getDeviceStatus();
    			if (deviceStatus == null) deviceStatus = new DeviceStatus();
    			long positionTimestamp = position.getPositionTimestamp();
    			// only keep the position if it lies within the session's time window
    	    	if (isDeviceActive && (positionTimestamp >= trackingSession.getStart()) && (positionTimestamp <= trackingSession.getStop()))
    	    		deviceStatus.setLocation(loc);
				((GtuDevice) device).setDeviceStatus(deviceStatus);
    		}
    	}
		return device;
	}
	
	/**
	 * Builds a placeholder device for a session whose details could not be loaded: a PNDDevice
	 * with null nickname and id, marked INFO_NOT_RETRIEVED so callers can tell it apart from a
	 * loaded one.
	 */
	public static Device getTrackableDevice(Context context, String sessionId) {
		Device errorDevice = new PNDDevice(context, null, null); 
		errorDevice.setSessionId(sessionId);
		errorDevice.setSessionInfoStatus(Device.SessionInfoStatus.INFO_NOT_RETRIEVED);
		return errorDevice;
	}
	
	/**
	 * Returns the MD5 digest of the input as lowercase hex, which is 32 characters for the 16
	 * digest bytes. Returns null when anything in the try block throws, including a null input.
	 */
	public static String generateMD5Digest(String input) {
		String result = null;
    	try {
    		// Uses the platform default charset, so non-ASCII input hashes according to that
    		// charset.
    		byte[] bytesKey = input.getBytes();
        	MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytesKey);
            byte[] digest = messageDigest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, and the loop pads to two
                // digits; e.g. byte 0x0A gives "a", padded to "0a", and byte -1 gives "ff".
                String h = Integer.toHexString(0xFF & digest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
	}
	
	/**
	 * Returns the uuid of the first session whose subscriber flag is set, stopping at the first
	 * match, or null when none matches or the list is empty. The context argument is not read.
	 */
	public static String getSessionId(Context context, List<TrackerProto.TrackingSession> trackingSessions) {
		String sessionId = null;
		for (TrackerProto.TrackingSession trackingSession : trackingSessions) {
			TrackerProto.Subscriber subscriber = trackingSession.getSubscriber();
			if (subscriber.getMyGarmin()) {
				sessionId = trackingSession.getUuid();
				break;
			}
        }
    	return sessionId;
	}
	
	/**
	 * Hashes deviceId followed by userId with SHA-1 and wraps the 20 digest bytes in a ByteString;
	 * returns null if hashing fails.
	 */
	public static ByteString generateDeviceToken(String deviceId, String userId) {
		// Plain string concatenation, so a null argument contributes the text "null"; e.g. "ab"
		// and "cd" hash the string "abcd".
		String source = deviceId + userId;
        byte[] output = null;
        try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			// ISO-8859-1 maps each character to one byte; characters outside that range are
			// replaced by the encoder's substitute byte.
			byte[] source1 = source.getBytes("iso-8859-1");
			digest.update(source1);
			output = digest.digest();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        if (output != null) {
        	ByteString token = ByteString.copyFrom(output);
            return token;
        }
        return null;
	}
	
	/**
	 * Convenience overload that pairs the device id with the user id stored in Preferences, so the
	 * resulting token depends on the currently saved user.
	 */
	public static ByteString generateDeviceToken(Context context, String deviceId) {
		ByteString deviceToken = null;
        String userId = Preferences.getUserId(context);
        deviceToken = generateDeviceToken(deviceId, userId);
        return deviceToken;
    }
	
	/**
	 * Turns a position report into a DeviceStatusResponse holding the location, battery level,
	 * fence indexes, alert flags and alert codes, reported time and state, plus the response's
	 * comm and data status. The location stays null when the report has no point or the point
	 * fails LocationUtil.isValidLocation.
	 */
	public static DeviceStatusResponse deviceStatusFromPosition(GoFetchProto.Position position, GoFetchProto.GoFetchResponse goFetchResponse){
		
		Location location = null;
		if (position.hasPoint()) {
			GoFetchProto.Point point = position.getPoint();
			DataTypesProto.ScPoint scPoint = point.getLatLonInfo().getLatLon();
			int lat = scPoint.getLat();
			int lon = scPoint.getLon();
			double alt = point.getAltitude();
			long time = point.getPositionTimestamp();
			double speed = position.getSpeed();
			double heading = position.getHeading();
			
			location = new Location("");
	        location.setLatitude(SemicircleMath.semicircleToDecmal(lat));
	        location.setLongitude(SemicircleMath.semicircleToDecmal(lon));
	        // The validity check runs on latitude and longitude alone; a point that fails it drops
	        // altitude, speed, accuracy and bearing along with the location.
	        if (!LocationUtil.isValidLocation(location)) {
	        	location = null;
	        } else {
	        	// meters to feet
	        	location.setAltitude(3.2808399 * alt);
				// Speed, position error and heading are narrowed from double to float to fit the
				// Location setters.
				location.setTime(time);
				location.setSpeed((float) speed);
				location.setAccuracy((float) position.getPositionError());
				location.setBearing((float) heading);
	        }
		}
		
		// Fence indexes are passed through unchanged and are not checked against the device's
		// fences.
		List<Integer> fenceIndexes = position.getFenceIndexesList();
		List<GoFetchProto.AlertType> alerts = position.getAlertTypeList();
		// Alert enums become integer codes, and values without a case are dropped, so the code
		// list can be shorter than the alert list; e.g. [EXIT_GEOFENCE, BATTERY] becomes [1, 2].
		List<Integer> alertTypes = new ArrayList<Integer>(alerts.size());
		for (int i = 0; i < alerts.size(); i++) {
			
			GoFetchProto.AlertType alertType = alerts.get(i);
			switch(alertType) {
				case ENTRY_GEOFENCE:
					alertTypes.add(Integer.valueOf(0));
					break;
				case EXIT_GEOFENCE:
					alertTypes.add(Integer.valueOf(1));
					break;
				case BATTERY:
					alertTypes.add(Integer.valueOf(2));
					break;
				case POWER_OFF:
					alertTypes.add(Integer.valueOf(4));
					break;
			}
		}
		DeviceStatus info = new DeviceStatus(location, position.getBatteryLevel(), fenceIndexes, position.getIsAlert(), alertTypes);
		info.setReportedDate(position.getReportedTimestamp());
		GoFetchProto.DeviceStatus deviceStatus = position.getDeviceStatus();
		// Status enums map to state codes 1, 3 and 2; any other status leaves the state as the
		// DeviceStatus constructor set it.
		switch (deviceStatus) {
		case NORMAL_STATUS:
			info.setState(1);
			break;
		case STANDBY_STATUS:
			info.setState(3);
			break;
		case OFF_STATUS:
			info.setState(2);
			break;
		}
		// The comm and data status come from the enclosing response, not from the position, so
		// both arguments are required.
		DeviceStatusResponse dsr = new DeviceStatusResponse();
		dsr.mStatus =info;
		dsr.mCommStatus = goFetchResponse.getCommStatus();
		dsr.mDataStatus = goFetchResponse.getDataStatus();
		
		return dsr;		
	}
	
	/**
	 * Builds a Location with latitude and longitude only; time, altitude and the other fields stay
	 * unset, and callers set a time where they need one.
	 */
	private static Location getLocationFromScPoint(DataTypesProto.ScPoint scPoint) {
        int lat = scPoint.getLat();
        int lon = scPoint.getLon();
        Location loc = new Location("");
        loc.setLatitude(SemicircleMath.semicircleToDecmal(lat));
        loc.setLongitude(SemicircleMath.semicircleToDecmal(lon));

        return loc;
    }
	
	/**
	 * Groups sessions by master session id into ContinuousTrackingMasterSession objects, each
	 * holding its sessions as children keyed by session uuid. A null or empty list logs an error
	 * and returns an empty map.
	 */
	public static Map<String, ContinuousTrackingMasterSession> getAllCTSessions(List<TrackerProto.TrackingSession> trackingSessions) {
		Map<String, ContinuousTrackingMasterSession> masterSessions = new HashMap<String, ContinuousTrackingMasterSession>();
        if (trackingSessions != null && trackingSessions.size() > 0) {
        	for (TrackerProto.TrackingSession trackingSession : trackingSessions) {
        		ContinuousTrackingMasterSession masterSession;
	        	// The first session seen for a master id fixes that master's status, start, end
	        	// and duration; later sessions with the same id add only a child.
	        	if (!masterSessions.containsKey(trackingSession.getMasterSessionId())) {
	            	long startTime = trackingSession.getStart();
	            	long stopTime  = trackingSession.getStop();
	            	long currentTime = System.currentTimeMillis();
	            	masterSession = new ContinuousTrackingMasterSession();
	                masterSession.setMasterSessionUuid(trackingSession.getMasterSessionId());
	                // Status is judged against the clock at that moment: with start 100 and stop
	                // 200, a current time of 250 gives EXPIRED, 150 gives CURRENTLY_ACTIVE and 50
	                // gives SCHEDULED_FOR_FUTURE. At exactly 200 none of the three conditions
	                // holds, so no status is set.
	                if (stopTime < currentTime) masterSession.setCTSessionStatus(ContinuousTrackingMasterSession.CTSessionStatus.EXPIRED);
	                else if ((startTime <= currentTime) && (stopTime > currentTime)) masterSession.setCTSessionStatus(ContinuousTrackingMasterSession.CTSessionStatus.CURRENTLY_ACTIVE);
	                else if (startTime > currentTime) masterSession.setCTSessionStatus(ContinuousTrackingMasterSession.CTSessionStatus.SCHEDULED_FOR_FUTURE);
	                masterSession.setTotalDuration(stopTime - startTime);
	                masterSession.setEndTime(stopTime);
	                masterSession.setStartTime(startTime);
	        	} else masterSession = masterSessions.get(trackingSession.getMasterSessionId());
	            
	            // The child is obtained from the master, and its uuid and optional notification
	            // are then filled in before it is added back to the master.
	            ContinuousTrackingSession childSession = ContinuousTrackingMasterSession.getChildSessionInstance(masterSession);
	            childSession.setSessionUuid(trackingSession.getUuid());
	            if (trackingSession.hasSessionInfo()) {
	            	TrackerProto.SessionInfo sessionInfo = trackingSession.getSessionInfo();
	            	if (sessionInfo.hasSecureSessionEmail()) {
	            		NotificationInfo info = new NotificationInfo();
	            		info.setEmailAddress(sessionInfo.getSecureSessionEmail());
	            		info.setSelected(true);
	            		childSession.setNotification(info);
	            	}
	            }
	            // Children are keyed by session uuid, so a repeated uuid under one master keeps
	            // only the last child.
	            masterSession.addChildSession(childSession.getSessionUuid(), childSession);
	            // Putting the same master again for an existing id replaces the entry with the
	            // same object, so the map keeps one entry per master id.
	            masterSessions.put(trackingSession.getMasterSessionId(), masterSession);
	        }
		} else Log.e(TAG, "No continuous tracking sessions found......");
		return masterSessions;
	}
	
	/**
	 * Builds one standalone ContinuousTrackingSession per message, keyed by session uuid, using
	 * the same status rules as getAllCTSessions. The list must be non-null, since it is iterated
	 * without a check.
	 */
	public static Map<String, ContinuousTrackingSession> getAddedSessions(List<TrackerProto.TrackingSession> trackingSessions) {
		Map<String, ContinuousTrackingSession> addedSessions = new HashMap<String, ContinuousTrackingSession>();
    	for (TrackerProto.TrackingSession trackingSession : trackingSessions) {
        	ContinuousTrackingSession session = new ContinuousTrackingSession();
            long startTime = trackingSession.getStart();
        	long stopTime  = trackingSession.getStop();
        	// The clock is read once per session, so two sessions near a boundary can be
        	// classified against slightly different times.
        	long currentTime = System.currentTimeMillis();
        	session.setMasterSessionUuid(trackingSession.getMasterSessionId());
            session.setSessionUuid(trackingSession.getUuid());
            if (stopTime < currentTime) session.setCTSessionStatus(ContinuousTrackingMasterSession.CTSessionStatus.EXPIRED);
            else if ((startTime <= currentTime) && (stopTime > currentTime)) session.setCTSessionStatus(ContinuousTrackingMasterSession.CTSessionStatus.CURRENTLY_ACTIVE);
            else if (startTime > currentTime) session.setCTSessionStatus(ContinuousTrackingMasterSession.CTSessionStatus.SCHEDULED_FOR_FUTURE);
            session.setTotalDuration(stopTime - startTime);
            session.setEndTime(stopTime);
            session.setStartTime(startTime);
            if (trackingSession.hasSessionInfo()) {
            	TrackerProto.SessionInfo sessionInfo = trackingSession.getSessionInfo();
            	if (sessionInfo.hasSecureSessionEmail()) {
            		NotificationInfo info = new NotificationInfo();
            		info.setEmailAddress(sessionInfo.getSecureSessionEmail());
            		info.setSelected(true);
            		session.setNotification(info);
            	}
            }
            // A later session with a uuid already in the map replaces the earlier one.
            addedSessions.put(session.getSessionUuid(), session);
        }
    	return addedSessions;
	}
	
	/**
	 * Maps schedule queries to ScheduledCheckIn objects keyed by schedule id, copying time, name,
	 * notifiers and repeat days. A null or empty list gives an empty map, and a repeated schedule
	 * id keeps only the last query.
	 */
	public static Map<Long, ScheduledCheckIn> getCheckIns(List<GoFetchProto.ScheduleQuery> protoQuery) {
        Map<Long, ScheduledCheckIn> checkins = new HashMap<Long, ScheduledCheckIn>();

        if (protoQuery != null && protoQuery.size() > 0) {
        	for (GoFetchProto.ScheduleQuery query : protoQuery) {
            	ScheduledCheckIn checkin = new ScheduledCheckIn();
            	checkin.setCheckInId(query.getScheduleID());
            	checkin.setDeviceCheckInIndex(query.getDeviceScheduleIndex());
            	checkin.setHourOfDay(query.getHour());
            	checkin.setMinutes(query.getMinute());

            	checkin.setName(query.getScheduleName());
            	
            	List<GoFetchProto.NotificationInformation> notificationInformationList = query.getNotifiersList();
            	
            	if (notificationInformationList != null && notificationInformationList.size() > 0) {
            		for (GoFetchProto.NotificationInformation notificationInformation : notificationInformationList) {
            			NotificationInfo notificationInfo = new NotificationInfo();
            			// A notifier carrying both e-mail and SMS keeps only the e-mail, because
            			// the SMS branch is an else-if; unlike the fence mapping, the SMS branch
            			// here copies the country calling code.
            			if (notificationInformation.hasEmailInfo()) {
                			GoFetchProto.EmailInformation emailInformation = notificationInformation.getEmailInfo();
                			notificationInfo.setEmailAddress(emailInformation.getEmailAddress());
                		}
                		else if (notificationInformation.hasSmsInfo()) {
                			GoFetchProto.SMSInformation smsInformation = notificationInformation.getSmsInfo();
                			notificationInfo.setCountryCallingCode(smsInformation.getCountryCallingCode());
                			notificationInfo.setSmsPhoneNumber(smsInformation.getPhoneNumber());
                			notificationInfo.setSmsDomain(smsInformation.getCarrierId());
                		}
                		notificationInfo.setSelected(true);
                		checkin.addNotification(notificationInfo);
            		}
            	}
                

                // Repeat days are appended after the notifiers; a query with no repeats adds an
                // empty list.
                checkin.addAll(getCheckInRepeatDays(query.getScheduleRepeatList()));
                checkins.put(query.getScheduleID(), checkin);
            }
        }
        return checkins;
    }
	
	/**
	 * Maps each repeat enum to the matching DayOfWeek in list order; duplicates are kept, and
	 * values without a case are skipped. A null or empty input gives an empty list.
	 */
	private static List<ScheduledCheckIn.DayOfWeek> getCheckInRepeatDays(List<GoFetchProto.ScheduleQueryRepeat> repeats) {
        List<ScheduledCheckIn.DayOfWeek> days = new ArrayList<ScheduledCheckIn.DayOfWeek>();
        if (repeats != null && repeats.size() > 0) {
            for (GoFetchProto.ScheduleQueryRepeat rep : repeats) {
                switch (rep) {
                    case SUNDAY:
                        days.add(ScheduledCheckIn.DayOfWeek.SUNDAY);
                        break;
                    case MONDAY:
                        days.add(ScheduledCheckIn.DayOfWeek.MONDAY);
                        break;
                    case TUESDAY:
                        days.add(ScheduledCheckIn.DayOfWeek.TUESDAY);
                        break;
                    case WEDNESDAY:
                        days.add(ScheduledCheckIn.DayOfWeek.WEDNESDAY);
                        break;
                    case THURSDAY:
                        days.add(ScheduledCheckIn.DayOfWeek.THURSDAY);
                        break;
                    case FRIDAY:
                        days.add(ScheduledCheckIn.DayOfWeek.FRIDAY);
                        break;
                    case SATURDAY:
                        days.add(ScheduledCheckIn.DayOfWeek.SATURDAY);
                        break;
                }
            }
        }
        return days;
    }

}
