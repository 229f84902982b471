package com.garmin.android.apps.gtu;

import static com.garmin.android.apps.gtu.FenceAndSessionSteps.chooseMenuItem;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.clickPreference;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.next;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.press;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.recipient;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.returnResult;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingMasterSession;
import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.widget.TwoFieldsPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The continuous-tracking screens as the device's settings open them, against the service
 * stand-in (its plan paid by test code alone) and in demo mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuousTrackingScreensTest {

	/**
	 * Device id used as the DeviceCache key, the plan key on the service and the list's
	 * "deviceInfo" extra.
	 */
	private static final String RAMBO = "38179989";
	/**
	 * One hour in milliseconds, the unit of every session start and duration below.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	private StandInServer mServer;
	private Context mContext;

	@Before
	public void startService() throws Exception {
		// Each test gets a fresh service; it is stopped in stopService.
		mServer = ScreenTestSupport.startService();
		mContext = RuntimeEnvironment.getApplication();
		// Empties the device cache so no state from an earlier test is carried over; openList
		// reads the device back from it.
		DeviceCache.getInstance().clear();
	}

	@After
	public void stopService() {
		mServer.stop();
	}

	@Test
	public void sessionsListedByStateWithHoursLeftAndAllStopped() throws Exception {
		// Seeds one current session (started an hour ago, two hours long), one scheduled for
		// tomorrow and one expired (it ended four hours ago).
		final long now = payPlan();
		addServerSession(now - HOUR, 2 * HOUR, "mum@example.com");
		addServerSession(now + 24 * HOUR, 3 * HOUR, "dad@example.com", "gran@example.com");
		addServerSession(now - 5 * HOUR, HOUR);
		ScreenSteps.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final ContinuousTrackingSessionsActivity list = openList().get();

		// Headers are bare rows and sessions are "hours|invitees", so the three seeded sessions
		// land one under each header.
		assertEquals("[Current, 2 h|1 invitee, Scheduled, 3 h|2 invitees, Expired, 1 h|0 invitees]", rows(list));
		assertEquals(String.format(list.getString(R.string.ct_hrs_remaining), 44, 0), text(list, R.id.hrsRemaining));
		assertEquals(String.format(list.getString(R.string.ct_hrs_remaining_next), 50, 0), text(list, R.id.hrsRemainingNext));

		chooseMenuItem(list, R.id.stopmenu);
		press(awaitAlert(R.string.stop_session_warning), DialogInterface.BUTTON_POSITIVE);
		// Only a prefix is checked: the stopped session moves into Expired next to the old one, so
		// the tail of the string can vary.
		final String stopped = "[Current, " + list.getString(R.string.no_current_sessions) + ", Scheduled, 3 h|2 invitees, Expired, ";
		ScreenTestSupport.await(() -> rows(list).startsWith(stopped));
		assertEquals(0, currentOnServer());
		// The stopped session's unused hour is given back to this period.
		final String hoursBack = String.format(list.getString(R.string.ct_hrs_remaining), 44, 0).replace("0 min", "5\\d min");
		ScreenTestSupport.await(() -> text(list, R.id.hrsRemaining).matches(hoursBack));
	}

	@Test
	public void stoppingSessionsWithTheServiceGoneShowsTheStopError() throws Exception {
		final long now = payPlan();
		addServerSession(now - HOUR, 2 * HOUR, "mum@example.com");
		ScreenSteps.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final ContinuousTrackingSessionsActivity list = openList().get();
		// The service goes away after the list has loaded, so only the stop request fails.
		mServer.stop();

		chooseMenuItem(list, R.id.stopmenu);
		press(awaitAlert(R.string.stop_session_warning), DialogInterface.BUTTON_POSITIVE);
		assertTrue(awaitAlert(R.string.error_stopping_sessions).isShowing());
		// The list is unchanged: the current session stays, and the empty sections show their
		// placeholder text.
		assertEquals("[Current, 2 h|1 invitee, Scheduled, " + list.getString(R.string.no_scheduled_sessions) + ", Expired, "
				+ list.getString(R.string.no_expired_sessions) + "]", rows(list));
	}

	@Test
	public void sessionCreatedWithDateTimeDurationMessageAndInvitee() throws Exception {
		payPlan();
		ScreenSteps.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final ActivityController<ContinuousTrackingSessionsActivity> listScreen = openList();
		listScreen.get().findViewById(R.id.addbtn).performClick();
		final Intent create = next(listScreen.get());
		final ActivityController<CTSessionDetailsActivity> detailsScreen = Robolectric.buildActivity(CTSessionDetailsActivity.class, create).setup();
		final CTSessionDetailsActivity details = detailsScreen.get();

		final Calendar start = Calendar.getInstance();
		// Two days ahead, so the new session is scheduled rather than current.
		start.add(Calendar.DAY_OF_MONTH, 2);
		clickPreference(details, "date");
		final DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		press(date, DialogInterface.BUTTON_POSITIVE);
		setTime(details, 10, 30);
		// One step on the hour wheel and two on the minute wheel; the summary checked next shows
		// the value this gives.
		setDuration(details, 1, 2);
		assertEquals("2 h 30 min", details.findPreference("duration").getSummary());

		clickPreference(details, "message");
		final Intent message = next(details);
		// The message screen hands back its text in the "text" extra.
		returnResult(detailsScreen, message, new Intent().putExtra("text", "Follow our trip"));
		clickPreference(details, "addnotification");
		final Intent invitee = next(details);
		assertEquals(AddEmailNotificationActivity.class.getName(), invitee.getComponent().getClassName());
		returnResult(detailsScreen, invitee, new Intent().putExtra("notificationInfo", recipient("mum@example.com")));

		details.findViewById(R.id.savebtn).performClick();
		// Saving asks the user to accept the terms before anything is sent.
		press(awaitAlert(R.string.session_terms_conditions), DialogInterface.BUTTON_POSITIVE);
		ScreenTestSupport.await(details::isFinishing);

		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 30);
		// Seconds are zeroed but milliseconds are not, so both sides are divided by 1000 before
		// they are compared.
		start.set(Calendar.SECOND, 0);
		final ContinuousTrackingMasterSession session = serverSessions().values().iterator().next();
		assertEquals(start.getTimeInMillis() / 1000, session.getStartTime() / 1000);
		assertEquals(2 * HOUR + HOUR / 2, session.getTotalDuration());
		assertEquals("[mum@example.com]", invitees(session));
		// Handing the list a result makes it reload, so the new session shows under Scheduled.
		returnResult(listScreen, create, null);
		assertEquals("[Current, " + details.getString(R.string.no_current_sessions) + ", Scheduled, 2 h 30 min|1 invitee, Expired, "
				+ details.getString(R.string.no_expired_sessions) + "]", rows(listScreen.get()));
	}

	@Test
	public void scheduledSessionLengthenedInviteesChangedThenDeleted() throws Exception {
		final long now = payPlan();
		addServerSession(now + 24 * HOUR, HOUR, "dad@example.com", "gran@example.com");
		ScreenSteps.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final ContinuousTrackingSessionsActivity list = openList().get();
		// Row 3 is the session: the rows are "Current", its empty placeholder, "Scheduled", then
		// the session.
		ActivityController<CTSessionDetailsActivity> detailsScreen = openSession(list, 3);
		CTSessionDetailsActivity details = detailsScreen.get();
		// One hour step lengthens the one-hour session to the two hours checked below.
		setDuration(details, 1, 0);
		// Unticks gran, so together with mum's addition the invitees become dad and mum.
		clickRecipient(details, "gran@example.com");
		clickPreference(details, "addnotification");
		returnResult(detailsScreen, next(details), new Intent().putExtra("notificationInfo", recipient("mum@example.com")));
		details.findViewById(R.id.savebtn).performClick();
		ScreenTestSupport.await(details::isFinishing);

		ContinuousTrackingMasterSession session = serverSessions().values().iterator().next();
		assertEquals(2 * HOUR, session.getTotalDuration());
		assertEquals("[dad@example.com, mum@example.com]", invitees(session));

		details = openSession(list, 3).get();
		details.findViewById(R.id.deletebtn).performClick();
		press(awaitAlert(R.string.delete_session_warning), DialogInterface.BUTTON_POSITIVE);
		ScreenTestSupport.await(details::isFinishing);
		assertTrue(serverSessions().isEmpty());
	}

	@Test
	public void currentSessionStopped() throws Exception {
		final long now = payPlan();
		addServerSession(now - HOUR, 2 * HOUR, "mum@example.com");
		ScreenSteps.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		// Row 1 is the current session, right under the "Current" header.
		final CTSessionDetailsActivity details = openSession(openList().get(), 1).get();
		// A session that is already running cannot have its duration changed.
		assertFalse(details.findPreference("duration").isEnabled());

		details.findViewById(R.id.stopbtn).performClick();
		press(awaitAlert(R.string.stop_session_warning), DialogInterface.BUTTON_POSITIVE);
		ScreenTestSupport.await(details::isFinishing);
		assertEquals(0, currentOnServer());
		// The cached device copy must also show the session as expired, not just the service.
		assertEquals(ContinuousTrackingMasterSession.CTSessionStatus.EXPIRED,
				((GtuDevice) DeviceCache.getInstance().get(RAMBO)).getCTSessionsMap().values().iterator().next().getCTSessionStatus());
	}

	@Test
	public void sessionEndingInThePastOrLongerThanTheTimeLeftRefused() throws Exception {
		final TimeZone zone = TimeZone.getDefault();
		// Noon where the phone is, so that a time earlier today exists.
		final int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
		try {
			final long now = payPlan();
			// This session takes 48 of the plan's hours, leaving too few for the two-hour session
			// tried below.
			addServerSession(now + 2 * HOUR, 48 * HOUR);
			ScreenSteps.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
			final ContinuousTrackingSessionsActivity list = openList().get();
			list.findViewById(R.id.addbtn).performClick();
			final CTSessionDetailsActivity details = Robolectric.buildActivity(CTSessionDetailsActivity.class, next(list)).setup().get();

			// 10:00 on the start date the screen sets is already past, so saving is refused.
			setTime(details, 10, 0);
			details.findViewById(R.id.savebtn).performClick();
			press(awaitAlert(R.string.time_invalid), DialogInterface.BUTTON_POSITIVE);

			setTime(details, 14, 0);
			setDuration(details, 2, 0);
			details.findViewById(R.id.savebtn).performClick();
			// The refusal message is formatted with 2 and 0, the hours and minutes still left.
			press(awaitAlert(R.string.ctsession_invalid_duration, 2, 0), DialogInterface.BUTTON_POSITIVE);
			assertFalse(details.isFinishing());
			// Only the seeded session exists; neither refused save reached the service.
			assertEquals(1, serverSessions().size());
		} finally {
			// Restores the zone so later tests run in the default one.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void noSessionWhileThePlanIsUnpaid() throws Exception {
		ScreenSteps.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final ContinuousTrackingSessionsActivity list = openList().get();
		list.findViewById(R.id.addbtn).performClick();
		final CTSessionDetailsActivity details = Robolectric.buildActivity(CTSessionDetailsActivity.class, next(list)).setup().get();
		details.findViewById(R.id.savebtn).performClick();
		press(awaitAlert(R.string.session_terms_conditions), DialogInterface.BUTTON_POSITIVE);
		press(awaitAlert(R.string.error_saving_session), DialogInterface.BUTTON_POSITIVE);
		assertTrue(serverSessions().isEmpty());
	}

	@Test
	public void demoSessionsListedAndOneCreated() throws Exception {
		ScreenSteps.signIn("*demo", "tracker");
		final ActivityController<ContinuousTrackingSessionsActivity> listScreen = openList();
		final ContinuousTrackingSessionsActivity list = listScreen.get();
		assertEquals("[Current, 5 h|1 invitee, Scheduled, 4 h|1 invitee, 5 h|1 invitee, Expired, 5 h|1 invitee, 4 h|1 invitee]", rows(list));
		assertEquals(String.format(list.getString(R.string.ct_hrs_remaining), 45, 0), text(list, R.id.hrsRemaining));

		list.findViewById(R.id.addbtn).performClick();
		final Intent create = next(list);
		final ActivityController<CTSessionDetailsActivity> detailsScreen = Robolectric.buildActivity(CTSessionDetailsActivity.class, create).setup();
		clickPreference(detailsScreen.get(), "addnotification");
		returnResult(detailsScreen, next(detailsScreen.get()), new Intent().putExtra("notificationInfo", recipient("mum@example.com")));
		detailsScreen.get().findViewById(R.id.savebtn).performClick();
		ScreenTestSupport.await(detailsScreen.get()::isFinishing);
		returnResult(listScreen, create, null);
		// The new one-hour session goes under Current after the demo's own current session.
		assertTrue(rows(list).startsWith("[Current, 5 h|1 invitee, 1 h|1 invitee, Scheduled"));
	}

	// ------------------------------------------------------------------ helpers

	/** Pays the plan for a month (test code only) and returns now. */
	private long payPlan() {
		// The same now is returned so that callers place sessions relative to the time the plan
		// was paid.
		final long now = System.currentTimeMillis();
		// The plan stays paid for 20 days from now.
		mServer.setPlanPaid(RAMBO, now + 20 * 24 * HOUR);
		return now;
	}

	/** The sessions list as the device's settings open it, once its queries are answered. */
	private ActivityController<ContinuousTrackingSessionsActivity> openList() throws InterruptedException {
		final ActivityController<ContinuousTrackingSessionsActivity> screen = Robolectric.buildActivity(
				ContinuousTrackingSessionsActivity.class, new Intent(mContext, ContinuousTrackingSessionsActivity.class).putExtra("deviceInfo", RAMBO)).setup();
		final GtuDevice device = (GtuDevice) DeviceCache.getInstance().get(RAMBO);
		// Waits until the device's remaining time has loaded and a dialog has been shown and
		// dismissed again, which is when the list's queries have been answered.
		ScreenTestSupport.await(() -> device.getCTRemaining() > 0 && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	/** Opens the session in the given row of the list, as a tap on it does. */
	private static ActivityController<CTSessionDetailsActivity> openSession(final ContinuousTrackingSessionsActivity list, final int row) {
		final ListView sessions = (ListView) list.findViewById(R.id.sessionsList);
		// The row index doubles as the item id; the list then starts the details screen, whose
		// Intent is read by next.
		sessions.performItemClick(null, row, row);
		return Robolectric.buildActivity(CTSessionDetailsActivity.class, next(list)).setup();
	}

	/** Ticks or unticks an invitee's row. */
	private static void clickRecipient(final CTSessionDetailsActivity details, final String email) {
		final ListView list = details.getListView();
		// Only preference rows whose title equals the address count; if none matches the test
		// fails.
		for (int i = 0; i < list.getCount(); i++) {
			final Object row = list.getItemAtPosition(i);
			if (row instanceof android.preference.Preference && email.equals(String.valueOf(((android.preference.Preference) row).getTitle()))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no invitee " + email);
	}

	/** Picks the session's start time. */
	private static void setTime(final CTSessionDetailsActivity details, final int hour, final int minute) {
		clickPreference(details, "start_time");
		final TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		press(time, DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits for the alert with the given formatted message. */
	private static android.app.AlertDialog awaitAlert(final int message, final Object... values) throws InterruptedException {
		// The message is formatted with values, as with the hours-left refusal; unlike the shared
		// helper, a dialog matches on its text whether or not it is still showing.
		final String text = String.format(RuntimeEnvironment.getApplication().getString(message), values);
		ScreenTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& text.equals(String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Turns the duration picker's hour and minute wheels up. */
	private static void setDuration(final CTSessionDetailsActivity details, final int hoursUp, final int minutesUp) {
		clickPreference(details, "duration");
		final android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		final TwoFieldsPicker picker = (TwoFieldsPicker) dialog.findViewById(R.id.twoFieldsPicker);
		for (int i = 0; i < hoursUp; i++) {
			// Each click on the increment button moves the wheel up by one step.
			picker.getFirstPicker().findViewById(R.id.increment).performClick();
		}
		for (int i = 0; i < minutesUp; i++) {
			picker.getSecondPicker().findViewById(R.id.increment).performClick();
		}
		// Confirming writes the picked duration into the preference's summary.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** The list's rows: section headers, and each session's duration and invitees. */
	private static String rows(final Activity list) {
		final ListView sessions = (ListView) list.findViewById(R.id.sessionsList);
		final List<String> rows = new ArrayList<String>();
		final ListAdapter adapter = sessions.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh view is built for each position so the rows can be read without scrolling.
			final View row = adapter.getView(i, null, sessions);
			final TextView hours = (TextView) row.findViewById(R.id.hrs_left);
			// Header rows lack hrs_left, so their whole text is taken; session rows give
			// "hours|invitees".
			rows.add(hours == null ? ((TextView) row).getText().toString()
					: hours.getText() + "|" + ((TextView) row.findViewById(R.id.invitees)).getText());
		}
		// List.toString gives the "[a, b, ...]" form the assertions compare.
		return rows.toString();
	}

	private void addServerSession(final long start, final long duration, final String... invitees) throws Exception {
		// Signs in through the support code, so the session is stored on the service before the
		// screen signs in.
		ScreenTestSupport.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final List<NotificationInfo> infos = new ArrayList<NotificationInfo>();
		for (String email : invitees) {
			// Each address becomes a selected e-mail recipient; with none, the session has no
			// invitees.
			infos.add(recipient(email));
		}
		// A throwaway activity serves as the query's host; the call returns once the service has
		// answered.
		QueryManager.manageQuery(Robolectric.buildActivity(Activity.class).get(),
				QueryManager.addContinuousTrackingSession(mContext, "98EFGH", "", "Rambo", start, duration, infos));
	}

	private Map<String, ContinuousTrackingMasterSession> serverSessions() throws Exception {
		// Sessions for the test device, keyed as the service returns them; the tests only use the
		// values.
		return QueryManager.manageQuery(Robolectric.buildActivity(Activity.class).get(),
				QueryManager.getContinuousTrackingSessions(mContext, RAMBO, "98EFGH"));
	}

	/** The e-mail addresses a session was shared with. */
	private static String invitees(final ContinuousTrackingMasterSession session) {
		final List<String> emails = new ArrayList<String>();
		for (ContinuousTrackingSession child : session.getChildSessions()) {
			// Children without an e-mail notification are skipped.
			if (child.getNotification() != null && child.getNotification().getType() == NotificationInfo.TYPE_EMAIL) {
				emails.add(child.getNotification().getEmailAddress());
			}
		}
		// Sorted, so the check does not depend on the order the service returns them in.
		java.util.Collections.sort(emails);
		return emails.toString();
	}

	private int currentOnServer() throws Exception {
		int current = 0;
		for (ContinuousTrackingMasterSession session : serverSessions().values()) {
			// Only sessions the service marks as currently active are counted.
			if (session.getCTSessionStatus() == ContinuousTrackingMasterSession.CTSessionStatus.CURRENTLY_ACTIVE) {
				current++;
			}
		}
		return current;
	}
}
