package com.garmin.android.framework.util.math;

/**
 * 32-bit fixed-point trigonometry for the Mercator projection. Angles are in semicircles (2^31 is
 * 180 degrees); sines and cosines are Q31 (2^31 is 1.0, saturating at 0x7FFFFFFF).
 */
public final class FP32 {

	private static final double Q31 = 2147483648.0;

	/** Radians per semicircle. */
	private static final double RADIANS_PER_SEMICIRCLE = Math.PI / Q31;

	private FP32() {
	}

	/**
	 * Sine of an angle in semicircles, in Q31.
	 */
	public static int sin(int angle) {
		return (int) Math.rint(Math.sin(angle * RADIANS_PER_SEMICIRCLE) * Q31);
	}

	/**
	 * Cosine of an angle in semicircles, in Q31.
	 */
	public static int cos(int angle) {
		return (int) Math.rint(Math.cos(angle * RADIANS_PER_SEMICIRCLE) * Q31);
	}

	/**
	 * The angle of the point (x, y), that is atan(y / x) in the quadrant of the point, in
	 * semicircles. x and y share any fixed-point scale.
	 */
	public static int atan(int y, int x) {
		return (int) Math.rint(Math.atan2(y, x) / RADIANS_PER_SEMICIRCLE);
	}
}
