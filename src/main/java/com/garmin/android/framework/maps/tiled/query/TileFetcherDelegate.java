package com.garmin.android.framework.maps.tiled.query;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garmin.android.framework.garminonline.query.InvalidResponseException;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.tunick.AbstractTunickDelegate;
import com.garmin.android.framework.garminonline.query.tunick.Tunick;
import com.garmin.android.framework.garminonline.query.tunick.TunickRecord;
import com.garmin.android.framework.maps.tiled.Tile;
import com.garmin.android.framework.util.io.IOAssistant;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Auto-magically translate the base map tunick data into a Set containing the tile images.
 * 
 */
public class TileFetcherDelegate extends AbstractTunickDelegate<Set<Tile>> {

	Set<Tile> mFetchTiles;

	/**
	 * The post data is built from fetchTiles before the set is stored. An empty set yields null
	 * post data.
	 */
	public TileFetcherDelegate(Context context, Set<Tile> fetchTiles) {
		super(context, getPostData(fetchTiles));

		// keep track of the tiles attempting to be fetched.
		mFetchTiles = fetchTiles;
	}

	/**
	 * Helper method that creates the UTF-8 encode post string of all attempted tiles to be fetched.
	 * 
	 * @param fetchTiles a set of tiles to fetch
	 * @return the UTF-8 encoded string of the post query
	 */
	private static byte[] getPostData(Set<Tile> fetchTiles) {
		byte[] response = null;
		int fetchTilesSize = fetchTiles.size();

		if (fetchTilesSize != 0) {
			// The maxBytes budget is 16384 per requested tile, so 3 tiles ask for at most 49152
			// bytes.
			int bufferSize = fetchTilesSize * 16384;
			StringBuilder sb = createPostHeader(bufferSize);

			// append the tiles to be fetched
			for (Tile tile : fetchTiles) {
				// Each tile adds "x,y,z,128,png!", so entries end with "!", including the last.
				// Their order follows the set's iteration order.
				appendPostString(sb, tile);
			}
			try {
				Log.i("foobar", "sending query:" + sb.toString());
				// UTF-8 is a charset every Java platform must support, so the null fallback below
				// is not expected to run.
				response = sb.toString().getBytes("UTF-8"); //$NON-NLS-1$
			}
			catch (UnsupportedEncodingException exception) {
				response = null;
			}
		}
		return response;
	}

	/**
	 * Helper method to create the post string header
	 * 
	 * @param bufferSize the size of the buffer to fetch
	 * @return the header of the post string
	 */
	private static StringBuilder createPostHeader(int bufferSize) {
		StringBuilder sb = new StringBuilder();
		sb.append("cldProtocolVersion=1.1.2&");
		sb.append("activity=activityType:mapTile");
		sb.append("|maxBytes:").append(bufferSize);
		sb.append("|tileConfig:");
		return sb;
	}

	/**
	 * Helper method to create the string to send for this configuration
	 * 
	 * @param sb the string buffer being built
	 * @param tile the tile to query
	 * @return the string being built
	 */
	private static String appendPostString(StringBuilder sb, Tile tile) {
		// append the tile to fetch
		sb.append(tile.getX()).append(",");
		sb.append(tile.getY()).append(",");
		sb.append(tile.getZ()).append(",");
		sb.append(128).append(",").append("png").append("!");
		// The returned string is the whole buffer so far. getPostData ignores it and uses the
		// builder.
		return sb.toString();
	}

	/**
	 * Take the data returned from the query and package it into a friendly data set (Tile and images)
	 * 
	 * @param dataStream data stream containing the raw object fetched.
	 * @return a set of tiles containing the corresponding image data.
	 * @throws QueryException 
	 */
	@Override
	public Set<Tile> translate(DataInputStream dataStream) throws QueryException {
		// Only RASTER_TILE records become tiles. Decoded tiles that were not part of the request
		// are dropped.
		Tunick tunick = new Tunick();
		TunickTileParser.parse(dataStream, tunick);
		List<TunickRecord> recordList = tunick.getRecords();

		// The actual data returned from the query.
		Set<Tile> returnValue = new HashSet<Tile>(mFetchTiles.size());

		// Translate the BinaryData to tiles
		int size = recordList.size();
		for (int i = 0; i < size; i++) {
			TunickRecord record = recordList.get(i);
			if (record.getType() == TunickRecord.Type.RASTER_TILE) {
				byte[] cargo = ((BinaryData) record).getData();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(cargo));
				try {
					// Cargo layout: a 4-byte map serial, a 4-byte value that is skipped, 4-byte x,
					// 4-byte y and a 1-byte z. That makes 17 header bytes, and the image bytes
					// follow.
					int mapSerialNum = in.readInt();
					in.readInt(); // serialSet 2
					int tileX = in.readInt();
					int tileY = in.readInt();
					int tileZ = in.readByte();

					// a 17 byte record holds only the tile header, no image
					if (cargo.length != 17) {
						Bitmap image = BitmapFactory.decodeStream(in);
						if (image != null) {
							Tile temp = new Tile(tileX, tileY, tileZ, image, mapSerialNum);
							// The returned set only ever holds tiles that were requested.
							if (mFetchTiles.contains(temp)) {
								returnValue.add(temp);
							}
						}
						else {
							// The binary image data was null
							Log.e("foobar", "No image returned for post data" + mPostData);
						}
					}
					else {
						// There's no image data. Let's assume that it will never exist in the future.
						// TODO should not return null for critical error.
						returnValue = null;
						// A header-only record ends translation at once with null and discards any
						// tiles already collected, so callers must handle null as well as an
						// exception.
						return returnValue;
					}
				}
				catch (IOException exception) {
					// There was an error reading the data chunk. There's no need to break, we can still give back
					// some tiles.
				}
				finally {
					IOAssistant.closeQuietly(in);
				}
			}
		}

		// This is reached with a non-null set. No raster records, or every image failing to read
		// or decode, ends in an exception rather than an empty set.
		if (returnValue.size() <= 0) {
			// Something else went wrong, or was simply missing.
			Log.e("foobar", "Something else was wrong" + new String(mPostData));
			throw new InvalidResponseException(4);
		}
		return returnValue;
	}
}
