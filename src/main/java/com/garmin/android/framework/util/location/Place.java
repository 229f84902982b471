package com.garmin.android.framework.util.location;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garmin.android.framework.util.math.SemicircleMath;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Set;

/**
 * Place represents a geographical location and other associated information.
 */
public class Place implements Parcelable {

    public static final String INTENT_EXTRAS_ID = "com.garmin.android.location.Place";
    public static final String INTENT_ARRAY_EXTRAS_ID = "com.garmin.android.location.Place[]";

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * The log tag is the same string as the single-Place extra key.
     */
    public static final String TAG = INTENT_EXTRAS_ID;

    private static final boolean DEBUG = false;

    private static final String LATITUDE = "com.garmin.android.location.Latitude";
    private static final String LONGITUDE = "com.garmin.android.location.Longitude";
    private static final String NAME = "com.garmin.android.location.Name";
    private static final String HAS_LATITUDE = "com.garmin.android.location.HasLatitude";
    private static final String HAS_LONGITUDE = "com.garmin.android.location.HasLongitude";

    private static final int TELEPHONE_NUMBER_PRESENT = 64;

    public static final String TIMESTAMP = "timestamp";

    /** Cached distance value. */
    private float mDistance = -1;

    /** Bundle containing key/value attribute data for this instance */
    private Bundle mAttributes;

    /** Bundle containing the position information for this instance */
    private Bundle mData;

    /** symbol */
    private String mSymbol;

    /** from mdb */
    private boolean mFromMDB;

    /** Whether this place is a filter selected from csc */
    private boolean mIsCscFilter;

    /**
     * Default constructor. Creates an empty {@link Place} object.
     */
    public Place() {
        mAttributes = new Bundle();
        mData = new Bundle();
        mFromMDB = false;
    }

    /**
     * Create a new instance of a {@link Place} with latitude/longitude values from the given
     * {@link Location}.
     *
     * @param location
     *            Location from which to obtain the latitude/longitude values.
     */
    public Place(Location location) {
        mAttributes = new Bundle();
        mData = new Bundle();
        // A null Location gives a Place with no coordinates. In that case hasLatitude and
        // hasLongitude report false until a position is set.
        if (location != null) {
            setLat(location.getLatitude());
            setLon(location.getLongitude());
        }
        mFromMDB = false;
        mIsCscFilter = false;
    }

    /**
     * Clone a {@link Place}.
     * 
     * @param toClone
     *            the {@code Place} to clone.
     */
    private Place(Place toClone) {
        mSymbol = toClone.mSymbol;
        mDistance = toClone.mDistance;
        mFromMDB = toClone.mFromMDB;
        mIsCscFilter = toClone.mIsCscFilter;
        // Both bundles get new Bundle instances, so putting or removing keys in the clone does not
        // change the original.
        mData = (Bundle) toClone.mData.clone();
        mAttributes = (Bundle) toClone.mAttributes.clone();
    }

    /**
     * Gets whether the place originate from mdb or not
     * 
     * @return returns true is PLACE is from MDB
     */
    public boolean getFromMDB() {
        return mFromMDB;
    }

    /**
     * Sets whether the place originates from mdb or not
     */
    public void setFromMDB(boolean isFromMDB) {
        mFromMDB = isFromMDB;
    }

    /**
     * Gets whether the place is a filter from csc or not
     * 
     * @return returns true is isCscFilter is set
     */
    public boolean getIsCscFilter() {
        return mIsCscFilter;
    }

    /**
     * Sets whether we consider the place as a filter selected from csc
     */
    public void setIsCscFilter(boolean isCscFilter) {
        mIsCscFilter = isCscFilter;
    }

    /**
     * Constructor used by the Parcelable creator to re-create {@link Place} that was written to
     * parcel.
     * <p/>
     * If a class has a Creator then the read methods must happen in the same order than the
     * corresponding write methods.
     */
    private Place(Parcel in) {
        // This() creates empty bundles and default flags. The reads below then replace every one
        // of them.
        this();
        // The read order must match writeToParcel: attributes, data, then the two flag bytes. The
        // attributes bundle gets this class's loader so it can unmarshal app-defined parcelables
        // stored in it. mSymbol and mDistance are not parcelled, so they come back as null and -1
        // from this().
        mAttributes = in.readBundle(Place.class.getClassLoader());
        mData = in.readBundle();
        mFromMDB = in.readByte() != 0;
        mIsCscFilter = in.readByte() != 0;

    }

    /**
     * Returns the attributes currently associated with this {@link Place}.
     * 
     * @return {@link Bundle} containing attributed data for this Place.
     */
    public Bundle getAttributes() {
        return mAttributes;
    }

    /**
     * Set the attributes for this {@link Place}.
     * 
     * @param aExtras
     *            The Bundle containing the attribute data for this Place.
     */
    public void setAttributes(Bundle aExtras) {
        mAttributes = aExtras;
    }

    /**
     * Get the place's name.
     *
     * @return Name of place.
     */
    public String getName() {
        // The name stored in mData is used only when there is no Address attribute.
        return AddressAttribute.getAddress(this) != null ? AddressAttribute.getAddress(this).getFeatureName()
                : mData.getString(NAME);
    }

    /**
     * Get the place's latitude value in decimal degrees.
     * Uses the latitude of the Address attribute if it exists.
     * 
     * @return Latitude value in decimal degrees
     * @throws IllegalStateException
     *             if the place does not have a known latitude. Use {@link #hasLatitude()} to check
     *             this before using.
     */
    public double getLat() {
        // An Address attribute takes priority over the values stored in mData, even when mData
        // holds a different latitude. The setters write to both so that the two normally agree.
        Address address = AddressAttribute.getAddress(this);
        if (address != null && address.hasLatitude()) {
            return address.getLatitude();
        } else if (mData.getBoolean(HAS_LATITUDE)) {
            return mData.getDouble(LATITUDE);
        }
        
        // Callers should check hasLatitude first. A cleared or never-set latitude ends up here
        // rather than returning 0.
        throw new IllegalStateException("No latitude exists for this place");
        
    }

    /**
     * Get the place's latitude value in a packed integer representation as semicircles.
     * <p>
     * When stored in a packed integer, the latitude value can be stored with 32 bits instead of 64 bits.
     * </p>
     * 
     * @return Latitude value in semicircles.
     * @throws IllegalStateException if the place does not have a known latitude. Use {@link #hasLatitude()} to check this
     * before using.
     * @deprecated Please use {@link #getLat()} instead.
     */
    @Deprecated
    public int getLatitude() {
        return SemicircleMath.decmalToSemicircle(getLat());
    }

    /**
     * Get the place's longitude value as a double in decimal degrees.
     * Uses the longitude of the Address attribute if it exists.
     * 
     * @return Longitude value in decimal degrees
     * @throws IllegalStateException
     *             if the place does not have a known longitude. Use {@link #hasLongitude()} to
     *             check this before using.
     */
    public double getLon() {
        
        Address address = AddressAttribute.getAddress(this);
        if (address != null && address.hasLongitude()) {
            return address.getLongitude();
        } else if (mData.getBoolean(HAS_LONGITUDE)) {
            return mData.getDouble(LONGITUDE);
        }
        
        // Callers should check hasLongitude first. A cleared or never-set longitude ends up here
        // rather than returning 0.
        throw new IllegalStateException("No longitude exists for this place");
        

    
    }

    /**
     * Get the place's longitude value in a packed integer representation as semicircles.
     * <p>
     * When stored in a packed integer, the longitude value can be stored with 32 bits instead of 64 bits.
     * </p>
     * 
     * @return Longitude value in semicircles.
     * @throws IllegalStateException if the place does not have a known longitude. Use {@link #hasLongitude()} to check this
     * before using.
     * @deprecated Please use {@link #getLon()} instead.
     */
    @Deprecated
    public int getLongitude() {
        return SemicircleMath.decmalToSemicircle(getLon());
    }

    /**
     * Set the place's name.
     * @param aName Name of place.
     */
    public void setName(String aName) {
        // The name goes to the Address too, because getName returns the Address feature name
        // whenever an Address exists.
        Address address = AddressAttribute.getAddress(this);
        if (address != null) {
            address.setFeatureName(aName);
        }
        mData.putString(NAME, aName);
    }

    /**
     * Set the place's latitude as a packed integer value in semicircles.
     *
     * @param aLatitude Latitude value in semicircles.
     */
    public void setLatitude(int aLatitude) {
        setLat(SemicircleMath.semicircleToDecmal(aLatitude));
    }

    /**
     * Set the place's latitude as a double in decimal degrees.
     *
     * @param aLatitude Latitude in decimal degrees
     */
    public void setLat(double aLatitude) {
        Address address = AddressAttribute.getAddress(this);
        if (address != null) {
            address.setLatitude(aLatitude);
        }
        mData.putDouble(LATITUDE, aLatitude);
        mData.putBoolean(HAS_LATITUDE, true);
    }

    /**
     * Set the place's longitude as a packed integer value in semicircles.
     *
     * @param aLongitude Longitude value in semicircles.
     */
    public void setLongitude(int aLongitude) {
        setLon(SemicircleMath.semicircleToDecmal(aLongitude));
    }

    /**
     * Set the place's longitude as a double value in decimal degrees.
     *
     * @param aLongitude Longitude value in decimal degrees.
     */
    public void setLon(double aLongitude) {
        Address address = AddressAttribute.getAddress(this);
        if (address != null) {
            address.setLongitude(aLongitude);
        }
        mData.putDouble(LONGITUDE, aLongitude);
        mData.putBoolean(HAS_LONGITUDE, true);
    }

    /**
     * Set the place's longitude and latitude as a double values in decimal degrees.
     *
     * @param aLatitude
     *            Latitude in decimal degrees
     * @param aLongitude
     *            Longitude in decimal degrees
     */
    public void setPosition(double aLatitude, double aLongitude) {
        // Both coordinates are written together, and the HAS flags are set to true, so the place
        // counts as positioned even if it had been cleared before.
        Address address = AddressAttribute.getAddress(this);
        if (address != null) {
            address.setLatitude(aLatitude);
            address.setLongitude(aLongitude);
        }
        mData.putDouble(LATITUDE, aLatitude);
        mData.putDouble(LONGITUDE, aLongitude);
        mData.putBoolean(HAS_LATITUDE, true);
        mData.putBoolean(HAS_LONGITUDE, true);
    }

    /**
     * Sets the place's longitude and latitude as integer values in semicircles.
     * 
     * @param aLatitude
     *            the latitude in semicircles
     * @param aLongitude
     *            the longitude in semicircles
     */
    public void setSemicirclePosition(int aLatitude, int aLongitude) {
        setPosition(SemicircleMath.semicircleToDecmal(aLatitude),
                SemicircleMath.semicircleToDecmal(aLongitude));
    }


    /**
     * Checks whether or not this place has a valid latitude.
     * @return true if a latitude is known, false if not.
     */
    public boolean hasLatitude() {
        Address address = AddressAttribute.getAddress(this);
        
        // When an Address attribute exists, only its own flag counts and the HAS_LATITUDE entry in
        // mData is ignored.
        return address != null ? address.hasLatitude() : mData.getBoolean(HAS_LATITUDE);
    }

    /**
     * Checks whether or not this place has a valid longitude.
     * @return true if a longitude is known, false if not.
     */
    public boolean hasLongitude() {
        Address address = AddressAttribute.getAddress(this);
        
        return address != null ? address.hasLongitude() : mData.getBoolean(HAS_LONGITUDE);
    }

    /**
     * Clears the place's latitude value.<br>
     * Use {@link #hasLatitude()} to check to see if a latitude exists.
     */
    public void clearLatitude() {
        // This only changes the mData flag. When an Address attribute is present, hasLatitude and
        // getLat keep following the Address.
        mData.putBoolean(HAS_LATITUDE, false);
    }

    /**
     * Clears the place's longitude value.<br>
     * Use {@link #hasLongitude()} to check to see if a longitude exists.
     */
    public void clearLongitude() {
        mData.putBoolean(HAS_LONGITUDE, false);
    }

    /**
     * Returns a representation of this place using the geo:lat,lon format.
     *
     * <p/>
     * If a name, Address or phone number is present it is appended as query parameters to the
     * end of the lat/long string.
     * 
     * @return A Uri representing this place, or null if the place has no latitude or longitude.
     */
    public Uri getGeoUri() {
        // The result has the form "geo:47.5,-122.3?n=Home&a1=Main%20St&a2=Springfield&t=phone".
        // Each of the n, a and t parts is present only when it has data. The first part present
        // starts with "?" and every later one starts with "&".
        Uri geoUri = null;

        if (hasLatitude() && hasLongitude()) {
            StringBuilder geoUriString = new StringBuilder();

            geoUriString.append("geo:");
            geoUriString.append(getLat());
            geoUriString.append(",");
            geoUriString.append(getLon());

            boolean queryAdded = false;

            boolean addNameToQuery = true;

            String name = getName();
            if(AddressAttribute.hasAddress(this)) {
                AddressFormatter.formatAddress(this);
                String address = AddressFormatter.getFullAddress(this);
                // Skip the name if the full address already starts with it
                if(!TextUtils.isEmpty(address) && address.startsWith(name != null ? name.trim() : "")) {
                    addNameToQuery = false;
                }
            }

            if (addNameToQuery && name != null) {
                queryAdded = true;
                geoUriString.append("?n=");
                // The name and address lines are percent-encoded so that "&", "=" or "?" inside
                // them cannot split the query.
                geoUriString.append(Uri.encode(name));
            }

            if(AddressAttribute.hasAddress(this)) {
                // Create Uri query parts
                if (!queryAdded) {
                    queryAdded = true;
                    geoUriString.append("?");
                } else {
                    geoUriString.append("&");
                }
                
                Address address = AddressAttribute.getAddress(this);
                // Address lines run from index 0 to getMaxAddressLineIndex inclusive. They are
                // numbered from 1 as a1, a2, and so on.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    geoUriString.append("a" + (i + 1) + "=");
                    geoUriString.append(Uri.encode(address.getAddressLine(i)));
                    if (i != address.getMaxAddressLineIndex()) {
                        geoUriString.append("&");
                    }
                }

                if (address.getPhone() != null) {
                    if (!queryAdded) {
                        queryAdded = true;
                        geoUriString.append("?");
                    } else {
                        geoUriString.append("&");
                    }
                    geoUriString.append("t=");
                    // Like the name and address lines, the phone value is percent-encoded.
                    geoUriString.append(Uri.encode(address.getPhone()));
                }
            }

            geoUri = Uri.parse(geoUriString.toString());
        }

        return geoUri;
    }

    @Override
    public int describeContents() {
        // This ORs the flags of both bundles, so a file descriptor in either one is reported for
        // the whole Place.
        return (mAttributes != null ? mAttributes.describeContents() : 0) | mData.describeContents();
    }

    public void writeToParcel(Parcel out, int flags) {

        // The write order here is the read order of the Parcel constructor. Adding, removing or
        // reordering a field breaks reading of every Place written the other way.
        if (mAttributes != null) {
            mAttributes.writeToParcel(out, flags);
        } else {
            out.writeBundle(null);
        }
        mData.writeToParcel(out, flags);

        out.writeByte((byte) (mFromMDB ? 1 : 0));
        out.writeByte((byte) (mIsCscFilter ? 1 : 0));

    }

    /**
     * Attaches the {@link Place} object to an {@link Intent}.
     *
     * @param intent
     *            the {@link Intent} to which to attach the {@link Place} object.
     */
    public void attachToIntent(Intent intent) {
        // This is the same key that getFromIntent, hasPlaceAttached and removePlaceFromIntent use.
        intent.putExtra(INTENT_EXTRAS_ID, this);
    }

    /**
     * Attaches the {@link Place} object to a {@link Bundle}.
     *
     * @param bundle
     *            the {@link Bundle} to which to attach the {@link Place} object.
     */
    public void attachToBundle(Bundle bundle) {
        if (bundle != null) {
            bundle.putParcelable(INTENT_EXTRAS_ID, this);
        }
    }

    // -- Static helper methods to get/set extras
    // that contain Place data attached to Intents

    /**
     * Removes the attached {@link Place} (if any) from the given {@link Intent}.
     *
     * @param intent
     *            The Intent from which to remove the attached {@link Place} object, if any.
     */
    public static void removePlaceFromIntent(Intent intent) {
        removePlaceFromBundle(intent.getExtras());
    }

    /**
     * Removes the attached {@link Place} (if any) from the given {@link Bundle}.
     *
     * @param bundle
     *            the {@link Bundle} from which to remove the attached {@link Place} object, if any.
     */
    public static void removePlaceFromBundle(Bundle bundle) {
        if (bundle != null) {
            bundle.remove(INTENT_EXTRAS_ID);
        }
    }

    /**
     * Removes the attached Places (if any) from the given {@link Intent}.
     *
     * @param intent
     *            The Intent from which to remove the attached {@link Place} objects, if any.
     */
    public static void removePlacesFromIntent(Intent intent) {
        removePlacesFromBundle(intent.getExtras());
    }

    /**
     * Removes the attached Places (if any) from the given {@link Bundle}.
     *
     * @param bundle
     *            the {@link Bundle} from which to remove the attached {@link Place} objects, if any.
     */
    public static void removePlacesFromBundle(Bundle bundle) {
        if (bundle != null) {
            bundle.remove(INTENT_ARRAY_EXTRAS_ID);
        }
    }

    /**
     * Get an attached {@link Place} from the given {@link Intent}.
     *
     * @param intent
     *            The Intent from which to get the attached {@link Place} object.
     * @return The {@link Place} object or null if no Place is attached.
     */
    public static Place getFromIntent(Intent intent) {
        return getFromBundle(intent.getExtras());
    }

    /**
     * Get an attached {@link Place} from the given {@link Bundle}.
     *
     * @param bundle
     *            The {@link Bundle} from which to get the attached {@link Place} object.
     * @return The {@link Place} object or null if no Place is attached.
     */
    public static Place getFromBundle(Bundle bundle) {
        // This returns null for a missing bundle or key. A value of another type stored under the
        // key makes the cast throw ClassCastException.
        return (bundle == null) ? null : (Place) bundle.getParcelable(INTENT_EXTRAS_ID);
    }

    /**
     * Evaluates if an {@link Intent} has an attached {@link Place}.
     *
     * @param intent
     *            the {@link Intent} from which to get the attached {@link Place} object.
     * @return true if a {@link Place} is attached to the given {@link Intent} or false if no
     *         {@link Place} is attached.
     */
    public static boolean hasPlaceAttached(Intent intent) {
        Bundle extras = intent.getExtras();
        return (extras == null) ? false : extras.containsKey(INTENT_EXTRAS_ID);
    }

    /**
     * Attaches the {@link Place} objects to the given {@link Intent}.
     *
     * @param intent
     *            The {@link Intent} to which to attach the {@link Place} objects.
     * @param places
     *            {@link Place}s objects to attach.
     */
    public static void attachToIntent(Intent intent, Place[] places) {
        // This uses a different key from the single-Place extra, so an Intent can carry a Place
        // and an array at the same time.
        intent.putExtra(INTENT_ARRAY_EXTRAS_ID, places);
    }

    /**
     * Get the {@link Place} objects from the given {@link Intent}.
     *
     * @param intent
     *            The {@link Intent} from which to get the attached {@link Place} objects.
     * @return The {@link Place} objects array or null if no {@link Place}s are attached.
     */
    public static Place[] getPlacesFromIntent(Intent intent) {
        Place[] places = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Parcelable[] parcelables = extras.getParcelableArray(INTENT_ARRAY_EXTRAS_ID);
            if (parcelables != null) {
                // The bundle returns a Parcelable[], which cannot be cast to Place[]. Each element
                // is therefore copied into a typed array. An element that is not a Place makes
                // arraycopy throw ArrayStoreException.
                places = new Place[parcelables.length];
                System.arraycopy(parcelables, 0, places, 0, places.length);
            }
        }
        return places;
    }

    /**
     * Evaluates if an {@link Intent} has attached {@link Place}s.
     *
     * @param intent
     *            the {@link Intent} from which to get the attached {@link Place} objects.
     * @return true if a {@link Place} is attached to the given {@link Intent} or false if no
     *         {@link Place} is attached.
     */
    public static boolean hasPlacesAttached(Intent intent) {
        Bundle extras = intent.getExtras();
        // containsKey is also true when the key is mapped to null.
        return (extras == null) ? false : extras.containsKey(INTENT_ARRAY_EXTRAS_ID);
    }



    /**
     * Builds an HashMap from the result of the Query.
     *
     * @param queryResponse
     *            the response from a query.
     *
     * @return an HashMap containing all the keys and values available in the queryResponse
     */
    private static HashMap<String, String> buildHashMap(String queryResponse) {
        final HashMap<String, String> queryParameters = new HashMap<String, String>();

        final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();

        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer
                .getUrlAndSpaceLegal());

        sanitizer.parseQuery(queryResponse);
        String parameterValue = null;

        final Set<String> params = sanitizer.getParameterSet();

        // The sanitizer unescapes each %XX into one char, so multi-byte UTF-8 sequences come out
        // as several Latin-1 chars. Re-reading those chars as ISO-8859-1 bytes and decoding them
        // as UTF-8 rebuilds the intended text. For example, "%C3%A9" becomes the two chars "Ã©",
        // which turn back into the bytes C3 A9 and then into "é".
        for (String param : params) {
            try {
                parameterValue = new String(
                        sanitizer.getValue(param).getBytes("iso-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            queryParameters.put(param, parameterValue);
        }

        return queryParameters;
    }

    /**
     * Returns the distance from the given {@link Location} location.<br>
     * Internally caches the result of the distance request in a private float.
     * @param referenceLocation The location from which to calculate the distance for this place.
     * @return The distance from the given {@link Location} or 0 if this place does not have a valid
     * latitude or longitude.
     */
    public float getDistance(Location referenceLocation) {
        // The cache uses -1 as its empty marker, because distanceTo never returns a negative
        // value. Once a distance is cached, later calls return it unchanged. This holds even if
        // the reference location differs, and none of the position setters reset it.
        if (mDistance > -1) {
            return mDistance;
        }

        if (hasLatitude() && hasLongitude()) {
            final Location loc = new Location("ITEM_LOCATION");
            loc.setLatitude(getLat());
            loc.setLongitude(getLon());
            mDistance = loc.distanceTo(referenceLocation);
            return mDistance;
        }

        // Nothing is cached here, so a later call can still compute a distance once coordinates
        // are set. The 0 cannot be told apart from a real zero distance.
        return 0;
    }

    /**
     * Clones a {@link Place}
     */
    @Override
    public Place clone() {
        return new Place(this);
    }

    /**
     * Determine if place is a POI or not.
     * 
     * @return true if The {@link Place} is a POI.
     */
    public boolean isPoi() {
        // setAttributes accepts null, so these attribute getters fall back to their defaults
        // instead of failing.
        if (mAttributes != null) {
            return mAttributes.getBoolean("IS_POI", false);
        } else {
            return false;
        }
    }

    /**
     * Return the map ID for the {@link Place}.
     * 
     * @return the map ID
     */
    public int getMapId() {
        if (mAttributes != null) {
            return mAttributes.getInt("MAP_ID", 0);
        } else {
            return 0;
        }
    }

    /**
     * Return the feature ID for the {@link Place}.
     * 
     * @return the feature ID
     */
    public int getFeatureId() {
        if (mAttributes != null) {
            return mAttributes.getInt("FEATURE_ID", 0);
        } else {
            return 0;
        }
    }

    /**
     * Returns the symbol name for this place.
     * 
     * @return the symbol used to represent this place.
     */
    public String getSymbol() {
        return mSymbol;
    }

    /**
     * Sets the symbol name for this place.
     * 
     * @param symbol
     *            the symbol used to represent this place.
     */
    public void setSymbol(String symbol) {
        mSymbol = symbol;
    }

    /**
     * Determine the entry index of the place.
     *
     * @return the entry index of itself, or 0 if there are no attributes
     */
    public int getEntryIndex() {
        if (mAttributes != null) {
            return mAttributes.getInt("ENTRY_IDX", 0);
        } else {
            return 0;
        }
    }

    /**
     * Converts this Place to a Location.
     *
     * @return A Location equivalent to this instance.
     */
    public Location toLocation() {
        Location place = new Location("ITEM_LOCATION");
        // getLat and getLon throw IllegalStateException when a coordinate is missing, so this
        // conversion requires both to be set.
        place.setLatitude(getLat());
        place.setLongitude(getLon());
        return place;
    }
}
