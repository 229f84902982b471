/*
 * Drives the signed-out home screen through both of its ways out. The device-support button must
 * start DevicesGalleryActivity, whose single entry shows the description text and opens an https
 * page through ACTION_VIEW. The sign-in button must start SignInActivity for a result, and a
 * RESULT_OK answer to that request must leave the home finishing.
 */
package com.garmin.android.apps.gtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The signed-out home (as the start opens it): supported devices in a gallery with a link to the
 * vendor's page, and sign-in, after which the home closes.
 */
@RunWith(RobolectricTestRunner.class)
public class GtuHomePageActivityTest {

	@Test
	public void homeOffersSupportedDevicesAndSignIn() {
		// setup() runs create, start and resume, so the buttons' click listeners are in place
		// before they are clicked.
		final GtuHomePageActivity home = Robolectric.buildActivity(GtuHomePageActivity.class).setup().get();
		home.findViewById(R.id.devicesupport).performClick();
		final Intent gallery = shadowOf(home).getNextStartedActivity();
		assertEquals(DevicesGalleryActivity.class.getName(), gallery.getComponent().getClassName());

		// The gallery is built from the very Intent the home started, and visible() attaches it to
		// a window before its adapter's views are read.
		final DevicesGalleryActivity devices = Robolectric.buildActivity(DevicesGalleryActivity.class, gallery)
				.setup().visible().get();
		assertEquals(devices.getString(R.string.supported_devices), devices.getTitle());
		final Gallery list = (Gallery) devices.findViewById(R.id.devicegallery);
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh row, so the check reads exactly
		// what the adapter binds for position 0.
		final View item = list.getAdapter().getView(0, null, list);
		assertEquals(devices.getString(R.string.gtu_desc), ((TextView) item.findViewById(R.id.description)).getText().toString());
		item.findViewById(R.id.more_info).performClick();
		final Intent browser = shadowOf(devices).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("https://"));

		home.findViewById(R.id.signin).performClick();
		final ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		// The answer carries a mode extra of 1 and is delivered to the request the home made,
		// which is what lets the home close.
		shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("mode", 1));
		assertTrue(home.isFinishing());
	}
}
