/*
 * Stops a batch of master sessions by reusing StopCTSessionDelegate for each id. prepare joins one
 * stop request per session, in list order, into a single request list. translate then checks every
 * response against every session id and returns the ids that some response confirmed as stopped.
 * The session list passed to the constructor is read by both methods and must not be null.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.ResponseTypesProto;

import java.util.ArrayList;
import java.util.List;

/**
 * This delegate stops all the current sessions
 * WARNING: Should be used cautiously
 */
public class StopAllCurrentSessionsDelegate extends AbstractProtoBufDelegate<List<String>> {

	private List<String> mMasterSessions;
	
	private static final String TAG = StopAllCurrentSessionsDelegate.class.getSimpleName();
	/**
	 * Stops all the sessions which are in the list of provided session ids.
	 * 
	 * @param context
	 * @param masterSessions
	 */
	public StopAllCurrentSessionsDelegate(Context context, List<String> masterSessions) {
		super(context);
		
		mMasterSessions = masterSessions;
	}

	@Override
	public List<RequestTypesProto.ServiceRequest> prepare() throws QueryException {
		// Each StopCTSessionDelegate.prepare yields one request, so the list holds exactly one
		// request per session, in input order.
		List<RequestTypesProto.ServiceRequest> serviceRequests = new ArrayList<>(mMasterSessions.size());
		
		for (String masterSession: mMasterSessions){
			StopCTSessionDelegate delegate = new StopCTSessionDelegate(mContext, masterSession);
			List<RequestTypesProto.ServiceRequest> requests = delegate.prepare();
			serviceRequests.addAll(requests);
		}
		
		return serviceRequests;
	}

	/**
	 * Returns back the stopped master session ids
	 */
	@Override
	public List<String> translate(List<ResponseTypesProto.ServiceResponse> response) throws QueryException {
		List<String> masterSessions = new ArrayList<>();
		
		// An empty result means no responses at all, so it cannot tell a service failure apart
		// from a batch where nothing was stopped.
		if(response == null || response.size() == 0){
			Log.e(TAG, "Service Error......");
			return masterSessions;
		}
		
		for (String masterSession: mMasterSessions){
			// Responses are not assumed to line up with sessions by position. Example: for
			// sessions [A, B] and responses [r1 stopping A, r2 stopping B], session B gets "" from
			// r1 and "B" from r2, so B is still added.
			for (int i=0; i<response.size(); i++){
				ResponseTypesProto.ServiceResponse resp = response.get(i);
				StopCTSessionDelegate delegate = new StopCTSessionDelegate(mContext, masterSession);
				List<ResponseTypesProto.ServiceResponse> list = new ArrayList<>(1);
				list.add(resp);
				// The per-session delegate returns null on errors, "" when its id is not among the
				// stopped ids, and the id itself on success; isEmpty treats null and "" alike.
				String session = delegate.translate(list);
				
				if(!TextUtils.isEmpty(session)){
					masterSessions.add(masterSession);
					// Stops at the first confirming response, so each input id is added at most
					// once per occurrence in the input list.
					break;
				}
			}
		}
		
		return masterSessions;
	}

}
