package com.garmin.android.apps.gtu.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.apps.gtu.util.ITransactionListener;
import com.garmin.android.apps.gtu.util.Preferences;
import com.garmin.android.apps.gtu.util.StatusManager;

import standin.server.StandInServer;

/**
 * The app's service jobs through its own calls (MyGarminAccountManager, QueryManager) against the
 * service stand-in, started here on 127.0.0.1 and named in the app's server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {

	private static final String DEVICE_ID = "38179989";

	private StandInServer mServer;
	private Application mContext;

	@Before
	public void startService() throws Exception {
		mServer = StandInServer.start(0, new File(StandInServer.DEFAULT_DATA));
		mContext = RuntimeEnvironment.getApplication();
		Preferences.setServerUrl(mContext, mServer.getUrl());
		shadowOf(mContext).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
	}

	@After
	public void stopService() {
		mServer.stop();
	}

	@Test
	public void signInWithGoodAndWrongPassword() throws Exception {
		final MyGarminAccountManager wrong = signIn("jane@example.com", "wrong");
		assertEquals(MyGarminAccountManager.INVALID_CREDENTIALS, wrong.getStatus());

		final MyGarminAccountManager good = signIn("jane@example.com", "tracker123");
		assertEquals(MyGarminAccountManager.VALID, good.getStatus());
		assertEquals("3400101", Preferences.getUserId(mContext));
	}

	@Test
	public void fenceAddedIsReadBackInTheDeviceConfiguration() throws Exception {
		signIn("jane@example.com", "tracker123");
		mServer.setPlanPaid(DEVICE_ID, System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);
		final GeoFence fence = new GeoFence();
		fence.setLabel("School");
		fence.setIndex(0);
		final List<Location> points = new ArrayList<Location>();
		for (double[] p : new double[][] { { 38.85, -94.80 }, { 38.86, -94.80 }, { 38.86, -94.79 } }) {
			final Location location = new Location("");
			location.setLatitude(p[0]);
			location.setLongitude(p[1]);
			points.add(location);
		}
		fence.setPoints(points);
		final Activity activity = Robolectric.buildActivity(Activity.class).get();

		assertNotNull(QueryManager.manageQuery(activity, QueryManager.addGeoFence(mContext, DEVICE_ID, fence)));
		final DeviceConfig config = (DeviceConfig) QueryManager.manageQuery(activity,
				QueryManager.getDeviceConfiguration(mContext, DEVICE_ID));

		assertEquals(1, config.getFences().size());
		final GeoFence read = config.getFences().get(0);
		assertEquals("School", read.getLabel());
		assertNotEquals(0, read.getGemsGeoFenceId());
		assertEquals(3, read.getPoints().size());
		assertEquals(38.86, read.getPoints().get(2).getLatitude(), 1e-6);
		assertEquals(-94.79, read.getPoints().get(2).getLongitude(), 1e-6);
	}

	@Test
	public void plansAreReportedExpired() throws Exception {
		final MyGarminAccountManager account = signIn("jane@example.com", "tracker123");
		final List<List<Device>> result = new ArrayList<List<Device>>();
		account.retrieveDeviceList(mContext, new ITransactionListener<List<Device>>() {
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

		assertEquals(2, result.get(0).size());
		for (Device device : result.get(0)) {
			assertEquals(-1, StatusManager.getDevicePlan(device));
		}
	}

	/** Signs in as SignInActivity does, and waits for the outcome. */
	private MyGarminAccountManager signIn(final String user, final String password) throws InterruptedException {
		final MyGarminAccountManager account = new MyGarminAccountManager();
		account.setUsername(user);
		account.setPassword(password);
		account.setClientDeviceImei(((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		final boolean[] done = new boolean[1];
		account.authenticate(mContext, new MyGarminAccountManager.IAuthenticationListener() {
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

	/** Runs the main looper while the app's background tasks work, until the condition holds. */
	private static void await(final BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
