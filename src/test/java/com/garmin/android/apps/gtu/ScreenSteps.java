package com.garmin.android.apps.gtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;

/**
 * What a user does on the settings screens of one device, for the tests of alerts, recipients and
 * check-ins: sign in and land with the device list, tap a list row, go to the screen a tap opened
 * and back with its result, answer a message.
 */
final class ScreenSteps {

	/** The device the screens are opened for: "Rambo", in the stand-in's data and in demo mode. */
	static final String DEVICE_ID = "38179989";

	private ShadowActivity.IntentForResult mRequest;

	/** Signs in and fills the device cache as SignInActivity does with the device list. */
	static void signIn(final String user, final String password) throws Exception {
		final List<Device> devices = ScreenTestSupport.retrieveDevices(ScreenTestSupport.signIn(user, password));
		DeviceCache.getInstance().clear();
		for (Device device : devices) {
			DeviceCache.getInstance().add(device.getDeviceId(), device);
		}
	}

	/** The intent the settings hub starts one of its screens with. */
	static Intent hubIntent(final Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("deviceInfo", DEVICE_ID);
	}

	/** Where in a list the first item whose text holds the given text stands. */
	static int position(final ListActivity activity, final String text) {
		final ListAdapter adapter = activity.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (String.valueOf(adapter.getItem(i)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The row at a position, bound as the list binds it. */
	static View row(final ListActivity activity, final int position) {
		final ListView list = activity.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the row at a position. */
	static void click(final ListActivity activity, final int position) {
		final ListView list = activity.getListView();
		list.performItemClick(row(activity, position), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row whose item reads with the text. */
	static void click(final ListActivity activity, final String text) {
		click(activity, position(activity, text));
	}

	/** Waits for the next message on screen that is not a progress dialog. */
	static AlertDialog message() throws InterruptedException {
		ScreenTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the screen's progress dialog, if it shows one, is gone. */
	static void awaitProgress() throws InterruptedException {
		ScreenTestSupport.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				|| !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Presses one of the buttons of the message on screen. */
	static void answer(final int button) throws InterruptedException {
		message().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen the parent asked for a result from, with the parent's intent. */
	<T extends Activity> T child(final Activity parent, final Class<T> type) {
		mRequest = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(type.getName(), mRequest.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, mRequest.intent).setup().get();
	}

	/** Hands the finished child's result back to its parent, which then resumes. */
	void returnTo(final ActivityController<?> parent, final Activity child) {
		assertTrue(child.isFinishing());
		parent.pause();
		shadowOf(parent.get()).receiveResult(mRequest.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		parent.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
