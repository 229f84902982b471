/*
 * Contract for tunick delegates: supply the request body and its length, then decode the response
 * stream into the result.
 */
package com.garmin.android.framework.garminonline.query.tunick;

import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.QueryParams;

import java.io.DataInputStream;

public interface TunickDelegate<T> extends QueryParams {
	byte[] prepare() throws QueryException;
	int getLength();
	T translate(DataInputStream in) throws QueryException;
}
