package com.garmin.android.framework.util.location;

import android.location.Address;
import android.os.Bundle;

/**
 * Keeps an {@link Address} in a {@link Place}'s attribute bundle. While a Place has one, its
 * name and position are read from the Address.
 */
public final class AddressAttribute {

    /** Attribute key of the Address. */
    private static final String ADDRESS = "com.garmin.android.location.Address";

    private AddressAttribute() {
    }

    /**
     * Returns the Address of the place, or null if it has none.
     */
    public static Address getAddress(Place place) {
        final Bundle attributes = place.getAttributes();
        return attributes == null ? null : (Address) attributes.getParcelable(ADDRESS);
    }

    /**
     * Attaches the Address to the place, replacing any earlier one. A name or position the place
     * already has fills the Address's feature name and coordinates where these are empty, so that
     * reading through the Address gives the same place.
     */
    public static void setAddress(Place place, Address address) {
        if (place.getAttributes() == null) {
            place.setAttributes(new Bundle());
        }
        if (address != null) {
            final String name = place.getName();
            if (address.getFeatureName() == null && name != null) {
                address.setFeatureName(name);
            }
            if (!address.hasLatitude() && place.hasLatitude()) {
                address.setLatitude(place.getLat());
            }
            if (!address.hasLongitude() && place.hasLongitude()) {
                address.setLongitude(place.getLon());
            }
        }
        place.getAttributes().putParcelable(ADDRESS, address);
    }

    /**
     * Tells whether the place has an Address.
     */
    public static boolean hasAddress(Place place) {
        return getAddress(place) != null;
    }
}
