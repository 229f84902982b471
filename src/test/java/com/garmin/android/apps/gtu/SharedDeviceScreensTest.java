/*
 * Tests for the device details screen and the status, track log and follow screens it opens, run
 * under Robolectric against a local service that is started before each test and stopped after it.
 * Each test reaches the details screen in one of two ways: openOwnDetails signs in, fills
 * DeviceCache and taps the device on the map, while openFriendDetails creates a shared session,
 * takes the invitation link from the captured mail, accepts it and opens the details from the
 * tracking screen's menu. Robolectric records the intents a screen starts but does not run them,
 * so each step builds the next activity from the recorded intent. openFriendDetails leaves the
 * owner's session id in mMasterSessionId, and expiredSessionClosesTheTrackLog uses it to end the
 * session.
 */
package com.garmin.android.apps.gtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.domain.PNDDevice;
import com.garmin.android.apps.gtu.map.CustomMyLocationOverlay;
import com.garmin.android.apps.gtu.map.TrackDeviceOverlay;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.google.android.maps.MapView;

import standin.server.StandInServer;

/**
 * A shared device's details, status and 20-minute track log: for the own navigator of
 * lee@example.com from the map, and for Rambo's session that jane@example.com shares with
 * sam@example.com, opened from the invitation link the stand-in hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedDeviceScreensTest {

	/**
	 * Id of the navigator that the own-device tests open; it is the DeviceCache key, the icon
	 * file's base name and the expected "deviceInfo" extra of the follow intent.
	 */
	private static final String PND = "38180050";

	private StandInServer mServer;
	private Application mContext;
	/**
	 * Set only by openFriendDetails, from the first key of the map that the add-session query
	 * returns.
	 */
	private String mMasterSessionId;

	@Before
	public void startService() throws Exception {
		mServer = ScreenTestSupport.startService();
		mContext = RuntimeEnvironment.getApplication();
		// Both caches are process-wide singletons, so they are emptied before each test; otherwise
		// devices cached by an earlier test would still be found here.
		DeviceCache.getInstance().clear();
		FriendDeviceCache.getInstance().clear();
	}

	@After
	public void stopService() {
		mServer.stop();
	}

	@Test
	public void ownDeviceDetailsFromTheMapNavigateAndFollow() throws Exception {
		final TrackingSessionDetailsActivity details = openOwnDetails();
		assertEquals("Lee's nuvi", ((TextView) details.findViewById(R.id.navbarname)).getText().toString());
		assertFalse(details.findPreference("destination").isEnabled());

		click(details, "current_location");
		// Splitting on either the prefix or a comma turns "google.navigation:q=39.0711,-94.5204"
		// into ["", "39.0711", "-94.5204"], so the latitude is at index 1 and the longitude at
		// index 2.
		final String[] to = shadowOf(details).getNextStartedActivity().getDataString().split("google.navigation:q=|,");
		assertEquals(39.0711, Double.parseDouble(to[1]), 1e-6);
		assertEquals(-94.5204, Double.parseDouble(to[2]), 1e-6);

		click(details, "follow");
		final Intent follow = shadowOf(details).getNextStartedActivity();
		assertEquals(TrackDeviceActivity.class.getName(), follow.getComponent().getClassName());
		assertEquals(PND, follow.getStringExtra("deviceInfo"));
		// The follow screen is built from that intent to check that it takes the device id and
		// does not close itself at once.
		assertFalse(Robolectric.buildActivity(TrackDeviceActivity.class, follow).setup().get().isFinishing());
	}

	@Test
	public void photoIsPickedAndDeleted() throws Exception {
		final TrackingSessionDetailsActivity details = openOwnDetails();
		// The photo is saved in the app's files directory under the device id plus ".png", so the
		// file's presence shows whether a pick or a delete took effect.
		final File icon = new File(details.getFilesDir(), PND + ".png");

		click(details, "photo");
		final AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		// With no photo set the dialog offers two choices, and item 0 starts a picker for a result
		// with ACTION_GET_CONTENT.
		assertEquals(2, choices.getListView().getAdapter().getCount());
		shadowOf(choices).clickOnItem(0);
		final Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker's answer is a 64 by 64 Bitmap in the "data" extra; receiveResult hands it to
		// the screen's onActivityResult.
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		assertTrue(icon.exists());
		assertEquals(details.getString(R.string.edit_pic), details.findPreference("photo").getTitle());

		click(details, "photo");
		final AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		// Once a photo exists the dialog offers a third choice, at index 2, which deletes it.
		assertEquals(3, again.getListView().getAdapter().getCount());
		shadowOf(again).clickOnItem(2);
		assertFalse(icon.exists());
		// Deleting clears both the saved file and the cached device's custom image, and the row
		// title goes back to the "set photo" text.
		assertNull(DeviceCache.getInstance().get(PND).getCustomImage());
		assertEquals(details.getString(R.string.set_photo), details.findPreference("photo").getTitle());
	}

	@Test
	public void ownDeviceStatusShowsWhatIsKnown() throws Exception {
		final TrackingSessionDetailsActivity details = openOwnDetails();
		click(details, "status");
		final PNDStatusActivity status = Robolectric.buildActivity(PNDStatusActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();

		assertFalse(status.isFinishing());
		// Each coordinate is shown as a hemisphere letter followed by degrees to six decimals, so
		// a longitude of -94.5204 appears as W94.520400.
		assertEquals("N39.071100, W94.520400", status.findPreference("location").getSummary());
		// The host geocoder shadow answers every lookup with an empty list, so the nearest address
		// shows as unknown.
		assertEquals(status.getString(R.string.unknown), status.findPreference("nearest_address").getSummary());
		// For the own device these three rows are not on the screen at all, so findPreference
		// returns null rather than an empty row.
		assertNull(status.findPreference("destination"));
		assertNull(status.findPreference("arrival_time"));
		assertNull(status.findPreference("expiry"));
	}

	@Test
	public void ownTrackLogStepsThroughTheLastTwentyMinutes() throws Exception {
		final TrackingSessionDetailsActivity details = openOwnDetails();
		click(details, "tracklog");
		final PNDTrackLogActivity log = Robolectric.buildActivity(PNDTrackLogActivity.class,
				shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
		final View previous = log.findViewById(R.id.previouspoint);
		final View next = log.findViewById(R.id.nextpoint);
		final TextView time = (TextView) log.findViewById(R.id.pointinfo);
		// The log loads off the main thread; the test waits until next becomes enabled, which
		// shows that points have arrived and the cursor stands on the first one.
		ScreenTestSupport.await(() -> next.isEnabled());

		// Of the navigator's three fixes, those of 12 and 3 minutes ago: the older one first, the
		// newer one last, marked as where the navigator is.
		// The track overlay goes first once the log is drawn; until then the my-location overlay stands alone.
		ScreenTestSupport.await(() -> !(((MapView) log.mMapView.getMapView()).getOverlays().get(0) instanceof CustomMyLocationOverlay));
		// Overlay points are in semicircles, where 2^31 stands for 180 degrees, so lat * 180 /
		// 2147483648 gives degrees; 39.0711 degrees is about 466,136,380 semicircles.
		final List<SemicirclePoint> points = ((TrackDeviceOverlay) log.mMapView.getOverlays().get(0)).getGeoPoints();
		assertEquals(2, points.size());
		assertEquals(39.0711, points.get(1).getLat() * 180.0 / 2147483648.0, 1e-6);
		// With two points and the cursor on the older one, previous starts disabled; a single step
		// forward reaches the last point, which disables next and changes the time label, and a
		// step back restores it.
		assertFalse(previous.isEnabled());
		final String first = time.getText().toString();
		next.performClick();
		assertTrue(previous.isEnabled());
		assertFalse(next.isEnabled());
		assertFalse(first.equals(time.getText().toString()));
		previous.performClick();
		assertEquals(first, time.getText().toString());
	}

	@Test
	public void friendSessionFromAnInvitationLink() throws Exception {
		final TrackingSessionDetailsActivity details = openFriendDetails();
		assertFalse(details.isFinishing());
		assertEquals("Rambo", ((TextView) details.findViewById(R.id.navbarname)).getText().toString());
		// A shared device has no follow row, so the lookup returns null.
		assertNull(details.findPreference("follow"));

		click(details, "status");
		final Intent status = shadowOf(details).getNextStartedActivity();
		assertFalse(Robolectric.buildActivity(PNDStatusActivity.class, status).setup().get().isFinishing());

		click(details, "tracklog");
		final PNDTrackLogActivity log = Robolectric.buildActivity(PNDTrackLogActivity.class,
				shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
		assertFalse(log.isFinishing());
		final TextView time = (TextView) log.findViewById(R.id.pointinfo);
		// The time label is filled only once the shared session's log has loaded, so the test
		// waits for any text to appear.
		ScreenTestSupport.await(() -> time.getText().length() > 0);
	}

	@Test
	public void expiredSessionClosesTheTrackLog() throws Exception {
		final TrackingSessionDetailsActivity details = openFriendDetails();
		// The session id named in the intent; the test uses it at the end to check that the friend
		// cache entry has been removed.
		final String session = details.getIntent().getStringExtra("session");
		click(details, "tracklog");
		final Intent open = shadowOf(details).getNextStartedActivityForResult().intent;
		final ActivityController<PNDTrackLogActivity> controller = Robolectric.buildActivity(PNDTrackLogActivity.class, open)
				.setup();
		final PNDTrackLogActivity log = controller.get();
		// The first fetch must finish before the session is stopped; the test takes the hiding of
		// the message layout as the sign that it has.
		ScreenTestSupport.await(() -> log.findViewById(R.id.trackmessagelayout).getVisibility() != View.VISIBLE);

		// The owner stops sharing; the next fetch, on coming back to the screen, finds it ended.
		ScreenTestSupport.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		assertNotNull(QueryManager.manageQuery(log, QueryManager.stopContinuousTrackingSession(mContext, mMasterSessionId)));
		Thread.sleep(5);
		controller.pause().resume();
		ScreenTestSupport.await(() -> expiredDialog() != null);
		// Confirming the dialog posts work to the main looper; idle runs that work, so finishing
		// and the result are in place before the checks below.
		expiredDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(log.isFinishing());
		assertNull(FriendDeviceCache.getInstance().getDevice(session));
		final Intent result = shadowOf(log).getResultIntent();
		assertTrue(result.getBooleanExtra("finish", false));
		// Delivering the log's result, which has "finish" set to true, to the details screen
		// closes that screen too, so an expired session closes both screens.
		shadowOf(details).receiveResult(open, shadowOf(log).getResultCode(), result);
		assertTrue(details.isFinishing());
	}

	/** Signs lee in, fills the device list as sign-in does and taps the navigator on the map. */
	private TrackingSessionDetailsActivity openOwnDetails() throws Exception {
		// Every device in the signed-in account is cached by its id, the same way the sign-in
		// screen fills the list.
		for (Device device : ScreenTestSupport.retrieveDevices(ScreenTestSupport.signIn("lee@example.com", "nuvi4lee"))) {
			DeviceCache.getInstance().add(device.getDeviceId(), device);
		}
		final MainActivity map = Robolectric.buildActivity(MainActivity.class,
				new Intent(mContext, MainActivity.class).putExtra("loginstatus", 1)).setup().get();
		final PNDDevice pnd = (PNDDevice) DeviceCache.getInstance().get(PND);
		// The map fetches device locations in the background; the bubble is tapped only once the
		// cached navigator has a location.
		ScreenTestSupport.await(() -> pnd.getLastKnownLocation() != null);
		map.onBubbleTap(PND);
		final TrackingSessionDetailsActivity details = Robolectric.buildActivity(TrackingSessionDetailsActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		assertFalse(details.isFinishing());
		return details;
	}

	/**
	 * Jane shares Rambo with sam by e-mail; sam, signed in on this phone, opens the link, agrees,
	 * and opens the details from the followed device's menu.
	 */
	@SuppressWarnings("unchecked")
	private TrackingSessionDetailsActivity openFriendDetails() throws Exception {
		ScreenTestSupport.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		// Marks the shared device's plan as paid until one day from now, since 24 * 60 * 60 * 1000
		// = 86,400,000 ms.
		mServer.setPlanPaid("38179989", System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
		final NotificationInfo sam = new NotificationInfo();
		sam.setEmailAddress("sam@example.com");
		sam.setSelected(true);
		final List<NotificationInfo> subscribers = new ArrayList<NotificationInfo>();
		subscribers.add(sam);
		final PrintStream out = System.out;
		final ByteArrayOutputStream mailed = new ByteArrayOutputStream();
		// The invitation mail is printed to standard output, so output is sent to a buffer during
		// the query and restored in finally even if the query throws.
		System.setOut(new PrintStream(mailed, true));
		try {
			// Begun 25 minutes ago, so that Rambo's last fix lies within it.
			mMasterSessionId = ((Map<String, ?>) QueryManager.manageQuery(null, QueryManager.addContinuousTrackingSession(
					mContext, "98EFGH", "Follow me", "Rambo", System.currentTimeMillis() - 25 * 60 * 1000L,
					60 * 60 * 1000L, subscribers))).keySet().iterator().next();
		} finally {
			System.setOut(out);
		}
		// The first run of non-space characters starting with "http" in the captured mail is taken
		// as the invitation link.
		final Matcher link = Pattern.compile("http\\S+").matcher(mailed.toString());
		assertTrue(link.find());

		// The invited recipient's credentials are stored as the signed-in account, which is how
		// the invitation screen finds who is accepting.
		mContext.getSharedPreferences("loginmode", Context.MODE_PRIVATE).edit().putString("username", "sam@example.com")
				.putString("password", "walk2work").commit();
		mContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("playVideo", false).commit();
		final SessionInvitationActivity invitation = Robolectric.buildActivity(SessionInvitationActivity.class,
				new Intent(mContext, SessionInvitationActivity.class).putExtra("url", link.group())).setup().get();
		// ProgressDialog is a subclass of AlertDialog, so it is ruled out explicitly; otherwise
		// the loading spinner would count as the agreement dialog.
		ScreenTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the looper lets the accepted invitation start the tracking screen, whose intent
		// is read next.
		shadowOf(Looper.getMainLooper()).idle();

		final Activity track = Robolectric.buildActivity(TrackDeviceActivity.class,
				shadowOf(invitation).getNextStartedActivity()).setup().get();
		shadowOf(track).clickMenuItem(R.id.infomenu);
		return Robolectric.buildActivity(TrackingSessionDetailsActivity.class, shadowOf(track).getNextStartedActivity())
				.setup().get();
	}

	private static void click(final TrackingSessionDetailsActivity details, final String key) {
		// Calls the screen's preference click handler with its root screen and the row found by
		// key, as a tap on that row would.
		details.onPreferenceTreeClick(details.getPreferenceScreen(), details.findPreference(key));
	}

	/** The session-expired dialog, while it shows. */
	private AlertDialog expiredDialog() {
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The latest dialog counts only while it is showing and its message matches the expiry
		// text; otherwise this returns null and the await keeps polling.
		return dialog != null && dialog.isShowing() && mContext.getString(R.string.session_exp_msg)
				.equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
	}
}
