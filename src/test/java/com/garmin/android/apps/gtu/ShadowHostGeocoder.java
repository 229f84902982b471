package com.garmin.android.apps.gtu;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part, for every test and the start (robolectric.properties names it). On a phone the
 * geocoder answers from the platform's location service. Robolectric's own shadow answers only
 * some of its forms; the others, among them the synchronous lookup by name that FormatUtil makes,
 * go to Robolectric's location service, which never answers, so each call waits out the
 * platform's 15 s timeout. Here the two calls that every form ends in answer at once, like a
 * geocoder that knows no address for the place: an empty list.
 */
@Implements(Geocoder.class)
public class ShadowHostGeocoder {

	/** A lookup by name or by "lat, lng" text: no address known. */
	@Implementation
	protected void getFromLocationName(final String name, final int max, final double lowerLeftLatitude,
			final double lowerLeftLongitude, final double upperRightLatitude, final double upperRightLongitude,
			final Geocoder.GeocodeListener listener) {
		listener.onGeocode(new ArrayList<Address>());
	}

	/** A lookup by position: no address known. */
	@Implementation
	protected void getFromLocation(final double latitude, final double longitude, final int max,
			final Geocoder.GeocodeListener listener) {
		listener.onGeocode(new ArrayList<Address>());
	}
}
