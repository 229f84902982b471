package com.garmin.android.apps.gtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.apps.gtu.domain.TrackLog;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.FormatUtil;
import com.garmin.android.apps.gtu.util.StatusManager;
import com.garmin.proto.generated.GoFetchProto.DevicePowerLevel;

import standin.server.StandInServer;

/**
 * The own-device screens as a user reaches them: signed in, the device list in DeviceCache as
 * SignInActivity puts it, the map (MainActivity) fetching the device's status, a tap on the
 * device, then each screen started with the Intent that the screen before it made.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnDeviceScreensTest {

	private static final String RAMBO = "38179989";
	/**
	 * Thirty days in milliseconds. The 30L keeps the product long, because 2,592,000,000 is larger
	 * than the int maximum of 2,147,483,647.
	 */
	private static final long MONTH = 30L * 24 * 60 * 60 * 1000;

	private StandInServer mServer;
	private Context mContext;
	private LocationManager mLocationManager;
	private MyGarminAccountManager mAccount;

	@Before
	public void start() throws Exception {
		mServer = ScreenTestSupport.startService();
		mContext = RuntimeEnvironment.getApplication();
		// The phone's part: a GPS fix, and the death of an app targeting Android 7 or later that
		// hands a file:// URI to another app.
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A last known GPS fix near the device gives the screens a phone position from the start.
		shadowOf(mLocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(38.8500, -94.8100));
		StrictMode.enableDeathOnFileUriExposure();
	}

	@After
	public void stop() {
		StrictMode.disableDeathOnFileUriExposure();
		mServer.stop();
	}

	private static Location fix(final double lat, final double lon) {
		final Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(5);
		// The fix is stamped with the current time, so it is never older than the test.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private void paid() {
		// Paid up to a month from now.
		mServer.setPlanPaid(RAMBO, System.currentTimeMillis() + MONTH);
	}

	/**
	 * Signs in, puts the device list in DeviceCache and opens the map as SignInActivity does,
	 * lets the map fetch the device's status and ping it 15 s later, and taps the device.
	 */
	private DetailsActivity tapDevice(final String user, final String password) throws Exception {
		mAccount = ScreenTestSupport.signIn(user, password);
		final List<Device> devices = ScreenTestSupport.retrieveDevices(mAccount);
		final DeviceCache cache = DeviceCache.getInstance();
		// Clearing first leaves only this account's devices in the cache, keyed by device id.
		cache.clear();
		for (Device device : devices) {
			cache.add(device.getDeviceId(), device);
		}
		final Intent map = new Intent(mContext, MainActivity.class);
		map.putExtra("loginstatus", 1);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, map).setup().get();
		final GtuDevice rambo = rambo();
		// Allows up to 30 s of real time. Each round moves the main looper's clock by a second, so
		// the map's timed ping comes due, and then sleeps 50 ms for answers from other threads.
		final long end = System.currentTimeMillis() + 30000;
		while (rambo.getRetrievingStatus() != 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(50);
		}
		// The loop does not fail at its deadline, so this check catches a device that never
		// received a status.
		assertNotNull(rambo.getDeviceStatus());
		// onBubbleTap is called directly, as a tap on the bubble would call it, and it must start
		// DetailsActivity.
		main.onBubbleTap(RAMBO);
		return next(main, DetailsActivity.class);
	}

	private static GtuDevice rambo() {
		return (GtuDevice) DeviceCache.getInstance().get(RAMBO);
	}

	/**
	 * The device as a customer of the basic plan alone has it, without the continuous-tracking
	 * plan (the stand-in sets both paid together).
	 */
	private static void basicPlanOnly() {
		rambo().setContinuousTrackingPlanEnabled(false);
		rambo().setContinousTrackingPlanExpirationDate(0);
	}

	/** The Intent the screen started, checked to open the given screen. */
	private static Intent started(final Activity from, final Class<? extends Activity> screen) {
		// getNextStartedActivity consumes the Intent, so each started Intent is checked exactly
		// once.
		final Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen that the given one started, with the Intent it put. */
	private static <T extends Activity> T next(final Activity from, final Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/**
	 * Rows are matched by identity with the Preference object, so the position counts every row
	 * the adapter holds. A missing key throws AssertionError.
	 */
	private static int position(final PreferenceActivity screen, final String key) {
		final ListAdapter adapter = screen.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == screen.findPreference(key)) {
				return i;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** The row with the given key as the list shows it. */
	private static View row(final PreferenceActivity screen, final String key) {
		final ListView list = screen.getListView();
		// The row view comes fresh from the adapter, so it shows the adapter's current binding.
		return list.getAdapter().getView(position(screen, key), null, list);
	}

	/** Taps the row with the given key, as the list does; a disabled row ignores it. */
	private static void tapRow(final PreferenceActivity screen, final String key) {
		final ListView list = screen.getListView();
		final int i = position(screen, key);
		// The click is sent even to a disabled row; ignoring it is left to the screen.
		list.performItemClick(row(screen, key), i, list.getAdapter().getItemId(i));
	}

	private static String text(final View view, final int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int icon(final View row) {
		// Compares the resource id the drawable was created from, as Robolectric's shadow records
		// it.
		return shadowOf(((ImageView) row.findViewById(R.id.signal_icon)).getDrawable()).getCreatedFromResId();
	}

	private static void back(final Activity screen) {
		// Only the down event is sent; the screen's onKeyDown handles back.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void detailsOnAnExpiredPlanKeepOnlyStatusAndDiagnostics() throws Exception {
		// Without paid, the device's plans count as expired.
		final DetailsActivity details = tapDevice(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);

		assertEquals(details.getString(R.string.device_plan_expired_warning), details.findPreference("status").getSummary());
		// Each locked row is disabled, and tapping it starts nothing.
		for (String key : new String[] { "follow", "tracklog", "navigate_to", "settings" }) {
			assertFalse(key, details.findPreference(key).isEnabled());
			tapRow(details, key);
			assertNull(key, shadowOf(details).getNextStartedActivity());
		}
		tapRow(details, "status");
		started(details, StatusActivity.class);
		tapRow(details, "diagnostics");
		started(details, DiagnosticsActivity.class);

		// Refresh on details finishes the screen with refresh set to true in its result Intent.
		shadowOf(details).clickMenuItem(R.id.refreshmenu);
		assertTrue(details.isFinishing());
		assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("refresh", false));
	}

	@Test
	public void statusAndDiagnosticsShowWhatTheMapFetched() throws Exception {
		paid();
		final DetailsActivity details = tapDevice(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		// With paid plans, the status summary is what StatusManager derives from the cached
		// device.
		assertEquals(StatusManager.getReadableStatus(details, rambo()), details.findPreference("status").getSummary());
		tapRow(details, "navigate_to");
		final Location at = rambo().getDeviceStatus().getLocation();
		// The URI joins the device's latitude and longitude in Java's default double form.
		assertEquals("google.navigation:q=" + at.getLatitude() + "," + at.getLongitude(),
				shadowOf(details).getNextStartedActivity().getData().toString());

		tapRow(details, "status");
		final StatusActivity status = next(details, StatusActivity.class);
		final View battery = row(status, "battery_level");
		assertEquals("80%", text(battery, R.id.summary));
		assertEquals(R.drawable.icon_device_battery_100, icon(battery));
		assertEquals(R.drawable.stat_sys_signal_5, icon(row(status, "comm_status")));
		assertEquals(R.drawable.stat_sys_signal_5, icon(row(status, "sat_status")));
		// The address row shows hemisphere and six decimals: 38.8556 becomes N38.855600 and
		// -94.799 becomes W94.799000.
		assertEquals("N38.855600, W94.799000", status.findPreference("nearest_address").getSummary());
		assertEquals("0 mph", status.findPreference("speed").getSummary());

		tapRow(details, "diagnostics");
		final DiagnosticsActivity diagnostics = next(details, DiagnosticsActivity.class);
		assertEquals(RAMBO, diagnostics.findPreference("device_id").getSummary());
		// Both plan summaries use the basic plan's expiry date, formatted by the locale's date
		// format.
		final String expires = String.format(diagnostics.getString(R.string.expires_format),
				android.text.format.DateFormat.getDateFormat(diagnostics).format(rambo().getBasicPlanExpirationDate()));
		assertEquals(expires, diagnostics.findPreference("basic_plan_info").getSummary());
		assertEquals(expires, diagnostics.findPreference("deluxe_plan_info").getSummary());
		assertEquals(diagnostics.getString(R.string.unlimited_trk_history), diagnostics.findPreference("trk_history").getSummary());
	}

	@Test
	public void demoModeShowsTheDemoDeviceBehindItsExpiredPlan() throws Exception {
		// The demo credentials bring the demo device, whose plan reads as expired while status and
		// diagnostics still open.
		final DetailsActivity details = tapDevice("*demo", "tracker");
		assertEquals(details.getString(R.string.device_plan_expired_warning), details.findPreference("status").getSummary());
		assertFalse(details.findPreference("follow").isEnabled());

		tapRow(details, "status");
		final StatusActivity status = next(details, StatusActivity.class);
		assertEquals(R.drawable.icon_device_battery_100, icon(row(status, "battery_level")));
		// The demo location is the same place as the phone's fix set in start.
		assertEquals("N38.850000, W94.810000", status.findPreference("location").getSummary());

		tapRow(details, "diagnostics");
		final DiagnosticsActivity diagnostics = next(details, DiagnosticsActivity.class);
		// The demo has no deluxe plan row and only limited history.
		assertNull(diagnostics.findPreference("deluxe_plan_info"));
		assertEquals(diagnostics.getString(R.string.limited_trk_history), diagnostics.findPreference("trk_history").getSummary());
	}

	@Test
	public void followLiveOnABasicPlanRefreshesOnRequest() throws Exception {
		paid();
		final DetailsActivity details = tapDevice(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		// The continuous plan is dropped after the details screen is open, so following sees only
		// the basic plan.
		basicPlanOnly();
		tapRow(details, "follow");
		// The report time taken before opening lets the wait below detect a newer status.
		final long before = rambo().getDeviceStatus().getReportedDate();
		final ActivityController<TrackDeviceActivity> controller =
				Robolectric.buildActivity(TrackDeviceActivity.class, started(details, TrackDeviceActivity.class)).setup();
		final TrackDeviceActivity follow = controller.get();
		ScreenTestSupport.await(() -> rambo().getDeviceStatus().getReportedDate() > before
				&& follow.findViewById(R.id.messagelayout).getVisibility() == View.GONE);
		assertEquals(rambo().getStatus(), text(follow.getWindow().getDecorView(), R.id.location));

		// The phone's fix: distance, and the arrow turned toward the device.
		final Location me = fix(38.8500, -94.8100);
		// simulateLocation delivers the fix to registered listeners, and idling the main looper
		// lets the screen redraw the distance and arrow.
		shadowOf(mLocationManager).simulateLocation(me);
		shadowOf(Looper.getMainLooper()).idle();
		final Location device = rambo().getDeviceStatus().getLocation();
		assertEquals(FormatUtil.formatDistance(follow, me.distanceTo(device)), text(follow.getWindow().getDecorView(), R.id.distance));
		final View arrow = follow.findViewById(R.id.bearingimage);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		// bearingTo returns degrees from -180 to 180. Adding 360 and taking the remainder maps it
		// to 0 to 360 (for example, -90 becomes 270), to match the arrow's rotation.
		assertEquals((me.bearingTo(device) + 360) % 360, arrow.getRotation(), 0.01);

		final long shown = rambo().getDeviceStatus().getReportedDate();
		// On the basic plan, refresh is in the menu and must bring a newer report.
		shadowOf(follow).clickMenuItem(R.id.refreshmenu);
		ScreenTestSupport.await(() -> rambo().getDeviceStatus().getReportedDate() > shown);

		shadowOf(follow).clickMenuItem(R.id.maplayersmenu);
		final AlertDialog layers = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(follow.getString(R.string.satellite), shadowOf(layers).getItems()[0]);
		// The controller is taken through to destroy, so the screen's lifecycle ends inside the
		// test.
		controller.pause().stop().destroy();
	}

	@Test
	public void followLiveOnAContinuousPlanAsksByItsTimer() throws Exception {
		paid();
		final DetailsActivity details = tapDevice(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		tapRow(details, "follow");
		final long before = rambo().getDeviceStatus().getReportedDate();
		final ActivityController<TrackDeviceActivity> controller =
				Robolectric.buildActivity(TrackDeviceActivity.class, started(details, TrackDeviceActivity.class)).setup();
		final TrackDeviceActivity follow = controller.get();
		// The 60 s timer, started on resume, asks at once; there is no refresh to ask by hand.
		ScreenTestSupport.await(() -> rambo().getDeviceStatus().getReportedDate() > before);
		final Menu menu = new RoboMenu(follow);
		follow.onCreateOptionsMenu(menu);
		// On the continuous plan, the menu offers map layers but no refresh.
		assertNull(menu.findItem(R.id.refreshmenu));
		assertNotNull(menu.findItem(R.id.maplayersmenu));
		controller.pause().stop().destroy();
	}

	@Test
	public void trackHistoryStepsThroughTheDeluxeHistory() throws Exception {
		paid();
		final DetailsActivity details = tapDevice(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		tapRow(details, "tracklog");
		final ActivityController<TrackHistoryActivity> controller =
				Robolectric.buildActivity(TrackHistoryActivity.class, started(details, TrackHistoryActivity.class)).setup();
		final TrackHistoryActivity history = controller.get();
		final View sliderBar = history.findViewById(R.id.sliderbar);
		// The slider bar appears once the history has loaded, which is awaited; the loading dialog
		// must be gone by then.
		ScreenTestSupport.await(() -> sliderBar.getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The last hour's points (rangemodes' first window), the newest one chosen.
		final Spinner range = history.findViewById(R.id.rangeselection);
		assertEquals(history.getResources().getStringArray(R.array.rangemodes).length, range.getCount());
		assertEquals(0, range.getSelectedItemPosition());
		final TextView point = history.findViewById(R.id.pointinfo);
		final View previous = history.findViewById(R.id.previouspoint);
		final View next = history.findViewById(R.id.nextpoint);
		// The newest point is selected, so next stays disabled until previous steps back.
		assertFalse(next.isEnabled());
		final String newest = point.getText().toString();
		previous.performClick();
		assertNotEquals(newest, point.getText().toString());
		assertTrue(next.isEnabled());
		next.performClick();
		assertEquals(newest, point.getText().toString());

		// The seek bar steps back one window: the hour before holds no point.
		final SeekBar seeker = history.findViewById(R.id.rangeseeker);
		// The seek bar starts at its maximum, the newest window.
		final int max = seeker.getProgress();
		history.findViewById(R.id.seekleft).performClick();
		assertEquals(max - 1, seeker.getProgress());
		// One window back holds no points and shows no_history_for_period.
		assertEquals(history.getString(R.string.no_history_for_period), point.getText().toString());
		history.findViewById(R.id.seekright).performClick();
		assertEquals(newest, point.getText().toString());
		// Moving the seek bar itself sets the buttons as they set themselves.
		final View seekRight = history.findViewById(R.id.seekright);
		assertFalse(seekRight.isEnabled());
		// Setting progress in code updates the buttons too: below the maximum it enables right,
		// and back at the maximum it disables it.
		seeker.setProgress(max - 2);
		assertTrue(seekRight.isEnabled());
		seeker.setProgress(max);
		assertFalse(seekRight.isEnabled());

		// Two-hour windows: half as many steps back over the week.
		range.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Two-hour windows over a week give 7 × 24 / 2 = 84 steps.
		assertEquals(84, seeker.getMax());
		assertEquals(newest, point.getText().toString());

		// The panel slides up and back down.
		history.findViewById(R.id.navbar).performClick();
		assertEquals(View.GONE, sliderBar.getVisibility());
		history.findViewById(R.id.navbar).performClick();
		assertEquals(View.VISIBLE, sliderBar.getVisibility());
		// The second tap shows the bar again with an animation set on it.
		assertNotNull(sliderBar.getAnimation());
		controller.pause().stop().destroy();
	}

	@Test
	public void trackHistoryOnABasicPlanOffersTheUpgrade() throws Exception {
		paid();
		final DetailsActivity details = tapDevice(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		basicPlanOnly();
		tapRow(details, "tracklog");
		final ActivityController<TrackHistoryActivity> controller =
				Robolectric.buildActivity(TrackHistoryActivity.class, started(details, TrackHistoryActivity.class)).setup();
		final TrackHistoryActivity history = controller.get();
		// On the basic plan the history screen opens with the deluxe upsell dialog showing and the
		// slider bar hidden.
		final Dialog upsale = ShadowDialog.getLatestDialog();
		assertTrue(upsale.isShowing());
		assertEquals(history.getString(R.string.deluxe_upsale), text(upsale.getWindow().getDecorView(), android.R.id.message));
		assertEquals(View.GONE, history.findViewById(R.id.sliderbar).getVisibility());
		upsale.findViewById(R.id.nothanks_button).performClick();
		// Declining stores false under deluxe_upsale_track_history in the marketing preferences,
		// whose default is true.
		assertFalse(history.getSharedPreferences("marketing", Context.MODE_PRIVATE).getBoolean("deluxe_upsale_track_history", true));
		final TextView point = history.findViewById(R.id.pointinfo);
		// After declining, points still load: the text becomes something other than empty or the
		// no-history message.
		ScreenTestSupport.await(() -> point.getText().length() > 0 && !point.getText().toString().equals(history.getString(R.string.no_history_for_period)));
		controller.pause().stop().destroy();
	}

	/** Opens the settings hub from the details of a paid device. */
	private ActivityController<SettingsActivity> openSettings() throws Exception {
		// Returns the controller, so a test can drive the settings lifecycle itself.
		paid();
		final DetailsActivity details = tapDevice(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		tapRow(details, "settings");
		return Robolectric.buildActivity(SettingsActivity.class, started(details, SettingsActivity.class)).setup();
	}

	/** Chooses power saving on the power options that the settings hub opens, and goes back. */
	private static void choosePowerSaving(final SettingsActivity settings) {
		tapRow(settings, "powerlevel");
		// The power options open for a result, which is handed back with receiveResult.
		final Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(PowerOptionsActivity.class.getName(), intent.getComponent().getClassName());
		final PowerOptionsActivity power = Robolectric.buildActivity(PowerOptionsActivity.class, intent).setup().get();
		tapRow(power, "power_saving");
		assertEquals(power.getString(R.string.ps_level_estimation), power.findPreference("estimated_battery_life").getSummary());
		// Back finishes the power screen and sets its result Intent, which is then delivered to
		// settings as RESULT_OK.
		back(power);
		assertTrue(power.isFinishing());
		shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, shadowOf(power).getResultIntent());
	}

	private String serviceNickname() throws Exception {
		// Reads the name from the server rather than the cache, so the check shows the save
		// reached the service; it returns null if the device is missing.
		for (Device device : ScreenTestSupport.retrieveDevices(mAccount)) {
			if (device.getDeviceId().equals(RAMBO)) {
				return device.getName();
			}
		}
		return null;
	}

	@Test
	public void settingsSaveNicknameAtOnceAndPowerLevelOnLeaving() throws Exception {
		final ActivityController<SettingsActivity> controller = openSettings();
		final SettingsActivity settings = controller.get();

		tapRow(settings, "setalias");
		final SetNicknameActivity nickname = next(settings, SetNicknameActivity.class);
		final EditText name = nickname.findViewById(R.id.nickname);
		assertEquals("Rambo", name.getText().toString());
		name.setText("Rambo II");
		nickname.findViewById(R.id.ok).performClick();
		// The save runs off the main thread, and the screen finishes once it succeeds.
		ScreenTestSupport.await(nickname::isFinishing);
		assertEquals("Rambo II", rambo().getName());
		assertEquals("Rambo II", serviceNickname());

		choosePowerSaving(settings);
		// The power summary is read after settings goes through a pause and resume.
		controller.pause().resume();
		assertEquals(StatusManager.getBatteryUsageMode(settings, DevicePowerLevel.POWER_SAVING), settings.findPreference("powerlevel").getSummary());

		// Leaving with an unsaved power change asks to save; after confirming, the cached config
		// holds POWER_SAVING.
		back(settings);
		ScreenTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& settings.getString(R.string.save_settings_warning).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
		assertEquals(DevicePowerLevel.POWER_SAVING, rambo().getDeviceConfig().getPowerLevel());
	}

	@Test
	public void settingsPhotoFromGalleryOrCameraAndClearHistory() throws Exception {
		final SettingsActivity settings = openSettings().get();

		// A gallery result without the picture (only a URI) saves nothing.
		tapRow(settings, "photo");
		// In the photo dialog, item 0 is the gallery, 1 the camera and 2 delete, as the checks
		// below show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A result with only a uri extra and no data bitmap leaves no photo file and keeps the
		// set_photo title.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("uri", "content://media/external/images/1"));
		assertFalse(new File(settings.getFilesDir(), RAMBO + ".png").exists());
		assertEquals(settings.getString(R.string.set_photo), settings.findPreference("photo").getTitle());

		// From the gallery: the cropped square becomes the device's photo.
		tapRow(settings, "photo");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		final Bitmap square = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", square));
		// The photo is stored as the device id plus .png in the app's files directory.
		final File photo = new File(settings.getFilesDir(), RAMBO + ".png");
		assertTrue(photo.exists());
		assertEquals(settings.getString(R.string.edit_pic), settings.findPreference("photo").getTitle());

		// From the camera, then cropped: both reach the other app by a content URI with a grant.
		tapRow(settings, "photo");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		final Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
		final Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(ContentResolver.SCHEME_CONTENT, shot.getScheme());
		shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, new Intent());
		final Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(shot, crop.getData());
		// The crop reuses the shot's URI and grants read on it; the mask isolates that single
		// flag.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// Deleting the photo.
		tapRow(settings, "photo");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertFalse(photo.exists());
		assertEquals(settings.getString(R.string.set_photo), settings.findPreference("photo").getTitle());

		// Clearing the history, after its warning, on the service.
		tapRow(settings, "clear_trk_history");
		// Clearing asks first. After the confirmation the progress dialog closes and settings
		// stays open, and a month of track log from the server must then have no points.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ScreenTestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(settings.isFinishing());
		final long now = System.currentTimeMillis();
		final TrackLog log = QueryManager.getDeviceTrackLog(settings, RAMBO, now - MONTH, now).call();
		assertEquals(0, log.getNumPoints());
	}

	/**
	 * Native graphics mode gives real bitmaps, so the saved picture can be read back with its true
	 * width.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoShowsWithTheDeviceAtTheNextSignIn() throws Exception {
		final SettingsActivity settings = openSettings().get();
		tapRow(settings, "photo");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		// Signing in again reloads the device list, and the device's custom image must be the
		// 64-pixel square saved above.
		ScreenSteps.signIn(ScreenTestSupport.USER, ScreenTestSupport.PASSWORD);
		assertEquals(64, rambo().getCustomImage().getWidth());
	}

	@Test
	public void failedSavesShowTheirErrors() throws Exception {
		final SettingsActivity settings = openSettings().get();
		tapRow(settings, "setalias");
		final SetNicknameActivity nickname = next(settings, SetNicknameActivity.class);
		// Both changes are made while the server runs; stopping it afterwards makes the nickname
		// save and the config save fail.
		choosePowerSaving(settings);
		mServer.stop();

		nickname.findViewById(R.id.ok).performClick();
		ScreenTestSupport.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(nickname.getString(R.string.save_nickname_error), ShadowToast.getTextOfLatestToast());
		// A failed nickname save shows a toast and leaves both the screen open and the cached name
		// unchanged.
		assertFalse(nickname.isFinishing());
		assertEquals("Rambo", rambo().getName());

		// Resetting the toast record makes the next wait look only for the config error.
		ShadowToast.reset();
		back(settings);
		ScreenTestSupport.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(settings.getString(R.string.error_saving_config), ShadowToast.getTextOfLatestToast());
		// Settings still finishes after the config error, and the cached power level stays NORMAL.
		assertTrue(settings.isFinishing());
		assertEquals(DevicePowerLevel.NORMAL, rambo().getDeviceConfig().getPowerLevel());
	}
}
