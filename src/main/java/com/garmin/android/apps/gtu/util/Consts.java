/*
 * Constants shared across the app: preference names, millisecond spans, unit-conversion factors,
 * key strings, per-device limits, plan and mode codes, and fence colors. The class holds no state
 * or behavior, and every field is a compile-time constant, so classes that use one keep the old
 * value until they are recompiled.
 */
package com.garmin.android.apps.gtu.util;

public class Consts {
	
	// Shared Preferences Marketing name
	public final static String SHARED_PREFS_MARKETING = "marketing";
	public final static String SLIDER_VISIBLE = "slider_visible";
	public final static String SATELLITE_VIEW = "satellite_view";
	public final static String DELUXE_PLAN_UPSALE_FIELD = "deluxe_upsale_track_history";
		
	// time conversions
	public static final long ONEDAYMILLIS = 24*60*60*1000;
	public static final long HOURS_TO_MILLIS = 60*60*1000;
	public static final long MINUTES_TO_MILLIS =  60*1000;
	public final static int TWO_MINUTES_MILLIS = 2 * 60 * 1000;
	public final static int FIFTEEN_MINUTES_MILLIS = 15 * 60 * 1000;
	/**
	 * The L suffixes force long arithmetic, because 30 days is 2,592,000,000 ms, above
	 * Integer.MAX_VALUE (2,147,483,647).
	 */
	public static final long THIRTY_DAYS_IN_MILLIS = 1000L * 60L * 60L * 24L * 30L;
	
	// map latitude/longitude spread
	public final static int MIN_LATITUDE_SPAN = 50000;
	public final static int MIN_LONGITUDE_SPAN = 50000;
	
	// distance and speed conversions
	public final static double METERS_PER_FOOT = .30480000376701355;
	public final static float MILES_PER_METER = (float) 0.0006213712;
	public final static float FEET_PER_METER = (float) 3.28084;
	public final static float MPH_TO_KMPH = (float) 1.6093;
	public final static float MPH_TO_METERS_PER_SEC = (float) 0.447;
	public final static float KPH_TO_METERS_PER_SEC = (float) 0.2778;
	public final static float METERS_PER_SEC_TO_MPH = (float) 2.2369;
	public final static float METERS_PER_SEC_TO_KMPH = (float) 3.6;
	
	// Max retry duration (in ms)
	public final static int MAX_RETRY_DURATION = 2 * 60 * 1000;

	// Text constants
	public static final String AREA_TYPE = "areaType";
	public static final String COLOR = "color";
	public static final String NUM_FENCE_POINTS = "numfencepoints";
	public static final String FENCE_POINTS = "fencepoints";
	public static final String CHECKIN_ID = "checkin_id";

	public static final String URL = "url";
	public static final String SESSION_INFO = "session";
	public static final String FENCE_LIST = "fence_list";
	public static final String DEVICE_LIST = "deviceList";
	public static final String DEVICE_INFO = "deviceInfo";
	public static final String NOTIFICATION_INFO = "notificationInfo";
	public static final String DEVICE_CONFIG = "deviceConfig";

	public static final String MODE = "mode";
	public static final String FENCE = "fence";
	public static final String METHOD = "method";
	public static final String FINISH = "finish";
	public static final String INTERVAL = "interval";
	
	public static final String CT_MASTER_SESSION_UUID = "continuous_tracking_session_id";
	public static final String FENCE_INDEX = "fenceIndex";
	public static final String CURRENT_ITEM = "currentItem";
	public static final String BATTERY_ALERT_SETTING = "batteryAlertSetting";
	public static final String DAY_BUTTON_SELECTED = "selected";
	public static final String DAY_BUTTON_NOT_SELECTED = "unselected";
	
	// Max fences per device
	public static final int MAX_FENCES_PER_DEVICE = 10;
	public static final int MAX_CHECKINS_PER_DEVICE = 10;
	
	/**
	 * The expired code is negative, which keeps it apart from the positive basic (1) and deluxe
	 * (2) codes.
	 */
	public static final int DEVICE_PLAN_EXPIRED = -1;
	public static final int DEVICE_PLAN_DELUXE = 2;
	public static final int DEVICE_PLAN_BASIC = 1;

	//track history limit
	public static final int TRACK_HISTORY_LIMIT_BASIC = 10;
	
	// Class Constants
	public static final int MODE_EDIT_CT_SESSION = 101;
	public static final int MODE_ADD_CT_SESSION = 100;
	public static final int MODE_ADD_CHECKIN = 103;
	public static final int MODE_EDIT_CHECKIN = 104;
	public static final int MODE_NOT_SIGNED_IN = 2;
	public static final int MODE_SIGNED_IN = 1;
	public static final int MODE_MAP = 100;
	public static final int METHOD_WALK = 2;
	public static final int METHOD_DRAW = 1;
	public static final int MODE_MODIFY = 2;
	public static final int MODE_ADD = 1;
	public static final int AREA_TYPE_DRAW = 2;
	public static final int AREA_TYPE_WALK = 1;
	/**
	 * Each value is ARGB with alpha 0xff, so every color is fully opaque.
	 */
	public static final int COLOR_1 = 0xffd7cb7e;
	public static final int COLOR_2 = 0xffe6aa29;
	public static final int COLOR_3 = 0xff7ab6dc;
	public static final int COLOR_4 = 0xffa3e45c;
	public static final int COLOR_5 = 0xff92304c;
	public static final int COLOR_6 = 0xff796e54;
	public static final int COLOR_7 = 0xff997c96;
	public static final int COLOR_8 = 0xff451d6a;
	public static final int COLOR_9 = 0xff74adb6;
	public static final int COLOR_10 = 0xff46697c;
	
	public static final int BATTERY_ALERT_LEVEL = 20;
}
