package com.garmin.android.framework.util.location;

import static org.junit.Assert.assertEquals;

import android.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * A place's address, kept as its Address attribute, formatted from its parts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until RetrieverApplication compiles
public class AddressFormatterTest {

    @Test
    public void geoUriCarriesTheAddressFormattedFromItsParts() {
        // As a service place arrives: name and position first, then the street line and parts.
        final Place place = new Place();
        place.setLat(38.85);
        place.setLon(-94.8);
        place.setName("Home");
        final Address address = new Address(Locale.US);
        address.setAddressLine(0, "1732 Easy St");
        address.setLocality("Coolsville");
        address.setAdminArea("KS");
        address.setPostalCode("66062");
        address.setCountryName("United States");
        AddressAttribute.setAddress(place, address);

        final String uri = "geo:38.85,-94.8?n=Home&a1=1732%20Easy%20St&a2=Coolsville%2C%20KS%2066062"
                + "&a3=United%20States";
        assertEquals(uri, place.getGeoUri().toString());
        // Formatting again gives the same lines.
        assertEquals(uri, place.getGeoUri().toString());
        assertEquals("1732 Easy St\nCoolsville, KS 66062\nUnited States", AddressFormatter.getFullAddress(place));
    }

    @Test
    public void summaryOfAGeocoderResult() {
        final Address address = new Address(Locale.US);
        address.setFeatureName("1600");
        address.setSubThoroughfare("1600");
        address.setThoroughfare("Amphitheatre Pkwy");
        address.setLocality("Mountain View");
        address.setAdminArea("CA");
        final Place place = new Place();
        AddressAttribute.setAddress(place, address);
        assertEquals("1600 Amphitheatre Pkwy, Mountain View, CA", AddressFormatter.getSummary(place));

        address.setFeatureName("Mountain View");
        address.setSubThoroughfare(null);
        address.setThoroughfare(null);
        assertEquals("Mountain View, CA", AddressFormatter.getSummary(place));
    }
}
