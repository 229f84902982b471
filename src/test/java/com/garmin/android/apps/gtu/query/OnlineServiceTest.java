/*
 * Runs the app's own account and query calls against a local service that is started before each
 * test and stopped after it. Each test first signs in through ScreenTestSupport, because the
 * queries need the transaction key that a good sign-in leaves behind. The server object also lets
 * a test change account data, such as a plan's end time, before querying.
 */
package com.garmin.android.apps.gtu.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garmin.android.apps.gtu.ScreenTestSupport;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.apps.gtu.util.Preferences;
import com.garmin.android.apps.gtu.util.StatusManager;

import standin.server.StandInServer;

/**
 * The app's service jobs through its own calls (MyGarminAccountManager, QueryManager) against the
 * service stand-in, started here on 127.0.0.1 and named in the app's server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {

	/**
	 * A device in the test account; the fence test adds to it and reads back from it.
	 */
	private static final String DEVICE_ID = "38179989";

	private StandInServer mServer;
	private Application mContext;

	@Before
	public void startService() throws Exception {
		mServer = ScreenTestSupport.startService();
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopService() {
		mServer.stop();
	}

	@Test
	public void signInWithGoodAndWrongPassword() throws Exception {
		final MyGarminAccountManager wrong = ScreenTestSupport.signIn(ScreenTestSupport.USER, "wrong");
		// A wrong password still returns an account manager, whose status reports the refusal
		// instead of an exception being thrown.
		assertEquals(MyGarminAccountManager.INVALID_CREDENTIALS, wrong.getStatus());

		final MyGarminAccountManager good = ScreenTestSupport.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		assertEquals(MyGarminAccountManager.VALID, good.getStatus());
		// A good sign-in also stores the account's user id in the app's preferences.
		assertEquals("3400101", Preferences.getUserId(mContext));
	}

	@Test
	public void fenceAddedIsReadBackInTheDeviceConfiguration() throws Exception {
		ScreenTestSupport.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		// The L makes the arithmetic long: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000, which is more
		// than an int can hold.
		mServer.setPlanPaid(DEVICE_ID, System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);
		final GeoFence fence = new GeoFence();
		fence.setLabel("School");
		fence.setIndex(0);
		final List<Location> points = new ArrayList<Location>();
		// Three corners of a small triangle; the test checks the third one, (38.86, -94.79), after
		// the round trip to tell whether the point order was kept.
		for (double[] p : new double[][] { { 38.85, -94.80 }, { 38.86, -94.80 }, { 38.86, -94.79 } }) {
			final Location location = new Location("");
			location.setLatitude(p[0]);
			location.setLongitude(p[1]);
			points.add(location);
		}
		fence.setPoints(points);
		// manageQuery takes an activity, so a plain one is built without being set up.
		final Activity activity = Robolectric.buildActivity(Activity.class).get();

		assertNotNull(QueryManager.manageQuery(activity, QueryManager.addGeoFence(mContext, DEVICE_ID, fence)));
		final DeviceConfig config = (DeviceConfig) QueryManager.manageQuery(activity,
				QueryManager.getDeviceConfiguration(mContext, DEVICE_ID));

		assertEquals(1, config.getFences().size());
		final GeoFence read = config.getFences().get(0);
		assertEquals("School", read.getLabel());
		// The fence comes back with a nonzero id that the server assigned on adding it.
		assertNotEquals(0, read.getGemsGeoFenceId());
		assertEquals(3, read.getPoints().size());
		assertEquals(38.86, read.getPoints().get(2).getLatitude(), 1e-6);
		assertEquals(-94.79, read.getPoints().get(2).getLongitude(), 1e-6);
	}

	@Test
	public void plansAreReportedExpired() throws Exception {
		final MyGarminAccountManager account = ScreenTestSupport.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final List<Device> devices = ScreenTestSupport.retrieveDevices(account);

		assertEquals(2, devices.size());
		for (Device device : devices) {
			// Without paid plans, every device of the account reports -1.
			assertEquals(-1, StatusManager.getDevicePlan(device));
		}
	}
}
