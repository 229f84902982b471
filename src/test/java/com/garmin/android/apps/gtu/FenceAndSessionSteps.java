package com.garmin.android.apps.gtu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.Menu;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.gtu.domain.NotificationInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does on the geofence and continuous-tracking screens, for their tests: click rows,
 * menu items and dialog buttons, and hand a screen's result back to the screen that started it.
 */
final class FenceAndSessionSteps {

	private FenceAndSessionSteps() {
	}

	/** The activity the screen started last, or null. */
	static Intent next(final Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String text(final Activity activity, final int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A selected e-mail recipient, as the add-recipient screens return it. */
	static NotificationInfo recipient(final String email) {
		final NotificationInfo info = new NotificationInfo();
		info.setEmailAddress(email);
		info.setSelected(true);
		return info;
	}

	/** Clicks a preference's row as a finger does. */
	static void clickPreference(final PreferenceActivity screen, final String key) {
		final Preference preference = screen.findPreference(key);
		final ListView list = screen.getListView();
		final ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** Opens the screen's menu as the menu key does and chooses the item, which must be enabled. */
	static void chooseMenuItem(final Activity screen, final int id) {
		final Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		if (!screen.onPrepareOptionsMenu(menu) || !menu.findItem(id).isEnabled()) {
			throw new AssertionError("menu item not offered: " + screen.getResources().getResourceEntryName(id));
		}
		screen.onOptionsItemSelected(menu.findItem(id));
	}

	/** Presses a dialog's button and lets its handler run. */
	static void press(final AlertDialog dialog, final int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the alert with the given message and returns it. */
	static AlertDialog awaitAlert(final int message) throws InterruptedException {
		final String text = RuntimeEnvironment.getApplication().getString(message);
		ScreenTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& text.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The screen that was started hands its result back, as the platform does on its return. */
	static void returnResult(final ActivityController<? extends Activity> screen, final Intent started, final Intent data) {
		screen.pause().stop();
		shadowOf(screen.get()).receiveResult(started, Activity.RESULT_OK, data);
		screen.restart().resume();
	}
}
