/*
 * Parses two links, one after the other, with the UrlParser from getInstance and checks what each
 * parse leaves behind. A link with trackingSessionId and token reads as an invitation carrying
 * those two values. A link with a position, a destination and a mode reads as a one-time update,
 * so the second parse has to replace the state the first one left.
 */
package com.garmin.android.apps.gtu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The links the launcher's VIEW filter hands in: an invitation carries a tracking session, any
 * other query is a one-time update whose parameters become its attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlParserTest {

	@Test
	public void invitationAndOneTimeUpdateLinks() {
		final UrlParser parser = UrlParser.getInstance();

		// The bare lonely parameter has no '=' and no value, and it sits beside the session
		// parameters; the asserts after it check that the id and the token still come through.
		parser.parseUrl("http://127.0.0.1/track?trackingSessionId=42&token=abc&lonely");
		assertFalse(parser.isOneTimeUpdateRequest());
		assertEquals("42", parser.getTrackingSessionId());
		assertEquals("abc", parser.getSessionToken());

		// Main+Street has to come back as Main Street, so a plus in the query is read as a space,
		// and long=-94.8 becomes the longitude with its minus sign kept.
		parser.parseUrl("http://127.0.0.1/update?lat=38.85&long=-94.8&destination=Main+Street"
				+ "&transportationMode=PEDESTRIAN");
		assertTrue(parser.isOneTimeUpdateRequest());
		final OneTimeUpdateAttributes attributes = parser.getOneTimeUpdateAttributes();
		assertEquals(38.85, attributes.getLastKnownLocation().getLatitude(), 1e-9);
		assertEquals(-94.8, attributes.getLastKnownLocation().getLongitude(), 1e-9);
		assertEquals("Main Street", attributes.getDestinationName());
		assertEquals(OneTimeUpdateAttributes.DeviceMode.PEDESTRIAN, attributes.getTransportationMode());
	}
}
