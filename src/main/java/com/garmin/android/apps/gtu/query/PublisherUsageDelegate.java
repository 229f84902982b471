/*
 * Asks the tracker service how much tracking time a device has left in two 30-day windows around
 * its continuous-tracking plan expiration date. prepare identifies the device by unit id and
 * tracker id, builds a current window ending at the expiration and a next window starting just
 * after it, and sends both in one usage request. translate returns the available time of each
 * window in the response, in response order, or null when the usage response or its publisher stat
 * is missing. The device given to the constructor must already carry its ids and expiration date
 * when prepare runs.
 */
package com.garmin.android.apps.gtu.query;

import android.content.Context;

import com.garmin.android.apps.gtu.domain.GtuDevice;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate;
import com.garmin.proto.generated.RequestTypesProto;
import com.garmin.proto.generated.RequestTypesProto.ServiceRequest;
import com.garmin.proto.generated.ResponseTypesProto.ServiceResponse;
import com.garmin.proto.generated.TrackerProto.Publisher;
import com.garmin.proto.generated.TrackerProto.PublisherStat;
import com.garmin.proto.generated.TrackerProto.TrackerId;
import com.garmin.proto.generated.TrackerProto.TrackerRequest;
import com.garmin.proto.generated.TrackerProto.TrackerResponse;
import com.garmin.proto.generated.TrackerProto.TrackerResponse.GetGTUPublisherUsageResponse;
import com.garmin.proto.generated.TrackerProto.TrackingUsageWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class PublisherUsageDelegate.
 */
public class PublisherUsageDelegate extends AbstractProtoBufDelegate<List<Integer>> {

	/** The m device. */
	private GtuDevice mDevice;
	
	/**
	 * Instantiates a new publisher usage delegate.
	 *
	 * @param context the context
	 * @param device the device
	 */
	public PublisherUsageDelegate(final Context context, final GtuDevice device) {
		super(context);
		mDevice = device;
	}

	/* (non-Javadoc)
	 * @see com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate#prepare()
	 */
	@Override
	public List<ServiceRequest> prepare() throws QueryException {
		ServiceRequest.Builder 								serviceRequest = ServiceRequest.newBuilder();
		TrackerRequest.Builder 								trackerRequest = TrackerRequest.newBuilder();
		TrackerRequest.GetGTUPublisherUsageRequest.Builder 	usageRequest = TrackerRequest.GetGTUPublisherUsageRequest.newBuilder();
		PublisherStat.Builder 								publisherStat = PublisherStat.newBuilder();
		Publisher.Builder 									publisher = Publisher.newBuilder();
		TrackerId.Builder 									trackerId = TrackerId.newBuilder();
		
		trackerId.setUnitId(mDevice.getDeviceId());
		trackerId.setTrackerId(mDevice.getTrackerId());
		
		publisher.setTrackerId(trackerId.build());
		publisherStat.setPublisher(publisher.build());
		
		// Handled as a millisecond timestamp: the window length 1000L*60*60*24*30 is 2,592,000,000
		// ms, thirty days, and the L suffix keeps that product from overflowing int.
		long currentMonthEnd = mDevice.getContinousTrackingPlanExpirationDate();
		// Example: an expiration of 5,000,000,000 gives a current window of 2,408,000,000 to
		// 5,000,000,000 and a next window of 5,000,001,000 to 7,592,001,000.
		long currentMonthStart = currentMonthEnd - (1000L * 60 * 60 * 24 * 30);
		
		// Starts one second after the current window ends, so the two windows never share a
		// boundary instant.
		long nextMonthStart = currentMonthEnd + 1000;
		long nextMonthEnd = nextMonthStart + (1000L * 60 * 60 * 24 * 30);
		
		List<TrackingUsageWindow> windows = new ArrayList<TrackingUsageWindow>(2);
		TrackingUsageWindow.Builder currentWindow = TrackingUsageWindow.newBuilder();
		currentWindow.setFromDate(currentMonthStart);
		currentWindow.setToDate(currentMonthEnd);
		windows.add(currentWindow.build());
		
		TrackingUsageWindow.Builder nextWindow = TrackingUsageWindow.newBuilder();
		nextWindow.setFromDate(nextMonthStart);
		nextWindow.setToDate(nextMonthEnd);
		windows.add(nextWindow.build());
		
		// Windows are sent current first, then next.
		publisherStat.addAllUsageWindows(windows);
		
		usageRequest.setPublisherStat(publisherStat.build());
		trackerRequest.setGetGtuPublisherUsageRequest(usageRequest.build());
		serviceRequest.setTrackerRequest(trackerRequest.build());
		
		List<ServiceRequest> requests = new ArrayList<RequestTypesProto.ServiceRequest>();
		requests.add(serviceRequest.build());
		return requests;
	}

	/* (non-Javadoc)
	 * @see com.garmin.android.framework.garminonline.query.proto.AbstractProtoBufDelegate#translate(java.util.List)
	 */
	@Override
	public List<Integer> translate(List<ServiceResponse> response) throws QueryException {
		ServiceResponse serviceResponse = response.get(0);
		// Only the first response is read; an unset tracker response is a protobuf default
		// instance, which fails the check below and leaves the result null.
		TrackerResponse trackerResponse = serviceResponse.getTrackerResponse();
		List<Integer> available = null;
		
		if (trackerResponse.hasGetGtuPublisherUsageResponse()) {
			GetGTUPublisherUsageResponse usageResponse = trackerResponse.getGetGtuPublisherUsageResponse();
			if (usageResponse.hasPublisherStat()) {
				PublisherStat publisherStat = usageResponse.getPublisherStat();
				List<TrackingUsageWindow> windows = publisherStat.getUsageWindowsList();
				// Capacity 2 only sizes the initial array; the list gets one entry per window the
				// server returns, which may be more or fewer than the two requested.
				available = new ArrayList<Integer>(2);
				
				for (int i = 0; i < windows.size(); i++) {
					TrackingUsageWindow window = windows.get(i);
					// Entries follow the response's window order, so index 0 matches the first
					// window the server returns.
					available.add(new Integer(window.getAvailableTime()));
				}
				
			}
		}
		
		return available;
	}

}
