package com.garmin.android.framework.garminonline.query;

/**
 * The server refused the transaction as a whole: 105 when the transaction key is no longer valid
 * (the caller logs in again), 999 for any other authentication failure.
 */
public class TransactionStatusException extends QueryException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param errorCode the numeric error code
	 */
	public TransactionStatusException(int errorCode) {
		super(errorCode);
	}
}
