/*
 * Tests the licence screen under Robolectric. Next is enabled only while the box is checked, and
 * pressing it saves "eulaAccepted" in the "eula" preferences, starts the launch screen and
 * finishes. A later start then passes straight through without asking again. The agreement button
 * opens a web screen that loads the agreement page from the app's assets.
 */
package com.garmin.android.apps.gtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The EULA gate: Next only with the box checked; accepting is stored and opens the launch screen,
 * and a later start passes straight through. The agreement's button opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

	@Test
	public void acceptingOpensTheAppAndIsRemembered() {
		final ActivityController<EulaActivity> first = Robolectric.buildActivity(EulaActivity.class).setup();
		final EulaActivity eula = first.get();
		final Button next = (Button) eula.findViewById(R.id.btn_next);
		final CheckBox box = (CheckBox) eula.findViewById(R.id.eulaCheckbox);
		assertFalse(next.isEnabled());
		// Nothing is started on a first run until the user accepts.
		assertEquals(null, shadowOf(eula).getNextStartedActivity());

		box.setChecked(true);
		assertTrue(next.isEnabled());
		box.setChecked(false);
		assertFalse(next.isEnabled());
		box.setChecked(true);
		next.performClick();

		final Intent started = shadowOf(eula).getNextStartedActivity();
		assertEquals(GarminTrackerLaunchActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(eula.isFinishing());
		assertTrue(eula.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eulaAccepted", false));

		// The saved flag is still set for this second instance, so it forwards at once and
		// finishes.
		final EulaActivity again = Robolectric.buildActivity(EulaActivity.class).setup().get();
		assertEquals(GarminTrackerLaunchActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
	@Test
	public void eulaButtonOpensTheAgreementPage() throws Exception {
		final EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
		eula.findViewById(R.id.eula_button).performClick();
		final Intent page = shadowOf(eula).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The licence screen stays open under the agreement page.
		assertFalse(eula.isFinishing());

		final WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals(eula.getString(R.string.txt_end_user_license_agreement_header), web.getTitle());
		final String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(eula.getString(R.string.eula), url);
		// Removing the asset-URL prefix gives the asset path; open throws if the page is not
		// packaged, so this proves it exists.
		web.getAssets().open(url.substring("file:///android_asset/".length())).close();
	}
}
