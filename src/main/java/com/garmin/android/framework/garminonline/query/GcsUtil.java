package com.garmin.android.framework.garminonline.query;

/**
 * The online service's address, and the transaction properties every query starts from.
 */
public class GcsUtil {

	/**
	 * The service's URL, set from the app's server setting. Without a scheme, as here, the query's
	 * secure flag picks https or http; a URL that names its scheme is followed as given.
	 */
	public static String GARMIN_GCS_SERVER_URL = "gcs.server.example/OBN/OBNServlet";

	/**
	 * @return new properties, aimed at the current {@link #GARMIN_GCS_SERVER_URL}
	 */
	public static TransactionProperties getDefaultTransactionProperties() {
		TransactionProperties props = new TransactionProperties();
		props.mServerUrl = GARMIN_GCS_SERVER_URL;
		return props;
	}
}
