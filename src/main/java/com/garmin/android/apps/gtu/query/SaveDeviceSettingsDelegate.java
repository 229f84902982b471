/*
 * Sends one device's settings to the service as a GoFetch set-configuration request and returns
 * the service's status flag. The constructor builds the device token once, from the context and
 * the config's device id, through ProtoUtil. So the DeviceConfig must be non-null and already
 * carry its id. prepare copies the config's time zone, alert, power, tracking and notification
 * values into a proto DeviceConfig, wrapped by DeviceId and request layers. translate unwraps the
 * first response down to the boolean status, or returns null when a layer is absent.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.DeviceConfig;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.GoFetchProto.DeviceId;
import com.garmin.proto.generated.GoFetchProto.EmailInformation;
import com.garmin.proto.generated.GoFetchProto.GoFetchRequest;
import com.garmin.proto.generated.GoFetchProto.GoFetchResponse;
import com.garmin.proto.generated.GoFetchProto.NotificationInformation;
import com.garmin.proto.generated.GoFetchProto.SMSInformation;
import com.garmin.proto.generated.GoFetchProto.SetDeviceConfigurationRequest;
import com.garmin.proto.generated.GoFetchProto.SetDeviceConfigurationResponse;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

public class SaveDeviceSettingsDelegate extends AbstractProtoBufDelegate<Boolean> {
	private static final String TAG = SaveDeviceSettingsDelegate.class.getSimpleName();
	/**
	 * Read again on every prepare call, so later edits to the config are sent; the token, though,
	 * reflects the device id as it was at construction.
	 */
	private DeviceConfig mConfig;
	private ByteString mToken;
	
	public SaveDeviceSettingsDelegate(Context context, DeviceConfig config) {
		super(context);
		mConfig = config;
		mToken = ProtoUtil.generateDeviceToken(context, mConfig.getDeviceId());
	}

	@Override
	public List<ServiceRequest> prepare() throws QueryException {
		ServiceRequest.Builder serviceRequest = ServiceRequest.newBuilder();
		GoFetchRequest.Builder goFetchRequest = GoFetchRequest.newBuilder();
		SetDeviceConfigurationRequest.Builder setConfigRequest = SetDeviceConfigurationRequest.newBuilder();
		DeviceId.Builder deviceID = DeviceId.newBuilder();
		deviceID.setDeviceId(mConfig.getDeviceId());
		// The same client type id, 84, is also sent by SendConfigToDeviceDelegate.
		deviceID.setClientTypeId(84);
		deviceID.setToken(mToken);
		
		setConfigRequest.setDeviceId(deviceID.build());
		
		GoFetchProto.DeviceConfig.Builder protoConfig = GoFetchProto.DeviceConfig.newBuilder();
		
		// When the config reports no time zone, the field stays absent from the message instead of
		// carrying a default.
		if (mConfig.isTimezoneSet()) protoConfig.setTimeZone(mConfig.getTimezone());
		
		// Battery alerts
		protoConfig.setIsBatteryAlertEnable(mConfig.isBatteryAlert1Enabled());
		// The two battery alerts each send their own flag and threshold, and the thresholds are
		// sent even when their flag is false.
		protoConfig.setIsBatteryLevel2AlertEnable(mConfig.isBatteryAlert2Enabled());
		protoConfig.setBatteryAlertLevel1(mConfig.getBatteryAlertLevel1());
		protoConfig.setBatteryAlertLevel2(mConfig.getBatteryAlertLevel2());
		
		// Speed Alerts
		protoConfig.setIsSpeedAlertEnable(mConfig.isSpeedAlertEnabled());
		// The enable flag is still sent on the line above, so a disabled speed alert arrives as
		// false, not as a missing field.
		if (mConfig.isSpeedAlertEnabled()) { // speed alert level and metric are only sent when speed alerts are enabled
			protoConfig.setSpeedAlertLevel(mConfig.getSpeedAlertLevel());
			protoConfig.setSpeedAlertMetric(mConfig.getSpeedAlertMetric());
		}
		
		// Other Alerts
		protoConfig.setIsExternalPowerLostAlertEnable(mConfig.isLostExternalPowerAlertEnabled());
		protoConfig.setIsPowerOffAlertEnable(mConfig.isPowerOffAlertEnabled());
		protoConfig.setIsGpsFixLostAlertEnable(mConfig.isGpsFixLostAlertEnabled());
		
		// Power Level
		protoConfig.setPowerLevel(mConfig.getPowerLevel());
		
		protoConfig.setIsContinuousTrackingEnable(mConfig.isContinuousTrackingEnable());
		// Inverted on purpose: standby enabled sends isQueriable=false, and standby disabled sends
		// true.
		protoConfig.setIsQueriable(!mConfig.isStandbyEnable());
		protoConfig.setAuthenticationInterval(mConfig.getAuthenticationInterval());
		protoConfig.setClearBeforeInsert(mConfig.isClearBeforeInsert());
		
		// Every entry that passes the filters below becomes a notifier of the whole config;
		// nothing ties it to a battery field in the message.
		List<NotificationInfo> infoList = mConfig.getBatteryAlertNotifications();
		for (int i = 0; i < infoList.size(); i++) {
			NotificationInfo info = infoList.get(i);
			if (info.getType() == 0) continue; // skip notifications of type 0
			
			if (!info.isSelected()) continue; // don't add the unselected notifications
			
			NotificationInformation.Builder protoInfo = NotificationInformation.newBuilder();
			// Type 1 becomes an email notifier; any other non-zero type, for example 2, falls
			// through to SMS with phone number, carrier and calling code.
			if (info.getType() == 1) {
				EmailInformation.Builder email = EmailInformation.newBuilder();
				email.setEmailAddress(info.getEmailAddress());
				protoInfo.setEmailInfo(email.build());
			} else {
				SMSInformation.Builder sms = SMSInformation.newBuilder();
				sms.setPhoneNumber(info.getSmsPhoneNumber());
				sms.setCarrierId(info.getSmsDomain());
				sms.setCountryCallingCode(info.getCountryCallingCode());
				protoInfo.setSmsInfo(sms.build());
			}
			
			// Notifiers are appended in list order, so the service sees them in the same order as
			// the config.
			protoConfig.addNotifiers(protoInfo.build());
		}
		
		setConfigRequest.setDeviceConfig(protoConfig.build());
		goFetchRequest.setSetDeviceConfigurationRequest(setConfigRequest.build());
		serviceRequest.setGoFetchRequest(goFetchRequest.build());
		// Holds exactly the single request built above.
		List<ServiceRequest> requests = new ArrayList<ServiceRequest>();
		requests.add(serviceRequest.build());
		return requests;
	}

	@Override
	public Boolean translate(List<ServiceResponse> response)
			throws QueryException {
		// Stays null when either wrapper is missing, which is distinct from a false status
		// reported by the service itself.
		Boolean result = null;
		// Only the first response is read; the list is indexed directly.
		ServiceResponse serviceResponse = response.get(0);
		// Logs the response's UUID under the fixed tag "GoFetch" rather than this class's TAG.
		Log.d("GoFetch", serviceResponse.getGcsUuid());
		if (!serviceResponse.hasGoFetchResponse()) {
			Log.e(TAG, "Service response has no gofetch response?!");
		} else {
			GoFetchResponse goFetchResponse = serviceResponse.getGoFetchResponse();
			if (!goFetchResponse.hasSetDeviceConfigurationResponse()) {
				Log.e(TAG, "GoFetch response has no response?!");
			} else {
				SetDeviceConfigurationResponse setConfigResponse = 
					goFetchResponse.getSetDeviceConfigurationResponse();
				result = setConfigResponse.getResponseStatus();
			}
		}
		
		return result;
	}

}
