/*
 * Exercises the map screen that sign-in opens, against a server started per test with both device
 * caches emptied. signInToMap drives SignInActivity to the Intent it starts and builds the map
 * from it. openMap then waits until the cache holds a location for both of the account's devices.
 * Small readers take a device's retrieving status and timestamp from DeviceCache, and latestAlert
 * idles the main looper before it fetches the newest dialog. The tests cover markers, bubbles and
 * the slide-in list; a bubble across a location update; the updating message; dropping ended
 * navigator sessions; the menu with sign-out; and the list's placeholder rows.
 */
package com.garmin.android.apps.gtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.PNDDevice;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import standin.server.StandInServer;

/**
 * The map (MainActivity, as sign-in opens it): the account's devices on the map and in the
 * slide-in list with the shared session, tapping them, the empty rows, and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private StandInServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = ScreenTestSupport.startService();
		mContext = RuntimeEnvironment.getApplication();
		DeviceCache.getInstance().clear();
		FriendDeviceCache.getInstance().clear();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Signs in through SignInActivity and opens the map it starts, once the devices are located. */
	private MainActivity openMap() throws Exception {
		// The marker tap and bubble checks below need both devices placed on the map, which is why
		// openMap waits for their locations.
		final MainActivity map = signInToMap(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		ScreenTestSupport.await(() -> located("38179989") && located("38179990"));
		return map;
	}

	/**
	 * Package-private and static, so LinkTest can reach the map with other credentials.
	 */
	static MainActivity signInToMap(final String user, final String password) throws Exception {
		final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) signIn.findViewById(R.id.username)).setText(user);
		((EditText) signIn.findViewById(R.id.password)).setText(password);
		signIn.findViewById(R.id.sign_in_btn).performClick();
		// Sign-in queries the server off the main thread, so the test polls until it has started
		// the next screen.
		ScreenTestSupport.await(() -> shadowOf(signIn).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(signIn).getNextStartedActivity())
				.setup().visible().get();
	}

	private static boolean located(final String deviceId) {
		final GtuDevice device = (GtuDevice) DeviceCache.getInstance().get(deviceId);
		// hasDeviceStatus is checked first, so the status is read only after one has been stored
		// for the device.
		return device.hasDeviceStatus() && device.getDeviceStatus().getLocation() != null;
	}

	private static int retrieving(final String deviceId) {
		return ((GtuDevice) DeviceCache.getInstance().get(deviceId)).getRetrievingStatus();
	}

	private static long since(final String deviceId) {
		return ((GtuDevice) DeviceCache.getInstance().get(deviceId)).getRetrievingSince();
	}

	private static String text(final View view, final int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private AlertDialog latestAlert() {
		// Idling the main looper first runs any posted work that shows a dialog, so the latest
		// dialog is the current one.
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void devicesAndSessionsOnTheMapAndInTheList() throws Exception {
		ScreenTestSupport.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		// Inviting this account creates the shared session that later appears in the list.
		ScreenTestSupport.invite(mServer, "sam@example.com");
		final MainActivity map = openMap();
		// With the shared session present, the map first raises the general expiry warning, which
		// is accepted before the status rows are read.
		final AlertDialog expired = latestAlert();
		assertEquals(mContext.getString(R.string.general_expiry_warning), shadowOf(expired).getMessage().toString());
		expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(mContext.getString(R.string.signed_in), text(map.getWindow().getDecorView(), R.id.status));
		assertEquals(ScreenTestSupport.USER, text(map.getWindow().getDecorView(), R.id.loginid));

		// A tap on Buddy's marker shows its bubble; a tap on the bubble opens its details.
		final MapView mapView = (MapView) map.findViewById(R.id.mapview);
		final android.location.Location buddy = ((GtuDevice) DeviceCache.getInstance().get("38179990"))
				.getDeviceStatus().getLocation();
		// GeoPoint takes microdegrees, so degrees are multiplied by 1e6 and truncated to int
		// before projecting.
		final Point at = mapView.getProjection().toPixels(
				new GeoPoint((int) (buddy.getLatitude() * 1e6), (int) (buddy.getLongitude() * 1e6)), new Point());
		final long now = SystemClock.uptimeMillis();
		// The tap lands 10 pixels above the device's projected point; the bubble found by tag
		// afterwards shows that it hit Buddy's marker.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 10, 0));
		ShadowLooper.idleMainLooper();
		// Bubbles are found by a view tag equal to the device id.
		final View bubble = map.getWindow().getDecorView().findViewWithTag("38179990");
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("Buddy", text(bubble, R.id.name));
		bubble.performClick();
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("38179990", details.getStringExtra("deviceInfo"));

		// The slide-in list: my devices, then the tracking session shared with me.
		map.findViewById(R.id.device_list_btn).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.devicelistlayout).getVisibility());
		final ListView list = (ListView) map.findViewById(R.id.devicelist);
		final ListAdapter rows = list.getAdapter();
		// Five rows: a header, the two devices, a second header, and the one session shared with
		// this account.
		assertEquals(5, rows.getCount());
		assertEquals(mContext.getString(R.string.my_devices), rows.getItem(0));
		assertEquals("Rambo", ((Device) rows.getItem(1)).getName());
		assertEquals("Buddy", ((Device) rows.getItem(2)).getName());
		assertEquals(mContext.getString(R.string.tracking_sessions_header), rows.getItem(3));
		final Device session = (Device) rows.getItem(4);
		assertEquals("Rambo", session.getName());
		assertEquals(Device.DeviceType.FRIEND_DEVICE, session.getDeviceType());

		// Tapping my device closes the list and shows it on the map; its info button opens details.
		list.performItemClick(rows.getView(1, null, list), 1, rows.getItemId(1));
		assertEquals(View.GONE, map.findViewById(R.id.devicelistlayout).getVisibility());
		assertEquals("Rambo", text(map.getWindow().getDecorView().findViewWithTag("38179989"), R.id.name));
		// The info button sits inside the row view, so clicking it on a fresh row opens details
		// without touching the list.
		rows.getView(1, null, list).findViewById(R.id.infobutton).performClick();
		details = shadowOf(map).getNextStartedActivity();
		assertEquals("38179989", details.getStringExtra("deviceInfo"));

		// Tapping the shared session follows it.
		list.performItemClick(rows.getView(4, null, list), 4, rows.getItemId(4));
		final Intent follow = shadowOf(map).getNextStartedActivity();
		assertEquals(TrackDeviceActivity.class.getName(), follow.getComponent().getClassName());
		assertEquals(session.getSessionId(), follow.getStringExtra("session"));
		assertTrue(follow.getBooleanExtra("isFriend", false));

		// After the menu's refresh the session is still found by the id the map hands on.
		shadowOf(map).clickMenuItem(R.id.refreshmenu);
		// A refresh puts a new session object in FriendDeviceCache under the same id. Waiting
		// until the cached object is no longer the one read earlier shows the refresh has landed.
		ScreenTestSupport.await(() -> FriendDeviceCache.getInstance().getDevice(session.getSessionId()) != session);
		ShadowLooper.idleMainLooper();
		// Tapping the same position after the refresh must still hand on the session id, and
		// TrackDeviceActivity must find the session and stay open.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		final Intent again = shadowOf(map).getNextStartedActivity();
		assertEquals(session.getSessionId(), again.getStringExtra("session"));
		assertFalse(Robolectric.buildActivity(TrackDeviceActivity.class, again).create().get().isFinishing());
	}

	@Test
	public void aBubbleStaysOnItsDeviceThroughTheLocationUpdate() throws Exception {
		final MainActivity map = openMap();
		map.findViewById(R.id.device_list_btn).performClick();
		final ListView list = (ListView) map.findViewById(R.id.devicelist);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		final View bubble = map.getWindow().getDecorView().findViewWithTag("38179990");
		assertEquals("Buddy", text(bubble, R.id.name));

		// The devices are pinged 15 s after their last position, and each answer places its marker
		// anew; the bubble is looked at after every step the map takes.
		ScreenTestSupport.await(() -> since("38179989") > 0 && since("38179990") > 0);
		// A short real-time pause comes before the looper's clock is moved on.
		Thread.sleep(200);
		final ShadowLooper looper = shadowOf(map.getMainLooper());
		// Advancing 16 s carries the map past its 15 s ping.
		looper.idleFor(Duration.ofSeconds(16));
		final long end = System.currentTimeMillis() + 20000;
		// Polls up to 20 s of real time for both devices to reach status 3, because the answers
		// arrive on other threads; the loop ends at the deadline without failing.
		while ((retrieving("38179989") != 3 || retrieving("38179990") != 3) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(500);
		// Running the queued tasks one at a time, with the bubble checked after each, catches any
		// step that moves it to another device even briefly.
		while (!looper.isIdle()) {
			looper.runOneTask();
			assertEquals("38179990", bubble.getTag());
			assertEquals("Buddy", text(bubble, R.id.name));
		}
		bubble.performClick();
		assertEquals("38179990", shadowOf(map).getNextStartedActivity().getStringExtra("deviceInfo"));
	}

	@Test
	public void theUpdatingMessageGoesForAnAccountOfNavigators() throws Exception {
		final MainActivity map = signInToMap("lee@example.com", "nuvi4lee");
		final PNDDevice nuvi = (PNDDevice) DeviceCache.getInstance().get("38180050");
		// Once the navigator's location is known, the message must read acquiring, and it must
		// later be hidden.
		ScreenTestSupport.await(() -> nuvi.getLastKnownLocation() != null);
		assertEquals(mContext.getString(R.string.acquiring_updated_device_data), text(map.getWindow().getDecorView(), R.id.message));
		ScreenTestSupport.await(() -> map.findViewById(R.id.messagelayout).getVisibility() != View.VISIBLE);
	}

	@Test
	public void endedSessionsOfTwoNavigatorsAreBothDroppedAtRefresh() throws Exception {
		// This case needs a different data file, so the per-test server is swapped; tearDown then
		// stops the new one.
		mServer.stop();
		mServer = ScreenTestSupport.startService("src/test/resources/two-navigators.txt");
		final MainActivity map = signInToMap("kim@example.com", "two4kim");
		final Device nuvi = DeviceCache.getInstance().get("38180071");
		final Device van = DeviceCache.getInstance().get("38180072");
		ScreenTestSupport.await(() -> nuvi.getSessionId() != null && van.getSessionId() != null);
		// Each pair is a unit id and the second argument getContinuousTrackingSessions takes; the
		// first master session of each unit is stopped.
		for (String[] unit : new String[][] { { "38180071", "73XYZA" }, { "38180072", "74BCDE" } }) {
			QueryManager.stopContinuousTrackingSession(mContext, QueryManager.getContinuousTrackingSessions(mContext,
					unit[0], unit[1]).call().values().iterator().next().getMasterSessionUuid()).call();
		}
		shadowOf(map).clickMenuItem(R.id.refreshmenu);
		// Both session ids must clear, not only the first.
		ScreenTestSupport.await(() -> nuvi.getSessionId() == null && van.getSessionId() == null);
	}

	@Test
	public void menuRefreshLayersAboutEnvironmentAndSignOut() throws Exception {
		// 24 * 60 * 60 * 1000 ms is one day; the long literal keeps the product in long.
		final long paid = System.currentTimeMillis() + 24 * 60 * 60 * 1000L;
		mServer.setPlanPaid("38179989", paid);
		mServer.setPlanPaid("38179990", paid);
		final MainActivity map = openMap();
		final ShadowActivity shadow = shadowOf(map);

		// The devices are pinged 15 s after their last position; once both answered, refresh asks again.
		shadowOf(map.getMainLooper()).idleFor(Duration.ofSeconds(16));
		ScreenTestSupport.await(() -> retrieving("38179989") == 3 && retrieving("38179990") == 3
				&& map.findViewById(R.id.messagelayout).getVisibility() != View.VISIBLE);
		// A fresh RoboMenu passed through create and prepare shows what the menu offers now.
		final Menu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		map.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.refreshmenu).isEnabled());
		shadow.clickMenuItem(R.id.refreshmenu);
		// Right after refresh, the first device's status is back to 1 and the updating message is
		// shown.
		assertEquals(1, retrieving("38179989"));
		assertEquals(mContext.getString(R.string.acquiring_updated_device_data), text(map.getWindow().getDecorView(), R.id.message));
		assertEquals(View.VISIBLE, map.findViewById(R.id.messagelayout).getVisibility());

		shadow.clickMenuItem(R.id.maplayersmenu);
		final AlertDialog layers = latestAlert();
		assertEquals(mContext.getString(R.string.satellite), layers.getListView().getAdapter().getItem(0));
		// Picking the first item, satellite, and confirming with OK must switch the MapView to
		// satellite.
		layers.getListView().performItemClick(layers.getListView().getChildAt(0), 0, 0);
		layers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(((MapView) map.findViewById(R.id.mapview)).isSatellite());

		shadow.clickMenuItem(R.id.aboutmenu);
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadow.getNextStartedActivity()).setup().get();
		assertTrue(text(about.getWindow().getDecorView(), R.id.version).contains("1.0"));
		about.findViewById(R.id.okbutton).performClick();
		assertTrue(about.isFinishing());

		shadow.clickMenuItem(R.id.switchenvmenu);
		final AlertDialog environments = latestAlert();
		assertTrue(environments.isShowing());
		assertEquals(5, environments.getListView().getAdapter().getCount());
		environments.dismiss();

		final Button signInOut = (Button) map.findViewById(R.id.signin_btn);
		assertEquals(mContext.getString(R.string.logout), signInOut.getText().toString());
		// Signing out changes the button's text and status, clears the saved password and empties
		// DeviceCache.
		signInOut.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(mContext.getString(R.string.logon), signInOut.getText().toString());
		assertEquals(mContext.getString(R.string.not_signed_in), text(map.getWindow().getDecorView(), R.id.status));
		assertEquals("", mContext.getSharedPreferences("loginmode", Context.MODE_PRIVATE).getString("password", ""));
		assertEquals(0, DeviceCache.getInstance().size());
		signInOut.performClick();
		final ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
		assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		// Signing in again from the map starts SignInActivity for a result, with a mode extra of
		// 100.
		assertEquals(100, signIn.intent.getIntExtra("mode", 0));
	}

	@Test
	public void emptyRowsWhenSignedOutOrWithoutDevices() throws Exception {
		// With loginstatus 2 the list holds only its header and the devices-unavailable row, and
		// nothing is started.
		final MainActivity signedOut = Robolectric.buildActivity(MainActivity.class,
				new Intent(mContext, MainActivity.class).putExtra("loginstatus", 2)).setup().get();
		ListAdapter rows = ((ListView) signedOut.findViewById(R.id.devicelist)).getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals(mContext.getString(R.string.devices_unavailable), rows.getItem(1));
		assertEquals(null, shadowOf(signedOut).getNextStartedActivity());

		final MainActivity noDevices = Robolectric.buildActivity(MainActivity.class,
				new Intent(mContext, MainActivity.class).putExtra("loginstatus", 1)).setup().get();
		rows = ((ListView) noDevices.findViewById(R.id.devicelist)).getAdapter();
		assertEquals(mContext.getString(R.string.no_devices), rows.getItem(1));
		// With loginstatus 1 but an empty cache, the map shows no_devices and starts
		// SignInActivity with autologin set to true.
		final Intent again = shadowOf(noDevices).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), again.getComponent().getClassName());
		assertTrue(again.getBooleanExtra("autologin", false));
	}
}
