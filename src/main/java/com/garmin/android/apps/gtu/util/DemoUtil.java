/*
 * Builds in-memory sample data for demo mode (devices, configs, feature limits, track logs,
 * carrier lists, tracking sessions and scheduled check-ins) and applies add, update and delete
 * requests to devices already held in DeviceCache. The fake device builders share
 * getFakeDeviceConfig, getFeatureSets and getFakeDeviceStatus, so every device they return carries
 * the same limits and a fresh config. Tracking sessions and check-ins draw their identifiers from
 * two static counters, sMasterSessionId and sUniqueId, which each method increments before
 * building the objects that read them. Fence identifiers come from the counter FenceUtil.sFenceId.
 */
package com.garmin.android.apps.gtu.util;

import android.content.Context;
import android.location.Location;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession.CTSessionStatus;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.Device.DeviceType;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.DeviceStatus;
import com.garmin.android.apps.gtu.domain.DeviceStatusResponse;
import com.garmin.android.apps.gtu.domain.FeatureSets;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.domain.PhoneCarrier;
import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;
import com.garmin.android.apps.gtu.domain.ScheduledCheckIn.DayOfWeek;
import com.garmin.android.apps.gtu.domain.TrackLog;
import com.garmin.proto.generated.GoFetchProto.CommStatus;
import com.garmin.proto.generated.GoFetchProto.DataStatus;
import com.garmin.proto.generated.GoFetchProto.SatelliteStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Class that contains methods to be used when the app is run in
 * demo mode.
 */
public class DemoUtil
{
	/**
	 * Identifier of the most recently created master session; callers increment it before
	 * addCTSessionToMap, which reads its current value as the master session key, so each master
	 * built after an increment gets a new key.
	 */
	private static int sMasterSessionId = 0;
	/**
	 * Shared counter for child session UUIDs and check-in IDs alike, so within a process those two
	 * kinds of identifier never repeat across methods; for example, after one getFakeCTSessions
	 * call the value has risen by five, and the next check-in gets the following number.
	 */
	private static int sUniqueId = 0;

	/**
	 * Wraps a single device from getFakeDevice in a new list; every call builds a new device and
	 * config, so changes to one returned device never reach a later list.
	 */
	public static List<Device> getFakeDeviceList(Context context)
	{
		List<Device> deviceList = new ArrayList<Device>();
		
		Device device = DemoUtil.getFakeDevice(context);
		deviceList.add(device);

		return deviceList;
	}

	/**
	 * Returns the instant for the fixed date string, which becomes the basic plan expiration.
	 * The string is read with its own pattern, whatever the phone's locale.
	 */
	private static long getTime()
	{
		String string = "02/02/2013 4:55 PM, PDT";
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy h:mm a, zzz", Locale.US);

		Date date = null;
		try
		{
			date = format.parse(string);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * Builds a device with the same name and identifier as getFakeDevice but fills in a live
	 * status and satellite state instead of plan, region, type and tracker settings, so the two
	 * methods return differently populated devices for the same identifier.
	 */
	public static Device getFakeDeviceInfo(Context context) {
		Device gtuDevice = new GtuDevice(context, "Rambo", "38179989",
				getFakeDeviceConfig(context), null, null);

		((GtuDevice) gtuDevice).setDeviceStatus(getFakeDeviceStatus(context));
		((GtuDevice) gtuDevice)
				.setSatelliteStatus(SatelliteStatus.TRACKING_AT_LEAST_SIX_SATELLITES_FIX);
		((GtuDevice) gtuDevice).setFeatureSets(getFeatureSets());
		return gtuDevice;
	}
	
	/**
	 * Fills the response fields directly; the status is rebuilt on each call, so its reported date
	 * and location time are the moment of the call.
	 */
	public static DeviceStatusResponse getFakeDeviceStatusResponse(Context context)
	{
		DeviceStatusResponse dsr = new DeviceStatusResponse();
		dsr.mStatus = getFakeDeviceStatus(context);
		dsr.mCommStatus = CommStatus.AVAILABLE;
		dsr.mDataStatus = DataStatus.UP_TO_DATE;
		
		return dsr;
	}

	/**
	 * Returns eleven points: one at the helper's location stamped with the current time, then ten
	 * scattered points whose times step back from it, so the log runs newest first.
	 */
	public static TrackLog getFakeTrackLog(Context context) {
		List<Location> locationList = new ArrayList<Location>();

		Location location = DemoLocationHelper.getDeviceLocation();
		location.setSpeed(0f); // mock info
		location.setAccuracy(6f); // mock info
		location.setTime(System.currentTimeMillis()); // mock info
		locationList.add(location);
		// Adds exactly ten extra points, one per loop pass.
		for (int i = 0; i < 10; i++) {
			Location newLocation = new Location("");
			// Math.random() returns a value in [0, 1), so each offset lies in [0, 0.1) degrees and
			// is never negative, which places every extra point north and east of the first one.
			double lat = location.getLatitude() + Math.random() / 10;
			double longitude = location.getLongitude() + Math.random() / 10;
			newLocation.setLatitude(lat);
			newLocation.setLongitude(longitude);
			newLocation.setSpeed(0f); // mock info
			newLocation.setAccuracy(6f); // mock info
			// Times step back by six seconds per point: at i = 0 the point is 6,000 ms before the
			// first point, and at i = 9 it is 60,000 ms before, so the whole log spans one minute.
			final long time = location.getTime() - 6000 * (i + 1);
			newLocation.setTime(time);
			locationList.add(newLocation);
		}

		// TrackLog receives the list in insertion order, first point newest.
		TrackLog trackLog = new TrackLog("Rambo", locationList);
		return trackLog;
	}

	/**
	 * Builds a device with continuous tracking switched off, a fixed basic plan expiration taken
	 * from getTime, and a region equal to the phone's default locale country, so the region varies
	 * with the phone's settings.
	 */
	public static Device getFakeDevice(Context context) {
		Device gtuDevice = new GtuDevice(context, "Rambo", "38179989",
				getFakeDeviceConfig(context), null, null);
		((GtuDevice) gtuDevice)
				.setContinuousTrackingPlanEnabled(false); 
		((GtuDevice) gtuDevice).setBasicPlanExpirationDate(getTime());

		((GtuDevice) gtuDevice)
				.setDeviceRegion(Locale.getDefault().getCountry());
		((GtuDevice) gtuDevice)
				.setSatelliteStatus(SatelliteStatus.TRACKING_AT_LEAST_SIX_SATELLITES_FIX);
		((GtuDevice) gtuDevice).setFeatureSets(getFeatureSets());
		// Type and tracker identifier are set through the Device base type, so these two calls
		// need no cast to GtuDevice.
		gtuDevice.setDeviceType(DeviceType.MY_GARMIN_ACCOUNT_DEVICE);
		gtuDevice.setTrackerId("98EFGH");		
		return gtuDevice;
	}

	/**
	 * Every limit is passed as a string, not a number; the two commented limits match the counts
	 * their comments give, and the builders reuse these same values for every device.
	 */
	private static FeatureSets getFeatureSets() {

		FeatureSets featureSets = new FeatureSets();
		featureSets.setSMSAlertFeatureSupported(true);
		featureSets.setSMSMessageLimit("-1");
		featureSets.setContinuousTrackingFeatureSupported(true);
		featureSets.setCTSessionTimeLimit("5");
		featureSets.setCTMonthlyUsageLimit("50");
		featureSets.setGeoFenceFeatureSupported(true);
		featureSets.setMaxGeoFenceLimit("10");
		featureSets.setMaxGeoFencePoints("10");
		featureSets.setTrackHistoryFeatureSupported(true);
		featureSets.setTrackHistoryLength("24");
		featureSets.setTrackHistoryMaxPoints("10");
		featureSets.setSpeedAlertFeatureSupported(true);
		featureSets.setMaxSpeedAlerts("1"); // 1 speed alert
		featureSets.setScheduledQueryFeatureSupported(true);
		featureSets.setMaxSchedules("10"); // 10 scheduled check ins
		featureSets.setPowerAlertFeatureSupported(true);
		featureSets.setCustomCriticalLowBatteryAlertAvailability("true");
		featureSets.setCustomLowBatteryAlertAvailability("true");
		featureSets.setLostExternalPowerAlertAvailability("true");
		featureSets.setPowerOffAlertAvailability("true");
		featureSets.setAGPSFeatureSupported(true);
		featureSets.setAGPSAvailability("true");
		featureSets.setGPSReceptionAlertsAvailability("true");

		return featureSets;
	}

	/**
	 * Builds the status from the helper's location, reset to zero speed, 6 m accuracy and the
	 * current time, with an empty list of fence indices.
	 */
	private static DeviceStatus getFakeDeviceStatus(Context context) {
		Location location = DemoLocationHelper.getDeviceLocation();
		location.setSpeed(0f); // mock info
		location.setAccuracy(6f); // mock info
		location.setTime(System.currentTimeMillis()); // mock info
		
		
		List<Integer> indices = new ArrayList<Integer>();
		
		// no fences crossed
		
		DeviceStatus deviceStatus = new DeviceStatus(location, 80.0, indices, false, null);
		// The reported date is taken by a separate currentTimeMillis call, so it can differ from
		// the location time by a few milliseconds.
		deviceStatus.setReportedDate(System.currentTimeMillis());
		deviceStatus.setState(1);
		return deviceStatus;
	}

	/**
	 * Appends the fence to the fence list obtained from the cached device's config and returns
	 * that device; the fence's previous identifier is overwritten, and there is no check that the
	 * device or its list exists.
	 */
	public static Device addGeoFence(Context context, String deviceId,
			GeoFence geoFence) {

		GtuDevice device = (GtuDevice) DeviceCache.getInstance().get(deviceId);
		List<GeoFence> geoFenceList = device.getDeviceConfig().getFences();
		// Pre-increment means the fence gets the counter's new value: with FenceUtil.sFenceId at
		// 3, the fence gets identifier 4 and the counter stays at 4 for the next add.
		geoFence.setGemsGeoFenceId(++FenceUtil.sFenceId); // updated fence Id
		geoFenceList.add(geoFence);
		return device;
	}

	/**
	 * Removes the first fence whose identifier matches and returns the device; an empty or null
	 * fence list returns null instead, while a list with no match returns the device with nothing
	 * removed.
	 */
	public static Device deleteGeoFence(Context context, String deviceId,
			long geoFenceId) {
		Device device = DeviceCache.getInstance().get(deviceId);
		List<GeoFence> geoFenceList = ((GtuDevice) device).getDeviceConfig()
				.getFences();
		if (geoFenceList == null || geoFenceList.size() == 0) {
			return null;
		}
		final int listSize = geoFenceList.size();

		// Breaking right after the removal keeps the cached listSize valid; looping on would read
		// one index past the shortened list.
		for (int i = 0; i < listSize; i++) {
			GeoFence geoFence = geoFenceList.get(i);
			if (geoFence.getGemsGeoFenceId() == geoFenceId) {
				geoFenceList.remove(i);
				break;
			}

		}
		return device;
	}

	/**
	 * Replaces the first fence whose identifier equals the given fence's identifier, so callers
	 * must pass a fence that already carries an identifier; with no match the list is left as it
	 * was, and an empty or null list returns null.
	 */
	public static Device updateGeoFence(Context context, String deviceId,
			GeoFence geoFence) {
		GtuDevice device = (GtuDevice) DeviceCache.getInstance().get(deviceId);
		List<GeoFence> geoFenceList = device.getDeviceConfig().getFences();
		if (geoFenceList == null || geoFenceList.size() == 0) {
			return null;
		}
		final int listSize = geoFenceList.size();

		for (int i = 0; i < listSize; i++) {
			GeoFence geoFenceEntry = geoFenceList.get(i);
			if (geoFenceEntry.getGemsGeoFenceId() == geoFence
					.getGemsGeoFenceId()) {
				// set replaces in place, so the updated fence keeps its position in the list.
				geoFenceList.set(i, geoFence);
				break;
			}
		}
		return device;
	}

	/**
	 * Builds a new carrier list on every call, grouped by country code in the order added, so
	 * callers may change the returned list without affecting later calls.
	 */
	public static List<PhoneCarrier> getPhoneCarriers() {
		List<PhoneCarrier> carriers = new ArrayList<PhoneCarrier>();

		// Austria
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254732")
				.setCarrierName("Other").setCountryCode("AT")
				.setEmailAsSmsDomain("NA"));
		// Each setter returns the carrier, so the whole chain evaluates to the configured object
		// that add receives.
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254729")
				.setCarrierName("3").setCountryCode("AT")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254730")
				.setCarrierName("A1").setCountryCode("AT")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254731")
				.setCarrierName("Orange").setCountryCode("AT")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254681")
				.setCarrierName("T-Mobile").setCountryCode("AT")
				.setEmailAsSmsDomain("sms.t-mobile.at"));
		// Belgium
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254735")
				.setCarrierName("Other").setCountryCode("BE")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254734")
				.setCarrierName("BASE").setCountryCode("BE")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254682")
				.setCarrierName("Mobistar").setCountryCode("BE")
				.setEmailAsSmsDomain("mobistar.be"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254733")
				.setCarrierName("Proximus").setCountryCode("BE")
				.setEmailAsSmsDomain("NA"));
		// Canada
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254710")
				.setCarrierName("Aliant").setCountryCode("CA")
				.setEmailAsSmsDomain("wirefree.informe.ca"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254711")
				.setCarrierName("Bell Mobility").setCountryCode("CA")
				.setEmailAsSmsDomain("txt.bellmobility.ca"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254712")
				.setCarrierName("Fido").setCountryCode("CA")
				.setEmailAsSmsDomain("fido.ca"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254713")
				.setCarrierName("MTS Mobility").setCountryCode("CA")
				.setEmailAsSmsDomain("text.mtsmobility.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254718")
				.setCarrierName("President's choice").setCountryCode("CA")
				.setEmailAsSmsDomain("mobiletxt.ca"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254714")
				.setCarrierName("Rogers Wireless").setCountryCode("CA")
				.setEmailAsSmsDomain("pcs.rogers.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254715")
				.setCarrierName("Sasktel Mobility").setCountryCode("CA")
				.setEmailAsSmsDomain("pcs.sasktelmobility.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254716")
				.setCarrierName("Telus").setCountryCode("CA")
				.setEmailAsSmsDomain("msg.telus.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254717")
				.setCarrierName("Virgin Mobile").setCountryCode("CA")
				.setEmailAsSmsDomain("vmobile.ca"));
		// Switzerland
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254784")
				.setCarrierName("Other").setCountryCode("CH")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254783")
				.setCarrierName("Orange").setCountryCode("CH")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254701")
				.setCarrierName("Sunrise Mobile").setCountryCode("CH")
				.setEmailAsSmsDomain("mysunrise.ch"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254702")
				.setCarrierName("Sunrise Mobile(Free Surf)")
				.setCountryCode("CH").setEmailAsSmsDomain("freesurf.ch"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254703")
				.setCarrierName("Swisscom").setCountryCode("CH")
				.setEmailAsSmsDomain("bluewin.ch"));
		// Czech Republic
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254738")
				.setCarrierName("Other").setCountryCode("CZ")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254732")
				.setCarrierName("Other").setCountryCode("CZ")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254736")
				.setCarrierName("O2").setCountryCode("CZ")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254725")
				.setCarrierName("T-Mobile").setCountryCode("CZ")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254737")
				.setCarrierName("Vodafone").setCountryCode("CZ")
				.setEmailAsSmsDomain("NA"));
		// Germany
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254749")
				.setCarrierName("Other").setCountryCode("DE")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254687")
				.setCarrierName("E-Plus").setCountryCode("DE")
				.setEmailAsSmsDomain("smsmail.eplus.de"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254688")
				.setCarrierName("O2").setCountryCode("DE")
				.setEmailAsSmsDomain("o2online.de"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254685")
				.setCarrierName("T-Mobile").setCountryCode("DE")
				.setEmailAsSmsDomain("t-d1-sms.de"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254686")
				.setCarrierName("Vodafone").setCountryCode("DE")
				.setEmailAsSmsDomain("vodafone-sms.de"));
		// Denmark
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254742")
				.setCarrierName("Other").setCountryCode("DK")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254739")
				.setCarrierName("3").setCountryCode("DK")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254740")
				.setCarrierName("TDC").setCountryCode("DK")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254741")
				.setCarrierName("Telenor").setCountryCode("DK")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254683")
				.setCarrierName("Telia").setCountryCode("DK")
				.setEmailAsSmsDomain("gsm1800.telia.dk"));
		// Spain
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254780")
				.setCarrierName("Other").setCountryCode("ES")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254697")
				.setCarrierName("Movistar").setCountryCode("ES")
				.setEmailAsSmsDomain("correo.movistar.net"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254778")
				.setCarrierName("Orange").setCountryCode("ES")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254698")
				.setCarrierName("Vodafone").setCountryCode("ES")
				.setEmailAsSmsDomain("vodafone.es"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254779")
				.setCarrierName("Yoigo").setCountryCode("ES")
				.setEmailAsSmsDomain("NA"));
		// Finland
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254745")
				.setCarrierName("Other").setCountryCode("FI")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254743")
				.setCarrierName("DNA").setCountryCode("FI")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254744")
				.setCarrierName("Elisa").setCountryCode("FI")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254726")
				.setCarrierName("Sonera").setCountryCode("FI")
				.setEmailAsSmsDomain("NA"));
		// France
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254748")
				.setCarrierName("Other").setCountryCode("FR")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254746")
				.setCarrierName("Bouygues Telecom").setCountryCode("FR")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254747")
				.setCarrierName("Orange").setCountryCode("FR")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254684")
				.setCarrierName("SFR").setCountryCode("FR")
				.setEmailAsSmsDomain("sfr.fr"));
		// United Kingdom
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254788")
				.setCarrierName("Other").setCountryCode("GB")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254785")
				.setCarrierName("3").setCountryCode("GB")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254723")
				.setCarrierName("O2").setCountryCode("GB")
				.setEmailAsSmsDomain("o2.co.uk"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254705")
				.setCarrierName("O2 (MMail)").setCountryCode("GB")
				.setEmailAsSmsDomain("mmail.co.uk"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254708")
				.setCarrierName("Orange").setCountryCode("GB")
				.setEmailAsSmsDomain("orange.net"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254724")
				.setCarrierName("Orange (omail)").setCountryCode("GB")
				.setEmailAsSmsDomain("omail.net"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254707")
				.setCarrierName("T-Mobile").setCountryCode("GB")
				.setEmailAsSmsDomain("t-mobile.uk.net"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254787")
				.setCarrierName("Tesco Mobile").setCountryCode("GB")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254786")
				.setCarrierName("Virgin Mobile").setCountryCode("GB")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254706")
				.setCarrierName("Vodafone").setCountryCode("GB")
				.setEmailAsSmsDomain("vodafone.net"));
		// Greece
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254752")
				.setCarrierName("Other").setCountryCode("GR")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254750")
				.setCarrierName("Cosmote").setCountryCode("GR")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254727")
				.setCarrierName("Vodafone").setCountryCode("GR")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254751")
				.setCarrierName("Wind").setCountryCode("GR")
				.setEmailAsSmsDomain("NA"));
		// Republic of Ireland
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254756")
				.setCarrierName("Other").setCountryCode("IE")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254753")
				.setCarrierName("3").setCountryCode("IE")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254689")
				.setCarrierName("Meteor").setCountryCode("IE")
				.setEmailAsSmsDomain("sms.mymeteor.ie"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254754")
				.setCarrierName("O2").setCountryCode("IE")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254755")
				.setCarrierName("Vodafone").setCountryCode("IE")
				.setEmailAsSmsDomain("NA"));
		// Italy
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254759")
				.setCarrierName("Other").setCountryCode("IT")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254758")
				.setCarrierName("3").setCountryCode("IT")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254719")
				.setCarrierName("Telecom").setCountryCode("IT")
				.setEmailAsSmsDomain("posta.tim.it"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254690")
				.setCarrierName("TIM").setCountryCode("IT")
				.setEmailAsSmsDomain("timnet.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254691")
				.setCarrierName("Vodafone").setCountryCode("IT")
				.setEmailAsSmsDomain("sms.vodafone.it"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254757")
				.setCarrierName("Wind").setCountryCode("IT")
				.setEmailAsSmsDomain("NA"));
		// Luxembourg
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254764")
				.setCarrierName("Other").setCountryCode("LU")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254760")
				.setCarrierName("LOL Mobile").setCountryCode("LU")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254761")
				.setCarrierName("LuxGSM").setCountryCode("LU")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254728")
				.setCarrierName("Orange").setCountryCode("LU")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254763")
				.setCarrierName("Tango").setCountryCode("LU")
				.setEmailAsSmsDomain("NA"));
		// Netherlands
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254768")
				.setCarrierName("Other").setCountryCode("NL")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254765")
				.setCarrierName("KPN").setCountryCode("NL")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254693")
				.setCarrierName("Netherlands").setCountryCode("NL")
				.setEmailAsSmsDomain("gin.nl"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254692")
				.setCarrierName("Orange").setCountryCode("NL")
				.setEmailAsSmsDomain("sms.orange.nl"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254766")
				.setCarrierName("T-Mobile").setCountryCode("NL")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254767")
				.setCarrierName("Vodafone").setCountryCode("NL")
				.setEmailAsSmsDomain("NA"));
		// Norway
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254770")
				.setCarrierName("Other").setCountryCode("NO")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254695")
				.setCarrierName("Netcom").setCountryCode("NO")
				.setEmailAsSmsDomain("sms.netcom.no"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254769")
				.setCarrierName("Netcom Norway").setCountryCode("NO")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254694")
				.setCarrierName("Telenor").setCountryCode("NO")
				.setEmailAsSmsDomain("mobilpost.no"));
		// Poland
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254775")
				.setCarrierName("Other").setCountryCode("PL")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254773")
				.setCarrierName("Era").setCountryCode("PL")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254771")
				.setCarrierName("Orange").setCountryCode("PL")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254774")
				.setCarrierName("Play").setCountryCode("PL")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254696")
				.setCarrierName("Plus GSM").setCountryCode("PL")
				.setEmailAsSmsDomain("text.plusgsm.pl"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254772")
				.setCarrierName("Polkomtel").setCountryCode("PL")
				.setEmailAsSmsDomain("NA"));
		// Portugal
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254777")
				.setCarrierName("Other").setCountryCode("PT")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254720")
				.setCarrierName("Optimus").setCountryCode("PT")
				.setEmailAsSmsDomain("sms.optimus.pt"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254709")
				.setCarrierName("Telecel").setCountryCode("PT")
				.setEmailAsSmsDomain("sms.telecel.pt"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254721")
				.setCarrierName("TMN").setCountryCode("PT")
				.setEmailAsSmsDomain("mail.tmn.pt"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254776")
				.setCarrierName("Vodafone").setCountryCode("PT")
				.setEmailAsSmsDomain("NA"));
		// Sweden
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254782")
				.setCarrierName("Other").setCountryCode("SE")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254781")
				.setCarrierName("3").setCountryCode("SE")
				.setEmailAsSmsDomain("NA"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254699")
				.setCarrierName("Tele2").setCountryCode("SE")
				.setEmailAsSmsDomain("sms.tele2.se"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254722")
				.setCarrierName("Telenor").setCountryCode("SE")
				.setEmailAsSmsDomain("mms-email.telenor.se"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254700")
				.setCarrierName("Telia").setCountryCode("SE")
				.setEmailAsSmsDomain("sms.comviq.se"));
		// United States
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254677")
				.setCarrierName("Alltel").setCountryCode("US")
				.setEmailAsSmsDomain("message.alltel.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254665")
				.setCarrierName("AT&T").setCountryCode("US")
				.setEmailAsSmsDomain("txt.att.net"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254666")
				.setCarrierName("AT&T (Cingular)").setCountryCode("US")
				.setEmailAsSmsDomain("cingularme.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254678")
				.setCarrierName("CellularOne").setCountryCode("US")
				.setEmailAsSmsDomain("mobile.celloneusa.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254674")
				.setCarrierName("Cincinnati Bell").setCountryCode("US")
				.setEmailAsSmsDomain("gocbw.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254762")
				.setCarrierName("Cricket").setCountryCode("US")
				.setEmailAsSmsDomain("mms.mycricket.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254673")
				.setCarrierName("Leap Wireless").setCountryCode("US")
				.setEmailAsSmsDomain("mms.mycricket.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254671")
				.setCarrierName("MetroPCS").setCountryCode("US")
				.setEmailAsSmsDomain("mymetropcs.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254667")
				.setCarrierName("Nextel").setCountryCode("US")
				.setEmailAsSmsDomain("messaging.nextel.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254675")
				.setCarrierName("Ntelos").setCountryCode("US")
				.setEmailAsSmsDomain("pcs.ntelos.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254679")
				.setCarrierName("Omnipoint").setCountryCode("US")
				.setEmailAsSmsDomain("omnipointpcs.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254680")
				.setCarrierName("Qwest").setCountryCode("US")
				.setEmailAsSmsDomain("questmp.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254668")
				.setCarrierName("Sprint").setCountryCode("US")
				.setEmailAsSmsDomain("messaging.sprintpcs.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254669")
				.setCarrierName("T-Mobile USA").setCountryCode("US")
				.setEmailAsSmsDomain("tmomail.net"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254670")
				.setCarrierName("T-Mobile USA (Sidekick)").setCountryCode("US")
				.setEmailAsSmsDomain("tmail.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254672")
				.setCarrierName("US Cellular").setCountryCode("US")
				.setEmailAsSmsDomain("email.uscc.net"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254662")
				.setCarrierName("Verizon").setCountryCode("US")
				.setEmailAsSmsDomain("vtext.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254663")
				.setCarrierName("Verizon (Airtouch)").setCountryCode("US")
				.setEmailAsSmsDomain("airtouchpaging.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254664")
				.setCarrierName("Verizon (myairmail.com)").setCountryCode("US")
				.setEmailAsSmsDomain("myairmail.com"));
		carriers.add(new PhoneCarrier().setPhoneCarrierId("5700100057254676")
				.setCarrierName("Virgin Mobile").setCountryCode("US")
				.setEmailAsSmsDomain("vmobl.com"));

		return carriers;
	}

	/**
	 * Enables the battery, GPS fix, external power, power-off and speed alerts with their levels
	 * at 0.0, disables continuous tracking and standby, and loads fences from DemoLocationHelper,
	 * so every call returns a separate config object.
	 */
	public static DeviceConfig getFakeDeviceConfig(Context context) {
		DeviceConfig config = new DeviceConfig();

		config.setBatteryAlert1Enabled(true);
		config.setBatteryAlert1Level(0.0);
		config.setBatteryAlert2Enabled(true);
		config.setBatteryAlert2Level(0.0);
		config.setGpsFixLostAlertEnable(true);
		config.setLostExternalPowerAlertEnable(true);
		config.setPoweredOffAlertEnable(true);
		config.setSpeedAlertEnable(true);
		config.setSpeedAlertLevel(0.0);
		config.setContinuousTrackingEnable(false);
		config.setStandbyEnable(false);
		// The fence list set here is the list the geo-fence methods later read through
		// getDeviceConfig().getFences() on cached devices.
		config.setFences(DemoLocationHelper.getFences(context));
		return config;
	}

	/**
	 * Builds five master sessions, each with one child: one currently active, two scheduled for
	 * the future and two expired, placed relative to the start of the current hour.
	 */
	public static Map<String, ContinuousTrackingMasterSession> getFakeCTSessions(
			Context context) {
		Map<String, ContinuousTrackingMasterSession> ctSessions = new HashMap<String, ContinuousTrackingMasterSession>();
		long currentTime = System.currentTimeMillis();
		// Calendar.MINUTE is the minutes past the hour, and subtracting it in milliseconds rounds
		// the base time down to the hour, seconds aside: at 14:37:20, the calibration is 37 ×
		// 60,000 = 2,220,000 ms and the base is 14:00:20, giving the active session 12:00:20 to
		// 17:00:20.
		long timeCalibration = Calendar.getInstance().get(Calendar.MINUTE);
		timeCalibration = timeCalibration * 60 * 1000;
		// current continuousTrackingSession
		long startTime = currentTime - timeCalibration - (2 * 60 * 60 * 1000); // currentTime
																				// -
																				// 2
																				// hour
		long endTime = currentTime - timeCalibration + (3 * 60 * 60 * 1000); // currentTime+
																				// 3
																				// hours
		sMasterSessionId++;
		// Both counters are incremented before each addCTSessionToMap call because that method
		// reads them for the master and child identifiers; skipping an increment would reuse a key
		// and replace the previous map entry.
		sUniqueId++;
		// The active window runs from two hours before the base time to three hours after it, so
		// it always contains the current time.
		addCTSessionToMap(ctSessions, startTime, endTime,
				"demo@demo.example",
				CTSessionStatus.CURRENTLY_ACTIVE);

		// future continous tracking session
		startTime = currentTime - timeCalibration + (2 * 24 * 60 * 60 * 1000); // currentTime+
																				// 2
																				// days
		endTime = currentTime - timeCalibration
				+ (2 * 24 * 60 * 60 * 1000 + 60 * 60 * 1000 * 4); // currentTime+2days+4
																	// hours
		sMasterSessionId++;
		sUniqueId++;
		// The future sessions start two and five days after the base time and last four and five
		// hours, so their start times are always later than now.
		addCTSessionToMap(ctSessions, startTime, endTime,
				"demo@demo.example",
				CTSessionStatus.SCHEDULED_FOR_FUTURE);

		startTime = currentTime - timeCalibration + (5 * 24 * 60 * 60 * 1000); // currentTime+
																				// 5
																				// days
		endTime = currentTime - timeCalibration
				+ (5 * 24 * 60 * 60 * 1000 + 60 * 60 * 1000 * 5); // currentTime+5
																	// days+5
																	// hours
		sMasterSessionId++;
		sUniqueId++;
		addCTSessionToMap(ctSessions, startTime, endTime,
				"demo@demo.example",
				CTSessionStatus.SCHEDULED_FOR_FUTURE);

		startTime = currentTime - timeCalibration - (2 * 24 * 60 * 60 * 1000); // currentTime-
																				// 2
																				// days
		endTime = currentTime - timeCalibration
				- (2 * 24 * 60 * 60 * 1000 - 60 * 60 * 1000 * 4); // currentTime-
																	// (2days-4
																	// hours)
		sMasterSessionId++;
		sUniqueId++;
		// Expired windows end before now: this one runs from base minus 2 days to base minus 2
		// days plus 4 hours, ending 44 hours before the base time.
		addCTSessionToMap(ctSessions, startTime, endTime,
				"demo@demo.example",
				CTSessionStatus.EXPIRED);

		startTime = currentTime - timeCalibration - (5 * 24 * 60 * 60 * 1000); // currentTime-
																				// 5
																				// days
		endTime = currentTime - timeCalibration
				- (5 * 24 * 60 * 60 * 1000 - 60 * 60 * 1000 * 5); // currentTime-
																	// (5days
																	// -5hrs)
		sMasterSessionId++;
		sUniqueId++;
		addCTSessionToMap(ctSessions, startTime, endTime,
				"demo@demo.example",
				CTSessionStatus.EXPIRED);
		// Five sessions go into the map under five consecutive master identifiers, so none
		// replaces another.
		return ctSessions;
	}


	/**
	 * Returns a new map holding the created master session; it does not add the session to any
	 * device.
	 */
	public static Map<String, ContinuousTrackingMasterSession> addCTSession(
			Context context, long startTime, long endTime,
			List<NotificationInfo> notificationList) {
		Map<String, ContinuousTrackingMasterSession> ctSessions = new HashMap<String, ContinuousTrackingMasterSession>();
		sMasterSessionId++;
		// With no notifications, a single master with one child and an empty email is created;
		// otherwise one master is shared by all qualifying notifications.
		if (notificationList == null || notificationList.size() == 0) {// add
																		// this
																		// session
																		// directly
			sUniqueId++;
			// Status stays null when the window has already ended (endTime at or before now),
			// since only the active and future cases assign one.
			CTSessionStatus status = null;
			if (startTime <= System.currentTimeMillis()
					&& endTime > System.currentTimeMillis()) {
				status = CTSessionStatus.CURRENTLY_ACTIVE;
			} else if (startTime > System.currentTimeMillis()) {
				status = CTSessionStatus.SCHEDULED_FOR_FUTURE;
			}
			addCTSessionToMap(ctSessions, startTime, endTime, "", status);
		} else { // one master session with a child session for each contact
			// Only the selected notifications of type 1 are used
			for (NotificationInfo notification : notificationList) {
				// Skips null entries, notifications whose type is not 1 and unselected ones; if
				// none qualify, the map is returned empty, though sMasterSessionId has still
				// advanced.
				if (notification == null
						|| notification.getType() != 1 || !notification.isSelected()) {
					continue;
				} else {
					sUniqueId++;
					// The first qualifying notification creates the master through
					// addCTSessionToMap, whose child holds a new NotificationInfo with only that
					// email copied over.
					if (!ctSessions.containsKey(String
							.valueOf(sMasterSessionId))) {
						CTSessionStatus status = null;
						if (startTime <= System.currentTimeMillis()
								&& endTime > System.currentTimeMillis()) {
							status = CTSessionStatus.CURRENTLY_ACTIVE;
						} else if (startTime > System.currentTimeMillis()) {
							status = CTSessionStatus.SCHEDULED_FOR_FUTURE;
						}
						addCTSessionToMap(ctSessions, startTime, endTime,
								notification.getEmailAddress(), status);
					} else {
						// Later qualifying notifications become extra children of the same master,
						// each with the next sUniqueId and the original notification object. For
						// example, three qualifying notifications give one master with three
						// children.
						ContinuousTrackingMasterSession masterSession = ctSessions
								.get(String.valueOf(sMasterSessionId));
						ContinuousTrackingSession session = ContinuousTrackingMasterSession
								.getChildSessionInstance(masterSession);
						session.setSessionUuid(String.valueOf(sUniqueId));
						session.setNotification(notification);
						masterSession.addChildSession(session.getSessionUuid(),
								session);
						// update in the map
						ctSessions.put(masterSession.getMasterSessionUuid(),
								masterSession);
					}

				}
			}

		}

		return ctSessions;
	}

	/**
	 * Changes the cached device's master session directly, through the object getCTSession
	 * returns, and returns it alone in a new map.
	 */
	public static Map<String, ContinuousTrackingMasterSession> updateCTSession(
			Context context, String deviceId, String masterSessionId,
			long startTime, long endTime, List<NotificationInfo> notifications) {
		Map<String, ContinuousTrackingMasterSession> ctSessions = new HashMap<String, ContinuousTrackingMasterSession>();
		Device device = DeviceCache.getInstance().get(deviceId);
		ContinuousTrackingMasterSession masterSession = ((GtuDevice) device)
				.getCTSession(masterSessionId);
		masterSession.setStartTime(startTime);
		// Duration is derived from the new bounds: a start of 1,000 and an end of 4,601,000 give a
		// duration of 4,600,000 ms, about 77 minutes.
		masterSession.setTotalDuration(endTime - startTime);
		masterSession.setEndTime(endTime);
		// A null or empty list keeps the existing children; a non-empty list replaces them all
		// with one child per entry, with no filter on type or selection, unlike addCTSession.
		if (notifications != null && notifications.size() > 0) {
			masterSession.clearChildSessions();
			for (NotificationInfo notification : notifications) {
				sUniqueId++;
				ContinuousTrackingSession childSession = ContinuousTrackingMasterSession
						.getChildSessionInstance(masterSession);
				childSession.setSessionUuid(String.valueOf(sUniqueId));
				childSession.setNotification(notification);
				masterSession.addChildSession(childSession.getSessionUuid(),
						childSession);
			}
		}
		ctSessions.put(masterSession.getMasterSessionUuid(), masterSession);
		return ctSessions;
	}

	/**
	 * Returns true and changes no session or device state.
	 */
	public static boolean stopAllCurrentSessions(Context context,
			List<String> returnedSessionsList) {

		return true;
	}

	/**
	 * Returns true and changes no session or device state.
	 */
	public static boolean stopCurrentSession(Context context,
			String masterSessionId) {

		return true;
	}

	/**
	 * Returns true and changes no session or device state.
	 */
	public static boolean deleteCTSession(Context context,
			String masterSessionUuid, List<String> childSessions) {
		return true;
	}

	/**
	 * Creates a master session keyed by the current sMasterSessionId, with one child keyed by the
	 * current sUniqueId, and stores it in the given map; callers must increment the counters
	 * first, or an earlier entry under the same key is replaced.
	 */
	private static void addCTSessionToMap(
			Map<String, ContinuousTrackingMasterSession> ctSessions,
			long startTime, long endTime, String notification, CTSessionStatus status) {
		ContinuousTrackingMasterSession masterSession = new ContinuousTrackingMasterSession();
		masterSession.setMasterSessionUuid(String.valueOf(sMasterSessionId));
		masterSession.setStartTime(startTime);
		masterSession.setEndTime(endTime);
		masterSession.setCTSessionStatus(status);
		// The total duration is the difference of the two bounds, so a window that ends before it
		// starts gives a negative duration.
		masterSession.setTotalDuration(endTime - startTime);
		ContinuousTrackingSession childSession = ContinuousTrackingMasterSession
				.getChildSessionInstance(masterSession);
		childSession.setSessionUuid(String.valueOf(sUniqueId));
		// The child's notification carries only the given email and is marked selected; no type is
		// set on it here.
		NotificationInfo info = new NotificationInfo();
		info.setEmailAddress(notification);
		info.setSelected(true);
		childSession.setNotification(info);
		masterSession.addChildSession(childSession.getSessionUuid(),
				childSession);
		ctSessions.put(masterSession.getMasterSessionUuid(), masterSession);
	}

	/**
	 * Returns demo scheduled check-ins; the key to the map is the check in ID.
	 */
	public static Map<Long, ScheduledCheckIn> getScheduledCheckInsMap()
	{
		// Three check-ins go into a map with initial capacity 3, each under its own check-in
		// identifier.
		Map<Long, ScheduledCheckIn> checkIns = new HashMap<Long, ScheduledCheckIn>(3);

		// Each check-in takes the next sUniqueId value, so if the counter is 5 on entry, the IDs
		// are 6, 7 and 8.
		sUniqueId++;

		ScheduledCheckIn checkIn = new ScheduledCheckIn();
		checkIn.setCheckInId(sUniqueId);
		checkIn.setName("Timmy comes home from school");
		checkIn.addDayOfWeek(DayOfWeek.MONDAY);
		checkIn.addDayOfWeek(DayOfWeek.TUESDAY);
		checkIn.addDayOfWeek(DayOfWeek.WEDNESDAY);
		checkIn.setHourOfDay(12);
		checkIn.setMinutes(30);
		// The int counter is widened to long so the map key matches the Long key type; an int key
		// would box to Integer and never equal a Long lookup.
		checkIns.put((long) sUniqueId, checkIn);

		sUniqueId++;
		checkIn = new ScheduledCheckIn();
		checkIn.setCheckInId(sUniqueId);
		checkIn.setName("After dance lessons");
		checkIn.addDayOfWeek(DayOfWeek.MONDAY);
		checkIn.addDayOfWeek(DayOfWeek.TUESDAY);
		checkIn.setHourOfDay(8);
		checkIn.setMinutes(45);
		checkIns.put((long) sUniqueId, checkIn);

		sUniqueId++;
		checkIn = new ScheduledCheckIn();
		checkIn.setCheckInId(sUniqueId);
		checkIn.setName("School starts");
		checkIn.addDayOfWeek(DayOfWeek.MONDAY);
		checkIn.setHourOfDay(18);
		checkIn.setMinutes(15);
		checkIns.put((long) sUniqueId, checkIn);
		return checkIns;
	}

	/**
	 * Adds a new check-in and returns it together with copies of the device's check-ins.
	 */
	public static Map<Long, ScheduledCheckIn> addCheckIn(Context context, String deviceId,
			String checkInName, int hour, int minute, List<Integer> days,
			List<NotificationInfo> notifications) {
		// Returns the new check-in together with clones of the device's stored check-ins. The new
		// check-in is not stored on the device by this method.
		Map<Long, ScheduledCheckIn> checkIns = new HashMap<Long, ScheduledCheckIn>();
		sUniqueId++;
		ScheduledCheckIn checkIn = new ScheduledCheckIn();
		checkIn.setCheckInId(sUniqueId);
		setCheckInAttributes(checkIn, checkInName, hour, minute, days, notifications);
		checkIns.put((long) sUniqueId, checkIn);
		Device gtuDevice = DeviceCache.getInstance().get(deviceId);
		// The device entries are put after the new one, so a device check-in whose key equals the
		// new identifier would replace the new check-in in the returned map.
		insertCheckInsIntoMap(checkIns, gtuDevice);
		return checkIns;
	}

	/**
	 * Asks the cached device to remove the check-in, then returns clones of whatever the device
	 * still holds.
	 */
	public static Map<Long, ScheduledCheckIn> deleteCheckIn(Context context, String deviceId,
			long checkInId) {
		Map<Long, ScheduledCheckIn> checkIns = new HashMap<Long, ScheduledCheckIn>();
		Device device = DeviceCache.getInstance().get(deviceId);
		((GtuDevice)device).removeCheckIn(checkInId);
		insertCheckInsIntoMap(checkIns, device);
		return checkIns;
	}

	/**
	 * Writes the new name, time, days and notifications onto the check-in object the device
	 * returns for that identifier, then returns clones of all the device's check-ins.
	 */
	public static Map<Long, ScheduledCheckIn> updateCheckIn(Context context, String deviceId,
			long checkInId, String checkInName, int hour, int minute,
			List<Integer> days, List<NotificationInfo> notifications) {
		// returns copies of all of the device's check ins
		Map<Long, ScheduledCheckIn> checkIns = new HashMap<Long, ScheduledCheckIn>();
		Device device = DeviceCache.getInstance().get(deviceId);
		ScheduledCheckIn checkIn = ((GtuDevice)device).getCheckIn(checkInId);
		setCheckInAttributes(checkIn, checkInName, hour, minute, days, notifications);
		insertCheckInsIntoMap(checkIns, device);
		return checkIns;
	}

	/**
	 * Fills the given map from the device's getAllCheckIns map, keeping the same keys and adding
	 * into whatever the map already holds.
	 */
	private static void insertCheckInsIntoMap(
			Map<Long, ScheduledCheckIn> checkIns, Device device) {
		Map<Long, ScheduledCheckIn> dbCheckIns = ((GtuDevice)device).getAllCheckIns();
		Set<Long> keys = dbCheckIns.keySet();
		for (Long identifier : keys)
		{
			// Each entry is cloned, so the returned map holds objects separate from those held in
			// the device's map.
			ScheduledCheckIn checkIn  = dbCheckIns.get(identifier).clone();
			checkIns.put(identifier, checkIn);
		}
	}

	/**
	 * Overwrites the name, hour, minute, days and notifications of the check-in; the days arrive
	 * as Calendar day-of-week constants.
	 */
	private static void setCheckInAttributes(ScheduledCheckIn checkIn,
			String checkInName, int hour, int minute, List<Integer> days,
			List<NotificationInfo> notifications) {
		checkIn.setName(checkInName);
		checkIn.setHourOfDay(hour);
		checkIn.setMinutes(minute);
		// Days are cleared first, so the new list replaces the old days instead of merging with
		// them; an empty list leaves no days set.
		checkIn.clearAllCheckInDays();
		for (int day:days)
		{
			// Calendar.SUNDAY through Calendar.SATURDAY are 1 to 7; any other value matches no
			// case and is dropped, so passing 0 or 8 adds no day.
			switch(day)
			{
			case Calendar.SUNDAY:
				checkIn.addDayOfWeek(DayOfWeek.SUNDAY);
				break;
			case Calendar.MONDAY:
				checkIn.addDayOfWeek(DayOfWeek.MONDAY);
				break;
			case Calendar.TUESDAY:
				checkIn.addDayOfWeek(DayOfWeek.TUESDAY);
				break;
			case Calendar.WEDNESDAY:
				checkIn.addDayOfWeek(DayOfWeek.WEDNESDAY);
				break;
			case Calendar.THURSDAY:
				checkIn.addDayOfWeek(DayOfWeek.THURSDAY);
				break;
			case Calendar.FRIDAY:
				checkIn.addDayOfWeek(DayOfWeek.FRIDAY);
				break;
			case Calendar.SATURDAY:
				checkIn.addDayOfWeek(DayOfWeek.SATURDAY);
				break;
			}
			
		}
		checkIn.setNotifications(notifications);
	}
}
