/*
 * Opens links the way the platform would. A VIEW Intent with the BROWSABLE category is resolved
 * against the app's own manifest, and the resolved screen is built. Its terms are accepted, and
 * the chain of started Intents is followed through GarminTrackerLaunchActivity to
 * SessionInvitationActivity. Each test talks to a server that ScreenTestSupport starts fresh in
 * setUp, with both device caches emptied. The cases cover a full invitation, a link without its
 * token, a stored password the server refuses, a navigator session that later ends, and
 * one-time-update links with and without a destination.
 */
package com.garmin.android.apps.gtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.garmin.android.apps.gtu.db.DatabaseManager;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.UrlParser;

import standin.server.StandInServer;

/**
 * Links, opened through the launcher's VIEW filter as the platform does: an invitation link leads
 * through the terms to sign-in and on to following the shared device; a navigator's session link
 * is followed at once, and its session leaves the map's list once it has ended; a one-time-update
 * link shows the device's last position on a map.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	private StandInServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = ScreenTestSupport.startService();
		// Both caches are process-wide singletons, so devices from an earlier test would otherwise
		// still be listed here.
		DeviceCache.getInstance().clear();
		FriendDeviceCache.getInstance().clear();
	}

	@After
	public void tearDown() {
		// Each test's server is stopped here so that the next setUp starts its own.
		mServer.stop();
	}

	/** Opens the link at the launcher, accepts the agreement, and returns the screen the link leads to. */
	private Activity open(final String link) throws Exception {
		// setPackage limits resolution to this app, so the handler found is the app's own VIEW
		// filter and not another browsable activity.
		final Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
				.addCategory(Intent.CATEGORY_BROWSABLE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// resolveActivity reads the intent filters Robolectric loaded from the manifest; the class
		// name it returns is then loaded reflectively and started with the VIEW Intent.
		final String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(view, 0).activityInfo.name;
		// The cast requires the link handler to be the terms screen; any other handler fails here
		// with a ClassCastException.
		final EulaActivity eula = (EulaActivity) Robolectric.buildActivity(
				Class.forName(launcher).asSubclass(Activity.class), view.setClassName(RuntimeEnvironment.getApplication(), launcher))
				.setup().get();
		((CheckBox) eula.findViewById(R.id.eulaCheckbox)).setChecked(true);
		// Next is pressed only after the box is ticked; the Intent it starts is used to build the
		// launch activity.
		eula.findViewById(R.id.btn_next).performClick();
		final Activity start = Robolectric.buildActivity(GarminTrackerLaunchActivity.class,
				shadowOf(eula).getNextStartedActivity()).setup().get();
		// The launch activity must pass the link on unchanged in the url extra of the invitation
		// Intent.
		final Intent invitation = shadowOf(start).getNextStartedActivity();
		assertEquals(SessionInvitationActivity.class.getName(), invitation.getComponent().getClassName());
		assertEquals(link, invitation.getStringExtra("url"));
		final Activity screen = Robolectric.buildActivity(SessionInvitationActivity.class, invitation).setup().get();
		// The invitation screen moves on when its animation ends, so calling the completion
		// listener directly triggers that step without playing any video.
		shadowOf((VideoView) screen.findViewById(R.id.tracker_animation)).getOnCompletionListener().onCompletion(null);
		return screen;
	}

	@Test
	public void invitationLinkLeadsThroughTheTermsAndSignInToTheSharedDevice() throws Exception {
		// The inviting account signs in first, so invite can create a session on the server and
		// return its link.
		ScreenTestSupport.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final String link = ScreenTestSupport.invite(mServer, "sam@example.com");
		// The expected prefix is the server URL with its fixed PATH replaced by the track endpoint
		// and the session-id query.
		assertTrue(link.startsWith(mServer.getUrl().replace(StandInServer.PATH, "/track?trackingSessionId=")));
		final Activity invitation = open(link);
		final String terms = invitation.getString(R.string.secure_tracking_message);
		// The terms dialog appears only after a round trip to the server off the main thread,
		// hence the polling. The message is compared through String.valueOf because getMessage
		// returns a CharSequence.
		ScreenTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& terms.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button posted, which is what starts
		// sign-in.
		ShadowLooper.idleMainLooper();

		final Intent signInIntent = shadowOf(invitation).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), signInIntent.getComponent().getClassName());
		// The sign-in Intent must carry follow_me as true and a session extra, which the follow
		// Intent has to repeat.
		assertTrue(signInIntent.getBooleanExtra("follow_me", false));
		final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup().get();
		((EditText) signIn.findViewById(R.id.username)).setText("sam@example.com");
		((EditText) signIn.findViewById(R.id.password)).setText("walk2work");
		signIn.findViewById(R.id.sign_in_btn).performClick();
		ScreenTestSupport.await(() -> shadowOf(signIn).peekNextStartedActivity() != null);
		final Intent follow = shadowOf(signIn).getNextStartedActivity();
		assertEquals(TrackDeviceActivity.class.getName(), follow.getComponent().getClassName());
		assertEquals(signInIntent.getStringExtra("session"), follow.getStringExtra("session"));
		// The followed device is read back from FriendDeviceCache under that session id, and its
		// name must be the shared device's.
		assertEquals("Rambo", FriendDeviceCache.getInstance().getDevice(follow.getStringExtra("session")).getName());
	}

	@Test
	public void anInvitationLinkWithoutItsTokenIsRefusedAsExpired() throws Exception {
		ScreenTestSupport.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final String link = ScreenTestSupport.invite(mServer, "sam@example.com");
		// A new process: no token is left from an earlier link.
		final Field parser = UrlParser.class.getDeclaredField("sManager");
		parser.setAccessible(true);
		// Nulling the static sManager through reflection discards whatever the parser kept from
		// the earlier link.
		parser.set(null, null);
		// Cutting at &token= keeps the session id but drops the token and everything after it. A
		// link without &token= would make indexOf return -1, and substring would throw.
		final Activity invitation = open(link.substring(0, link.indexOf("&token=")));
		final String expired = invitation.getString(R.string.session_exp_msg);
		ScreenTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& expired.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
	}

	@Test
	public void aRefusedStoredPasswordOffersRetryAtTheInvitationLink() throws Exception {
		ScreenTestSupport.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final String link = ScreenTestSupport.invite(mServer, "sam@example.com");
		// Overwriting the saved credentials in the loginmode preferences with a wrong password
		// makes the server refuse the stored login when the link is opened.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginmode", Context.MODE_PRIVATE).edit()
				.putString("username", "sam@example.com").putString("password", "changed").commit();
		final Activity invitation = open(link);
		final String error = invitation.getString(R.string.server_error);
		ScreenTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& error.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		// The error dialog stays showing and the invitation screen stays open, so the link can be
		// retried from there.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(invitation.isFinishing());
	}

	@Test
	public void anEndedNavigatorSessionFollowedFromItsLinkLeavesTheMapListAtRefresh() throws Exception {
		// Lee's navigator shares its session (the data file's); its link is opened on this phone.
		final Context context = RuntimeEnvironment.getApplication();
		ScreenTestSupport.signIn("lee@example.com", "nuvi4lee");
		// The call runs as the navigator's account, with the ids from the server's data file. The
		// first master session returned is taken, and the uuid of its first child session goes
		// into the link.
		final ContinuousTrackingMasterSession shared = QueryManager.getContinuousTrackingSessions(context, "38180050", "61PQRS")
				.call().values().iterator().next();
		final String uuid = shared.getChildSessions().get(0).getSessionUuid();
		// A trackable-device query on that uuid yields the token that the link has to carry.
		final String token = QueryManager.getTrackableDevice(context, uuid, false, 0, 0, Device.DeviceType.FRIEND_DEVICE).call().getToken();
		final Activity invitation = open(mServer.getUrl().replace(StandInServer.PATH, "/track")
				+ "?trackingSessionId=" + uuid + "&token=" + token);
		// No terms dialog comes first here: the screen starts tracking on its own once the server
		// answers, so the test polls for the started Intent.
		ScreenTestSupport.await(() -> shadowOf(invitation).peekNextStartedActivity() != null);
		final Intent tracking = shadowOf(invitation).getNextStartedActivity();
		assertEquals(TrackDeviceActivity.class.getName(), tracking.getComponent().getClassName());
		// Following from the link records the session id in the database.
		assertTrue(DatabaseManager.doesSessionIdAlreadyExist(uuid));

		final MainActivity map = MainActivityTest.signInToMap("sam@example.com", "walk2work");
		final ListView list = (ListView) map.findViewById(R.id.devicelist);
		// The followed session is the last row of the map's list.
		assertEquals("Lee's nuvi", ((Device) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getName());
		// Lee ends the session; the map's refresh finds it ended.
		ScreenTestSupport.signIn("lee@example.com", "nuvi4lee");
		QueryManager.stopContinuousTrackingSession(context, shared.getMasterSessionUuid()).call();
		// Queries run as whichever account signed in last, so the test switches back to the
		// phone's account before refreshing the map.
		ScreenTestSupport.signIn("sam@example.com", "walk2work");
		shadowOf(map).clickMenuItem(R.id.refreshmenu);
		// The refresh removes the ended session from the database; the main looper is then idled
		// so the list reflects the change before its last row is read.
		ScreenTestSupport.await(() -> !DatabaseManager.doesSessionIdAlreadyExist(uuid));
		ShadowLooper.idleMainLooper();
		assertEquals("Sam's car", ((Device) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getName());
	}

	@Test
	public void oneTimeUpdateLinkShowsTheLastPositionOnAMap() throws Exception {
		// A one-time-update link carries everything in its query: position, nickname, report time,
		// travel mode, destination name and coordinates, and an arrival time.
		final String link = mServer.getUrl().replace(StandInServer.PATH, "/track")
				+ "?lat=38.8556&long=-94.799&nickname=Rambo&timestamp=1700000000000&transportationMode=PEDESTRIAN"
				+ "&destination=Kansas+City&destinationLat=39.0997&destinationLong=-94.5786&eta=2030-01-01T10:00:00.000+0000";
		final Activity invitation = open(link);
		// No server answer is awaited: the invitation screen starts OneTimeUpdateActivity directly
		// from the parsed query.
		final Intent update = shadowOf(invitation).getNextStartedActivity();
		assertEquals(OneTimeUpdateActivity.class.getName(), update.getComponent().getClassName());

		final OneTimeUpdateActivity map = Robolectric.buildActivity(OneTimeUpdateActivity.class, update).setup().visible().get();
		assertEquals("Rambo", ((TextView) map.findViewById(R.id.nickname)).getText().toString());
		// traveling_to is a format string, and the plus sign in the link's destination arrives
		// decoded as a space.
		assertEquals(String.format(map.getString(R.string.traveling_to), "Kansas City"),
				((TextView) map.findViewById(R.id.destination)).getText().toString());
		assertEquals(View.VISIBLE, map.findViewById(R.id.eta).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.timestamp).getVisibility());

		map.findViewById(R.id.go).performClick();
		// The go button opens a list dialog whose second item is navigation to the destination.
		final ListView choices = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		assertEquals(map.getString(R.string.navigate_to_dest), choices.getAdapter().getItem(1));
		choices.performItemClick(null, 1, 1);
		// The navigation URI uses the destination's coordinates from the link, not the device's
		// position.
		assertEquals("google.navigation:q=39.0997,-94.5786", shadowOf(map).getNextStartedActivity().getDataString());
	}

	@Test
	public void aSecondOneTimeUpdateLinkDropsTheFirstLinksDestination() throws Exception {
		final String track = mServer.getUrl().replace(StandInServer.PATH, "/track");
		// The first link sets a destination and an arrival time, while the second link carries
		// neither.
		open(track + "?lat=38.8556&long=-94.799&nickname=Rambo&destination=Boulder+Public+Library"
				+ "&destinationLat=40.0150&destinationLong=-105.2705&eta=2030-01-01T10:00:00.000+0000");
		final Intent update = shadowOf(open(track + "?lat=38.86&long=-94.8&nickname=Buddy")).getNextStartedActivity();
		final OneTimeUpdateActivity map = Robolectric.buildActivity(OneTimeUpdateActivity.class, update).setup().visible().get();
		assertEquals("Buddy", ((TextView) map.findViewById(R.id.nickname)).getText().toString());
		// Both views are GONE, so nothing from the first link's destination carries over to the
		// second.
		assertEquals(View.GONE, map.findViewById(R.id.destination).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.eta).getVisibility());
	}
}
