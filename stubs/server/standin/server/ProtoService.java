/*
 * Part of the service stand-in (stubs/server): a plain stand-in for the maker's online service,
 * which commands the tracking units. This file answers the app's protobuf transactions: each
 * ServiceRequest gets the matching ServiceResponse, computed from the request and the stand-in's
 * state in memory. Service plans are reported expired unless a test set them paid. Not the real
 * service: no unit is ever commanded, a ping only re-reports where the unit last was.
 */
package standin.server;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.garmin.proto.generated.DataTypesProto;
import com.garmin.proto.generated.DeviceAccountAuth;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.MyGarminAccount;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.garmin.proto.generated.ResponseTypesProto.ServiceStatus;
import com.garmin.proto.generated.TrackerProto;
import com.garmin.proto.generated.TrackerProto.TrackerRequest;
import com.garmin.proto.generated.TrackerProto.TrackerResponse;
import com.garmin.proto.generated.TransactionProto.TransactionRequest;
import com.garmin.proto.generated.TransactionProto.TransactionResponse;
import com.garmin.proto.generated.TransactionProto.TransactionStatus;

import standin.server.ServiceData.Account;
import standin.server.ServiceData.Fix;
import standin.server.ServiceData.Session;
import standin.server.ServiceData.Unit;

/** Answers "protocol: proto" posts. */
final class ProtoService {

	/** Marks a subscriber invited by e-mail who has not yet tied the share to an account. */
	private static final String UNACTIVATED = "INVALIDATED_MY_GARMIN_USER";
	/** How long a transaction key is honoured after sign-in. */
	private static final long KEY_LIFETIME = 60 * 60 * 1000L;
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/** Continuous-tracking time a plan holds per month, as the CT_MONTHLY_USAGE_LIMIT feature says. */
	private static final long CT_MONTHLY_LIMIT = 50 * 60 * 60 * 1000L;
	/** What every unit of this kind offers. */
	private static final List<GoFetchProto.Feature> FEATURES = Arrays.asList(
			feature(GoFetchProto.FeatureName.GEOFENCES, GoFetchProto.FeatureAttributeName.MAX_GEOFENCES, "10",
					GoFetchProto.FeatureAttributeName.MAX_GEOFENCE_POINTS, "10"),
			feature(GoFetchProto.FeatureName.HISTORY, GoFetchProto.FeatureAttributeName.TRACK_HISTORY_LENGTH, "1440",
					GoFetchProto.FeatureAttributeName.TRACK_HISTORY_MAX_POINTS, "10"),
			feature(GoFetchProto.FeatureName.SMS_ALERT, GoFetchProto.FeatureAttributeName.SMS_MESSAGE_LIMIT, "-1"),
			feature(GoFetchProto.FeatureName.CONTINOUS_TRACKING, GoFetchProto.FeatureAttributeName.CT_SESSION_TIME_LIMIT, "5",
					GoFetchProto.FeatureAttributeName.CT_MONTHLY_USAGE_LIMIT, "50"),
			feature(GoFetchProto.FeatureName.SPEED_ALERTS, GoFetchProto.FeatureAttributeName.MAX_SPEED_ALERTS, "1"),
			feature(GoFetchProto.FeatureName.SCHEDULED_QUERY, GoFetchProto.FeatureAttributeName.MAX_SCHEDULES, "10"),
			feature(GoFetchProto.FeatureName.POWER_ALERTS,
					GoFetchProto.FeatureAttributeName.CUSTOM_LOW_BATTERY_ALERT, "true",
					GoFetchProto.FeatureAttributeName.CUSTOM_CRITICAL_LOW_BATTERY_ALERT, "true",
					GoFetchProto.FeatureAttributeName.POWER_OFF_ALERT, "true",
					GoFetchProto.FeatureAttributeName.LOST_EXT_POWER_ALERT, "true"),
			feature(GoFetchProto.FeatureName.AGPS, GoFetchProto.FeatureAttributeName.GPS_RECEPTION_ALERTS, "true",
					GoFetchProto.FeatureAttributeName.AGPS_SUPPORTED, "true"));

	/** A transaction key handed out at sign-in: its account (null for a phone alone) and when. */
	private static final class Key {
		final Account mAccount;
		final long mIssued;

		Key(final Account account, final long issued) {
			mAccount = account;
			mIssued = issued;
		}
	}

	private final ServiceData mData;
	private final long mStarted;
	/** Where the invitation links point; the app opens them through its VIEW filter. */
	private final String mLinkBase;
	private final Map<String, Key> mKeys = new HashMap<String, Key>();
	private long mNextId = 1000;
	private long mNow;

	ProtoService(final ServiceData data, final long started, final String linkBase) {
		mData = data;
		mStarted = started;
		mLinkBase = linkBase;
	}

	/** Sets a unit's service plans paid until the given time. Only test code calls this. */
	synchronized void setPlanPaid(final String deviceId, final long until) {
		mData.mUnits.get(deviceId).mPaidUntil = until;
	}

	/** Answers one posted TransactionRequest with the bytes of a TransactionResponse. */
	synchronized byte[] answer(final byte[] body) {
		mNow = System.currentTimeMillis();
		final TransactionResponse.Builder t = TransactionResponse.newBuilder().setTimestampMsEpoch(mNow);
		final TransactionRequest request;
		try {
			request = TransactionRequest.parseFrom(body);
		} catch (IOException e) {
			return t.setTransactionStatus(TransactionStatus.MESSAGE_FORMAT_FAILURE).build().toByteArray();
		}
		Key key = null;
		for (ServiceRequest s : request.getServiceRequestList()) {
			if (key == null && (s.hasGoFetchRequest() || s.hasTrackerRequest())) {
				// A missing, unknown or too old key fails authentication; on a keyed query the app
				// reads that as 105 and signs in again.
				key = mKeys.get(request.getTransactionKey());
				if (key == null || mNow - key.mIssued > KEY_LIFETIME) {
					return t.setTransactionStatus(TransactionStatus.AUTHENTICATION_FAILURE).build().toByteArray();
				}
			}
		}
		t.setTransactionStatus(TransactionStatus.OK);
		for (ServiceRequest s : request.getServiceRequestList()) {
			final ServiceResponse.Builder r = ServiceResponse.newBuilder().setServiceStatus(ServiceStatus.OK)
					.setGcsUuid(UUID.randomUUID().toString());
			if (s.hasSequenceNum()) {
				r.setSequenceNum(s.getSequenceNum());
			}
			if (s.hasDeviceAccountAuthRequest()) {
				r.setDeviceAccountAuthResponse(deviceAccountAuth(s.getDeviceAccountAuthRequest()));
			} else if (s.hasMygarminAccountRequest()) {
				r.setMygarminAccountResponse(myGarmin(s.getMygarminAccountRequest()));
			} else if (s.hasGoFetchRequest()) {
				goFetch(s.getGoFetchRequest(), key.mAccount, r);
			} else if (s.hasTrackerRequest()) {
				tracker(s.getTrackerRequest(), key.mAccount, r);
			} else {
				r.setServiceStatus(ServiceStatus.UNKNOWN_SERVICE);
			}
			t.addServiceResponse(r.build());
		}
		return t.build().toByteArray();
	}

	// ------------------------------------------------------------------ sign-in

	private Account check(final MyGarminAccount.LoginCredentials credentials) {
		final Account account = mData.mAccounts.get(credentials.getUsername());
		return account != null && account.mPassword.equals(credentials.getPassword()) ? account : null;
	}

	private String issue(final Account account) {
		final String key = UUID.randomUUID().toString();
		mKeys.put(key, new Key(account, mNow));
		return key;
	}

	/** The phone is authorised by its IMEI or Android id, the account by its credentials. */
	private DeviceAccountAuth.DeviceAccountAuthorizeResponse.Builder deviceAccountAuth(
			final DeviceAccountAuth.DeviceAccountAuthorizeRequest q) {
		final DeviceAccountAuth.DeviceAccountAuthorizeResponse.Builder b =
				DeviceAccountAuth.DeviceAccountAuthorizeResponse.newBuilder();
		final DataTypesProto.DeviceIdentifier phone = q.getDeviceAuthorizeRequest().getDeviceIdentifier();
		if (phone.getImei().isEmpty() && phone.getUdid().isEmpty()) {
			return b;
		}
		Account account = null;
		if (q.hasAccountAuthorizeRequest()) {
			account = check(q.getAccountAuthorizeRequest().getLoginCredentials());
			final DeviceAccountAuth.AccountAuthorizeResponse.Builder a = DeviceAccountAuth.AccountAuthorizeResponse.newBuilder();
			if (account == null) {
				a.setStatus(DeviceAccountAuth.AccountAuthorizeResponse.Status.INVALID_CREDENTIALS);
			} else {
				a.setStatus(DeviceAccountAuth.AccountAuthorizeResponse.Status.OK).setUserId(String.valueOf(account.mUserId));
			}
			b.setAccountAuthorizeResponse(a);
		}
		return b.setTxnKey(issue(account));
	}

	private MyGarminAccount.MyGarminAccountResponse.Builder myGarmin(final MyGarminAccount.MyGarminAccountRequest q) {
		final Account account = check(q.getAuthorizeRequest().getLoginCredentials());
		final MyGarminAccount.MyGarminAccountResponse.MyGarminAuthorizeResponse.Builder a =
				MyGarminAccount.MyGarminAccountResponse.MyGarminAuthorizeResponse.newBuilder();
		if (account == null) {
			a.setStatus(MyGarminAccount.MyGarminAccountResponse.MyGarminAuthorizeResponse.Status.INVALID_CREDENTIALS);
		} else {
			a.setStatus(MyGarminAccount.MyGarminAccountResponse.MyGarminAuthorizeResponse.Status.OK)
					.setTxnKey(issue(account)).setUserId(String.valueOf(account.mUserId));
		}
		return MyGarminAccount.MyGarminAccountResponse.newBuilder().setAuthorizeResponse(a);
	}

	// ------------------------------------------------------------------ GoFetch: the units

	private static void refuse(final ServiceResponse.Builder r, final ServiceStatus status, final String why) {
		r.setServiceStatus(status).setServiceErrMsg(why);
	}

	private boolean paid(final Unit unit) {
		return unit.mPaidUntil > mNow;
	}

	/** The caller's unit named by id, or null after refusing the request. */
	private Unit owned(final Account caller, final String deviceId, final boolean planBound, final ServiceResponse.Builder r) {
		final Unit unit = mData.mUnits.get(deviceId);
		if (unit == null || caller == null || unit.mOwner != caller) {
			refuse(r, ServiceStatus.INVALID_INPUT, "no such device in this account");
			return null;
		}
		if (planBound && !paid(unit)) {
			refuse(r, ServiceStatus.NOT_AUTHORIZED_AT_LOCATION, "service plan expired");
			return null;
		}
		return unit;
	}

	private void goFetch(final GoFetchProto.GoFetchRequest q, final Account caller, final ServiceResponse.Builder r) {
		final GoFetchProto.GoFetchResponse.Builder g = GoFetchProto.GoFetchResponse.newBuilder()
				.setStatus(GoFetchProto.GoFetchStatus.OK);
		Unit u;
		if (q.hasGetPhoneCarrierListRequest()) {
			g.setGetPhoneCarrierListResponse(GoFetchProto.GetPhoneCarrierListResponse.newBuilder()
					.addAllPhoneCarrier(mData.mCarriers));
		} else if (q.hasGetDeviceListRequest()) {
			if (caller == null || q.getGetDeviceListRequest().getUser().getCustomerId() != caller.mUserId) {
				refuse(r, ServiceStatus.INVALID_INPUT, "not this account's devices");
				return;
			}
			final GoFetchProto.GetDeviceListResponse.Builder list = GoFetchProto.GetDeviceListResponse.newBuilder();
			for (Unit unit : mData.mUnits.values()) {
				if (unit.mOwner == caller) {
					list.addDevices(device(unit));
				}
			}
			g.setGetDeviceListResponse(list);
		} else if (q.hasGetDeviceConfigurationRequest()) {
			final GoFetchProto.DeviceId id = q.getGetDeviceConfigurationRequest().getId();
			if ((u = owned(caller, id.getDeviceId(), false, r)) == null) {
				return;
			}
			g.setGetDeviceConfigurationResponse(GoFetchProto.GetDeviceConfigurationResponse.newBuilder()
					.setId(GoFetchProto.DeviceId.newBuilder().setDeviceId(u.mDeviceId).setClientTypeId(id.getClientTypeId()))
					.setDeviceConfig(config(u)));
		} else if (q.hasSetDeviceConfigurationRequest()) {
			final GoFetchProto.SetDeviceConfigurationRequest s = q.getSetDeviceConfigurationRequest();
			if ((u = owned(caller, s.getDeviceId().getDeviceId(), true, r)) == null) {
				return;
			}
			u.mConfig = GoFetchProto.DeviceConfig.newBuilder(s.getDeviceConfig()).clearFences().build();
			g.setSetDeviceConfigurationResponse(GoFetchProto.SetDeviceConfigurationResponse.newBuilder().setResponseStatus(true));
		} else if (q.hasGetIsDeviceConfigSentToDeviceRequest()) {
			// The unit takes its settings at the next contact; asked to, the service pings it now.
			if (owned(caller, q.getGetIsDeviceConfigSentToDeviceRequest().getDeviceId().getDeviceId(), false, r) == null) {
				return;
			}
			g.setCommStatus(GoFetchProto.CommStatus.AVAILABLE).setGetIsDeviceConfigSentToDeviceResponse(
					GoFetchProto.GetIsDeviceConfigSentToDeviceResponse.newBuilder().setIsSent(true));
		} else if (q.hasSetDeviceNickNameRequest()) {
			final GoFetchProto.SetDeviceNickNameRequest s = q.getSetDeviceNickNameRequest();
			if ((u = owned(caller, s.getDeviceId().getDeviceId(), true, r)) == null) {
				return;
			}
			u.mNickname = s.getNickName();
			g.setSetDeviceNickNameResponse(GoFetchProto.SetDeviceNickNameResponse.newBuilder());
		} else if (q.hasAddGeofenceRequest()) {
			final GoFetchProto.AddGeofenceRequest s = q.getAddGeofenceRequest();
			if ((u = owned(caller, s.getDeviceId().getDeviceId(), true, r)) == null) {
				return;
			}
			// A fence another unit already has keeps its id: the units share it.
			final long fenceId = s.getFence().getGemsGeofenceId() != 0 ? s.getFence().getGemsGeofenceId() : ++mNextId;
			u.mFences.add(GoFetchProto.Geofence.newBuilder(s.getFence()).setGemsGeofenceId(fenceId).build());
			g.setAddGeofenceResponse(GoFetchProto.AddGeofenceResponse.newBuilder().setDevice(device(u)));
		} else if (q.hasUpdateGeofenceRequest()) {
			final GoFetchProto.UpdateGeofenceRequest s = q.getUpdateGeofenceRequest();
			if ((u = owned(caller, s.getId().getDeviceId(), true, r)) == null) {
				return;
			}
			if (!replace(u.mFences, s.getFence().getGemsGeofenceId(), s.getFence(), r)) {
				return;
			}
			g.setUpdateGeofenceResponse(GoFetchProto.UpdateGeofenceResponse.newBuilder().setDevice(device(u)));
		} else if (q.hasDeleteGeofenceRequest()) {
			final GoFetchProto.DeleteGeofenceRequest s = q.getDeleteGeofenceRequest();
			if ((u = owned(caller, s.getDeviceId().getDeviceId(), true, r)) == null) {
				return;
			}
			if (!replace(u.mFences, s.getGeofenceId(), null, r)) {
				return;
			}
			g.setDeleteGeofenceResponse(GoFetchProto.DeleteGeofenceResponse.newBuilder().setDevice(device(u)));
		} else if (q.hasGetScheduleQueryRequest()) {
			if ((u = owned(caller, q.getGetScheduleQueryRequest().getDeviceId().getDeviceId(), false, r)) == null) {
				return;
			}
			g.setGetScheduleQueryResponse(GoFetchProto.GetScheduleQueryResponse.newBuilder().addAllSchedules(u.mSchedules));
		} else if (q.hasAddScheduleQueryRequest()) {
			final GoFetchProto.AddScheduleQueryRequest s = q.getAddScheduleQueryRequest();
			if ((u = owned(caller, s.getDeviceId().getDeviceId(), true, r)) == null) {
				return;
			}
			u.mSchedules.add(GoFetchProto.ScheduleQuery.newBuilder(s.getSchedule()).setScheduleID(++mNextId)
					.setDeviceScheduleIndex(freeScheduleIndex(u)).build());
			g.setAddScheduleQueryResponse(GoFetchProto.AddScheduleQueryResponse.newBuilder().addAllSchedules(u.mSchedules));
		} else if (q.hasUpdateScheduleQueryRequest()) {
			final GoFetchProto.UpdateScheduleQueryRequest s = q.getUpdateScheduleQueryRequest();
			if ((u = owned(caller, s.getDeviceId().getDeviceId(), true, r)) == null
					|| !replace(u.mSchedules, s.getSchedule().getScheduleID(), s.getSchedule(), r)) {
				return;
			}
			g.setUpdateScheduleQueryResponse(GoFetchProto.UpdateScheduleQueryResponse.newBuilder().addAllSchedules(u.mSchedules));
		} else if (q.hasDeleteScheduleQueryRequest()) {
			final GoFetchProto.DeleteScheduleQueryRequest s = q.getDeleteScheduleQueryRequest();
			if ((u = owned(caller, s.getDeviceId().getDeviceId(), true, r)) == null
					|| !replace(u.mSchedules, s.getScheduleId(), null, r)) {
				return;
			}
			g.setDeleteScheduleQueryResponse(GoFetchProto.DeleteScheduleQueryResponse.newBuilder().addAllSchedules(u.mSchedules));
		} else if (q.hasLastKnownPositionRequest()) {
			final GoFetchProto.GetLastKnownPositionRequest s = q.getLastKnownPositionRequest();
			if ((u = owned(caller, s.getId().getDeviceId(), false, r)) == null) {
				return;
			}
			if (s.getPingDevice()) {
				report(u);
			}
			g.setCommStatus(GoFetchProto.CommStatus.AVAILABLE).setDataStatus(GoFetchProto.DataStatus.UP_TO_DATE)
					.setLastKnownPositionResponse(GoFetchProto.GetLastKnownPositionResponse.newBuilder().setPosition(position(u.last())));
		} else if (q.hasWakeupRequest()) {
			if ((u = owned(caller, q.getWakeupRequest().getId().getDeviceId(), false, r)) == null) {
				return;
			}
			report(u);
		} else if (q.hasContinuousTrackingSessionRequest()) {
			final GoFetchProto.ContinuousTrackingSessionRequest s = q.getContinuousTrackingSessionRequest();
			if ((u = owned(caller, s.getId().getDeviceId(), true, r)) == null) {
				return;
			}
			u.mConfig = GoFetchProto.DeviceConfig.newBuilder(u.mConfig).setIsContinuousTrackingEnable(s.getIsStarting()).build();
			report(u);
			g.setCommStatus(GoFetchProto.CommStatus.AVAILABLE).setDataStatus(GoFetchProto.DataStatus.UP_TO_DATE)
					.setContinuousTrackingSessionResponse(GoFetchProto.ContinuousTrackingSessionResponse.newBuilder()
							.setPosition(position(u.last())));
		} else if (q.hasGetDBTrackLogRequest()) {
			final GoFetchProto.GetDBTrackLogRequest s = q.getGetDBTrackLogRequest();
			if ((u = owned(caller, s.getId().getDeviceId(), true, r)) == null) {
				return;
			}
			final GoFetchProto.GetTrackLogResponse.Builder log = GoFetchProto.GetTrackLogResponse.newBuilder()
					.setId(GoFetchProto.DeviceId.newBuilder().setDeviceId(u.mDeviceId));
			// Newest first, as the app reads a track log (its first point is the most recent).
			for (int i = u.mTrack.size() - 1; i >= 0; i--) {
				final Fix fix = u.mTrack.get(i);
				if (fix.mTime >= u.mHistoryFrom && (!s.hasFromTime() || fix.mTime >= s.getFromTime())
						&& (!s.hasToTime() || fix.mTime <= s.getToTime())) {
					log.addPositions(position(fix));
				}
			}
			g.setTrackLogResponse(log);
		} else if (q.hasDeleteDbTracklogRequest()) {
			if ((u = owned(caller, q.getDeleteDbTracklogRequest().getDeviceId().getDeviceId(), true, r)) == null) {
				return;
			}
			u.mHistoryFrom = mNow;
			g.setDeleteDbTracklogResponse(GoFetchProto.DeleteDBTrackLogResponse.newBuilder().setIsSuccessful(true));
		} else {
			refuse(r, ServiceStatus.UNKNOWN_SERVICE, "no such GoFetch request");
			return;
		}
		r.setGoFetchResponse(g);
	}

	/** Replaces (or with null removes) the fence or check-in with this id; refuses an unknown id. */
	@SuppressWarnings("unchecked")
	private static <T> boolean replace(final List<T> list, final long id, final T with, final ServiceResponse.Builder r) {
		for (int i = 0; i < list.size(); i++) {
			final T item = list.get(i);
			final long itemId = item instanceof GoFetchProto.Geofence ? ((GoFetchProto.Geofence) item).getGemsGeofenceId()
					: ((GoFetchProto.ScheduleQuery) item).getScheduleID();
			if (itemId == id) {
				if (with == null) {
					list.remove(i);
				} else {
					list.set(i, with);
				}
				return true;
			}
		}
		refuse(r, ServiceStatus.INVALID_INPUT, "no such item");
		return false;
	}

	private static int freeScheduleIndex(final Unit unit) {
		final Set<Integer> used = new HashSet<Integer>();
		for (GoFetchProto.ScheduleQuery schedule : unit.mSchedules) {
			used.add(schedule.getDeviceScheduleIndex());
		}
		int index = 0;
		while (used.contains(index)) {
			index++;
		}
		return index;
	}

	/** The unit reports where it is: the same place as last time, now. */
	private void report(final Unit unit) {
		final Fix last = unit.last();
		if (last != null) {
			unit.mTrack.add(new Fix(last.mLat, last.mLon, mNow));
		}
	}

	private GoFetchProto.DeviceConfig config(final Unit unit) {
		return GoFetchProto.DeviceConfig.newBuilder(unit.mConfig).addAllFences(unit.mFences).build();
	}

	/** The unit as the device list shows it; unpaid plans read as expired a day before the start. */
	private GoFetchProto.Device device(final Unit unit) {
		// No real plan dates exist here: an unpaid unit gets one fixed expiry, a day before this
		// object was made, for both the basic and the continuous-tracking plan.
		final long expiry = paid(unit) ? unit.mPaidUntil : mStarted - DAY;
		return GoFetchProto.Device.newBuilder()
				.setDeviceId(GoFetchProto.DeviceId.newBuilder().setDeviceId(unit.mDeviceId).setClientTypeId(84))
				.setDeviceConfig(config(unit))
				.setNickname(unit.mNickname)
				.setContinuousTrackingPlanEnabled(paid(unit))
				.setBasicPlanExpireDate(expiry)
				.setContinuousTrackingPlanExpireDate(expiry)
				.setDeviceRegion(unit.mRegion)
				.addAllFeatures(FEATURES)
				.build();
	}

	private static GoFetchProto.Feature feature(final GoFetchProto.FeatureName name, final Object... attributes) {
		final GoFetchProto.Feature.Builder feature = GoFetchProto.Feature.newBuilder().setFeatureName(name);
		for (int i = 0; i < attributes.length; i += 2) {
			feature.addFeatureAttributes(GoFetchProto.FeatureAttribute.newBuilder()
					.setAttributeName((GoFetchProto.FeatureAttributeName) attributes[i])
					.setAttributeValue((String) attributes[i + 1]));
		}
		return feature.build();
	}

	private static int semicircles(final double degrees) {
		return (int) Math.round(degrees * 2147483648.0 / 180.0);
	}

	private static DataTypesProto.ScPoint scPoint(final Fix fix) {
		return DataTypesProto.ScPoint.newBuilder().setLat(semicircles(fix.mLat)).setLon(semicircles(fix.mLon)).build();
	}

	/** A reported position; a unit that never reported has none. */
	private static GoFetchProto.Position position(final Fix fix) {
		// Battery level, altitude, position error, satellite state and count, and the GPS and GSM
		// signal figures are fixed numbers here, the same for every unit and every fix, whereas a
		// live tracking service passes on what the unit itself reported.
		final GoFetchProto.Position.Builder p = GoFetchProto.Position.newBuilder()
				.setDeviceStatus(GoFetchProto.DeviceStatus.NORMAL_STATUS).setBatteryLevel(80);
		if (fix != null) {
			p.setPoint(GoFetchProto.Point.newBuilder()
							.setLatLonInfo(GoFetchProto.LatLonInfo.newBuilder().setLatLon(scPoint(fix)))
							.setAltitude(300).setPositionTimestamp(fix.mTime))
					.setPositionError(6).setReportedTimestamp(fix.mTime)
					.setSatelliteStatus(GoFetchProto.SatelliteStatus.TRACKING_AT_LEAST_SIX_SATELLITES_FIX)
					.setNumSatellite(8).setGpsSNR(40).setGsmSignal(75);
		}
		return p.build();
	}

	// ------------------------------------------------------------------ Tracker: shared sessions

	/** The caller's unit named by its unit id or tracker id, or null after refusing. */
	private Unit published(final Account caller, final TrackerProto.TrackerId id, final ServiceResponse.Builder r) {
		final Unit unit = id.getUnitId().isEmpty() ? mData.unitByTrackerId(id.getTrackerId()) : mData.mUnits.get(id.getUnitId());
		if (unit == null || caller == null || unit.mOwner != caller) {
			refuse(r, ServiceStatus.INVALID_INPUT, "no such device in this account");
			return null;
		}
		return unit;
	}

	/** The caller's master session, or null after refusing. */
	private List<Session> master(final Account caller, final String masterId, final ServiceResponse.Builder r) {
		final List<Session> sessions = mData.sessions(masterId, null);
		if (sessions.isEmpty() || sessions.get(0).mPublisher.mOwner != caller) {
			refuse(r, ServiceStatus.INVALID_INPUT, "no such session");
			return null;
		}
		return sessions;
	}

	/**
	 * A share by its uuid or, since the app names a subscriber's sessions by their master id (its
	 * GetGtuSessionDelegate), the first share of that master session; null when there is none.
	 */
	private Session session(final String id) {
		final List<Session> shares = mData.sessions(id, null);
		return mData.mSessions.containsKey(id) ? mData.mSessions.get(id) : shares.isEmpty() ? null : shares.get(0);
	}

	private static TrackerProto.TrackerId trackerId(final Unit unit) {
		final TrackerProto.TrackerId.Builder id = TrackerProto.TrackerId.newBuilder().setUnitId(unit.mDeviceId)
				.setNickname(unit.mNickname);
		if (unit.mTrackerId != null) {
			id.setTrackerId(unit.mTrackerId);
		}
		return id.build();
	}

	private static TrackerProto.TrackingSession proto(final Session s) {
		final TrackerProto.SessionInfo.Builder info = TrackerProto.SessionInfo.newBuilder();
		if (!"PND".equals(s.mPublisher.mConfig.getDeviceType())) {
			// A tracking unit's sessions are secure continuous tracking; a PND's have no such type.
			info.setSessionType(TrackerProto.SessionType.SECURE_CONTINUOUS_TRACKING);
		}
		final TrackerProto.Subscriber.Builder subscriber = TrackerProto.Subscriber.newBuilder()
				.setMyGarminUserIdentifier(s.mSubscriberId).setMyGarmin(!UNACTIVATED.equals(s.mSubscriberId));
		if (s.mEmail != null) {
			info.setSecureSessionEmail(s.mEmail);
			subscriber.setEmail(s.mEmail);
		}
		return TrackerProto.TrackingSession.newBuilder().setUuid(s.mUuid).setMasterSessionId(s.mMasterId)
				.setStart(s.mStart).setStop(s.mStop).setToken(s.mToken).setSessionInfo(info).setSubscriber(subscriber)
				.setPublisher(TrackerProto.Publisher.newBuilder().setTrackerId(trackerId(s.mPublisher))
						.setPublisherNickname(s.mPublisher.mNickname))
				.build();
	}

	private static List<TrackerProto.TrackingSession> protos(final List<Session> sessions) {
		final List<TrackerProto.TrackingSession> list = new ArrayList<TrackerProto.TrackingSession>();
		for (Session session : sessions) {
			list.add(proto(session));
		}
		return list;
	}

	/** Opens one subscriber's share; the service mails an e-mail subscriber the link to it. */
	private Session share(final String masterId, final Unit unit, final long start, final long stop,
			final TrackerProto.Subscriber subscriber) {
		final Session s = new Session(UUID.randomUUID().toString(), masterId, unit, start, stop,
				subscriber.hasMyGarminUserIdentifier() ? subscriber.getMyGarminUserIdentifier() : UNACTIVATED,
				subscriber.hasEmail() ? subscriber.getEmail() : null, UUID.randomUUID().toString());
		mData.mSessions.put(s.mUuid, s);
		if (s.mEmail != null) {
			// The invitation link is only printed to standard output, with the token's MD5 hex in
			// it; no e-mail is sent to the subscriber here.
			System.out.println("Invitation to " + s.mEmail + ": " + mLinkBase + "?trackingSessionId=" + s.mUuid
					+ "&token=" + md5(s.mToken));
		}
		return s;
	}

	private static String md5(final String text) {
		try {
			final StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Continuous-tracking time a window has left: the monthly limit less the sessions in it. */
	private int available(final Unit unit, final TrackerProto.TrackingUsageWindow window) {
		long used = 0;
		final Set<String> counted = new HashSet<String>();
		for (Session s : mData.sessions(null, unit)) {
			if (counted.add(s.mMasterId)) {
				used += Math.max(0, Math.min(s.mStop, window.getToDate()) - Math.max(s.mStart, window.getFromDate()));
			}
		}
		return (int) Math.max(0, CT_MONTHLY_LIMIT - used);
	}

	private TrackerProto.TrackLog trackLog(final TrackerRequest.GetTrackLogsRequest.SessionRequest request) {
		final Session s = session(request.getTrackingSession().getUuid());
		if (s == null || s.mStop < mNow) {
			return TrackerProto.TrackLog.newBuilder().setSessionExpired(true).build();
		}
		final List<Fix> fixes = new ArrayList<Fix>();
		for (Fix fix : s.mPublisher.mTrack) {
			if (fix.mTime > request.getTimestamp() && fix.mTime >= s.mStart) {
				fixes.add(fix);
			}
		}
		if (fixes.isEmpty() && s.mPublisher.last() != null) {
			fixes.add(s.mPublisher.last());
		}
		// Newest first: the app turns the log round and marks its last point as where the unit is.
		Collections.reverse(fixes);
		final TrackerProto.TrackLog.Builder log = TrackerProto.TrackLog.newBuilder().setSessionExpired(false);
		for (int i = 0; i < fixes.size(); i++) {
			final Fix fix = fixes.get(i);
			if (i == 0) {
				log.setLatLon(scPoint(fix)).setTimestamp(fix.mTime);
			} else {
				final Fix before = fixes.get(i - 1);
				log.addLatDeltas(semicircles(fix.mLat) - semicircles(before.mLat))
						.addLonDeltas(semicircles(fix.mLon) - semicircles(before.mLon))
						.addTimestampDeltas(fix.mTime - before.mTime);
			}
		}
		return log.build();
	}

	private void tracker(final TrackerRequest q, final Account caller, final ServiceResponse.Builder r) {
		final TrackerResponse.Builder t = TrackerResponse.newBuilder();
		Unit u;
		List<Session> sessions;
		if (q.hasInviteGtuWebRequest()) {
			final TrackerRequest.InviteGTUWebRequest s = q.getInviteGtuWebRequest();
			if ((u = published(caller, s.getPublisher().getTrackerId(), r)) == null) {
				return;
			}
			if (!paid(u)) {
				refuse(r, ServiceStatus.NOT_AUTHORIZED_AT_LOCATION, "continuous-tracking plan expired");
				return;
			}
			final String masterId = UUID.randomUUID().toString();
			final TrackerResponse.InviteGTUWebResponse.Builder b = TrackerResponse.InviteGTUWebResponse.newBuilder();
			for (TrackerProto.Subscriber subscriber : s.getSubscribersList()) {
				b.addTrackingSession(proto(share(masterId, u, s.getStartTime(),
						s.getStartTime() + s.getSessionLength() * 1000L, subscriber)));
			}
			t.setInviteGtuWebResponse(b);
		} else if (q.hasAddSubscribersGtuWebRequest()) {
			final TrackerRequest.AddSubscribersGTUWebRequest s = q.getAddSubscribersGtuWebRequest();
			if ((sessions = master(caller, s.getMasterSessionId(), r)) == null) {
				return;
			}
			final Session first = sessions.get(0);
			final TrackerResponse.AddSubscribersGTUWebResponse.Builder b = TrackerResponse.AddSubscribersGTUWebResponse.newBuilder();
			for (TrackerProto.Subscriber subscriber : s.getSubscribersList()) {
				b.addTrackingSessions(proto(share(first.mMasterId, first.mPublisher, first.mStart, first.mStop, subscriber)));
			}
			t.setAddSubscribersGtuWebResponse(b);
		} else if (q.hasCancelGtuWebRequest()) {
			final TrackerRequest.CancelGTUWebRequest s = q.getCancelGtuWebRequest();
			if ((sessions = master(caller, s.getMasterSessionId(), r)) == null) {
				return;
			}
			for (Session session : sessions) {
				if (s.getSessionIdsCount() == 0 || s.getSessionIdsList().contains(session.mUuid)) {
					mData.mSessions.remove(session.mUuid);
				}
			}
			t.setCancelGtuWebResponse(TrackerResponse.CancelGTUWebResponse.newBuilder());
		} else if (q.hasEditGtuWebRequest()) {
			final TrackerRequest.EditGTUWebRequest s = q.getEditGtuWebRequest();
			if ((sessions = master(caller, s.getMasterSessionId(), r)) == null) {
				return;
			}
			for (Session session : sessions) {
				session.mStart = s.getNewStartTime();
				session.mStop = s.getNewEndTime();
			}
			t.setEditGtuWebResponse(TrackerResponse.EditGTUWebResponse.newBuilder().addAllTrackingSessions(protos(sessions)));
		} else if (q.hasStopGtuWebRequest()) {
			final String masterId = q.getStopGtuWebRequest().getMasterSessionId();
			if ((sessions = master(caller, masterId, r)) == null) {
				return;
			}
			for (Session session : sessions) {
				session.mStart = Math.min(session.mStart, mNow);
				session.mStop = Math.min(session.mStop, mNow);
			}
			t.setStopGtuWebResponse(TrackerResponse.StopGTUWebResponse.newBuilder().addStoppedSessions(masterId));
		} else if (q.hasFetchTrackerIdRequest()) {
			final TrackerProto.TrackerId id = TrackerProto.TrackerId.newBuilder()
					.setUnitId(q.getFetchTrackerIdRequest().getUnitId()).build();
			if ((u = published(caller, id, r)) == null) {
				return;
			}
			t.setFetchTrackerIdResponse(TrackerResponse.FetchTrackerIdResponse.newBuilder().setTrackerId(trackerId(u)));
		} else if (q.hasReqestTrackerIdRequest()) {
			final TrackerProto.TrackerId id = TrackerProto.TrackerId.newBuilder()
					.setUnitId(q.getReqestTrackerIdRequest().getUnitId()).build();
			if ((u = published(caller, id, r)) == null) {
				return;
			}
			if (u.mTrackerId == null) {
				u.mTrackerId = Long.toString(++mNextId, 36).toUpperCase() + "TR";
			}
			t.setRequestTrackerIdResponse(TrackerResponse.RequestTrackerIdResponse.newBuilder().setTrackerId(trackerId(u)));
		} else if (q.hasGetGtuWebRequest()) {
			if ((u = published(caller, q.getGetGtuWebRequest().getPublisher().getTrackerId(), r)) == null) {
				return;
			}
			t.setGetGtuWebResponse(TrackerResponse.GetGTUWebResponse.newBuilder()
					.addAllTrackingSessions(protos(mData.sessions(null, u))));
		} else if (q.hasGetPublisherSessionsRequest()) {
			if ((u = published(caller, q.getGetPublisherSessionsRequest().getPublisher().getTrackerId(), r)) == null) {
				return;
			}
			final List<Session> current = new ArrayList<Session>();
			for (Session session : mData.sessions(null, u)) {
				if (session.mStop > mNow) {
					current.add(session);
				}
			}
			t.setGetPublisherSessionsResponse(TrackerResponse.GetPublisherSessionsResponse.newBuilder()
					.addAllTrackingSessions(protos(current)));
		} else if (q.hasGetGtuPublisherUsageRequest()) {
			final TrackerProto.PublisherStat s = q.getGetGtuPublisherUsageRequest().getPublisherStat();
			if ((u = published(caller, s.getPublisher().getTrackerId(), r)) == null) {
				return;
			}
			final TrackerProto.PublisherStat.Builder stat = TrackerProto.PublisherStat.newBuilder().setPublisher(s.getPublisher());
			for (TrackerProto.TrackingUsageWindow window : s.getUsageWindowsList()) {
				stat.addUsageWindows(TrackerProto.TrackingUsageWindow.newBuilder(window).setAvailableTime(available(u, window)));
			}
			t.setGetGtuPublisherUsageResponse(TrackerResponse.GetGTUPublisherUsageResponse.newBuilder().setPublisherStat(stat));
		} else if (q.hasGetSubscriberGtuWebRequest()) {
			final String userId = q.getGetSubscriberGtuWebRequest().getSubscriber().getMyGarminUserIdentifier();
			final List<Session> mine = new ArrayList<Session>();
			for (Session session : mData.mSessions.values()) {
				if (session.mSubscriberId.equals(userId)) {
					mine.add(session);
				}
			}
			t.setGetSubscriberGtuWebResponse(TrackerResponse.GetSubscriberGTUWebResponse.newBuilder()
					.addAllTrackingSessions(protos(mine)));
		} else if (q.hasActivateSubscriberGtuWebRequest()) {
			final TrackerRequest.ActivateSubscriberGTUWebRequest s = q.getActivateSubscriberGtuWebRequest();
			final Session session = mData.mSessions.get(s.getSessionId());
			if (session == null) {
				refuse(r, ServiceStatus.INVALID_INPUT, "no such session");
				return;
			}
			session.mSubscriberId = s.getMyGarminUserIdentifier();
			t.setActivateSubscriberGtuWebResponse(TrackerResponse.ActivateSubscriberGTUWebResponse.newBuilder()
					.setTrackingSession(proto(session)));
		} else if (q.hasGetLoadedTrackingSessionRequest()) {
			final Session session = session(q.getGetLoadedTrackingSessionRequest().getSessionId());
			if (session == null || session.mStop < mNow) {
				// Refused without a Tracker answer: the app reads that as an expired session.
				refuse(r, ServiceStatus.DATA_UNAVAILABLE, "no such session, or it has ended");
				return;
			}
			final TrackerProto.LoadedTrackingSession.Builder loaded = TrackerProto.LoadedTrackingSession.newBuilder()
					.setTrackingSession(proto(session));
			final Fix last = session.mPublisher.last();
			if (last != null) {
				loaded.setPosition(TrackerProto.Position.newBuilder().setLatLon(scPoint(last)).setPositionTimestamp(last.mTime));
			}
			t.setGetLoadedTrackingSessionResponse(TrackerResponse.GetLoadedTrackingSessionResponse.newBuilder()
					.setLoadedTrackingSession(loaded));
		} else if (q.hasGetTrackLogsRequest()) {
			final TrackerResponse.GetTrackLogsResponse.Builder b = TrackerResponse.GetTrackLogsResponse.newBuilder();
			for (TrackerRequest.GetTrackLogsRequest.SessionRequest s : q.getGetTrackLogsRequest().getRequestedSessionsList()) {
				b.addTrackLogs(trackLog(s));
			}
			t.setGetTrackLogsResponse(b);
		} else {
			refuse(r, ServiceStatus.UNKNOWN_SERVICE, "no such Tracker request");
			return;
		}
		r.setTrackerResponse(t);
	}
}
