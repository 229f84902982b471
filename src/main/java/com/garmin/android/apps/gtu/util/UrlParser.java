/*
 * Pulls name=value pairs out of a URL's query string into a map and derives a one-time update
 * description from it. Callers reach one shared instance through getInstance and call parseUrl
 * first. They then read the session id, token, one-time flag or OneTimeUpdateAttributes, each
 * reflecting what the latest parse left behind. Values are used as they appear in the URL with no
 * percent-decoding; only the destination name turns '+' into spaces.
 */
package com.garmin.android.apps.gtu.util;

import android.location.Location;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UrlParser {

    /**
     * The name=value pairs of the last URL with a non-empty query; each such URL starts from an
     * empty map.
     */
    private Map<String, String> mMap;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static UrlParser sManager;

    /**
     * The session id and token survive later parses. A URL that lacks them leaves the earlier
     * values in place even though the map is cleared.
     */
    private String mSessionId;
    private String mSessionToken;
    private boolean mIsOneTimeUpdateRequest;

    public static UrlParser getInstance() {
        if (sManager==null) {
            sManager = new UrlParser();
        }
        return sManager;
    }

    private UrlParser() {
        mMap = new HashMap<>();
    }

    public void parseUrl(String url) {
        String tokenString = getTokenStringFromUrl(url);
        if (!TextUtils.isEmpty(tokenString)) {
            String[] tokens = tokenString.split("&");
            if (tokens != null) {
                // The flag starts true for each URL with a non-empty query and drops to false when
                // trackingSessionId or token has a value. For example, "?lat=1&long=2" gives true,
                // and "?token=x&lat=1" gives false.
                mIsOneTimeUpdateRequest = true;
                mMap.clear();
                for (String token : tokens) {
                    // Splitting drops trailing empty pieces, so "lat=" is skipped. "a=b=c" stores
                    // only "b" under "a", and "=x" stores under an empty name.
                    String[] keyValuePair = token.split("=");
                    // Skip parameters without a value
                    if (keyValuePair.length < 2) {
                        continue;
                    }
                    if (keyValuePair[0].equals("trackingSessionId")) {
                        mSessionId = keyValuePair[1];
                        mIsOneTimeUpdateRequest = false;
                    } else if (keyValuePair[0].equals("token")) {
                        mSessionToken = keyValuePair[1];
                        mIsOneTimeUpdateRequest = false;
                    }

                    // A repeated name keeps its last value, so "lat=1&lat=2" leaves "2".
                    mMap.put(keyValuePair[0], keyValuePair[1]);
                }
            }
        }
    }

    public String getTrackingSessionId() {
        return mSessionId;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public boolean isOneTimeUpdateRequest() {
        return mIsOneTimeUpdateRequest;
    }

    /**
     * Each part is null when its parameter is absent. Non-numeric coordinates or a non-numeric
     * timestamp make parseDouble or parseLong throw NumberFormatException out of this call. A
     * malformed eta only leaves the arrival time null.
     */
    public OneTimeUpdateAttributes getOneTimeUpdateAttributes() {
        OneTimeUpdateAttributes attr = new OneTimeUpdateAttributes();
        attr.setDestination(getDestination());
        attr.setLastKnownLocation(getLastKnownLocation());
        attr.setNickname(getDeviceNickname());
        attr.setDestinationName(getFormattedDestinationName());
        attr.setEstimatedArrivalTime(getFormattedArrivalTime());
        attr.setTransportationMode(getDeviceMode());
        attr.setSpeedInMph(getSpeedInMph());
        attr.setSpeedInKph(getSpeedInKph());
        attr.setTimestamp(getFormattedTimestamp());

        return attr;
    }

    private String getTokenStringFromUrl(String url) {
        String string = null;
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            string = url.substring(url.indexOf('?') + 1, url.length());
        }
        return string;
    }



    /**
     * Both coordinates must be present; the Location gets an empty provider name.
     */
    private Location getLastKnownLocation() {
        Location loc = null;
        if (mMap.containsKey("lat") && mMap.containsKey("long")) {
            loc = new Location("");
            loc.setLatitude(Double.parseDouble(mMap.get("lat")));
            loc.setLongitude(Double.parseDouble(mMap.get("long")));
        }
        return loc;
    }

    private Location getDestination() {
        Location loc = null;
        if (mMap.containsKey("destinationLat") && mMap.containsKey("destinationLong")) {
            loc = new Location("");
            loc.setLatitude(Double.parseDouble(mMap.get("destinationLat")));
            loc.setLongitude(Double.parseDouble(mMap.get("destinationLong")));
        }
        return loc;
    }

    /**
     * For example, "Main+Street" becomes "Main Street". An empty value or the literal text "null"
     * gives null.
     */
    private String getFormattedDestinationName() {
        if (mMap.containsKey("destination")) {
            String destName = mMap.get("destination");
            if (!TextUtils.isEmpty(destName) && !destName.equals("null")) {
                StringBuilder sb = new StringBuilder();
                for (int i=0; i<destName.length(); i++) {
                    if (destName.charAt(i) == '+') {
                        sb.append(" ");
                    } else {
                        sb.append(destName.charAt(i));
                    }
                }
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * The eta needs literal ".000" milliseconds and a numeric zone offset such as +0000. It is
     * then re-rendered in the default locale and time zone.
     */
    private String getFormattedArrivalTime() {
        if (mMap.containsKey("eta")) {
            String time = mMap.get("eta");
            if (!TextUtils.isEmpty(time) && !time.equals("null")) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.000'Z");
                try {
                    long timestamp = formatter.parse(time).getTime();
                    formatter.applyPattern("EEE, d MMM yyyy HH:mm:ss");
                    Date date = new Date(timestamp);
                    String s = formatter.format(date);
                    return s;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The value is read as milliseconds since the epoch and formatted in the device's default time
     * zone.
     */
    private String getFormattedTimestamp() {
        String s = null;
        if (mMap.containsKey("timestamp")) {
            long timestamp = Long.parseLong(mMap.get("timestamp"));
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
            Date date = new Date(timestamp);
            s = formatter.format(date);
        }
        return s;
    }

    /**
     * Only the exact upper-case "AUTOMOTIVE" or "PEDESTRIAN" map to a mode; any other text gives
     * null.
     */
    private OneTimeUpdateAttributes.DeviceMode getDeviceMode() {
        if (mMap.containsKey("transportationMode")) {
            String token = mMap.get("transportationMode");
            if (!TextUtils.isEmpty(token) && !token.equals("null")) {
                if (token.equals("AUTOMOTIVE")) {
                    return OneTimeUpdateAttributes.DeviceMode.AUTOMOTIVE;
                } else if (token.equals("PEDESTRIAN")) {
                    return OneTimeUpdateAttributes.DeviceMode.PEDESTRIAN;
                }
            }
        }
        return null;
    }

    /**
     * Returns the raw text, which may be empty or the literal "null".
     */
    private String getSpeedInMph() {
        String token = null;
        if (mMap.containsKey("speedmph")) {
            token = mMap.get("speedmph");
            if (!TextUtils.isEmpty(token)) {
            }
        }
        return token;
    }

    private String getSpeedInKph() {
        String token = null;
        if (mMap.containsKey("speedkph")) {
            token = mMap.get("speedkph");
            if (!TextUtils.isEmpty(token)) {}
        }
        return token;
    }

    private String getDeviceNickname() {
        if (mMap.containsKey("nickname")) {
            String s = mMap.get("nickname");
            if (isNicknameValid(s)) {
                return s;
            }
        }
        return null;
    }

    /**
     * True only for a non-empty value other than the text "null".
     */
    private static boolean isNicknameValid(String token) {
        if (!TextUtils.isEmpty(token) && !token.equals("null")) {
            return true;
        }
        return false;
    }

}
