package com.garmin.android.framework.util.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Degrees and microdegrees to semicircles (2^31 = 180 degrees) and back.
 */
public class SemicircleMathTest {

	@Test
	public void roundTripsAtPolesDateLineAndNegativeAngles() {
		assertEquals(1 << 30, SemicircleMath.decmalToSemicircle(90));
		assertEquals(-(1 << 30), SemicircleMath.decmalToSemicircle(-90));
		// Both sides of the date line are the one meridian -2^31.
		assertEquals(Integer.MIN_VALUE, SemicircleMath.decmalToSemicircle(180));
		assertEquals(Integer.MIN_VALUE, SemicircleMath.decmalToSemicircle(-180));
		assertEquals(-180.0, SemicircleMath.semicircleToDecmal(Integer.MIN_VALUE), 0);
		assertEquals(-33.8688, SemicircleMath.semicircleToDecmal(SemicircleMath.decmalToSemicircle(-33.8688)),
				90.0 / (1L << 31));

		assertEquals(Integer.MIN_VALUE, SemicircleMath.degreeE6ToSemicircle(180000000));
		assertEquals(-33868800, SemicircleMath.semicircleToDegreeE6(SemicircleMath.degreeE6ToSemicircle(-33868800)));
		// A span of a whole turn comes in as a long.
		assertEquals(360000000, SemicircleMath.semicircleToDegreeE6(1L << 32));
	}
}
