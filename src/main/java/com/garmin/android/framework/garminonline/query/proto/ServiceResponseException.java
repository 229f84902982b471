/*
 * Carries a protocol-buffer ServiceStatus as a QueryException error code by storing the status's
 * wire number. getServiceStatus maps that number back to the enum.
 */
package com.garmin.android.framework.garminonline.query.proto;

import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.proto.generated.ResponseTypesProto;

public class ServiceResponseException extends QueryException {

	public ServiceResponseException(ResponseTypesProto.ServiceStatus errorCode) {
		super(errorCode.getNumber());
	}

	public ServiceResponseException(String detailMessage, ResponseTypesProto.ServiceStatus errorCode) {
		super(detailMessage, errorCode.getNumber());
	}

	public ServiceResponseException(Throwable throwable, ResponseTypesProto.ServiceStatus errorCode) {
		super(throwable, errorCode.getNumber());
	}

	public ServiceResponseException(String detailMessage, Throwable throwable, ResponseTypesProto.ServiceStatus errorCode) {
		super(detailMessage, throwable, errorCode.getNumber());
	}

	public ResponseTypesProto.ServiceStatus getServiceStatus() {
		// A code that matches no ServiceStatus number gives null here.
		return ResponseTypesProto.ServiceStatus.valueOf(getErrorCode());
	}

}
