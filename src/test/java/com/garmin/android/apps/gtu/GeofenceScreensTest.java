/*
 * Runs the geofence screens one at a time under Robolectric against a StandInServer restarted for
 * every test: DeviceFenceActivity, CreateFenceActivity, GeoFenceConfigActivity and
 * FenceDetailsActivity. Each screen's started intent is passed to the next by hand, and
 * returnResult feeds results back to the screen that waits for them. Before any screen opens,
 * helpers put state on the server through QueryManager: payPlans marks both devices paid,
 * addServerFence stores square fences near a fixed home point, and loadDevices signs in so
 * DeviceCache holds the devices. Assertions then read fences back from the server, or from
 * DeviceCache in demo mode. Map input comes from synthetic taps at pixels, simulated GPS fixes and
 * the Places geocoder shadow.
 */
package com.garmin.android.apps.gtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.awaitAlert;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.chooseMenuItem;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.clickPreference;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.next;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.press;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.recipient;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.returnResult;
import static com.garmin.android.apps.gtu.FenceAndSessionSteps.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.GeoFence;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.proto.generated.GoFetchProto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The geofence screens as the device's settings open them, against the service stand-in (plans
 * paid by test code alone) and in demo mode: the fence list with its toggles, drawing a fence by
 * taps or by walking, the address search, its name and alerts, and its review and save.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceScreensTest {

	/**
	 * These are the two device ids of the test account; fences of BUDDY show up in RAMBO's list as
	 * fences of the account.
	 */
	private static final String RAMBO = "38179989";
	private static final String BUDDY = "38179990";
	/**
	 * In decimal degrees, this is the centre of every fence that addServerFence builds and of the
	 * phone fixes.
	 */
	private static final double HOME_LAT = 38.85;
	private static final double HOME_LON = -94.80;

	private StandInServer mServer;
	private Context mContext;

	@Before
	public void startService() throws Exception {
		mServer = ScreenTestSupport.startService();
		mContext = RuntimeEnvironment.getApplication();
		// DeviceCache is a singleton, so devices cached by an earlier test are dropped before this
		// one signs in.
		DeviceCache.getInstance().clear();
	}

	@After
	public void stopService() {
		mServer.stop();
	}

	@Test
	public void fenceDrawnNamedColouredAndSaved() throws Exception {
		signInWithPaidPlans();
		final DeviceFenceActivity list = Robolectric.buildActivity(DeviceFenceActivity.class, deviceIntent(DeviceFenceActivity.class, RAMBO)).setup().get();
		// Row 0 is the entry that starts a new fence, so a device with no fences counts one row,
		// and toggle starts its loop at 1.
		assertEquals(1, list.getListView().getCount());
		list.getListView().performItemClick(null, 0, 0);

		// visible() attaches the window so the map has a size and tap's pixel coordinates land on
		// it.
		final CreateFenceActivity create = Robolectric.buildActivity(CreateFenceActivity.class, next(list)).setup().visible().get();
		// Three taps are the fewest points the screen accepts; two still show
		// more_points_required, as the drawing test shows.
		tap(create, 100, 150);
		tap(create, 220, 160);
		tap(create, 200, 300);
		assertEquals(create.getString(R.string.perimeter_complete), text(create, R.id.helptext));
		create.findViewById(R.id.centerbutton).performClick();

		final ActivityController<GeoFenceConfigActivity> configScreen = Robolectric.buildActivity(GeoFenceConfigActivity.class, next(create)).setup();
		final GeoFenceConfigActivity config = configScreen.get();
		((TextView) config.findViewById(R.id.geofence_name)).setText("School");
		// notify_enter is what the saved fence shows as ALERT_ON_ENTRANCE, and addnotification
		// starts AddNotificationMethodActivity, whose result is fed back by hand.
		clickPreference(config, "notify_enter");
		clickPreference(config, "addnotification");
		final Intent addRecipient = next(config);
		assertEquals(AddNotificationMethodActivity.class.getName(), addRecipient.getComponent().getClassName());
		returnResult(configScreen, addRecipient, new Intent().putExtra("notificationInfo", recipient("dad@example.com")));
		config.findViewById(R.id.centerbutton).performClick();

		final Intent review = next(config);
		final FenceDetailsActivity details = Robolectric.buildActivity(FenceDetailsActivity.class, review).setup().get();
		assertEquals("School", text(details, R.id.fencename));
		details.findViewById(R.id.pickcolor).performClick();
		// The swatch clicked here sets the colour asserted on the saved fence below.
		ShadowDialog.getLatestDialog().findViewById(R.id.color3).performClick();
		// The first save is refused (plan lapsed); the retry's progress dialog must close too.
		mServer.setPlanPaid(RAMBO, 0);
		details.findViewById(R.id.centerbutton).performClick();
		final String notSaved = details.getString(R.string.error_saving_fence);
		ScreenTestSupport.await(() -> notSaved.equals(ShadowToast.getTextOfLatestToast()));
		// Once the plan is paid again, a second click on the same screen saves.
		payPlans();
		details.findViewById(R.id.centerbutton).performClick();
		final AlertDialog saved = awaitAlert(R.string.save_settings_warning);
		// Every dialog ever shown is checked, so a progress dialog left open by the refused
		// attempt fails the test.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
		press(saved, DialogInterface.BUTTON_POSITIVE);
		assertTrue(details.isFinishing());

		// The same new fence reviewed again (its first review screen is still open) is a duplicate.
		final ActivityController<FenceDetailsActivity> again = Robolectric.buildActivity(FenceDetailsActivity.class, review).setup();
		again.get().findViewById(R.id.centerbutton).performClick();
		awaitAlert(R.string.label_exists);
		// After process death the review screen comes back with no cached device and closes.
		final Bundle state = new Bundle();
		// saveInstanceState needs a created screen, so the duplicate review screen is reused to
		// produce the bundle.
		again.saveInstanceState(state);
		DeviceCache.getInstance().clear();
		assertTrue(Robolectric.buildActivity(FenceDetailsActivity.class, review).create(state).get().isFinishing());

		// Fences are read back through QueryManager, so these asserts check what the server
		// stored, not what the screens hold.
		final GeoFence fence = serverFences(RAMBO).get(0);
		assertEquals("School", fence.getLabel());
		assertEquals(0xff7ab6dc, fence.getColor());
		assertEquals(GoFetchProto.GeoFenceAlertSetting.ALERT_ON_ENTRANCE, fence.getAlertSetting());
		assertEquals("dad@example.com", fence.getNotifications().get(0).getEmailAddress());
		// The saved fence has three points, one for each tap.
		assertEquals(3, fence.getPoints().size());
	}

	@Test
	public void fenceReshapedRenamedAndUpdated() throws Exception {
		payPlans();
		// Home is a square whose corners sit 0.001 degrees from home; its id is kept to show that
		// the update changes this fence rather than adding another.
		final long home = addServerFence(RAMBO, "Home", 0, 0.001);
		loadDevices();
		final ActivityController<DeviceFenceActivity> listScreen = Robolectric.buildActivity(DeviceFenceActivity.class,
				deviceIntent(DeviceFenceActivity.class, RAMBO)).setup();
		// Row 1 is Home, the first fence, because row 0 is the new-fence entry.
		listScreen.get().getListView().performItemClick(null, 1, 1);
		final Intent review = next(listScreen.get());

		final ActivityController<FenceDetailsActivity> detailsScreen = Robolectric.buildActivity(FenceDetailsActivity.class, review).setup().visible();
		final FenceDetailsActivity details = detailsScreen.get();
		details.findViewById(R.id.editbutton).performClick();
		final Intent edit = next(details);
		final CreateFenceActivity create = Robolectric.buildActivity(CreateFenceActivity.class, edit).setup().visible().get();
		// Six remaining with Home's four points drawn, and seven with three points in the drawing
		// test, put the limit at ten points.
		assertEquals(String.format(create.getString(R.string.points_remaining), 6), text(create, R.id.pointsremaining));
		// toPixels turns a point 0.0015 degrees west of home into a pixel; that lies outside
		// Home's 0.001 half width, so tapping it adds a fifth point.
		final Point west = create.mMapView.toPixels(new SemicirclePoint(HOME_LAT, HOME_LON - 0.0015), new Point());
		tap(create, west.x, west.y);
		create.findViewById(R.id.centerbutton).performClick();
		assertTrue(create.isFinishing());
		// The finished drawing screen's result goes back to the review screen that started it.
		returnResult(detailsScreen, edit, shadowOf(create).getResultIntent());

		details.findViewById(R.id.notificationslayout).performClick();
		final Intent alerts = next(details);
		final GeoFenceConfigActivity config = Robolectric.buildActivity(GeoFenceConfigActivity.class, alerts).setup().get();
		((TextView) config.findViewById(R.id.geofence_name)).setText("Home and yard");
		config.findViewById(R.id.centerbutton).performClick();
		returnResult(detailsScreen, alerts, shadowOf(config).getResultIntent());
		assertEquals("Home and yard", text(details, R.id.fencename));

		details.findViewById(R.id.centerbutton).performClick();
		press(awaitAlert(R.string.save_settings_warning), DialogInterface.BUTTON_POSITIVE);
		// The review's result updates the list row without a reload from the server.
		returnResult(listScreen, review, shadowOf(details).getResultIntent());
		assertEquals("Home and yard", ((GeoFence) listScreen.get().getListView().getItemAtPosition(1)).getLabel());

		final GeoFence fence = serverFences(RAMBO).get(0);
		// The server id is the same as before, so the save updated Home in place.
		assertEquals(home, fence.getGemsGeoFenceId());
		assertEquals("Home and yard", fence.getLabel());
		assertEquals(5, fence.getPoints().size());
	}

	@Test
	public void demoFenceDrawnAndSavedAndSampleSwitchedOff() throws Exception {
		// In demo mode the asserts read DeviceCache rather than the server; the demo device
		// already holds a fence labelled Sample.
		ScreenSteps.signIn("*demo", "tracker");
		final DeviceFenceActivity list = Robolectric.buildActivity(DeviceFenceActivity.class, deviceIntent(DeviceFenceActivity.class, RAMBO)).setup().get();
		list.getListView().performItemClick(null, 0, 0);
		final CreateFenceActivity create = Robolectric.buildActivity(CreateFenceActivity.class, next(list)).setup().visible().get();
		tap(create, 100, 150);
		tap(create, 220, 160);
		tap(create, 200, 300);
		create.findViewById(R.id.centerbutton).performClick();
		final GeoFenceConfigActivity config = Robolectric.buildActivity(GeoFenceConfigActivity.class, next(create)).setup().get();
		((TextView) config.findViewById(R.id.geofence_name)).setText("Playground");
		config.findViewById(R.id.centerbutton).performClick();
		final FenceDetailsActivity details = Robolectric.buildActivity(FenceDetailsActivity.class, next(config)).setup().get();
		details.findViewById(R.id.centerbutton).performClick();
		press(awaitAlert(R.string.save_settings_warning), DialogInterface.BUTTON_POSITIVE);

		final List<GeoFence> fences = ((GtuDevice) DeviceCache.getInstance().get(RAMBO)).getDeviceConfig().getFences();
		// Labels are sorted, so the order the screen stores fences in does not matter.
		assertEquals("[Playground, Sample]", labels(fences));

		final DeviceFenceActivity again = Robolectric.buildActivity(DeviceFenceActivity.class, deviceIntent(DeviceFenceActivity.class, RAMBO)).setup().get();
		// toggle clicks the button, so Sample goes from on to off, and the save that follows drops
		// it.
		assertFalse(toggle(again, "Sample").isChecked());
		again.findViewById(R.id.save).performClick();
		press(awaitAlert(R.string.save_settings_warning), DialogInterface.BUTTON_POSITIVE);
		assertEquals("[Playground]", labels(((GtuDevice) DeviceCache.getInstance().get(RAMBO)).getDeviceConfig().getFences()));
	}

	/**
	 * Returns the labels sorted and printed as a list, for example [Playground, Sample].
	 */
	private static String labels(final List<GeoFence> fences) {
		final List<String> labels = new ArrayList<String>();
		for (GeoFence fence : fences) {
			labels.add(fence.getLabel());
		}
		java.util.Collections.sort(labels);
		return labels.toString();
	}

	@Test
	public void drawingRefusesCrossingLinesTooFewPointsAndOverlaps() throws Exception {
		payPlans();
		addServerFence(RAMBO, "Home", 0, 0.001);
		loadDevices();
		// The last known fix is set so that the wizard opens centred on home.
		givePhoneFix(HOME_LAT, HOME_LON);
		// method 1 draws by taps and method 2 by walking, as the tests that use each one show.
		final CreateFenceActivity create = Robolectric.buildActivity(CreateFenceActivity.class,
				deviceIntent(CreateFenceActivity.class, RAMBO).putExtra("method", 1)).setup().visible().get();
		// The wizard opens on the phone's fix; the user zooms in.
		create.mMapView.setZoom(16);
		final Point home = create.mMapView.toPixels(new SemicirclePoint(HOME_LAT, HOME_LON), new Point());
		// At zoom 16 home lands at this pixel, and the taps below are offsets from it.
		assertEquals(new Point(160, 235), home);

		tap(create, home.x, home.y);
		// Two points on a level line are too few, so Save stays disabled.
		tap(create, home.x + 120, home.y);
		assertEquals(create.getString(R.string.more_points_required), text(create, R.id.helptext));
		assertFalse(create.findViewById(R.id.centerbutton).isEnabled());
		tap(create, home.x + 110, home.y + 60);
		assertTrue(create.findViewById(R.id.centerbutton).isEnabled());

		// A line crossing a drawn one (here a level one) is refused.
		tap(create, home.x + 60, home.y - 60);
		assertEquals(create.getString(R.string.lines_cannot_cross), ShadowToast.getTextOfLatestToast());
		// Seven points remaining confirms that the refused fourth tap added nothing.
		assertEquals(String.format(create.getString(R.string.points_remaining), 7), text(create, R.id.pointsremaining));

		// Undo, redo, clear and undo of the clear.
		chooseMenuItem(create, R.id.undo);
		assertEquals(create.getString(R.string.more_points_required), text(create, R.id.helptext));
		chooseMenuItem(create, R.id.redo);
		chooseMenuItem(create, R.id.clearfence);
		assertEquals(create.getString(R.string.tap_to_draw), text(create, R.id.helptext));
		// Undoing the clear restores all three points, so the help text is back to perimeter
		// complete.
		chooseMenuItem(create, R.id.undo);
		assertEquals(create.getString(R.string.perimeter_complete), text(create, R.id.helptext));

		// Centre brings the drawn fence back after the map was panned away.
		create.mMapView.scrollBy(5000, 5000);
		chooseMenuItem(create, R.id.centerfence);
		final Point corner = create.mMapView.toPixels(new SemicirclePoint(HOME_LAT, HOME_LON), new Point());
		assertTrue(corner.x > 0 && corner.x < 320 && corner.y > 0 && corner.y < 470);

		// The fence crosses Home's outline: refused, and the screen stays.
		create.findViewById(R.id.centerbutton).performClick();
		assertEquals(String.format(create.getString(R.string.fence_overlaps), "Home"), ShadowToast.getTextOfLatestToast());
		// next returning null means no following screen was started.
		assertNull(next(create));
		assertFalse(create.isFinishing());

		// A fence drawn wholly inside Home is refused too.
		chooseMenuItem(create, R.id.clearfence);
		// These three points are 0.0005 degrees from home, inside Home's 0.001 half width, so no
		// line crosses Home's outline, yet the fence lies within it.
		for (double[] offset : new double[][] { { 0.0005, -0.0005 }, { 0.0005, 0.0005 }, { -0.0005, 0 } }) {
			final Point inside = create.mMapView.toPixels(new SemicirclePoint(HOME_LAT + offset[0], HOME_LON + offset[1]), new Point());
			tap(create, inside.x, inside.y);
		}
		// The toast record is cleared, so the assertion sees a new toast rather than the earlier
		// one with the same text.
		ShadowToast.reset();
		create.findViewById(R.id.centerbutton).performClick();
		assertEquals(String.format(create.getString(R.string.fence_overlaps), "Home"), ShadowToast.getTextOfLatestToast());
		assertNull(next(create));
	}

	@Test
	public void fenceNameRefusedWhenBlankThenWhenTaken() throws Exception {
		payPlans();
		addServerFence(RAMBO, "Home", 0, 0.001);
		loadDevices();
		// The screen opens on a new, empty GeoFence with mode 1.
		final GeoFenceConfigActivity config = Robolectric.buildActivity(GeoFenceConfigActivity.class,
				deviceIntent(GeoFenceConfigActivity.class, RAMBO).putExtra("fence", new GeoFence()).putExtra("mode", 1)).setup().get();
		config.findViewById(R.id.centerbutton).performClick();
		// The blank name is refused first, and that alert is dismissed before the taken name Home
		// is tried.
		press(awaitAlert(R.string.label_cannot_be_blank), DialogInterface.BUTTON_POSITIVE);
		((TextView) config.findViewById(R.id.geofence_name)).setText("Home");
		config.findViewById(R.id.centerbutton).performClick();
		assertTrue(awaitAlert(R.string.label_exists).isShowing());
		assertNull(next(config));
	}

	@Test
	public void fencesOfTheAccountToggledOnAndOffAndSaved() throws Exception {
		payPlans();
		addServerFence(RAMBO, "Home", 0, 0.001);
		// Park sits 0.01 degrees north, clear of Home. Pond sits 0.0015 north with half 0.001, so
		// its latitude offsets run from 0.0005 to 0.0025 and overlap Home's -0.001 to 0.001.
		final long park = addServerFence(BUDDY, "Park", 0.01, 0.001);
		addServerFence(BUDDY, "Pond", 0.0015, 0.001);
		loadDevices();
		final DeviceFenceActivity list = Robolectric.buildActivity(DeviceFenceActivity.class, deviceIntent(DeviceFenceActivity.class, RAMBO)).setup().get();

		// The other device's fences start switched off, so one click turns Park on.
		assertTrue(toggle(list, "Park").isChecked());
		// Pond crosses Home, which the device keeps: refused.
		assertFalse(toggle(list, "Pond").isChecked());
		assertEquals(String.format(list.getString(R.string.fence_overlaps), "Home"), ShadowToast.getTextOfLatestToast());
		// Home is switched off only after Pond's refusal, so Home was still kept when Pond was
		// checked.
		assertFalse(toggle(list, "Home").isChecked());
		list.findViewById(R.id.save).performClick();
		press(awaitAlert(R.string.save_settings_warning), DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());

		final List<GeoFence> fences = serverFences(RAMBO);
		assertEquals(1, fences.size());
		assertEquals("Park", fences.get(0).getLabel());
		// The fence saved on RAMBO carries the same server id as BUDDY's Park.
		assertEquals(park, fences.get(0).getGemsGeoFenceId());
	}

	@Test
	public void noFenceBeyondTheDeviceLimit() throws Exception {
		payPlans();
		// Ten fences sit 0.01 degrees apart with half width 0.001, so none overlap, and together
		// they reach the device's limit.
		for (int i = 0; i < 10; i++) {
			addServerFence(RAMBO, "Fence " + i, 0.01 * i, 0.001);
		}
		addServerFence(BUDDY, "Park", -0.01, 0.001);
		loadDevices();
		final DeviceFenceActivity list = Robolectric.buildActivity(DeviceFenceActivity.class, deviceIntent(DeviceFenceActivity.class, RAMBO)).setup().get();

		// The new-fence row shows fence_limit_reached instead of opening the drawing screen.
		list.getListView().performItemClick(null, 0, 0);
		assertEquals(list.getString(R.string.fence_limit_reached), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertNull(next(list));
		ShadowDialog.getLatestDialog().dismiss();
		// Switching on the other device's fence is refused the same way, and its toggle stays off.
		assertFalse(toggle(list, "Park").isChecked());
		// A second limit dialog is showing after the first one was dismissed.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fenceWalkedWithUndo() throws Exception {
		payPlans();
		loadDevices();
		givePhoneFix(HOME_LAT, HOME_LON);
		final CreateFenceActivity create = Robolectric.buildActivity(CreateFenceActivity.class,
				deviceIntent(CreateFenceActivity.class, RAMBO).putExtra("method", 2)).setup().visible().get();
		assertTrue(create.findViewById(R.id.recordpause).isEnabled());

		// Taps draw nothing while walking; the record button takes the fix as the first point.
		tap(create, 100, 100);
		assertEquals(create.getString(R.string.tap_to_draw), text(create, R.id.helptext));
		// Recording takes the current fix as the first point, and later fixes add to the outline.
		create.findViewById(R.id.recordpause).performClick();
		walkTo(0.0002, 0);
		walkTo(0.0004, 0);
		walkTo(0.0004, 0.0002);
		walkTo(0.0004, 0.0005);
		assertEquals(create.getString(R.string.perimeter_complete), text(create, R.id.helptext));
		// Seven remaining out of the ten points the drawing holds.
		assertEquals(String.format(create.getString(R.string.points_remaining), 7), text(create, R.id.pointsremaining));

		// Undo takes the last point back and pauses the walk: later fixes add nothing.
		create.findViewById(R.id.undo).performClick();
		walkTo(0.0001, 0.0005);
		// The fix after undo adds nothing, so the outline is below the minimum again.
		assertEquals(create.getString(R.string.more_points_required), text(create, R.id.helptext));
	}

	@Test
	@Config(shadows = Places.class)
	public void addressSearchMovesTheMap() throws Exception {
		payPlans();
		loadDevices();
		final CreateFenceActivity create = Robolectric.buildActivity(CreateFenceActivity.class,
				deviceIntent(CreateFenceActivity.class, RAMBO).putExtra("method", 1)).setup().visible().get();
		create.findViewById(R.id.search_launch).performClick();
		create.findViewById(R.id.search).performClick();
		// An empty phrase gives this toast and starts no search.
		assertEquals(create.getString(R.string.enter_valid_phrase), ShadowToast.getTextOfLatestToast());

		((TextView) create.findViewById(R.id.searchphrase)).setText("Main Street");
		create.findViewById(R.id.search).performClick();
		final ListView results = (ListView) create.findViewById(R.id.searchresultslist);
		ScreenTestSupport.await(() -> results.getVisibility() == View.VISIBLE);
		assertEquals(2, results.getCount());
		// Row 1 is the second town, whose coordinates are asserted below as the map centre.
		results.performItemClick(null, 1, 1);
		final SemicirclePoint centre = create.mMapView.getMapCenter();
		// A tolerance of 1e-4 absorbs rounding in the round trip through semicircles.
		assertEquals(39.0997, SemicircleMath.semicircleToDecmal(centre.getLat()), 1e-4);
		assertEquals(-94.5786, SemicircleMath.semicircleToDecmal(centre.getLon()), 1e-4);
		assertEquals(View.INVISIBLE, results.getVisibility());
	}

	/** The phone's geocoding service, which Robolectric lacks: two towns have a Main Street. */
	@Implements(Geocoder.class)
	public static class Places {
		/** Answers a place-name search. */
		@Implementation
		protected void getFromLocationName(String name, int max, double lowerLeftLat, double lowerLeftLon,
				double upperRightLat, double upperRightLon, Geocoder.GeocodeListener listener) {
			// Both towns come back for any name, each with the search text as its address line;
			// max and the bounding box are ignored.
			final List<Address> found = new ArrayList<Address>();
			for (double[] town : new double[][] { { 38.8814, -94.8191 }, { 39.0997, -94.5786 } }) {
				final Address address = new Address(Locale.US);
				address.setAddressLine(0, name);
				address.setLatitude(town[0]);
				address.setLongitude(town[1]);
				found.add(address);
			}
			// The listener is called at once on the calling thread.
			listener.onGeocode(found);
		}
	}

	/**
	 * Offsets are in degrees from home. Each fix gets the current wall and elapsed times, so it is
	 * newer than the last.
	 */
	private void walkTo(final double north, final double east) {
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(HOME_LAT + north);
		fix.setLongitude(HOME_LON + east);
		fix.setTime(System.currentTimeMillis());
		fix.setAccuracy(5);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Advances the clock a second between fixes, so they are not all stamped at the same
		// instant.
		SystemClock.sleep(1000);
		shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to the screen's location listener.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the toggle of the row with this label and returns it. */
	private static ToggleButton toggle(final DeviceFenceActivity list, final String label) {
		// Row 0 is skipped because it is the new-fence entry; getView builds a fresh row view, and
		// its toggle is the one clicked.
		final ListAdapter rows = list.getListView().getAdapter();
		for (int i = 1; i < rows.getCount(); i++) {
			if (label.equals(((GeoFence) rows.getItem(i)).getLabel())) {
				final ToggleButton button = (ToggleButton) rows.getView(i, null, list.getListView()).findViewById(R.id.fencetogglebtn);
				button.performClick();
				return button;
			}
		}
		// Fails the test when no row carries the label.
		throw new AssertionError("no fence " + label);
	}

	// ------------------------------------------------------------------ helpers

	/** Signs in as jane, pays both plans (test code only) and fills DeviceCache as the start does. */
	private void signInWithPaidPlans() throws Exception {
		payPlans();
		loadDevices();
	}

	private void payPlans() {
		// Paid until thirty days from now, in milliseconds. The product is 2,592,000,000, which
		// exceeds int's 2,147,483,647, so the 30L literal keeps the arithmetic in long.
		final long month = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
		mServer.setPlanPaid(RAMBO, month);
		mServer.setPlanPaid(BUDDY, month);
	}

	private static void loadDevices() throws Exception {
		// Signs in through ScreenSteps, which leaves the account's devices in DeviceCache.
		ScreenSteps.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
	}

	/** Adds a square fence around home, half as wide as the given degrees, as another phone would. */
	private long addServerFence(final String deviceId, final String label, final double north, final double half) throws Exception {
		// Signs in before QueryManager is used.
		ScreenTestSupport.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		final GeoFence fence = new GeoFence();
		fence.setLabel(label);
		final List<Location> points = new ArrayList<Location>();
		// Each pair gives the signs of the latitude and longitude offsets. For north 0 and half
		// 0.001 the square runs from 38.849 to 38.851 and from -94.801 to -94.799.
		for (double[] corner : new double[][] { { 1, -1 }, { 1, 1 }, { -1, 1 }, { -1, -1 } }) {
			final Location point = new Location("");
			point.setLatitude(HOME_LAT + north + corner[0] * half);
			point.setLongitude(HOME_LON + corner[1] * half);
			points.add(point);
		}
		fence.setPoints(points);
		// manageQuery takes an activity, so a bare one is built. It returns the device after the
		// add, and its last fence is the one just stored.
		final Device device = (Device) QueryManager.manageQuery(Robolectric.buildActivity(Activity.class).get(),
				QueryManager.addGeoFence(mContext, deviceId, fence));
		final List<GeoFence> fences = ((GtuDevice) device).getDeviceConfig().getFences();
		return fences.get(fences.size() - 1).getGemsGeoFenceId();
	}

	/** The phone's last GPS fix. */
	private void givePhoneFix(final double lat, final double lon) {
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		// Only the last known location is set; no listener is told of this fix.
		shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private Intent deviceIntent(final Class<?> screen, final String deviceId) {
		// Every screen here reads the device id from the deviceInfo extra.
		return new Intent(mContext, screen).putExtra("deviceInfo", deviceId);
	}

	/** A finger's tap on the map at the given pixel. */
	private static void tap(final GtuMapActivity screen, final int x, final int y) {
		final long now = SystemClock.uptimeMillis();
		final View map = screen.mMapView.getMapView();
		// A down and an up at the same pixel 50 ms apart make a tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private List<GeoFence> serverFences(final String deviceId) throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).get();
		// Asks the server for the device configuration, so the fences returned are what was saved,
		// not what DeviceCache holds.
		return ((DeviceConfig) QueryManager.manageQuery(activity, QueryManager.getDeviceConfiguration(mContext, deviceId))).getFences();
	}
}
