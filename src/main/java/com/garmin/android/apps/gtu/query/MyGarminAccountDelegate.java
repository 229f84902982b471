package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.MyGarminAccount.LoginCredentials;
import com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest;
import com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest.MyGarminAuthorizeRequest;
import com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse;
import com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse.MyGarminAuthorizeResponse;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.garmin.proto.generated.ResponseTypesProto.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class MyGarminAccountDelegate.
 */
public class MyGarminAccountDelegate extends
		AbstractProtoBufDelegate<MyGarminAccountManager> {

	/** The m credentials. */
	private MyGarminAccountManager mCredentials;

	/**
	 * Instantiates a new my garmin account delegate.
	 *
	 * @param context
	 *            the context
	 * @param credentials
	 *            the credentials
	 */
	public MyGarminAccountDelegate(final Context context,
			final MyGarminAccountManager credentials) {
		super(context);

		// translate() fills in and returns this same manager object, so the caller sees the
		// results on the instance it passed in.
		mCredentials = credentials;
	}

	/* (non-Javadoc)
	 * @see com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate#prepare()
	 */
	@Override
	public List<ServiceRequest> prepare() throws QueryException {

		ServiceRequest.Builder serviceRequest = ServiceRequest.newBuilder();
		MyGarminAccountRequest.Builder accountRequest = MyGarminAccountRequest
				.newBuilder();
		MyGarminAuthorizeRequest.Builder authorizeRequest = MyGarminAuthorizeRequest
				.newBuilder();
		LoginCredentials.Builder loginCredentials = LoginCredentials
				.newBuilder();

		// Username and password are read when prepare() runs, so changes made to the manager
		// before then are what get sent.
		loginCredentials.setUsername(mCredentials.getUsername());
		loginCredentials.setPassword(mCredentials.getPassword());

		authorizeRequest.setLoginCredentials(loginCredentials.build());

		accountRequest.setAuthorizeRequest(authorizeRequest.build());

		serviceRequest.setMygarminAccountRequest(accountRequest.build());

		List<ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest>();
		requests.add(serviceRequest.build());

		return requests;
	}

	/* (non-Javadoc)
	 * @see com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate#translate(java.util.List)
	 */
	@Override
	public MyGarminAccountManager translate(final List<ServiceResponse> response)
			throws QueryException {

		ServiceResponse serviceResponse = response.get(0);
		// The GCS UUID is logged before any status check, so it is recorded even for failed calls.
		Log.d("GoFetch", serviceResponse.getGcsUuid());

		// check to see if there was a generic service failure
		if (serviceResponse.getServiceStatus() != ServiceStatus.OK) {
			Log.d("MyGarminAccountDelegate",
					"Service Error: "
							+ serviceResponse.getServiceStatus().name());

			// Status 3 is used both for a non-OK service status and for a missing account
			// response, so the status alone cannot tell the two apart.
			mCredentials.setStatus(MyGarminAccountManager.SERVICE_ERROR);
			return mCredentials;
		}

		// in case the response has not set the status properly, lets make sure
		// we have an account response
		if (!serviceResponse.hasMygarminAccountResponse()) {

			Log.d("MyGarminAccountDelegate", "Missing MyGarminAccountResponse");
			mCredentials.setStatus(MyGarminAccountManager.SERVICE_ERROR);
			return mCredentials;

		}

		MyGarminAccountResponse mgar = serviceResponse
				.getMygarminAccountResponse();
		// The authorize response is read without a has-check. Only its status decides between the
		// two outcomes below.
		MyGarminAuthorizeResponse resp = mgar.getAuthorizeResponse();

		// Check to see if the user authenticated successfully.
		if (resp.getStatus() != MyGarminAuthorizeResponse.Status.OK) {

			// On a refused login only the status changes; any earlier transaction key and user id
			// are left as they were.
			mCredentials.setStatus(MyGarminAccountManager.INVALID_CREDENTIALS);

		} else {

			// Transaction key and user id are stored before VALID is set, so VALID always comes
			// with both values from this response.
			mCredentials.setTxnKey(resp.getTxnKey());
			mCredentials.setUserId(resp.getUserId());
			mCredentials.setStatus(MyGarminAccountManager.VALID);

		}

		return mCredentials;

	}
}
