package com.garmin.android.framework.garminonline.query;

/**
 * What a query sends besides its own request: where to, and who asks.
 */
public class TransactionProperties {

	/** The server's URL; without a scheme, the query's secure flag picks https or http. */
	public String mServerUrl;

	/** The numeric client type id. */
	public String mClientTypeId;

	/** The numeric garmin id, or null. */
	public String mGarminId;

	/** The transaction key from the last login, or null. */
	public String mTransactionKey;

	/** The transaction count sent with the key. */
	public int mTransactionCount;
}
