package com.garmin.android.framework.garminonline.query;

/**
 * A binary reply could not be parsed.
 */
public class ParseException extends QueryException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param detailMessage what did not parse
	 * @param errorCode the numeric error code
	 */
	public ParseException(String detailMessage, int errorCode) {
		super(detailMessage, errorCode);
	}

	/**
	 * @param throwable the failure met while parsing
	 * @param errorCode the numeric error code
	 */
	public ParseException(Throwable throwable, int errorCode) {
		super(throwable, errorCode);
	}
}
