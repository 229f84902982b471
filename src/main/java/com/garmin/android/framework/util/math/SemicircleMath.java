package com.garmin.android.framework.util.math;

/**
 * Conversions between degrees and semicircles, the 32-bit angle unit where 2^31 semicircles are
 * 180 degrees. An int holds every angle once: +180 degrees and -180 degrees are the same meridian,
 * -2^31 semicircles.
 */
public final class SemicircleMath {

	/** Semicircles in 180 degrees. */
	private static final double SEMICIRCLES_PER_HALF_TURN = 2147483648.0;

	private SemicircleMath() {
	}

	/**
	 * Converts decimal degrees to semicircles, rounded to the nearest one. Angles past +/-180
	 * degrees wrap around, so 180 gives -2^31.
	 */
	public static int decmalToSemicircle(double degrees) {
		return (int) Math.round(degrees * (SEMICIRCLES_PER_HALF_TURN / 180.0));
	}

	/**
	 * Converts semicircles to decimal degrees.
	 */
	public static double semicircleToDecmal(int semicircles) {
		return semicircles * (180.0 / SEMICIRCLES_PER_HALF_TURN);
	}

	/**
	 * Converts microdegrees to semicircles, rounded to the nearest one; 180,000,000 wraps to -2^31
	 * as in {@link #decmalToSemicircle(double)}.
	 */
	public static int degreeE6ToSemicircle(int degreesE6) {
		return (int) Math.round(degreesE6 * (SEMICIRCLES_PER_HALF_TURN / 180000000.0));
	}

	/**
	 * Converts semicircles to microdegrees, rounded to the nearest one. It takes a long so that a
	 * span wider than half a turn (up to 2^32 semicircles, 360 degrees) converts too.
	 */
	public static int semicircleToDegreeE6(long semicircles) {
		return (int) Math.round(semicircles * (180000000.0 / SEMICIRCLES_PER_HALF_TURN));
	}
}
