/*
 * Reads a framed byte stream into records on a Tunick: it checks a fixed leading int, reads a
 * total data length, then parses tagged records until their summed sizes reach that length. Each
 * record starts with a one-byte tag and a three-byte length; header tags are skipped and binary
 * tags go to BinaryData.parse, which adds the record. Any exception is wrapped in a
 * ParseException.
 */
package com.garmin.android.framework.maps.tiled.query;

import com.garmin.android.framework.garminonline.query.ParseException;
import com.garmin.android.framework.garminonline.query.tunick.Tunick;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class TunickTileParser {

	public static Tunick parse(InputStream is, Tunick tunick) throws ParseException {
		try {
			DataInputStream dis;
			if (is instanceof DataInputStream) {
				dis = (DataInputStream) is;
			}
			else {
				dis = new DataInputStream(is);
			}

			/* First up, we better get a magic number. */
			int magicNumber = dis.readInt();
			if (magicNumber != -782496851) {
				throw new ParseException("Bad Magic Number", 2);
			}
			/* Read remaining data len. */
			int dataLength = dis.readInt();
			int readSoFar = 0;
			while (readSoFar < dataLength) {
				readSoFar += parseTag(dis, tunick);
			}
		}
		catch (Exception e) {
			throw new ParseException(e, 2);
		}
		return tunick;
	}

	private static int parseTag(DataInputStream in, Tunick tunick) throws IOException, ParseException {
		byte type = in.readByte();
		// Big-endian 24-bit length: bytes 0x01, 0x00, 0x10 give 65536 + 16 = 65552.
		int recordLength = in.readUnsignedByte() << 16;
		recordLength |= (0x0000ffff) & in.readUnsignedShort();

		// keep track of how many bytes we read from the record
		int bytesRead = 0;

		switch (type) {
		case 0:
		case 22:
			bytesRead = parseHeader(in, tunick, recordLength);
			break;

		case 32:
		case 21:
			bytesRead = BinaryData.parse(in, tunick, recordLength, type);
			break;
		}

		// Unlisted tags leave bytesRead at 0, so they pass only with a zero length.
		if (bytesRead != recordLength) {
			throw new ParseException("Tag length did not match data read", 2);
		}

		// Add 4 for the header of each record encountered.
		return bytesRead + 4;
	}

	/** Not meant to be instantiated. */
	private TunickTileParser() {}

	/**
	 * Consumes 1, 17 or 20 bytes for those lengths, yet always returns the declared length.
	 */
	private static int parseHeader(DataInputStream in, Tunick tunick, int length) throws IOException {
		in.readUnsignedByte();
		if (length >= 17) {
			in.readInt();
			in.readInt();
			in.readInt();
			in.readInt();
		}

		if (length == 20) {
			in.readUnsignedShort();
			in.readUnsignedByte();
		}
		return length;
	}
}
