/*
 * Each test builds a fresh sign-in screen, types into the two fields and clicks the button, with a
 * local service started before each test and stopped after it. The sign-in runs off the main
 * thread, so results are awaited by polling rather than read right after the click. awaitMap holds
 * the checks shared by every successful sign-in: the map intent, the OK result and the finishing
 * screen. DeviceCache is cleared first because it is a singleton and the tests compare its whole
 * id list.
 */
package com.garmin.android.apps.gtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.util.ApplicationMode;

import standin.server.StandInServer;

/**
 * Sign-in (as the signed-out home opens it): the button needs both fields; a good account opens
 * the map with its devices, a wrong password shows the invalid-credentials dialog, and the demo
 * account switches to demo mode with its device.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	private StandInServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = ScreenTestSupport.startService();
		DeviceCache.getInstance().clear();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Fills both fields before the click, because the button stays disabled until both have text.
	 */
	private SignInActivity signIn(final String user, final String password) {
		final SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.username)).setText(user);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.sign_in_btn).performClick();
		return screen;
	}

	private Intent awaitMap(final Activity screen) throws InterruptedException {
		// peekNextStartedActivity leaves the intent in place while polling; getNextStartedActivity
		// then takes it.
		ScreenTestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		final Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1, map.getIntExtra("loginstatus", 0));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		return map;
	}

	@Test
	public void goodAccountOpensTheMapWithItsDevices() throws Exception {
		final SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		final Button button = (Button) screen.findViewById(R.id.sign_in_btn);
		final EditText user = (EditText) screen.findViewById(R.id.username);
		final EditText password = (EditText) screen.findViewById(R.id.password);
		assertFalse(button.isEnabled());
		user.setText(ScreenTestSupport.USER);
		assertFalse(button.isEnabled());
		password.setText(ScreenTestSupport.PASSWORD);
		assertTrue(button.isEnabled());
		user.setText("");
		assertFalse(button.isEnabled());
		user.setText(ScreenTestSupport.USER);
		button.performClick();

		// The default passed here is true, so the check passes only if the sign-in set
		// "showDeviceList" to false explicitly.
		assertFalse(awaitMap(screen).getBooleanExtra("showDeviceList", true));
		// The ids must appear in this order, the order in which the account's devices were added
		// to the cache.
		assertEquals(Arrays.asList("38179989", "38179990"), DeviceCache.getInstance().getDeviceIdList());
		assertEquals(ApplicationMode.Mode.NORMAL, ApplicationMode.getInstance().getApplicationMode());
		// The username is saved in the "loginmode" preferences, the same file that
		// SharedDeviceScreensTest writes to preset a signed-in user.
		assertEquals(ScreenTestSupport.USER,
				screen.getSharedPreferences("loginmode", Context.MODE_PRIVATE).getString("username", ""));
	}

	@Test
	public void wrongPasswordShowsInvalidCredentials() throws Exception {
		final SignInActivity screen = signIn(ScreenTestSupport.USER, "wrong");
		final String message = screen.getString(R.string.invalid_credentials);
		// The test waits for the dialog with the invalid-credentials text specifically, because a
		// progress dialog may be the latest one while the request runs.
		ScreenTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());
		// A refused sign-in starts no activity, so the next started intent is null.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		// The refused password is sent once, not again on each retry.
		assertEquals(1, ShadowLog.getLogsForTag("GarminTrackerAuthenticationDelegate").stream()
				.filter(log -> log.msg.startsWith("Invalid credentials")).count());
	}

	@Test
	public void demoAccountSwitchesToDemoModeWithItsDevice() throws Exception {
		// The account "*demo" with password "tracker" passes the same checks as a real account
		// before the mode is tested.
		awaitMap(signIn("*demo", "tracker"));
		assertEquals(ApplicationMode.Mode.DEMO, ApplicationMode.getInstance().getApplicationMode());
		assertEquals(Collections.singletonList("38179989"), DeviceCache.getInstance().getDeviceIdList());
		// get(0) reads the cache by position, so this is the demo account's only device.
		assertEquals("Rambo", DeviceCache.getInstance().get(0).getName());
	}
}
