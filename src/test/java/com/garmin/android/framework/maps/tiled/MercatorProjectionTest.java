package com.garmin.android.framework.maps.tiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmin.android.framework.util.math.SemicircleMath;

import org.junit.Test;

/**
 * Mercator rows and latitudes, worked out with FP32's fixed-point trigonometry, against the
 * double-precision formulas.
 */
public class MercatorProjectionTest {

	private static final int ZOOM = 24;
	private static final double HALF_WORLD = 1 << (ZOOM - 1);

	@Test
	public void latitudeRoundTripsOverTheMercatorRange() {
		// The edges of the Mercator range, a negative latitude and a northern one.
		for (double degrees : new double[] { 85.0511287798, -85.0511287798, -33.8688, 47.6 }) {
			final int lat = SemicircleMath.decmalToSemicircle(degrees);
			final double phi = Math.toRadians(degrees);
			final int y = MercatorProjection.latToY(lat, ZOOM);
			assertEquals(HALF_WORLD * (1 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / Math.PI), y, 1);

			final int back = MercatorProjection.yToLat(y, ZOOM);
			final double exact = Math.atan(Math.sinh(Math.PI * (1 - y / HALF_WORLD))) / Math.PI * (1L << 31);
			assertEquals(exact, back, 8);
			// Within the one row of pixels that y stands for.
			assertTrue(degrees + ": " + (lat - back), Math.abs(lat - back) <= 1 << (32 - ZOOM));
			assertEquals(y, MercatorProjection.latToY(back, ZOOM), 1);
		}
	}

	@Test
	public void dateLineIsTheLeftEdge() {
		assertEquals(0, MercatorProjection.lonToX(SemicircleMath.decmalToSemicircle(180), ZOOM));
		assertEquals(-180.0, SemicircleMath.semicircleToDecmal(MercatorProjection.xToLon(0, ZOOM)), 0);
	}
}
