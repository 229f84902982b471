package com.garmin.android.framework.garminonline.query;

/**
 * A query that failed. The error code tells how; each subclass names the failure and the codes
 * its throwers use.
 */
public class QueryException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mErrorCode;

	/**
	 * @param errorCode the numeric error code
	 */
	public QueryException(int errorCode) {
		super();
		mErrorCode = errorCode;
	}

	/**
	 * @param detailMessage what went wrong
	 * @param errorCode the numeric error code
	 */
	public QueryException(String detailMessage, int errorCode) {
		super(detailMessage);
		mErrorCode = errorCode;
	}

	/**
	 * @param throwable the cause
	 * @param errorCode the numeric error code
	 */
	public QueryException(Throwable throwable, int errorCode) {
		super(throwable);
		mErrorCode = errorCode;
	}

	/**
	 * @param detailMessage what went wrong
	 * @param throwable the cause
	 * @param errorCode the numeric error code
	 */
	public QueryException(String detailMessage, Throwable throwable, int errorCode) {
		super(detailMessage, throwable);
		mErrorCode = errorCode;
	}

	/**
	 * @return the numeric error code given at construction
	 */
	public int getErrorCode() {
		return mErrorCode;
	}
}
