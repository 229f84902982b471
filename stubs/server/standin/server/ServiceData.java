/*
 * Part of the service stand-in (stubs/server): a plain stand-in for the maker's online service,
 * which commands the tracking units. This file holds what the stand-in knows: accounts, units
 * (the tracking devices), their fences, check-ins and positions, the shared tracking sessions and
 * the phone carriers. It reads them from the data file when it starts and keeps every change in
 * memory only. Not the real service.
 */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.garmin.proto.generated.GoFetchProto;

/**
 * The stand-in's state, read from a data file of '|'-separated records (see
 * stubs/server/service-data.txt).
 */
final class ServiceData {

	/** A user account of the service. */
	static final class Account {
		final String mUserName;
		final String mPassword;
		final long mUserId;

		Account(final String userName, final String password, final long userId) {
			mUserName = userName;
			mPassword = password;
			mUserId = userId;
		}
	}

	/** A position a unit reported, in degrees, with the time it was taken. */
	static final class Fix {
		final double mLat;
		final double mLon;
		final long mTime;

		Fix(final double lat, final double lon, final long time) {
			mLat = lat;
			mLon = lon;
			mTime = time;
		}
	}

	/** A tracking unit and all the service keeps for it. */
	static final class Unit {
		final String mDeviceId;
		final Account mOwner;
		final String mRegion;
		String mTrackerId;
		String mNickname;
		/** Reported positions, oldest first: the last one is where the unit is. */
		final List<Fix> mTrack = new ArrayList<Fix>();
		/** Positions before this time are deleted from the track history. */
		long mHistoryFrom;
		final List<GoFetchProto.Geofence> mFences = new ArrayList<GoFetchProto.Geofence>();
		final List<GoFetchProto.ScheduleQuery> mSchedules = new ArrayList<GoFetchProto.ScheduleQuery>();
		/** The settings without fences, which live in mFences. */
		GoFetchProto.DeviceConfig mConfig;
		/** Until when the service plans are paid; 0 while they are not. Only tests set it. */
		long mPaidUntil;

		Unit(final String deviceId, final Account owner, final String trackerId, final String nickname,
				final String region) {
			mDeviceId = deviceId;
			mOwner = owner;
			mTrackerId = trackerId;
			mNickname = nickname;
			mRegion = region;
			mConfig = GoFetchProto.DeviceConfig.newBuilder()
					.setTimeZone("America_Chicago")
					.setIsBatteryAlertEnable(true).setBatteryAlertLevel1(20)
					.setIsBatteryLevel2AlertEnable(true).setBatteryAlertLevel2(10)
					.setIsPowerOffAlertEnable(true)
					.setSpeedAlertMetric(GoFetchProto.SpeedAlertMetric.MPH)
					.setPowerLevel(GoFetchProto.DevicePowerLevel.NORMAL)
					.setIsQueriable(true)
					.build();
		}

		/** Where the unit is, or null before it reported at all. */
		Fix last() {
			return mTrack.isEmpty() ? null : mTrack.get(mTrack.size() - 1);
		}
	}

	/** One subscriber's share of a continuous-tracking session; its master id groups the shares. */
	static final class Session {
		final String mUuid;
		final String mMasterId;
		final Unit mPublisher;
		long mStart;
		long mStop;
		/** The subscriber's user id, or the marker of a subscriber not yet tied to an account. */
		String mSubscriberId;
		final String mEmail;
		/** The secret whose MD5 digest the invitation link carries. */
		final String mToken;

		Session(final String uuid, final String masterId, final Unit publisher, final long start, final long stop,
				final String subscriberId, final String email, final String token) {
			mUuid = uuid;
			mMasterId = masterId;
			mPublisher = publisher;
			mStart = start;
			mStop = stop;
			mSubscriberId = subscriberId;
			mEmail = email;
			mToken = token;
		}
	}

	final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	final Map<String, Unit> mUnits = new LinkedHashMap<String, Unit>();
	final Map<String, Session> mSessions = new LinkedHashMap<String, Session>();
	final List<GoFetchProto.PhoneCarrier> mCarriers = new ArrayList<GoFetchProto.PhoneCarrier>();

	/**
	 * Reads the data file. Position times count back from {@code started}.
	 */
	static ServiceData read(final File file, final long started) throws IOException {
		final ServiceData data = new ServiceData();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			final String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "account":
				data.mAccounts.put(f[1], new Account(f[1], f[2], Long.parseLong(f[3])));
				break;
			case "device":
				final Unit unit = new Unit(f[2], data.mAccounts.get(f[1]), f[3].isEmpty() ? null : f[3], f[4], f[5]);
				if (f.length > 6) {
					unit.mConfig = GoFetchProto.DeviceConfig.newBuilder(unit.mConfig).setDeviceType(f[6]).setNickname(f[4]).build();
				}
				data.mUnits.put(f[2], unit);
				break;
			case "session":
				final long start = started - Long.parseLong(f[2]) * 60000L;
				final Session session = new Session(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
						data.mUnits.get(f[1]), start, start + Long.parseLong(f[3]) * 60000L,
						String.valueOf(data.mAccounts.get(f[4]).mUserId), null, UUID.randomUUID().toString());
				data.mSessions.put(session.mUuid, session);
				break;
			case "position":
				data.mUnits.get(f[1]).mTrack.add(new Fix(Double.parseDouble(f[3]), Double.parseDouble(f[4]),
						started - Long.parseLong(f[2]) * 60000L));
				break;
			case "carrier":
				data.mCarriers.add(GoFetchProto.PhoneCarrier.newBuilder().setPhoneCarrierId(f[1]).setCarrierName(f[2])
						.setCountryCode(f[3]).setEmailAsSmsDomain(f[4]).build());
				break;
			default:
				throw new IOException("Unknown record in " + file + ": " + line);
			}
		}
		return data;
	}

	/** The account with this user id, or null. */
	Account account(final long userId) {
		for (Account account : mAccounts.values()) {
			if (account.mUserId == userId) {
				return account;
			}
		}
		return null;
	}

	/** The unit with this tracker id, or null. */
	Unit unitByTrackerId(final String trackerId) {
		for (Unit unit : mUnits.values()) {
			if (unit.mTrackerId != null && unit.mTrackerId.equals(trackerId)) {
				return unit;
			}
		}
		return null;
	}

	/** The sessions of one master session, or of one unit when masterId is null. */
	List<Session> sessions(final String masterId, final Unit publisher) {
		final List<Session> list = new ArrayList<Session>();
		for (Session session : mSessions.values()) {
			if (masterId != null ? session.mMasterId.equals(masterId) : session.mPublisher == publisher) {
				list.add(session);
			}
		}
		return list;
	}
}
