package com.garmin.android.framework.maps.tiled.query;

import com.garmin.android.framework.garminonline.query.tunick.Tunick;
import com.garmin.android.framework.garminonline.query.tunick.TunickRecord;
import com.garmin.android.framework.util.io.IOAssistant;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Class to hold a binary data chunk from the server.
 * 
 */
public class BinaryData extends TunickRecord {

	private final byte[] mData;

	private final byte mType;

	/**
	 * Reads one record body into a BinaryData and adds it to output. Returns the number of body
	 * bytes consumed, which the caller compares with the length from the tag header.
	 */
	static int parse(DataInputStream in, Tunick output, int recordLength, byte type) throws IOException {
		Type recordType = null;
		int dataBlobType = -1;
		int offset = 0;

		// map the tag to its record type
		switch (type) {
		case 27:
			recordType = Type.LONG_TABLE;
			break;

		case 10:
			recordType = Type.SOUND;
			break;

		case 28:
		case 30:
			recordType = Type.TRIANGE_DATA_TABLE;
			break;

		case 32:
			recordType = Type.RASTER_TILE;
			break;

		case 19:
			recordType = Type.ROUTE_MAP;
			break;

		case 16:
			recordType = Type.M3G_OBJECTS;
			break;

		case 21:
			recordType = Type.BINARY_BLOB;
			break;

		default:
			throw new IllegalArgumentException("Unexpected tag: " + type);
		}

		// some record types carry an explicit length or a blob type before the data
		if (type == 16) {
			// For tag 16 the first 4 body bytes hold the data length and replace the header's
			// length. They are counted in offset so the total returned still covers them.
			recordLength = in.readInt();
			offset += 4;
			if (recordLength < 0) {
				throw new IOException("Invalid record length: " + recordLength);
			}
		}
		else if (type == 21) {
			// The blob type byte comes first and is counted in offset, so the data is one byte
			// shorter than the header's length.
			dataBlobType = in.readByte();
			offset += 1;
			recordLength -= 1;
		}
		byte[] array = IOAssistant.readByteArray(in, recordLength);
		output.addRecord(new BinaryData(recordType, array, (byte) dataBlobType));

		// For example, tag 16 with an inner length of 100 returns 4 + 100 = 104.
		return offset + array.length;
	}

	private BinaryData(Type type, byte[] data, byte blobType) {
		super(type);
		mData = data;
		mType = blobType;
	}

	public byte[] getData() {
		return mData;
	}

	public byte getBinaryBlobType() {
		return mType;
	}
}
