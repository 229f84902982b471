/*
 * Authorizes this handset with the server and, when a username and password are both held, the
 * user's account in the same request. prepare fills a device identifier from whichever of IMEI and
 * Android id are non-empty, always adds the device part, and adds the login part only when
 * areCredentialsPresent holds. translate writes the outcome (status, transaction key, user id)
 * back into the account manager passed to the constructor and returns that same object. Caller and
 * delegate therefore share one mutable object. translate returns null only when the response list
 * is null or empty.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.DataTypesProto;
import com.garmin.proto.generated.DeviceAccountAuth;
import com.garmin.proto.generated.MyGarminAccount;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;

import java.util.ArrayList;
import java.util.List;

/**
 * Delegate to authorize the device and, when credentials are present, the MyGarmin account.
 *
 */
public class GarminTrackerAuthenticationDelegate extends AbstractProtoBufDelegate<MyGarminAccountManager> {

    private static final String TAG = GarminTrackerAuthenticationDelegate.class.getSimpleName();

    /**
     * Supplies device ids and login data to prepare and receives results in translate; the object
     * is mutated, not replaced.
     */
    private MyGarminAccountManager mCredentials;

    public GarminTrackerAuthenticationDelegate(Context context, MyGarminAccountManager credentials) {
        super(context);
        mCredentials = credentials;
    }

    @Override
    public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
        List<RequestTypesProto.ServiceRequest> list = new ArrayList<RequestTypesProto.ServiceRequest>();
        RequestTypesProto.ServiceRequest.Builder builder = RequestTypesProto.ServiceRequest.newBuilder();

        DeviceAccountAuth.DeviceAccountAuthorizeRequest.Builder accountBuilder =
            DeviceAccountAuth.DeviceAccountAuthorizeRequest.newBuilder();
        // The device part is always built; if both IMEI and Android id are empty, the identifier
        // message goes out with neither field set.
        DeviceAccountAuth.DeviceAuthorizeRequest.Builder dar = DeviceAccountAuth.DeviceAuthorizeRequest.newBuilder();
        DataTypesProto.DeviceIdentifier.Builder di = DataTypesProto.DeviceIdentifier.newBuilder();

        String imei = mCredentials.getClientDeviceImei();
        String androidId = mCredentials.getClientAndroidId();

        // Each identifier is set only when non-empty; TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(imei)) {
            di.setImei(mCredentials.getClientDeviceImei());
        }

        if (!TextUtils.isEmpty(androidId)) {
            // The Android id is sent in the udid field.
            di.setUdid(androidId);
        }

        dar.setDeviceIdentifier(di.build());
        accountBuilder.setDeviceAuthorizeRequest(dar.build());

        // Without both a username and a password, no account part is added and only the device is
        // authorized.
        if (areCredentialsPresent()) {
            DeviceAccountAuth.AccountAuthorizeRequest.Builder aar =
                DeviceAccountAuth.AccountAuthorizeRequest.newBuilder();
            
            MyGarminAccount.LoginCredentials.Builder loginBuilder = MyGarminAccount.LoginCredentials.newBuilder();
            loginBuilder.setUsername(mCredentials.getUsername());
            loginBuilder.setPassword(mCredentials.getPassword());
           
            aar.setLoginCredentials(loginBuilder.build());
            accountBuilder.setAccountAuthorizeRequest(aar.build());
        }

        builder.setDeviceAccountAuthRequest(accountBuilder.build());
        list.add(builder.build());
        return list;
    }

    @Override
    public MyGarminAccountManager translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
        // This local shadows the field. Every branch that has a response points it at the field's
        // object, so it stays null only for a null or empty list.
        MyGarminAccountManager mCredentials = null;
        if (response != null && response.size() != 0) {
            ResponseTypesProto.ServiceResponse resp = response.get(0);
            // SERVICE_ERROR is set on a service error, a missing auth payload or a missing txn key.
            // INVALID_CREDENTIALS is set when the account status is not OK. VALID and the user id
            // are set on success.
            if (resp.getServiceStatus() != ResponseTypesProto.ServiceStatus.OK) {
                Log.d(TAG, "Service Error: " + resp.getServiceStatus().name());
                this.mCredentials.setStatus(MyGarminAccountManager.SERVICE_ERROR);
                mCredentials = this.mCredentials;
            } else if (!resp.hasDeviceAccountAuthResponse()) {
                Log.d(TAG, "Service Response has no DeviceAccountAuthorize response......");
                this.mCredentials.setStatus(MyGarminAccountManager.SERVICE_ERROR);
                mCredentials = this.mCredentials;
            } else {
                DeviceAccountAuth.DeviceAccountAuthorizeResponse daa =
                    resp.getDeviceAccountAuthResponse();
                if (!daa.hasTxnKey()) {
                    Log.d(TAG, "DeviceAccountAuthorize response has no txn key......");
                    this.mCredentials.setStatus(MyGarminAccountManager.SERVICE_ERROR);
                    mCredentials = this.mCredentials;
                } else {
                    // The txn key is stored before the account status is checked, so it is kept
                    // even when credentials are rejected.
                    this.mCredentials.setTxnKey(daa.getTxnKey());
                    // The account reply is read without a has check, so an absent one is read as
                    // protobuf's default instance.
                    DeviceAccountAuth.AccountAuthorizeResponse aar = daa.getAccountAuthorizeResponse();
                    if (aar.getStatus() != DeviceAccountAuth.AccountAuthorizeResponse.Status.OK) {
                        Log.d(TAG, "Invalid credentials.......");
                        this.mCredentials.setStatus(MyGarminAccountManager.INVALID_CREDENTIALS);
                        mCredentials = this.mCredentials;
                    } else {
                        this.mCredentials.setStatus(MyGarminAccountManager.VALID);
                        // The user id is stored only on the VALID path; other outcomes leave the
                        // previous user id in the manager.
                        this.mCredentials.setUserId(aar.getUserId());
                        mCredentials = this.mCredentials;
                    }
                }
            }
        } else {
            // The manager's status is left unchanged here, and null is returned.
            Log.d(TAG, "No Service Response......");
        }
        return mCredentials;
    }

    private boolean areCredentialsPresent() {
       // True only when both fields are non-empty; for example, a username with a null password
       // sends no login part.
       return !(TextUtils.isEmpty(mCredentials.getUsername()) ||
           TextUtils.isEmpty(mCredentials.getPassword()));
    }
}
