/*
 * Writes a tile reply byte by byte with DataOutputStream: a header holding the magic number and
 * the length of the records, then two tagged records. It checks that TunickTileParser turns them,
 * in order, into a binary blob record that keeps its type and a raster tile record.
 */
package com.garmin.android.framework.maps.tiled.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garmin.android.framework.garminonline.query.tunick.Tunick;
import com.garmin.android.framework.garminonline.query.tunick.TunickRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.List;

import org.junit.Test;

/** A tile reply as the tile fetch reads it: tagged records after the magic number and length. */
public class TunickTileParserTest {

	@Test
	public void aBlobRecordBeforeATileIsReadAndTheTileKept() throws Exception {
		final ByteArrayOutputStream records = new ByteArrayOutputStream();
		final DataOutputStream record = new DataOutputStream(records);
		// tag 21: 3-byte length 4, blob type 7, then 3 bytes of data
		record.writeByte(21);
		// The zero byte and the short together make a three-byte big-endian length; the blob's
		// type byte counts toward it, so the parsed blob keeps only the three bytes that follow
		// the type.
		record.writeByte(0);
		record.writeShort(4);
		record.write(new byte[] { 7, 1, 2, 3 });
		// tag 32: a raster tile of 2 bytes
		record.writeByte(32);
		record.writeByte(0);
		record.writeShort(2);
		record.write(new byte[] { 9, 8 });
		final ByteArrayOutputStream reply = new ByteArrayOutputStream();
		final DataOutputStream head = new DataOutputStream(reply);
		// The records are written to their own stream first so the header's length field can be
		// records.size(): 8 bytes for the blob record plus 6 for the tile record, 14 in all.
		head.writeInt(-782496851);
		head.writeInt(records.size());
		records.writeTo(reply);

		// parse fills the fresh Tunick it is given, and getRecords lists the records in the order
		// they appeared in the reply.
		final List<TunickRecord> parsed = TunickTileParser.parse(new ByteArrayInputStream(reply.toByteArray()), new Tunick())
				.getRecords();
		assertEquals(TunickRecord.Type.BINARY_BLOB, parsed.get(0).getType());
		assertEquals(7, ((BinaryData) parsed.get(0)).getBinaryBlobType());
		assertArrayEquals(new byte[] { 1, 2, 3 }, ((BinaryData) parsed.get(0)).getData());
		assertEquals(TunickRecord.Type.RASTER_TILE, parsed.get(1).getType());
		assertArrayEquals(new byte[] { 9, 8 }, ((BinaryData) parsed.get(1)).getData());
	}
}
