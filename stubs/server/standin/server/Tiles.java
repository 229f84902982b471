/*
 * Part of the service stand-in (stubs/server): a plain stand-in for the maker's online service,
 * which commands the tracking units. This file answers the app's form-encoded map-tile posts with
 * the binary "tunick" stream the app reads, holding one plain one-colour PNG per requested tile.
 * It renders no map. Not the real service.
 */
package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** Answers map-tile posts. */
final class Tiles {

	/** The stream's magic number, 0xD15C0BAD. */
	private static final int MAGIC = 0xD15C0BAD;
	/** The record tag of a raster tile. */
	private static final int RASTER_TILE = 32;
	/** The one colour of every tile: a pale land tone. */
	private static final int COLOUR = 0xE8E4D8;

	private Tiles() {
	}

	/**
	 * Answers a post such as
	 * {@code cldProtocolVersion=1.1.2&activity=activityType:mapTile|maxBytes:N|tileConfig:x,y,z,128,png!}.
	 */
	static byte[] answer(final String form) throws IOException {
		final ByteArrayOutputStream records = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(records);
		for (String pair : form.split("&")) {
			if (!pair.startsWith("activity=")) {
				continue;
			}
			final String value = URLDecoder.decode(pair.substring("activity=".length()), StandardCharsets.UTF_8);
			for (String part : value.split("\\|")) {
				if (!part.startsWith("tileConfig:")) {
					continue;
				}
				for (String tile : part.substring("tileConfig:".length()).split("!")) {
					if (tile.isEmpty()) {
						continue;
					}
					final String[] f = tile.split(",");
					final byte[] png = png(Integer.parseInt(f[3]));
					final int length = 17 + png.length;
					out.writeByte(RASTER_TILE);
					out.writeByte(length >> 16);
					out.writeShort(length);
					out.writeInt(1); // map serial number
					out.writeInt(2); // serial set
					out.writeInt(Integer.parseInt(f[0]));
					out.writeInt(Integer.parseInt(f[1]));
					out.writeByte(Integer.parseInt(f[2]));
					out.write(png);
				}
			}
		}
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		final DataOutputStream head = new DataOutputStream(stream);
		head.writeInt(MAGIC);
		head.writeInt(records.size());
		records.writeTo(stream);
		return stream.toByteArray();
	}

	private static byte[] png(final int size) throws IOException {
		final BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				image.setRGB(x, y, COLOUR);
			}
		}
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
