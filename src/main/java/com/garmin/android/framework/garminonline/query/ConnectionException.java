package com.garmin.android.framework.garminonline.query;

import com.garmin.android.framework.util.NetworkUtil;

/**
 * The exchange with the server failed on the way: an I/O failure (1) or a time-out (4). The
 * message names the network the phone was on.
 */
public class ConnectionException extends QueryException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param detailMessage what failed
	 * @param throwable the I/O failure
	 * @param networkType the network at the time of the failure
	 * @param errorCode the numeric error code
	 */
	public ConnectionException(String detailMessage, Throwable throwable, NetworkUtil.NetworkType networkType,
			int errorCode) {
		super(detailMessage + " (network: " + networkType + ")", throwable, errorCode);
	}
}
