/*
 * Creates or updates a scheduled check-in on a device through GoFetch and returns the resulting
 * check-ins keyed by id. prepare chooses add or update by whether both the check-in id and the
 * device schedule index are -1; both paths share getProtoDeviceId and getProtoScheduleQuery, and
 * the update path also stamps the schedule id and index. The schedule is a weekly GTU query at the
 * given hour and minute with alerts on, carrying the selected email or SMS notifiers and one
 * repeat entry per selected day. translate accepts either an add or an update response and
 * converts its schedules with ProtoUtil.getCheckIns.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.domain.ScheduledCheckIn;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.GoFetchProto.AddScheduleQueryRequest;
import com.garmin.proto.generated.GoFetchProto.AddScheduleQueryResponse;
import com.garmin.proto.generated.GoFetchProto.DeviceId;
import com.garmin.proto.generated.GoFetchProto.EmailInformation;
import com.garmin.proto.generated.GoFetchProto.GoFetchRequest;
import com.garmin.proto.generated.GoFetchProto.GoFetchResponse;
import com.garmin.proto.generated.GoFetchProto.NotificationInformation;
import com.garmin.proto.generated.GoFetchProto.SMSInformation;
import com.garmin.proto.generated.GoFetchProto.ScheduleQuery;
import com.garmin.proto.generated.GoFetchProto.ScheduleQueryRepeatConfigType;
import com.garmin.proto.generated.GoFetchProto.ScheduleQueryType;
import com.garmin.proto.generated.GoFetchProto.UpdateScheduleQueryRequest;
import com.garmin.proto.generated.GoFetchProto.UpdateScheduleQueryResponse;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The class used to generate query for creating and updating a CI
 */
public class AddUpdateCheckInDelegate extends AbstractProtoBufDelegate<Map<Long, ScheduledCheckIn>> {
	private static final String TAG = AddUpdateCheckInDelegate.class.getSimpleName();

	private String mDeviceId;
	private String mCheckInName;
	private int mHourOfDay;
	private int mMinutes;
	private List<Integer> mSelectedDayNumbers;
	private List<NotificationInfo> mNotificationList;
	private ByteString mToken;
	/**
	 * -1 here together with -1 in mCheckInIndex marks a new check-in.
	 */
	private long mCheckInId;
	private int mCheckInIndex;
	
	public AddUpdateCheckInDelegate(Context context, String deviceId, String checkInName, int hourOfDay, int minutes, long checkInId, int deviceScheduleIndex, 
			List<Integer> selectedDayNumbers, List<NotificationInfo> notificationList) {
		super(context);
		mDeviceId = deviceId;
		mCheckInName = checkInName;
		mHourOfDay = hourOfDay;
		mMinutes = minutes;
		mSelectedDayNumbers = selectedDayNumbers;
		mNotificationList = notificationList;
		mCheckInId = checkInId;
		mCheckInIndex = deviceScheduleIndex;
		// Computed once, so every request from this instance carries the same token.
		mToken = ProtoUtil.generateDeviceToken(context, deviceId);
	}

	@Override
	public List<ServiceRequest> prepare() throws QueryException {
		List<ServiceRequest> list = new ArrayList<ServiceRequest>(1);
		
		ServiceRequest.Builder servReqBuilder = ServiceRequest.newBuilder();
		GoFetchRequest.Builder goFetchBuilder = GoFetchRequest.newBuilder();
		
		// Only both values at -1 select the add path; id 42 with index -1 takes the update path
		// and sends -1 as the device schedule index.
		if (mCheckInId == -1 && mCheckInIndex == -1) {
			//Add a new schedule query
			AddScheduleQueryRequest.Builder addQueryBuilder = AddScheduleQueryRequest.newBuilder();
			
			addQueryBuilder.setDeviceId(getProtoDeviceId());
			// The schedule is built at once because the add path needs no id or index.
			addQueryBuilder.setSchedule(getProtoScheduleQuery().build());
			goFetchBuilder.setAddScheduleQueryRequest(addQueryBuilder.build());
		} else {
			//Update the schedule query
			UpdateScheduleQueryRequest.Builder updateQueryBuilder = UpdateScheduleQueryRequest.newBuilder();
			
			ScheduleQuery.Builder protoScheduleQueryBuilder = getProtoScheduleQuery();
			// Id and index are written onto the shared builder, after the common fields, only for
			// updates.
			protoScheduleQueryBuilder.setScheduleID(mCheckInId);
			protoScheduleQueryBuilder.setDeviceScheduleIndex(mCheckInIndex);
			updateQueryBuilder.setDeviceId(getProtoDeviceId());
			updateQueryBuilder.setSchedule(protoScheduleQueryBuilder.build());
			goFetchBuilder.setUpdateScheduleQueryRequest(updateQueryBuilder.build());
		}
		
		servReqBuilder.setGoFetchRequest(goFetchBuilder.build());
		list.add(servReqBuilder.build());
		
		return list;
	}

	/**
	 * Translate a list of server responses into a map of scheduled check-ins keyed by id
	 */
	@Override
	public Map<Long, ScheduledCheckIn> translate(List<ServiceResponse> server2service) throws QueryException {
		// Null is returned on every failure path, including an empty schedules list.
		Map<Long, ScheduledCheckIn> responseMap = null;
		
		if (server2service == null || server2service.size() == 0) {
			Log.e(TAG, "No ServiceResponse.....");
		} else {
			ServiceResponse servResponse = server2service.get(0);
			if (!servResponse.hasGoFetchResponse()) {
				Log.e(TAG, "ServiceResponse has no goFetchResponse.....");
			} else {
				GoFetchResponse goFetchResponse = servResponse.getGoFetchResponse();
				
				// The add response is checked first, so if both were present only the add
				// schedules would be used.
				if (goFetchResponse.hasAddScheduleQueryResponse()) {
					AddScheduleQueryResponse addResponse = goFetchResponse.getAddScheduleQueryResponse();
					List<ScheduleQuery> scheduleQueryList = addResponse.getSchedulesList();
					if (scheduleQueryList != null && scheduleQueryList.size() > 0) {
						responseMap = ProtoUtil.getCheckIns(scheduleQueryList);
					}
				} else if (goFetchResponse.hasUpdateScheduleQueryResponse()) {
					UpdateScheduleQueryResponse updateResponse = goFetchResponse.getUpdateScheduleQueryResponse();
					List<ScheduleQuery> scheduleQueryList = updateResponse.getSchedulesList();
					if (scheduleQueryList != null && scheduleQueryList.size() > 0) {
						responseMap = ProtoUtil.getCheckIns(scheduleQueryList);
					}
				} else {
					Log.e(TAG, "Neither add nor updateScheduleQueryResponse.....");
				}
			}
		}
		return responseMap;
	}
	
	/**
	 * Uses the same client type 84 as AddGeoFenceDelegate and the token made in the constructor.
	 */
	private DeviceId getProtoDeviceId() {
		DeviceId.Builder devBuilder = DeviceId.newBuilder();
		devBuilder.setDeviceId(mDeviceId);
		devBuilder.setClientTypeId(84);
		devBuilder.setToken(mToken);
		return devBuilder.build();
		
	}
	
	/**
	 * Returns the builder rather than a built message so the update path can still set the
	 * schedule id and index.
	 */
	private ScheduleQuery.Builder getProtoScheduleQuery() {
		ScheduleQuery.Builder scheduleQueryBuilder = ScheduleQuery.newBuilder();
		
		scheduleQueryBuilder.setScheduleName(mCheckInName);
		scheduleQueryBuilder.setHour(mHourOfDay);
		scheduleQueryBuilder.setMinute(mMinutes);
		scheduleQueryBuilder.setScheduleQueryType(ScheduleQueryType.GTU_QUERY);
		scheduleQueryBuilder.setScheduleRepeatConfigType(ScheduleQueryRepeatConfigType.WEEKLY);
		// Alerts are always enabled; there is no input to turn them off.
		scheduleQueryBuilder.setAlertEnabled(true);
		
		NotificationInformation.Builder infoBuilder = null;
		// Individual entries are not null-checked here, so a null element throws
		// NullPointerException.
		if (mNotificationList != null && mNotificationList.size() > 0) {
			for (NotificationInfo info : mNotificationList) {
				// type 0: none, type 1: email, otherwise SMS
				if (info.getType() != 0 && info.isSelected()) {
					infoBuilder = NotificationInformation.newBuilder();
					if (info.getType() == 1) {
						EmailInformation.Builder emailInfo = EmailInformation.newBuilder();
						emailInfo.setEmailAddress(info.getEmailAddress());
						infoBuilder.setEmailInfo(emailInfo.build());
					} else {
						// Every type other than 0 and 1 is sent as SMS, using the phone number,
						// getSmsDomain as carrier id and the country calling code.
						SMSInformation.Builder smsInfo = SMSInformation.newBuilder();
						smsInfo.setPhoneNumber(info.getSmsPhoneNumber());
						smsInfo.setCarrierId(info.getSmsDomain());
						smsInfo.setCountryCallingCode(info.getCountryCallingCode());
						infoBuilder.setSmsInfo(smsInfo.build());
					}
					scheduleQueryBuilder.addNotifiers(infoBuilder.build());
				}
			}
		}
		//Add the schedule repeat setting
		for (Integer dayOfWeek : mSelectedDayNumbers) {
			// mSelectedDayNumbers must be non-null and hold no null elements, since the loop and
			// unboxing would throw. Values 1 to 7 map Sunday to Saturday, the numbering of
			// java.util.Calendar's day constants; e.g. [2, 4, 6] adds MONDAY, WEDNESDAY, FRIDAY.
			// Values outside 1 to 7 are skipped silently, and duplicates add the same day twice.
			switch (dayOfWeek) {
			case 1: // SUNDAY:
				scheduleQueryBuilder.addScheduleRepeat(GoFetchProto.ScheduleQueryRepeat.SUNDAY);
				break;
			case 2: // MONDAY:
				scheduleQueryBuilder.addScheduleRepeat(GoFetchProto.ScheduleQueryRepeat.MONDAY);
				break;
			case 3: // TUESDAY:
				scheduleQueryBuilder.addScheduleRepeat(GoFetchProto.ScheduleQueryRepeat.TUESDAY);
				break;
			case 4: // WEDNESDAY:
				scheduleQueryBuilder.addScheduleRepeat(GoFetchProto.ScheduleQueryRepeat.WEDNESDAY);
				break;
			case 5: // THURSDAY:
				scheduleQueryBuilder.addScheduleRepeat(GoFetchProto.ScheduleQueryRepeat.THURSDAY);
				break;
			case 6: // FRIDAY:
				scheduleQueryBuilder.addScheduleRepeat(GoFetchProto.ScheduleQueryRepeat.FRIDAY);
				break;
			case 7: // SATURDAY:
				scheduleQueryBuilder.addScheduleRepeat(GoFetchProto.ScheduleQueryRepeat.SATURDAY);
				break;
			}
		}
		
		// Left unbuilt so the caller decides when to call build.
		return scheduleQueryBuilder;
	}

}
