/*
 * Drives GarminTrackerLaunchActivity under Robolectric against a StandInServer started fresh for
 * each test, and checks where start-up leads in three cases. With nothing stored it plays the
 * splash video. With a stored sign-in it fills the device caches and then opens MainActivity. When
 * there is no network, the server is stopped or the password is refused, it shows dialogs with
 * Retry and Exit. launch writes the credentials and switches the splash off before building the
 * activity, so those tests go straight to sign-in, and awaitDialog polls until the wanted message
 * is showing.
 */
package com.garmin.android.apps.gtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.VideoView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.FriendDeviceCache;

import standin.server.StandInServer;

/**
 * Start-up (GarminTrackerLaunchActivity, as EulaActivity opens it): the first-run splash, then the
 * signed-out home; a stored sign-in loading devices and saved sessions before the map; and the
 * error dialogs with Retry and Exit.
 */
@RunWith(RobolectricTestRunner.class)
public class GarminTrackerLaunchActivityTest {

	/**
	 * The server is started in setUp and stopped in tearDown, and it is replaced partway through
	 * errorDialogsOfferRetryAndExit after that test stops it.
	 */
	private StandInServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = ScreenTestSupport.startService();
		mContext = RuntimeEnvironment.getApplication();
		// Both caches are singletons that outlive a test, so they are emptied here; otherwise
		// devices loaded earlier could satisfy the cache assertions.
		DeviceCache.getInstance().clear();
		FriendDeviceCache.getInstance().clear();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private GarminTrackerLaunchActivity launch(final String user, final String password) {
		// commit writes synchronously, so both preference files hold their values before the
		// activity is built and reads them.
		mContext.getSharedPreferences("loginmode", Context.MODE_PRIVATE).edit().putString("username", user)
				.putString("password", password).commit();
		// playVideo false skips the splash, so sign-in starts at once.
		mContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("playVideo", false).commit();
		return Robolectric.buildActivity(GarminTrackerLaunchActivity.class,
				new Intent(mContext, GarminTrackerLaunchActivity.class)).setup().get();
	}

	@Test
	public void firstRunPlaysTheSplashThenOpensTheSignedOutHome() throws Exception {
		// Neither preference is written here, so the activity sees a first run and plays the
		// video.
		final GarminTrackerLaunchActivity start = Robolectric.buildActivity(GarminTrackerLaunchActivity.class,
				new Intent(mContext, GarminTrackerLaunchActivity.class)).setup().get();
		final ShadowVideoView video = shadowOf((VideoView) start.findViewById(R.id.tracker_animation));
		assertEquals("android.resource://com.garmin.android.apps.gtu/raw/tracker_small", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		start.getResources().openRawResource(R.raw.tracker_small).close();
		// Nothing may start while the video is still playing.
		assertNull(shadowOf(start).getNextStartedActivity());

		// Robolectric does not play video, so completion is fired by hand with a null player.
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(GtuHomePageActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
		// The read defaults to true, so this passes only if the activity itself wrote false after
		// the video ended.
		assertFalse(mContext.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("playVideo", true));
	}

	@Test
	public void storedSignInLoadsDevicesAndSessionsThenOpensTheMap() throws Exception {
		ScreenTestSupport.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		ScreenTestSupport.invite(mServer, "sam@example.com");
		final GarminTrackerLaunchActivity start = launch(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		// Sign-in finishes asynchronously, so the test polls with peek, which leaves the intent in
		// place for getNextStartedActivity below.
		ScreenTestSupport.await(() -> shadowOf(start).peekNextStartedActivity() != null);

		final Intent map = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1, map.getIntExtra("loginstatus", 0));
		assertFalse(map.getBooleanExtra("showDeviceList", true));
		// Both devices of the account are cached in this order.
		assertEquals(Arrays.asList("38179989", "38179990"), DeviceCache.getInstance().getDeviceIdList());
		assertEquals(1, FriendDeviceCache.getInstance().size());
		assertEquals("Rambo", FriendDeviceCache.getInstance().getDeviceList().get(0).getName());
	}

	@Test
	public void errorDialogsOfferRetryAndExit() throws Exception {
		final ConnectivityManager network = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back before Retry is pressed.
		final android.net.NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		final GarminTrackerLaunchActivity offline = launch(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final AlertDialog noNetwork = awaitDialog(R.string.no_connectivity);
		assertEquals(mContext.getString(R.string.retry), noNetwork.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(mContext.getString(R.string.exit_app), noNetwork.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// The network is restored before Retry, so the second attempt reaches the server and opens
		// MainActivity.
		shadowOf(network).setActiveNetworkInfo(connected);
		noNetwork.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenTestSupport.await(() -> shadowOf(offline).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());

		// With the server stopped, sign-in ends in the server_error dialog instead.
		mServer.stop();
		final GarminTrackerLaunchActivity down = launch(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		awaitDialog(R.string.server_error).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The Exit click's work runs on the main looper, and the activity is finishing only after
		// that looper is idled.
		ShadowLooper.idleMainLooper();
		assertTrue(down.isFinishing());
		// A new server is started and reassigned so that the next launch reaches it and tearDown
		// stops a live one.
		mServer = ScreenTestSupport.startService();

		final GarminTrackerLaunchActivity wrong = launch(ScreenTestSupport.USER, "wrong");
		// After a refused password, the positive button leads to the signed-out home.
		awaitDialog(R.string.invalid_credentials).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(GtuHomePageActivity.class.getName(), shadowOf(wrong).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Polls until the newest dialog is a showing AlertDialog with exactly this message;
	 * String.valueOf turns a null message into a string, so the comparison fails without throwing.
	 */
	private AlertDialog awaitDialog(final int message) throws InterruptedException {
		final String text = mContext.getString(message);
		ScreenTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& text.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
