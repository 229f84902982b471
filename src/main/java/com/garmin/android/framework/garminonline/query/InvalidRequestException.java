package com.garmin.android.framework.garminonline.query;

/**
 * The request cannot be built, for example for want of the phone's IMEI (6).
 */
public class InvalidRequestException extends QueryException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param detailMessage what the request lacks
	 * @param errorCode the numeric error code
	 */
	public InvalidRequestException(String detailMessage, int errorCode) {
		super(detailMessage, errorCode);
	}
}
