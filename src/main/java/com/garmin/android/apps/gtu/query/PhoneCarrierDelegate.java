/*
 * Retrieves the list of phone carriers: prepare sends one GoFetch request holding an empty
 * carrier-list request, so nothing comes from the caller but the context, and translate copies
 * each returned carrier into a domain PhoneCarrier. translate returns null when the GoFetch or
 * carrier-list response is absent, but an empty list when the server sends no carriers, so callers
 * can tell a malformed reply from an empty one.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.gtu.domain.PhoneCarrier;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.GoFetchProto;
import com.garmin.proto.generated.GoFetchProto.GetPhoneCarrierListRequest;
import com.garmin.proto.generated.GoFetchProto.GetPhoneCarrierListResponse;
import com.garmin.proto.generated.GoFetchProto.GoFetchRequest;
import com.garmin.proto.generated.GoFetchProto.GoFetchResponse;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class PhoneCarrierDelegate.
 */
public class PhoneCarrierDelegate extends AbstractProtoBufDelegate<List<PhoneCarrier>> {

	/**
	 * Instantiates a new phone carrier delegate.
	 *
	 * @param context the context
	 */
	public PhoneCarrierDelegate(Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate#prepare()
	 */
	@Override
	public List<ServiceRequest> prepare() throws QueryException {
			
		ServiceRequest.Builder 				serviceRequest = ServiceRequest.newBuilder();
		GoFetchRequest.Builder 				goFetchRequest = GoFetchRequest.newBuilder();
		// No fields are set on this request; its presence alone selects the carrier-list query on
		// the server.
		GetPhoneCarrierListRequest.Builder 	request = GetPhoneCarrierListRequest.newBuilder();
		
		goFetchRequest.setGetPhoneCarrierListRequest(request.build());
		serviceRequest.setGoFetchRequest(goFetchRequest.build());
		
		List<ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest>();
		requests.add(serviceRequest.build());

		return requests;
	}

	/* (non-Javadoc)
	 * @see com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate#translate(java.util.List)
	 */
	@Override
	public List<PhoneCarrier> translate(List<ServiceResponse> response) throws QueryException {
		List<PhoneCarrier> carriers = new ArrayList<PhoneCarrier>();
		// Only the first response is used; an empty list throws IndexOutOfBoundsException here,
		// before the gcs UUID is logged.
		ServiceResponse serviceResponse = response.get(0);
		Log.d("GoFetch", serviceResponse.getGcsUuid());
		
		if (!serviceResponse.hasGoFetchResponse()) {
			Log.e("DeviceListDelegate", "Service response has no gofetch response?!");
			return null;
		}	
		
		GoFetchResponse goFetchResponse = serviceResponse.getGoFetchResponse();				
		if (!goFetchResponse.hasGetPhoneCarrierListResponse()) {
			Log.e("PhoneCarrierDelegate", "GoFetch response has no get phone carrier list response?!");
			return null;
		}
		
		GetPhoneCarrierListResponse pclr = goFetchResponse.getGetPhoneCarrierListResponse();
		if (pclr != null) {
			List<GoFetchProto.PhoneCarrier> list = pclr.getPhoneCarrierList();
			// Carriers keep server order, and each one copies id, name, country code and
			// email-as-SMS domain; nothing is filtered or de-duplicated, so duplicates from the
			// server stay duplicated.
			for (int i = 0; i < list.size(); i++) {
				GoFetchProto.PhoneCarrier protoPC = list.get(i);
				com.garmin.android.apps.gtu.domain.PhoneCarrier pc = new com.garmin.android.apps.gtu.domain.PhoneCarrier();
				pc.setPhoneCarrierId(protoPC.getPhoneCarrierId());
				pc.setCarrierName(protoPC.getCarrierName());
				pc.setCountryCode(protoPC.getCountryCode());
				pc.setEmailAsSmsDomain(protoPC.getEmailAsSmsDomain());
				carriers.add(pc);
			}
		}
		
		return carriers;
	}
}
