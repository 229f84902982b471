/*
 * Converts between app-side places, locales and device ids and the generated protocol-buffer
 * message types. It also checks service responses for errors. Places go both ways: a proto Place
 * becomes a Place with an Address attached, and a Place becomes a builder with a semicircle
 * position. Coordinates in ScPoint are semicircle integers, not decimal degrees. The
 * service-response helpers turn an unexpected list size or a failing ServiceStatus into an
 * InvalidResponseException with a numeric code. getDeviceId collects phone identifiers and refuses
 * to build an id without an IMEI.
 */
package com.garmin.android.framework.garminonline.query.proto;

import android.content.Context;
import android.location.Address;

import com.garmin.android.framework.garminonline.query.InvalidRequestException;
import com.garmin.android.framework.garminonline.query.InvalidResponseException;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.QueryProperties;
import com.garmin.android.framework.util.location.AddressAttribute;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.proto.generated.Auth;
import com.garmin.proto.generated.DataTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;

import java.util.List;
import java.util.Locale;

/**
 * This provides helper methods for protocol buffer queries.
 * 
 */
public class ProtoBufUtils {

	/*
	 * PLACES
	 */

	public static Place getPlaceFromProtoBufPlace(DataTypesProto.Place protoPlace) throws InvalidResponseException {

		// A place without a position is rejected with code 2. All other fields are optional and
		// are copied only when present.
		Place place = new Place();

		if (protoPlace.hasPosition()) {
			place.setLatitude(protoPlace.getPosition().getLat());
			place.setLongitude(protoPlace.getPosition().getLon());
			if (protoPlace.hasName()) {
				place.setName(protoPlace.getName());
			}
			// create address object even though it likely won't contain much data
			// to guarantee that there is an address for this place
			Address address = new Address(Locale.getDefault());
			if (protoPlace.hasAddress()) {
				address.setAddressLine(0, protoPlace.getAddress());
			}
			if (protoPlace.hasAddressLine2()) {
				address.setAddressLine(1, protoPlace.getAddressLine2());
			}
			if (protoPlace.hasCity()) {
				address.setLocality(protoPlace.getCity());
			}
			if (protoPlace.hasZip()) {
				address.setPostalCode(protoPlace.getZip());
			}
			if (protoPlace.hasCountry()) {
				address.setCountryName(protoPlace.getCountry());
			}
			if (protoPlace.hasCountryCode()) {
				address.setCountryCode(protoPlace.getCountryCode());
			}
			if (protoPlace.hasPhoneNumber()) {
				address.setPhone(protoPlace.getPhoneNumber());
			}
			if (protoPlace.hasState()) {
				address.setAdminArea(protoPlace.getState());
			}
			// An Address is attached even when no address field was present, so callers can always
			// read one back.
			AddressAttribute.setAddress(place, address);
		} else {
			// The error message uses the place's name if it has one, and otherwise the whole
			// message's text form.
			String description = protoPlace.toString();
			if (protoPlace.hasName()) {
				description = protoPlace.getName();
			}
			throw new InvalidResponseException("No location data provided for " + description, 2);
		}
		return place;
	}

	public static DataTypesProto.Place.Builder getPlaceBuilderFromPlace(Place place) {
		Address address = AddressAttribute.getAddress(place);
		DataTypesProto.Place.Builder placeBuilder = DataTypesProto.Place.newBuilder();
		DataTypesProto.ScPoint.Builder pointBuilder = DataTypesProto.ScPoint.newBuilder();
		// The place's own position, which it takes from its address when the address has one.
		pointBuilder.setLat(SemicircleMath.decmalToSemicircle(place.getLat()));
		pointBuilder.setLon(SemicircleMath.decmalToSemicircle(place.getLon()));
		placeBuilder.setPosition(pointBuilder);
		if (address.getAddressLine(0) != null) {
			placeBuilder.setAddress(address.getAddressLine(0));
		}
		if (address.getLocality() != null) {
			placeBuilder.setCity(address.getLocality());
		}
		if (address.getCountryName() != null) {
			placeBuilder.setCountry(address.getCountryName());
		}
		// The name is set without a check, unlike the address fields, so a place passed here is
		// expected to have a name.
		placeBuilder.setName(place.getName());
		if (address.getPhone() != null) {
			placeBuilder.setPhoneNumber(address.getPhone());
		}
		if (address.getPostalCode() != null) {
			placeBuilder.setZip(address.getPostalCode());
		}
		return placeBuilder;
	}

	public static DataTypesProto.Place.Builder getRandomPlaceBuilder() {
		DataTypesProto.Place.Builder placeBuilder = DataTypesProto.Place.newBuilder();
		DataTypesProto.ScPoint.Builder pointBuilder = DataTypesProto.ScPoint.newBuilder();
		// Math.random() * 200 truncates to 0..199, and subtracting 100 gives -100..99. In
		// semicircles this is a point almost exactly at 0,0.
		pointBuilder.setLat((int) (Math.random() * 200) - 100);
		pointBuilder.setLon((int) (Math.random() * 200) - 100);
		placeBuilder.setPosition(pointBuilder);
		// The fixed text fields make a complete placeholder place.
		placeBuilder.setAddress("1732 Easy St");
		placeBuilder.setCity("Coolsville");
		placeBuilder.setCountry("Canada");
		placeBuilder.setName("Some kind of name");
		placeBuilder.setPhoneNumber("555-555-0100");
		placeBuilder.setZip("31337");
		return placeBuilder;
	}

	/*
	 * POINTS
	 */

	public static Place getScPointToPlace(DataTypesProto.ScPoint point, String location) {
		// The ScPoint values are passed through as semicircles without conversion. The name is
		// only set when a location string is given.
		Place place = new Place();
		int lat = point.getLat();
		int lon = point.getLon();
		place.setSemicirclePosition(lat, lon);
		if (location != null) {
			place.setName(location);
		}
		return place;
	}

	public static DataTypesProto.ScPoint getPoint(int lat, int lon) {
		DataTypesProto.ScPoint.Builder point = DataTypesProto.ScPoint.newBuilder();
		point.setLat(lat);
		point.setLon(lon);
		return point.build();
	}

	/*
	 * MISC
	 */

	public static DataTypesProto.RequestRecordData getRecordRequest(int start, int size) {
		// Describes a page of results: the first record number, and at most size records.
		DataTypesProto.RequestRecordData.Builder recordRequest = DataTypesProto.RequestRecordData.newBuilder();
		recordRequest.setStartRecordNum(start);
		recordRequest.setMaxRecords(size);
		return recordRequest.build();
	}

	public static DataTypesProto.Language getLanguage(String language, String country) {
		DataTypesProto.Language.Builder lang = DataTypesProto.Language.newBuilder();
		lang.setCountryCode(country);
		lang.setLanguageCode(language);
		return lang.build();
	}

	public static DataTypesProto.Language getLanguage(Locale l) {
		// The language and country come straight from the Locale. A locale with no country yields
		// an empty country code.
		return getLanguage(l.getLanguage(), l.getCountry());
	}

	/**
	 * Same fields as getLanguage, but builds the separate Locale message type.
	 */
	public static DataTypesProto.Locale getLocale(String language, String country) {
		DataTypesProto.Locale.Builder lang = DataTypesProto.Locale.newBuilder();
		lang.setCountryCode(country);
		lang.setLanguageCode(language);
		return lang.build();
	}

	public static DataTypesProto.Locale getLocale(Locale l) {
		return getLocale(l.getLanguage(), l.getCountry());
	}

	public static ResponseTypesProto.ServiceResponse getSingleServiceResponse(List<ResponseTypesProto.ServiceResponse> list) throws InvalidResponseException {
		// Anything other than exactly one response fails with code 0, including an empty list. The
		// size is named in the message.
		if (list.size() != 1) {
			throw new InvalidResponseException("Response list size not exactly one. Size was: " + list.size(), 0);
		}
		return list.get(0);
	}

	public static void handleServiceStatus(ResponseTypesProto.ServiceStatus status) throws QueryException {
		// The codes mirror the transaction-level handling: 2 for missing parameters, 1 for
		// out-of-range values and 0 for the other listed failures. Any status not listed, success
		// included, returns normally.
		switch (status) {
		case MISSING_PARAMETERS:
			throw new InvalidResponseException(2);
		case OUT_OF_RANGE_VALUES:
			throw new InvalidResponseException(1);
		case UNKNOWN_SERVICE:
		case NOT_AUTHORIZED_AT_LOCATION:
		case DATA_UNAVAILABLE:
		case UNHANDLED_EXCEPTION:
			throw new InvalidResponseException(0);
		default:
			return;
		}
	}

	/**
	 * Builds up a device id from the proper fields. Don't call this method for
	 * services that do not need an ID.
	 * 
	 * @param context
	 * @return device id
	 */
	public static Auth.DeviceId getDeviceId(Context context) throws QueryException {
		Auth.DeviceId.Builder idBuilder = Auth.DeviceId.newBuilder();
		String imei = QueryProperties.getImei(context);
		String imsi = QueryProperties.getImsi(context);
		String iccid = QueryProperties.getSimICCID(context);
		// The IMEI is the only required identifier. Without it the request fails with code 6,
		// while a missing IMSI or ICCID is just left out.
		if (imei == null) {
			throw new InvalidRequestException("auth request missing imei", 6);
		}
		idBuilder.setImei(imei);
		if (imsi != null) {
			idBuilder.setImsi(imsi);
		}
		// The unit id is always the fixed string "1".
		idBuilder.setUnitId("1");
		if (iccid != null) {
			idBuilder.setIccid(iccid);
		}
		return idBuilder.build();
	}
}
