/*
 * Runs the nickname query through QueryManager.manageQuery against an in-process HTTP server on
 * the loopback address, with the app's server setting pointing to its port. The answer handler
 * parses each protobuf request, records it in mRequests and chooses the reply: a login gets key
 * "fresh" and OK only for password "secret"; any other request with a key other than "fresh" gets
 * AUTHENTICATION_FAILURE; the rest succeed. Tests set the key, and sometimes credentials, before
 * querying, then read mRequests to count round trips and check the fields that were sent.
 * mHttpStatus lets a test send an HTTP error status with an otherwise valid body.
 */
package com.garmin.android.apps.gtu.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.apps.gtu.util.Preferences;
import com.garmin.proto.generated.DeviceAccountAuth;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.ResponseTypesProto;
import com.garmin.proto.generated.TransactionProto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Queries as the screens run them, through QueryManager.manageQuery, against a server on
 * 127.0.0.1 that the app's server setting points at. The server accepts one transaction key and
 * refuses any other with AUTHENTICATION_FAILURE; a login hands out the key it accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryManagerTest {

	/**
	 * Every request that reaches the handler, in the order received; its size counts the round
	 * trips a single query made.
	 */
	private final List<TransactionProto.TransactionRequest> mRequests = new ArrayList<>();
	private HttpServer mServer;
	private Activity mActivity;
	/**
	 * Status code sent with every answer; the body is built the same way whatever the status.
	 */
	private int mHttpStatus = 200;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, which is read back to build the server URL.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/OBN/OBNServlet", this::answer);
		mServer.start();
		mActivity = Robolectric.buildActivity(Activity.class).get();
		Preferences.setServerUrl(mActivity,
				"http://127.0.0.1:" + mServer.getAddress().getPort() + "/OBN/OBNServlet");
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		final TransactionProto.TransactionRequest request =
				TransactionProto.TransactionRequest.parseFrom(exchange.getRequestBody());
		mRequests.add(request);
		final TransactionProto.TransactionResponse.Builder response = TransactionProto.TransactionResponse.newBuilder();
		final ResponseTypesProto.ServiceResponse.Builder service = ResponseTypesProto.ServiceResponse.newBuilder();
		// Only the first service request is examined; a login gets key "fresh" and user id "7",
		// with status OK only when the password is "secret".
		if (request.getServiceRequest(0).hasDeviceAccountAuthRequest()) {
			final boolean known = "secret".equals(request.getServiceRequest(0).getDeviceAccountAuthRequest()
					.getAccountAuthorizeRequest().getLoginCredentials().getPassword());
			response.addServiceResponse(service.setDeviceAccountAuthResponse(
					DeviceAccountAuth.DeviceAccountAuthorizeResponse.newBuilder().setTxnKey("fresh")
							.setAccountAuthorizeResponse(DeviceAccountAuth.AccountAuthorizeResponse.newBuilder()
									.setStatus(known ? DeviceAccountAuth.AccountAuthorizeResponse.Status.OK
											: DeviceAccountAuth.AccountAuthorizeResponse.Status.INVALID_CREDENTIALS)
									.setUserId("7"))));
		} else if (!"fresh".equals(request.getTransactionKey())) {
			// Any other request sent without key "fresh" gets this transaction status and no
			// service response.
			response.setTransactionStatus(TransactionProto.TransactionStatus.AUTHENTICATION_FAILURE);
		} else {
			// A request with the accepted key gets an empty nickname response, which the query
			// reports as TRUE.
			response.addServiceResponse(service.setGoFetchResponse(GoFetchProto.GoFetchResponse.newBuilder()
					.setSetDeviceNickNameResponse(GoFetchProto.SetDeviceNickNameResponse.newBuilder())));
		}
		final byte[] body = response.build().toByteArray();
		// Headers carry the real body length even when the status is an error, so the client can
		// read the whole reply.
		exchange.sendResponseHeaders(mHttpStatus, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private Boolean setNickname() throws Exception {
		// Returns the query's result; it is null when a stale key cannot be renewed, and the call
		// throws ExecutionException when the request fails.
		return QueryManager.manageQuery(mActivity, QueryManager.setDeviceNickname(mActivity, "3", "Rex"));
	}

	@Test
	public void queryReturnsTheDelegatesResult() throws Exception {
		QueryManager.setTransactionKey("fresh");

		assertEquals(Boolean.TRUE, setNickname());
		final TransactionProto.TransactionRequest request = mRequests.get(0);
		assertEquals(84, request.getClientTypeId());
		assertEquals("Rex", request.getServiceRequest(0).getGoFetchRequest().getSetDeviceNickNameRequest().getNickName());
	}

	@Test
	public void refusedConnectionAndHttpErrorReachTheCaller() throws Exception {
		QueryManager.setTransactionKey("fresh");
		mHttpStatus = 500;
		// A 500 status reaches the caller as an ExecutionException rather than as a null result.
		assertThrows(ExecutionException.class, this::setNickname);

		mServer.stop(0);
		assertThrows(ExecutionException.class, this::setNickname);
		// Only the request answered with 500 was recorded, so the error was not retried and the
		// refused connection never reached the handler.
		assertEquals(1, mRequests.size());
	}

	/**
	 * Stores credentials and sets key "stale", which the server refuses, so the next query is
	 * first rejected and then has to log in again.
	 */
	private void signIn(String password) {
		final MyGarminAccountManager credentials = new MyGarminAccountManager();
		credentials.setUsername("owner");
		credentials.setPassword(password);
		QueryManager.setCredentials(credentials);
		QueryManager.setTransactionKey("stale");
	}

	@Test
	public void staleKeyLogsInOnceAndRetries() throws Exception {
		signIn("secret");

		assertEquals(Boolean.TRUE, setNickname());
		// The three requests are the rejected query, the login with the stored username, and the
		// retry carrying the new key "fresh".
		assertEquals(3, mRequests.size());
		assertEquals("owner", mRequests.get(1).getServiceRequest(0).getDeviceAccountAuthRequest()
				.getAccountAuthorizeRequest().getLoginCredentials().getUsername());
		assertEquals("fresh", mRequests.get(2).getTransactionKey());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void staleKeyWithRefusedLoginFinishesTheScreen() throws Exception {
		signIn("changed");

		assertNull(setNickname());
		// The refused query and the failed login are the only requests; there is no retry, the
		// query returns null and the screen is finished.
		assertEquals(2, mRequests.size());
		assertTrue(mActivity.isFinishing());
	}
}
