package com.garmin.android.framework.garminonline.query;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's identities that a request may carry, read from the telephony service. Each is null
 * where the phone has none.
 */
public class QueryProperties {

	/**
	 * @param context any context
	 * @return the phone's IMEI
	 */
	public static String getImei(Context context) {
		return getTelephony(context).getDeviceId();
	}

	/**
	 * @param context any context
	 * @return the SIM's subscriber id (IMSI)
	 */
	public static String getImsi(Context context) {
		return getTelephony(context).getSubscriberId();
	}

	/**
	 * @param context any context
	 * @return the SIM's serial number (ICCID)
	 */
	public static String getSimICCID(Context context) {
		return getTelephony(context).getSimSerialNumber();
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
