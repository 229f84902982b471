/*
 * Builds a TransactionRequest and a TransactionResponse from the generated protobuf classes, each
 * carrying one GoFetch and one Tracker service message, then serialises and parses them and
 * compares field by field. The request is written through writeTo into a stream and the response
 * goes through toByteString, so both ways of producing bytes are used. The values sit at the
 * edges: negative and 64-bit numbers, Integer.MIN_VALUE, repeated fields with several entries, and
 * fields left unset so the has-methods must report them absent. A last check compares a small
 * ScPoint's exact bytes with the zigzag encoding of sint32.
 */
package com.garmin.proto.generated;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The generated message classes (tools/protogen from src/main/proto) on the wire, inside the
 * committed transaction envelope, as ProtoBufQuery sends and reads it.
 */
public class ProtoRoundTripTest {

	/**
	 * The token holds a zero byte and a 0xFF byte, so the bytes field has to carry arbitrary
	 * binary data, not text.
	 */
	private static final ByteString TOKEN = ByteString.copyFrom(new byte[] {0, -1, 42});

	@Test
	public void transactionWithGoFetchAndTrackerSurvivesTheWire() throws Exception {
		// One GoFetchRequest carries two sub-requests, an add-geofence request and a schedule
		// query, and each must come back on its own.
		GoFetchProto.GoFetchRequest goFetch = GoFetchProto.GoFetchRequest.newBuilder()
				.setAddGeofenceRequest(GoFetchProto.AddGeofenceRequest.newBuilder()
						.setDeviceId(GoFetchProto.DeviceId.newBuilder().setDeviceId("unit-7").setClientTypeId(84).setToken(TOKEN))
						.setFence(GoFetchProto.Geofence.newBuilder()
								.setFenceName("Home").setFenceIndex(2).setGemsGeofenceId(1L << 40)
								.setAlertSetting(GoFetchProto.GeoFenceAlertSetting.ALERT_ON_EXIT)
								.addLatLonInfos(GoFetchProto.LatLonInfo.newBuilder().setPointNumber(0)
										.setLatLon(DataTypesProto.ScPoint.newBuilder().setLat(-536870912).setLon(1073741823)))
								.addLatLonInfos(GoFetchProto.LatLonInfo.newBuilder().setPointNumber(1)
										.setLatLon(DataTypesProto.ScPoint.newBuilder().setLat(5).setLon(-5)))))
				.setGetScheduleQueryRequest(GoFetchProto.GetScheduleQueryRequest.newBuilder()
						.setUser(GoFetchProto.MyGarminUser.newBuilder().setCustomerId(-2L)))
				.build();
		TrackerProto.TrackerRequest tracker = TrackerProto.TrackerRequest.newBuilder()
				.setReqestTrackerIdRequest(TrackerProto.TrackerRequest.RequestTrackerIdRequest.newBuilder()
						.setUnitId("unit-7").setDeviceType(TrackerProto.DeviceType.GTU10))
				.setCancelGtuWebRequest(TrackerProto.TrackerRequest.CancelGTUWebRequest.newBuilder()
						.setMasterSessionId("m1").addSessionIds("s1").addSessionIds("s2"))
				.build();
		// The envelope holds the two requests as two ServiceRequest entries in this order, which
		// is why the reads below take index 0 for GoFetch and index 1 for Tracker.
		TransactionProto.TransactionRequest request = TransactionProto.TransactionRequest.newBuilder()
				.setTransactionKey("key")
				.addServiceRequest(RequestTypesProto.ServiceRequest.newBuilder().setGoFetchRequest(goFetch))
				.addServiceRequest(RequestTypesProto.ServiceRequest.newBuilder().setTrackerRequest(tracker))
				.build();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		request.writeTo(out);
		// getSerializedSize has to match the number of bytes writeTo actually produced, so a size
		// computed before writing agrees with the output.
		assertEquals(request.getSerializedSize(), out.size());
		TransactionProto.TransactionRequest readRequest = TransactionProto.TransactionRequest.parseFrom(out.toByteArray());

		assertEquals(2, readRequest.getServiceRequestCount());
		GoFetchProto.AddGeofenceRequest add = readRequest.getServiceRequest(0).getGoFetchRequest().getAddGeofenceRequest();
		assertEquals("unit-7", add.getDeviceId().getDeviceId());
		assertEquals(84, add.getDeviceId().getClientTypeId());
		assertEquals(TOKEN, add.getDeviceId().getToken());
		GoFetchProto.Geofence fence = add.getFence();
		assertEquals("Home", fence.getFenceName());
		assertEquals(2, fence.getFenceIndex());
		assertEquals(1L << 40, fence.getGemsGeofenceId());
		assertEquals(GoFetchProto.GeoFenceAlertSetting.ALERT_ON_EXIT, fence.getAlertSetting());
		assertEquals(2, fence.getLatLonInfosCount());
		assertEquals(-536870912, fence.getLatLonInfos(0).getLatLon().getLat());
		assertEquals(1073741823, fence.getLatLonInfos(0).getLatLon().getLon());
		assertEquals(-5, fence.getLatLonInfos(1).getLatLon().getLon());
		assertEquals(1, fence.getLatLonInfos(1).getPointNumber());
		// The fence never set a display colour, so the optional field must still read as absent
		// after parsing.
		assertFalse(fence.hasDisplayColor());
		assertEquals(-2L, readRequest.getServiceRequest(0).getGoFetchRequest().getGetScheduleQueryRequest().getUser().getCustomerId());
		TrackerProto.TrackerRequest readTracker = readRequest.getServiceRequest(1).getTrackerRequest();
		// The second ServiceRequest set only a tracker request, so its GoFetch field reads as
		// absent rather than as an empty message.
		assertFalse(readRequest.getServiceRequest(1).hasGoFetchRequest());
		assertEquals(TrackerProto.DeviceType.GTU10, readTracker.getReqestTrackerIdRequest().getDeviceType());
		assertTrue(readTracker.getReqestTrackerIdRequest().hasDeviceType());
		assertEquals(Arrays.asList("s1", "s2"), readTracker.getCancelGtuWebRequest().getSessionIdsList());

		// The first position fills most of its fields and the second sets only a device status, so
		// the repeated positions hold entries of very different shape.
		GoFetchProto.GoFetchResponse goFetchResponse = GoFetchProto.GoFetchResponse.newBuilder()
				.setStatus(GoFetchProto.GoFetchStatus.FAILURE)
				.setCommStatus(GoFetchProto.CommStatus.NOT_APPLICABLE)
				.setTrackLogResponse(GoFetchProto.GetTrackLogResponse.newBuilder()
						.addPositions(GoFetchProto.Position.newBuilder()
								.setSpeed(12.5).setBatteryLevel(0.25).setIsAlert(true).setReportedTimestamp(1300000000000L)
								.setSatelliteStatus(GoFetchProto.SatelliteStatus.TRACKING_AT_LEAST_FIVE_SATELLITES_FIX)
								.addFenceIndexes(3).addFenceIndexes(0)
								.addAlertType(GoFetchProto.AlertType.EXIT_GEOFENCE).addAlertType(GoFetchProto.AlertType.BATTERY)
								.setPoint(GoFetchProto.Point.newBuilder().setAltitude(-10.5)))
						.addPositions(GoFetchProto.Position.newBuilder().setDeviceStatus(GoFetchProto.DeviceStatus.OFF_STATUS)))
				.build();
		TrackerProto.TrackerResponse trackerResponse = TrackerProto.TrackerResponse.newBuilder()
				.setGetTrackLogsResponse(TrackerProto.TrackerResponse.GetTrackLogsResponse.newBuilder()
						.addTrackLogs(TrackerProto.TrackLog.newBuilder().setSessionExpired(true)
								.addLatDeltas(-7).addLatDeltas(7).addLonDeltas(Integer.MIN_VALUE)
								.addTimestampDeltas(60000L).addTimestampDeltas(-1L)))
				.setGetLoadedTrackingSessionResponse(TrackerProto.TrackerResponse.GetLoadedTrackingSessionResponse.newBuilder()
						.setLoadedTrackingSession(TrackerProto.LoadedTrackingSession.newBuilder()
								.setStatus(TrackerProto.PublisherStatus.newBuilder().setSpeed(3.25f).setEta(99L))))
				.build();
		TransactionProto.TransactionResponse response = TransactionProto.TransactionResponse.newBuilder()
				.setTransactionStatus(TransactionProto.TransactionStatus.OK)
				.addServiceResponse(ResponseTypesProto.ServiceResponse.newBuilder()
						.setServiceStatus(ResponseTypesProto.ServiceStatus.OK).setGoFetchResponse(goFetchResponse))
				.addServiceResponse(ResponseTypesProto.ServiceResponse.newBuilder().setTrackerResponse(trackerResponse))
				.build();

		// Parsing from a ByteString rather than a byte array covers the second way of reading a
		// message.
		TransactionProto.TransactionResponse readResponse = TransactionProto.TransactionResponse.parseFrom(response.toByteString());

		GoFetchProto.GoFetchResponse readGoFetch = readResponse.getServiceResponse(0).getGoFetchResponse();
		assertEquals(GoFetchProto.GoFetchStatus.FAILURE, readGoFetch.getStatus());
		assertEquals(GoFetchProto.CommStatus.NOT_APPLICABLE, readGoFetch.getCommStatus());
		// The response never set a data status, so has reports it as absent.
		assertFalse(readGoFetch.hasDataStatus());
		assertEquals(2, readGoFetch.getTrackLogResponse().getPositionsCount());
		GoFetchProto.Position position = readGoFetch.getTrackLogResponse().getPositions(0);
		// 12.5, 0.25 and the altitude -10.5 are exact in binary floating point, so a delta of 0 is
		// enough to compare them.
		assertEquals(12.5, position.getSpeed(), 0);
		assertEquals(0.25, position.getBatteryLevel(), 0);
		assertTrue(position.getIsAlert());
		assertEquals(1300000000000L, position.getReportedTimestamp());
		assertEquals(GoFetchProto.SatelliteStatus.TRACKING_AT_LEAST_FIVE_SATELLITES_FIX, position.getSatelliteStatus());
		assertEquals(Arrays.asList(3, 0), position.getFenceIndexesList());
		assertEquals(Arrays.asList(GoFetchProto.AlertType.EXIT_GEOFENCE, GoFetchProto.AlertType.BATTERY), position.getAlertTypeList());
		assertEquals(-10.5, position.getPoint().getAltitude(), 0);
		assertEquals(GoFetchProto.DeviceStatus.OFF_STATUS, readGoFetch.getTrackLogResponse().getPositions(1).getDeviceStatus());
		TrackerProto.TrackerResponse readTrackerResponse = readResponse.getServiceResponse(1).getTrackerResponse();
		TrackerProto.TrackLog log = readTrackerResponse.getGetTrackLogsResponse().getTrackLogs(0);
		assertTrue(log.getSessionExpired());
		assertEquals(Arrays.asList(-7, 7), log.getLatDeltasList());
		assertEquals(Arrays.asList(Integer.MIN_VALUE), log.getLonDeltasList());
		assertEquals(Arrays.asList(60000L, -1L), log.getTimestampDeltasList());
		TrackerProto.PublisherStatus status = readTrackerResponse.getGetLoadedTrackingSessionResponse().getLoadedTrackingSession().getStatus();
		// 3.25 is exact as a float, so a delta of 0 is enough here too.
		assertEquals(3.25f, status.getSpeed(), 0);
		assertEquals(99L, status.getEta());

		// sint32 is zigzag-encoded on the wire: -1 as 1, 1 as 2, after the tags of fields 1 and 2.
		assertArrayEquals(new byte[] {8, 1, 16, 2}, DataTypesProto.ScPoint.newBuilder().setLat(-1).setLon(1).build().toByteArray());
	}
}
