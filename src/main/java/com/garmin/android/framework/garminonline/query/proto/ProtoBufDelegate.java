package com.garmin.android.framework.garminonline.query.proto;

import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.QueryParams;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;

import java.util.List;

/**
 * Builds the service requests of a {@link ProtoBufQuery} and turns the service responses of its
 * reply into the query's result.
 *
 * @param <T> the query's result
 */
public interface ProtoBufDelegate<T> extends QueryParams {

	/**
	 * Runs before the request is sent.
	 *
	 * @throws QueryException when the query cannot go ahead
	 */
	void performQuery() throws QueryException;

	/**
	 * @return the service requests to send
	 * @throws QueryException when the requests cannot be built
	 */
	List<RequestTypesProto.ServiceRequest> prepare() throws QueryException;

	/**
	 * @param responses the service responses of the reply
	 * @return the query's result
	 * @throws QueryException when the responses cannot be used
	 */
	T translate(List<ResponseTypesProto.ServiceResponse> responses) throws QueryException;
}
