package com.garmin.android.framework.util.location;

import android.location.Address;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Formats the {@link Address} of a {@link Place}: street lines, then "locality, admin area postal
 * code", then the country.
 */
public final class AddressFormatter {

    private AddressFormatter() {
    }

    /**
     * Rebuilds the address lines of the place's Address from its parts: the street (number and
     * thoroughfare, or else the lines already there other than a region or country line as this
     * method writes them), then the region and the country. Formatting twice gives the same lines.
     * The Address is replaced by a copy with the new lines, since an Address can't drop lines.
     * Does nothing for a place without an Address.
     */
    public static void formatAddress(Place place) {
        final Address address = AddressAttribute.getAddress(place);
        if (address == null) {
            return;
        }
        final String region = join(" ", join(", ", address.getLocality(), address.getAdminArea()),
                address.getPostalCode());
        final String country = address.getCountryName();

        final List<String> lines = new ArrayList<String>();
        final String street = join(" ", address.getSubThoroughfare(), address.getThoroughfare());
        if (street != null) {
            lines.add(street);
        } else {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                final String line = address.getAddressLine(i);
                if (!TextUtils.isEmpty(line) && !line.equals(region) && !line.equals(country)) {
                    lines.add(line);
                }
            }
        }
        if (region != null) {
            lines.add(region);
        }
        if (!TextUtils.isEmpty(country)) {
            lines.add(country);
        }

        final Address formatted = new Address(address.getLocale());
        formatted.setFeatureName(address.getFeatureName());
        formatted.setPremises(address.getPremises());
        formatted.setSubThoroughfare(address.getSubThoroughfare());
        formatted.setThoroughfare(address.getThoroughfare());
        formatted.setSubLocality(address.getSubLocality());
        formatted.setLocality(address.getLocality());
        formatted.setSubAdminArea(address.getSubAdminArea());
        formatted.setAdminArea(address.getAdminArea());
        formatted.setPostalCode(address.getPostalCode());
        formatted.setCountryCode(address.getCountryCode());
        formatted.setCountryName(country);
        if (address.hasLatitude()) {
            formatted.setLatitude(address.getLatitude());
        }
        if (address.hasLongitude()) {
            formatted.setLongitude(address.getLongitude());
        }
        formatted.setPhone(address.getPhone());
        formatted.setUrl(address.getUrl());
        formatted.setExtras(address.getExtras());
        for (int i = 0; i < lines.size(); i++) {
            formatted.setAddressLine(i, lines.get(i));
        }
        AddressAttribute.setAddress(place, formatted);
    }

    /**
     * Returns the address lines of the place joined by newlines, or null if it has no Address or
     * no lines.
     */
    public static String getFullAddress(Place place) {
        final Address address = AddressAttribute.getAddress(place);
        if (address == null) {
            return null;
        }
        String full = null;
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            full = join("\n", full, address.getAddressLine(i));
        }
        return full;
    }

    /**
     * Returns one line for the place: its name, the street (number and thoroughfare, or else the
     * first address line), the locality and the admin area, joined by commas. The name is left out
     * when the street starts with it (a geocoder gives the street number as the name), and a part
     * equal to the one before it is left out. Null if the place has no Address.
     */
    public static String getSummary(Place place) {
        final Address address = AddressAttribute.getAddress(place);
        if (address == null) {
            return null;
        }
        String street = join(" ", address.getSubThoroughfare(), address.getThoroughfare());
        if (street == null) {
            street = address.getAddressLine(0);
        }
        String name = address.getFeatureName();
        if (name != null && street != null && street.startsWith(name)) {
            name = null;
        }
        String summary = null;
        String last = null;
        for (String part : new String[] {name, street, address.getLocality(), address.getAdminArea()}) {
            if (!TextUtils.isEmpty(part) && !part.equals(last)) {
                summary = join(", ", summary, part);
                last = part;
            }
        }
        return summary;
    }

    /**
     * Joins the non-empty parts with the separator; null if there are none.
     */
    private static String join(String separator, String... parts) {
        StringBuilder joined = null;
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (joined == null) {
                    joined = new StringBuilder(part);
                } else {
                    joined.append(separator).append(part);
                }
            }
        }
        return joined == null ? null : joined.toString();
    }
}
