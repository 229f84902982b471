/*
 * Checks NotificationUtils.isEmailAddressValid on two well-formed addresses, on null and empty
 * input, and on addresses that lack a part or contain a space.
 */
package com.garmin.android.apps.gtu.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The e-mail check that the add-recipient screens make before saving an address.
 */
public class NotificationUtilsTest {

	@Test
	public void emailAddressValidation() {
		assertTrue(NotificationUtils.isEmailAddressValid("someone@example.com"));
		// A dot in the local part, a plus tag and a multi-level domain are all accepted.
		assertTrue(NotificationUtils.isEmailAddressValid("first.last+alerts@mail.example.org"));

		// Null is rejected rather than causing an exception.
		assertFalse(NotificationUtils.isEmailAddressValid(null));
		assertFalse(NotificationUtils.isEmailAddressValid(""));

		// The address is rejected when the @, the domain or the local part is missing.
		assertFalse(NotificationUtils.isEmailAddressValid("someone"));
		assertFalse(NotificationUtils.isEmailAddressValid("someone@"));
		assertFalse(NotificationUtils.isEmailAddressValid("@example.com"));
		// A space anywhere in the address makes it invalid.
		assertFalse(NotificationUtils.isEmailAddressValid("some one@example.com"));
	}
}
