package com.garmin.android.apps.gtu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.ITransactionListener;
import com.garmin.android.apps.gtu.util.Preferences;

import standin.server.StandInServer;

/**
 * What the tests of the app's jobs share: the service stand-in on 127.0.0.1 named in the app's
 * server setting, the phone's IMEI (the host's part), signing in as SignInActivity does, and
 * waiting for the app's background work.
 */
public final class ScreenTestSupport {

	/** The phone's IMEI: Robolectric's telephony has none of its own. */
	public static final String IMEI = "358240051111110";
	/** An account of the stand-in's data file, with devices 38179989 (Rambo) and 38179990 (Buddy). */
	public static final String USER = "jane@example.com";
	/** Its password. */
	public static final String PASSWORD = "tracker123";

	private ScreenTestSupport() {
	}

	/** Starts the stand-in, points the app's server setting at it and gives the phone its IMEI. */
	public static StandInServer startService() throws IOException {
		return startService(StandInServer.DEFAULT_DATA);
	}

	/** As {@link #startService()}, with the accounts and devices of the given data file. */
	public static StandInServer startService(final String data) throws IOException {
		final StandInServer server = StandInServer.start(0, new File(data));
		final Application context = RuntimeEnvironment.getApplication();
		Preferences.setServerUrl(context, server.getUrl());
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		return server;
	}

	/** Signs in as SignInActivity does (also "*demo"/"tracker"), and waits for the outcome. */
	public static MyGarminAccountManager signIn(final String user, final String password) throws InterruptedException {
		final Context context = RuntimeEnvironment.getApplication();
		final MyGarminAccountManager account = new MyGarminAccountManager();
		account.setUsername(user);
		account.setPassword(password);
		account.setClientDeviceImei(IMEI);
		final boolean[] done = new boolean[1];
		account.authenticate(context, new MyGarminAccountManager.IAuthenticationListener() {
			@Override
			public void onAuthenticationPreExecute() {
			}

			@Override
			public void onAuthenticationComplete() {
				done[0] = true;
			}

			@Override
			public void onAuthenticationError() {
				done[0] = true;
			}
		});
		await(() -> done[0]);
		return account;
	}

	/** Fetches the signed-in account's devices as the app does, and waits for them. */
	public static List<Device> retrieveDevices(final MyGarminAccountManager account) throws InterruptedException {
		final List<List<Device>> result = new ArrayList<List<Device>>();
		account.retrieveDeviceList(RuntimeEnvironment.getApplication(), new ITransactionListener<List<Device>>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onComplete(final List<Device> devices) {
				result.add(devices);
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onError() {
			}
		});
		await(() -> !result.isEmpty());
		return result.get(0);
	}

	/** Runs the main looper while the app's background tasks work, until the condition holds. */
	public static void await(final BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Shares Rambo (tracker id 98EFGH; its plan set paid), from an hour ago for two hours, with the
	 * signed-in account and an e-mail address, as the continuous-tracking screen does, and returns
	 * the invitation link the stand-in mails to that address.
	 */
	public static String invite(final StandInServer server, final String email) throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		server.setPlanPaid("38179989", System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
		final NotificationInfo to = new NotificationInfo();
		to.setEmailAddress(email);
		to.setSelected(true);
		final long hour = 60 * 60 * 1000L;
		final ContinuousTrackingMasterSession shared = QueryManager.addContinuousTrackingSession(context, "98EFGH",
				"Follow me", "Rambo", System.currentTimeMillis() - hour, 2 * hour, Collections.singletonList(to))
				.call().values().iterator().next();
		for (ContinuousTrackingSession session : shared.getChildSessions()) {
			if (email.equals(session.getNotification().getEmailAddress())) {
				final Device device = QueryManager.getTrackableDevice(context, session.getSessionUuid(), false, 0, 0,
						Device.DeviceType.FRIEND_DEVICE).call();
				return server.getUrl().replace(StandInServer.PATH, "/track") + "?trackingSessionId="
						+ session.getSessionUuid() + "&token=" + device.getToken();
			}
		}
		return null;
	}
}
