package com.garmin.android.framework.garminonline.query;

/**
 * The server's reply cannot be used: a bad HTTP status or service status (0), an unreadable
 * message (1), missing data (2), no tiles in a tile reply (4).
 */
public class InvalidResponseException extends QueryException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param errorCode the numeric error code
	 */
	public InvalidResponseException(int errorCode) {
		super(errorCode);
	}

	/**
	 * @param detailMessage what was wrong with the reply
	 * @param errorCode the numeric error code
	 */
	public InvalidResponseException(String detailMessage, int errorCode) {
		super(detailMessage, errorCode);
	}
}
