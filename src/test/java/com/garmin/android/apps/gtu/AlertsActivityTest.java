/*
 * Drives the alerts-and-recipients screens through Robolectric against a local service started
 * before each test, then reads back what was saved. The first test goes from the settings hub
 * through each child screen (battery level, speed, time zone, a new SMS recipient), leaves through
 * the save dialog, and checks the configuration the service returns. It then checks that the hub's
 * own save keeps those values alongside a power option. The second test runs in demo mode, where
 * the result is read from the device cache, and the third checks that both e-mail entry screens
 * refuse a malformed address.
 */
package com.garmin.android.apps.gtu;

import static com.garmin.android.apps.gtu.ScreenSteps.answer;
import static com.garmin.android.apps.gtu.ScreenSteps.click;
import static com.garmin.android.apps.gtu.ScreenSteps.hubIntent;
import static com.garmin.android.apps.gtu.ScreenSteps.message;
import static com.garmin.android.apps.gtu.ScreenSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.TimezoneUtil;
import com.garmin.proto.generated.GoFetchProto;

import standin.server.StandInServer;

/**
 * Alerts and recipients, reached from the settings hub: toggles, battery level, speed, time zone,
 * an SMS or e-mail recipient, saved on leaving; against the service stand-in and in demo mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsActivityTest {

	private static final String DEVICE_ID = ScreenSteps.DEVICE_ID;
	/**
	 * A second device on the signed-in account; its saved configuration supplies a recipient that
	 * this device's screen offers as well.
	 */
	private static final String OTHER_DEVICE_ID = "38179990";
	/**
	 * Each child(...) call below is matched by a returnTo(...) with the parent's controller once
	 * that child screen is done.
	 */
	private final ScreenSteps mSteps = new ScreenSteps();
	private StandInServer mServer;

	@Before
	public void setUp() throws Exception {
		// A fresh service for each test, so one test's saved settings never reach the next.
		mServer = ScreenTestSupport.startService();
		// As the launch screen does before anything else.
		TimezoneUtil.initializeTimezoneMappings(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Runs after a failed test too, so the service is stopped whatever the test's outcome.
		mServer.stop();
	}

	@Test
	public void alertsAndSmsRecipientAreSavedOnLeaving() throws Exception {
		// Both devices are marked paid until one day ahead (86,400,000 ms is 24 hours) before
		// signing in.
		mServer.setPlanPaid(DEVICE_ID, System.currentTimeMillis() + 86400000L);
		mServer.setPlanPaid(OTHER_DEVICE_ID, System.currentTimeMillis() + 86400000L);
		// This first sign-in fills DeviceCache with the account's devices, which the next line
		// reads from.
		signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		// The account's other device already alerts sam, who is then offered here too.
		final DeviceConfig other = ((GtuDevice) DeviceCache.getInstance().get(OTHER_DEVICE_ID)).getDeviceConfig();
		final NotificationInfo sam = new NotificationInfo();
		sam.setEmailAddress("sam@example.com");
		sam.setSelected(true);
		other.getBatteryAlertNotifications().add(sam);
		// manageQuery needs an Activity to run the query in, so a bare one is built just for it;
		// the save must succeed for the rest to hold.
		assertTrue(QueryManager.manageQuery(Robolectric.buildActivity(Activity.class).get(),
				QueryManager.saveDeviceSettings(RuntimeEnvironment.getApplication(), other)));
		// Signing in again reloads the cache from the service, so the hub sees sam on the other
		// device.
		signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final ActivityController<SettingsActivity> hub = Robolectric.buildActivity(
				SettingsActivity.class, hubIntent(SettingsActivity.class)).setup();
		click(hub.get(), "Alerts and recipients");
		// The hub opens the alerts screen for a result; the intent is kept so that result can be
		// handed back to the hub near the end.
		final Intent opened = shadowOf(hub.get()).getNextStartedActivityForResult().intent;
		final ActivityController<NotificationListActivity> screen = Robolectric.buildActivity(
				NotificationListActivity.class, opened).setup();
		final NotificationListActivity alerts = screen.get();

		// Turns the GPS alert on; saved.isGpsFixLostAlertEnabled() is checked below.
		toggle(alerts, "GPS signal lost");
		// sam is listed for this device but starts unchecked; the click below selects sam.
		assertFalse(recipient(alerts, "sam@example.com").isChecked());
		click(alerts, "sam@example.com");

		click(alerts, "Battery below 20%");
		final BatteryAlertOptionsActivity battery = mSteps.child(alerts, BatteryAlertOptionsActivity.class);
		// The 40 chosen here is later read back as getBatteryAlertLevel1().
		click(battery, "40");
		mSteps.returnTo(screen, battery);

		// The alert is switched on first, then its row is clicked to open the value editor.
		toggle(alerts, "Speed exceeds");
		click(alerts, "Speed exceeds");
		final CustomTextActivity speed = mSteps.child(alerts, CustomTextActivity.class);
		((EditText) speed.findViewById(R.id.field)).setText("90");
		((Spinner) speed.findViewById(R.id.values)).setSelection(1);
		// Lets the spinner's selection reach its listener before OK reads it; position 1 is saved
		// as KPH.
		shadowOf(Looper.getMainLooper()).idle();
		speed.findViewById(R.id.ok).performClick();
		mSteps.returnTo(screen, speed);

		click(alerts, "Time zone");
		final TimezoneActivity zones = mSteps.child(alerts, TimezoneActivity.class);
		// The zone list must hold 86 entries; Tokyo is later stored as Asia_Tokyo.
		assertEquals(86, zones.getListView().getAdapter().getCount());
		click(zones, "Tokyo");
		zones.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mSteps.returnTo(screen, zones);

		click(alerts, "Add a recipient");
		final AddNotificationMethodActivity add = mSteps.child(alerts, AddNotificationMethodActivity.class);
		final Spinner carriers = (Spinner) add.findViewById(R.id.phonecarrier);
		// The carrier list fills in the background, so the test waits for it before touching the
		// form.
		ScreenTestSupport.await(() -> carriers.getAdapter() != null && carriers.getAdapter().getCount() > 0);
		((Spinner) add.findViewById(R.id.methodtype)).setSelection(1);
		final Spinner countries = (Spinner) add.findViewById(R.id.carriercountry);
		// 37 countries with United States preselected; position 13 must be Germany.
		assertEquals(37, countries.getAdapter().getCount());
		assertEquals("United States", countries.getSelectedItem());
		countries.setSelection(13);
		// Runs the country listener, which sets the +49 calling code and the O2 carrier checked
		// next.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Germany", countries.getSelectedItem());
		assertEquals("+49", ((EditText) add.findViewById(R.id.callingcode)).getText().toString());
		assertEquals("O2", carriers.getSelectedItem());
		((EditText) add.findViewById(R.id.number)).setText("1715550123");
		add.findViewById(R.id.ok).performClick();
		mSteps.returnTo(screen, add);
		// The new recipient comes back checked, and sam stays checked.
		assertTrue(recipient(alerts, "1715550123").isChecked());
		assertTrue(recipient(alerts, "sam@example.com").isChecked());

		// Back asks whether to save; the positive answer saves and finishes with RESULT_OK.
		alerts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(alerts.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(alerts).getResultCode());

		final DeviceConfig saved = QueryManager.manageQuery(alerts,
				QueryManager.getDeviceConfiguration(RuntimeEnvironment.getApplication(), DEVICE_ID));
		assertTrue(saved.isGpsFixLostAlertEnabled());
		// A delta of 0 demands the exact level.
		assertEquals(40, saved.getBatteryAlertLevel1(), 0);
		assertEquals(90, saved.getSpeedAlertLevel(), 0);
		assertEquals(GoFetchProto.SpeedAlertMetric.KPH, saved.getSpeedAlertMetric());
		assertEquals("Asia_Tokyo", saved.getTimezone());
		final List<NotificationInfo> recipients = saved.getBatteryAlertNotifications();
		// The new SMS recipient is at index 0 and sam at index 1.
		assertEquals(2, recipients.size());
		assertEquals("sam@example.com", recipients.get(1).getEmailAddress());
		assertEquals("1715550123", recipients.get(0).getSmsPhoneNumber());
		assertEquals("5700100057254688", recipients.get(0).getSmsDomain());
		// The calling code is stored without the plus sign shown on screen.
		assertEquals("49", recipients.get(0).getCountryCallingCode());

		// Back on the hub, power saving is chosen; leaving the hub saves its copy of the settings.
		hub.pause();
		// Hands the alerts result to the hub as the platform would on return, between pause and
		// resume.
		shadowOf(hub.get()).receiveResult(opened, Activity.RESULT_OK, shadowOf(alerts).getResultIntent());
		hub.resume();
		click(hub.get(), "Power options");
		final PowerOptionsActivity power = mSteps.child(hub.get(), PowerOptionsActivity.class);
		click(power, "Power saving");
		power.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mSteps.returnTo(hub, power);
		// The hub's own Back and save must not overwrite the alert values saved earlier, as the
		// last two assertions check.
		hub.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(hub.get().isFinishing());
		// The finished alerts activity serves only as the host for this query.
		final DeviceConfig kept = QueryManager.manageQuery(alerts,
				QueryManager.getDeviceConfiguration(RuntimeEnvironment.getApplication(), DEVICE_ID));
		assertEquals(GoFetchProto.DevicePowerLevel.POWER_SAVING, kept.getPowerLevel());
		assertEquals(GoFetchProto.SpeedAlertMetric.KPH, kept.getSpeedAlertMetric());
		assertEquals("Asia_Tokyo", kept.getTimezone());
	}

	@Test
	public void demoAlertsWithNoTimeZoneYetAreSavedOnLeaving() throws Exception {
		// Demo credentials; no plan is set up and nothing goes to the service.
		signIn("*demo", "tracker");
		final ActivityController<NotificationListActivity> screen = Robolectric.buildActivity(
				NotificationListActivity.class, hubIntent(NotificationListActivity.class)).setup();
		final NotificationListActivity alerts = screen.get();

		click(alerts, "Time zone");
		final TimezoneActivity zones = mSteps.child(alerts, TimezoneActivity.class);
		click(zones, "Hawaii");
		zones.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mSteps.returnTo(screen, zones);
		// In demo mode this alert ends up off after the toggle, as checked below.
		toggle(alerts, "GPS signal lost");

		alerts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(alerts).getResultCode());
		// Demo changes are read from the device cache.
		final DeviceConfig cached = ((GtuDevice) DeviceCache.getInstance().get(DEVICE_ID)).getDeviceConfig();
		assertEquals("Pacific_Honolulu", cached.getTimezone());
		assertFalse(cached.isGpsFixLostAlertEnabled());
	}

	@Test
	public void invalidEmailIsRefusedAndValidOneReturned() throws Exception {
		signIn("*demo", "tracker");
		// Both e-mail entry screens are put through the same steps.
		for (Class<? extends Activity> type : List.of(AddNotificationMethodActivity.class, AddEmailNotificationActivity.class)) {
			final Activity add = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type))
					.setup().get();
			final EditText address = (EditText) add.findViewById(R.id.mailaddress);
			// An address with no dot after the at sign, which the screen refuses with
			// invalid_email.
			address.setText("jane@example");
			add.findViewById(R.id.ok).performClick();
			assertEquals(add.getString(R.string.invalid_email), shadowOf(message()).getMessage());
			answer(DialogInterface.BUTTON_POSITIVE);
			// After the dialog is dismissed, the screen stays open for another try.
			assertFalse(add.isFinishing());

			address.setText("ann@example.com");
			add.findViewById(R.id.ok).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
			// The accepted recipient is returned under the notificationInfo extra, already
			// selected.
			final NotificationInfo info = shadowOf(add).getResultIntent().getParcelableExtra("notificationInfo");
			assertEquals("ann@example.com", info.getEmailAddress());
			assertTrue(info.isSelected());
		}
	}

	/** Switches an alert on or off with the button in its row. */
	private static void toggle(final NotificationListActivity alerts, final String alert) {
		((ToggleButton) ScreenSteps.row(alerts, ScreenSteps.position(alerts, alert)).findViewById(R.id.togglebutton))
				.performClick();
	}

	/** The recipient's row. */
	private static CheckBoxPreference recipient(final NotificationListActivity alerts, final String recipient) {
		// Finds the row by its text through ScreenSteps.position; recipient rows are check-box
		// preferences.
		return (CheckBoxPreference) alerts.getListView().getAdapter().getItem(ScreenSteps.position(alerts, recipient));
	}
}
