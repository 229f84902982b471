/*
 * Drives the scheduled check-in screens through Robolectric against a local service started before
 * each test, checking results with the app's own queries. The main test creates a check-in from
 * the list through its child screens (name, a time dialog, days, a recipient), then edits it and
 * deletes it. After each save it reads the stored check-ins with stored(). The other tests fill
 * the device with ten check-ins by direct queries and expect the add button to be refused, expect
 * the days screen to warn when no day is left, and add one in demo mode. Pausing and resuming the
 * list's controller reloads the list between steps.
 */
package com.garmin.android.apps.gtu;

import static com.garmin.android.apps.gtu.ScreenSteps.answer;
import static com.garmin.android.apps.gtu.ScreenSteps.awaitProgress;
import static com.garmin.android.apps.gtu.ScreenSteps.click;
import static com.garmin.android.apps.gtu.ScreenSteps.hubIntent;
import static com.garmin.android.apps.gtu.ScreenSteps.message;
import static com.garmin.android.apps.gtu.ScreenSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.Preferences;

import standin.server.StandInServer;

/**
 * Scheduled check-ins, reached from the settings hub: the list, one created with its name, time,
 * days and recipient, edited, deleted, the device's limit, and a day required; against the service
 * stand-in and in demo mode.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInsActivityTest {

	private static final String DEVICE_ID = ScreenSteps.DEVICE_ID;
	/**
	 * Each child(...) call below is matched by a returnTo(...) with the parent's controller once
	 * that child screen is done.
	 */
	private final ScreenSteps mSteps = new ScreenSteps();
	private StandInServer mServer;

	@Before
	public void setUp() throws Exception {
		// A fresh service for each test, so the list starts empty in the main test.
		mServer = ScreenTestSupport.startService();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void checkInCreatedEditedAndDeleted() throws Exception {
		// The device is marked paid until one day ahead (86,400,000 ms is 24 hours).
		mServer.setPlanPaid(DEVICE_ID, System.currentTimeMillis() + 86400000L);
		signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final ActivityController<ScheduledCheckInsListActivity> screen = Robolectric.buildActivity(
				ScheduledCheckInsListActivity.class, hubIntent(ScheduledCheckInsListActivity.class)).setup();
		final ScheduledCheckInsListActivity list = screen.get();
		// Waits for the list's load to finish before counting rows.
		awaitProgress();
		assertEquals(0, list.getListView().getAdapter().getCount());

		list.findViewById(R.id.addbtn).performClick();
		// The add button starts the details screen; it is built from that intent.
		final Intent add = shadowOf(list).getNextStartedActivity();
		final ActivityController<ScheduledCheckInDetailsActivity> details = Robolectric.buildActivity(
				ScheduledCheckInDetailsActivity.class, add).setup();
		final ScheduledCheckInDetailsActivity create = details.get();

		click(create, "Name");
		final CustomTextActivity name = mSteps.child(create, CustomTextActivity.class);
		((EditText) name.findViewById(R.id.field)).setText("Home from school");
		name.findViewById(R.id.ok).performClick();
		mSteps.returnTo(details, name);

		// The time row opens a TimePickerDialog, fetched with message(); setting 15:30 and
		// pressing OK stores 15 and 30.
		click(create, "Time");
		((TimePickerDialog) message()).updateTime(15, 30);
		answer(DialogInterface.BUTTON_POSITIVE);

		click(create, "Repeat on");
		final CheckInDaysActivity days = mSteps.child(create, CheckInDaysActivity.class);
		// Clicks only the rows whose state differs from the wanted one, so positions 1 and 5 end
		// up checked whatever the defaults were; they are stored as Monday and Friday.
		for (int day = 0; day < 7; day++) {
			if (((CheckBoxPreference) days.getListView().getAdapter().getItem(day)).isChecked() != (day == 1 || day == 5)) {
				click(days, day);
			}
		}
		days.findViewById(R.id.savebtn).performClick();
		mSteps.returnTo(details, days);

		click(create, "Add a recipient");
		final AddNotificationMethodActivity recipient = mSteps.child(create, AddNotificationMethodActivity.class);
		((Spinner) recipient.findViewById(R.id.methodtype)).setSelection(1);
		// The carrier list loads in the background; the recipient can only be saved once a carrier
		// is selected.
		ScreenTestSupport.await(() -> ((Spinner) recipient.findViewById(R.id.phonecarrier)).getSelectedItem() != null);
		((EditText) recipient.findViewById(R.id.number)).setText("9135550123");
		recipient.findViewById(R.id.ok).performClick();
		mSteps.returnTo(details, recipient);

		create.findViewById(R.id.savebtn).performClick();
		// Saving runs a query in the background, so the test waits until the screen finishes.
		ScreenTestSupport.await(create::isFinishing);

		// The fresh service held none, so index 0 is the check-in just made.
		ScheduledCheckIn checkIn = stored().get(0);
		assertEquals("Home from school", checkIn.getName());
		assertEquals(15, checkIn.getHourOfDay());
		assertEquals(30, checkIn.getMinutes());
		assertEquals(Arrays.asList(ScheduledCheckIn.DayOfWeek.MONDAY, ScheduledCheckIn.DayOfWeek.FRIDAY),
				checkIn.getAllDaysForCheckIn());
		assertEquals("9135550123", checkIn.getNotifications().get(0).getSmsPhoneNumber());

		// Pausing and resuming reloads the list, whose row shows the name and "Mon | Fri".
		screen.pause().resume();
		final View row = ScreenSteps.row(list, 0);
		assertEquals("Home from school", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("Mon | Fri", ((TextView) row.findViewById(R.id.days)).getText().toString());
		// Clicking the row opens the details screen for that check-in.
		click(list, 0);
		final ScheduledCheckInDetailsActivity edit = Robolectric.buildActivity(ScheduledCheckInDetailsActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		click(edit, "Time");
		((TimePickerDialog) message()).updateTime(7, 5);
		answer(DialogInterface.BUTTON_POSITIVE);
		edit.findViewById(R.id.savebtn).performClick();
		ScreenTestSupport.await(edit::isFinishing);
		// Only the time changed; the name and the recipient must survive the edit.
		checkIn = stored().get(0);
		assertEquals("Home from school", checkIn.getName());
		assertEquals(7, checkIn.getHourOfDay());
		assertEquals("9135550123", checkIn.getNotifications().get(0).getSmsPhoneNumber());

		screen.pause().resume();
		click(list, 0);
		final ScheduledCheckInDetailsActivity delete = Robolectric.buildActivity(ScheduledCheckInDetailsActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// Delete asks for confirmation; the positive answer removes the check-in from the service.
		delete.findViewById(R.id.deletebtn).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		ScreenTestSupport.await(delete::isFinishing);
		assertTrue(stored().isEmpty());
		screen.pause().resume();
		assertEquals(0, list.getListView().getAdapter().getCount());
	}

	@Test
	public void addingPastTheDevicesLimitIsRefused() throws Exception {
		mServer.setPlanPaid(DEVICE_ID, System.currentTimeMillis() + 86400000L);
		signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final Activity activity = Robolectric.buildActivity(Activity.class).get();
		// Ten check-ins are added straight through the query, each at 8:i on the single day value
		// 2.
		for (int i = 0; i < 10; i++) {
			QueryManager.manageQuery(activity, QueryManager.addOrUpdateCheckIn(activity, DEVICE_ID, "Check-in " + i, 8, i,
					-1L, -1, Arrays.asList(2), new ArrayList<NotificationInfo>()));
		}
		final ScheduledCheckInsListActivity list = Robolectric.buildActivity(ScheduledCheckInsListActivity.class,
				hubIntent(ScheduledCheckInsListActivity.class)).setup().get();
		awaitProgress();
		// With the list at ten, the add button shows checkin_limit_reached and starts no activity.
		assertEquals(10, list.getListView().getAdapter().getCount());

		list.findViewById(R.id.addbtn).performClick();
		assertEquals(list.getString(R.string.checkin_limit_reached), shadowOf(message()).getMessage());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void noDayChosenIsWarned() throws Exception {
		signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		// The days screen opens with one day given through the selected_days extra; clicking
		// Wednesday is expected to clear it, so saving warns and the screen stays open.
		final CheckInDaysActivity days = Robolectric.buildActivity(CheckInDaysActivity.class,
				hubIntent(CheckInDaysActivity.class).putIntegerArrayListExtra("selected_days",
						new ArrayList<Integer>(Arrays.asList(4)))).setup().get();
		click(days, "Wednesday");
		days.findViewById(R.id.savebtn).performClick();
		assertEquals(days.getString(R.string.select_days_warning), shadowOf(message()).getMessage());
		assertFalse(days.isFinishing());
	}

	@Test
	public void demoCheckInIsAddedToTheList() throws Exception {
		// The demo list starts with three check-ins.
		signIn("*demo", "tracker");
		final ActivityController<ScheduledCheckInsListActivity> screen = Robolectric.buildActivity(
				ScheduledCheckInsListActivity.class, hubIntent(ScheduledCheckInsListActivity.class)).setup();
		final ScheduledCheckInsListActivity list = screen.get();
		awaitProgress();
		assertEquals(3, list.getListView().getAdapter().getCount());

		list.findViewById(R.id.addbtn).performClick();
		final ActivityController<ScheduledCheckInDetailsActivity> details = Robolectric.buildActivity(
				ScheduledCheckInDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		final ScheduledCheckInDetailsActivity create = details.get();
		click(create, "Name");
		final CustomTextActivity name = mSteps.child(create, CustomTextActivity.class);
		((EditText) name.findViewById(R.id.field)).setText("Band practice");
		name.findViewById(R.id.ok).performClick();
		mSteps.returnTo(details, name);
		create.findViewById(R.id.savebtn).performClick();
		ScreenTestSupport.await(create::isFinishing);

		screen.pause().resume();
		// The new demo check-in is listed at position 1 of four.
		assertEquals(4, list.getListView().getAdapter().getCount());
		assertEquals("Band practice", ((ScheduledCheckIn) list.getListView().getAdapter().getItem(1)).getName());
	}

	/** The device's check-ins as the service holds them, read with the app's own query. */
	private static List<ScheduledCheckIn> stored() throws Exception {
		// A bare Activity, needed only to run the query.
		final Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The query takes the signed-in user's id, stored as a string in Preferences; the
		// check-ins come keyed by a long, and only the values are kept.
		final Map<Long, ScheduledCheckIn> map = QueryManager.manageQuery(activity, QueryManager.getCheckIns(
				activity, DEVICE_ID, Long.parseLong(Preferences.getUserId(activity))));
		return new ArrayList<ScheduledCheckIn>(map.values());
	}
}
