/*
 * Converts between semicircle latitude/longitude and Mercator map coordinates at a given zoom
 * using only long fixed-point arithmetic, with FP32 supplying sine, cosine and arctangent. lonToX
 * and xToLon are shift-and-offset inverses of each other. latToY feeds 1/cos plus sin/cos of the
 * latitude through ln32, and yToLat goes back through exp32 and FP32.atan. ln32 and exp32 work in
 * Q32, where 1.0 is 2^32, and are computed as truncated series.
 */
package com.garmin.android.framework.maps.tiled;

import com.garmin.android.framework.util.math.FP32;

public class MercatorProjection {

	private static final long PI_3_61 = 7244019458077122842L; // PI in 3.61 fixed point
	private static final long ONE_OVER_PI_1_63 = 2935890503282001226L;

	private MercatorProjection() {
	};

	public static void calculateCoordinates(final int latSemi, final int lonSemi, final int zoom, final int[] out, final int offset) {
		// Stores x at out[offset] and y at out[offset + 1], so out needs at least offset + 2
		// slots.
		out[offset] = lonToX(lonSemi, zoom);
		out[offset + 1] = latToY(latSemi, zoom);
	}

	public static int yToLat(final long q, final int zoom) {
		// Recovers the log term from the distance to the vertical middle, forms a difference of
		// exp32 values, and passes it to FP32.atan as a numerator/denominator pair; the sign is
		// removed first so that the normalising loop sees a non-negative value, and it is restored
		// afterwards.
		final long pixels = ((long) (1 << zoom)) << 30;
		final long pixels_minus_y2 = pixels - (q << 31);

		final long log2pi = ONE_OVER_PI_1_63 >> (32 - zoom);
		long tanArg = (pixels_minus_y2 << 8) / (log2pi >> 24);

		long tanh = ((exp32(tanArg << 1) - exp32(-(tanArg << 1))) >> 2);
		boolean negative = (tanh < 0) ? true : false;
		tanh = tanh * (negative ? -1 : 1);

		int shift;
		// Finds the first shift at which the magnitude fits, then shrinks numerator and
		// denominator together so that both fit in an int; their ratio stays tanh / 2^31 for every
		// shift.
		for (shift = 31; shift < 64; shift++) {
			if ((tanh >> shift) == 0) {
				tanh = FP32.atan((int) (tanh >> (shift - 30)), (int) (1L << (61 - shift)));
				break;
			}

		}
		tanh = tanh * (negative ? -1 : 1);
		return (int) tanh;
	}

	public static int xToLon(final int x, final int zoom) {
		// Inverse of lonToX: at zoom 10, x = 512 shifts to 2^31, and the subtraction gives
		// longitude 0.
		long pixels = ((long) x) << (32 - zoom);
		pixels -= 2147483648L; // subtract 2^31 pixels
		return (int) pixels;
	}

	public static int latToY(final int latSemi, final int zoom) {
		// Sums 1/cos and sin/cos of the latitude, takes ln32 of the sum, scales it by the
		// zoom-shifted constant and subtracts the result from half the world height; a zero log
		// term puts y at 2^(zoom-1), the same middle that lonToX uses.
		long cosLat = 1L << 62;
		cosLat /= FP32.cos(latSemi);

		final long sinLat = ((((long) FP32.sin(latSemi)) << 31) / (((long) FP32.cos(latSemi)) >> 0));

		final long logLatArg = (cosLat + sinLat) << 1;

		long logLat = ln32(logLatArg);
		logLat >>= 1;

		long y_mid = logLat * ((ONE_OVER_PI_1_63 >> (32 - zoom)) >> 24);
		y_mid >>= 8;

		final long y_mid_ordered = y_mid;
		final long pixels = (1L << ((zoom - 1) + 32));
		y_mid = pixels / 2 - y_mid_ordered;
		y_mid >>= 31;
		return (int) y_mid;
	}

	public static int lonToX(final int lonSemi, final int zoom) {
		// Drops the low 32 - zoom bits and adds 2^(zoom-1) so that the range starts at 0: at zoom
		// 10, longitude 0 gives 512 and -2^31 gives 0.
		long pixels = ((long) lonSemi) >> (32 - zoom);
		pixels += 1L << (zoom - 1);
		return (int) pixels;
	}

	public static long ln32(final long x) {
		// Uses ln x = 2·atanh((x-1)/(x+1)) and sums y + y^3/3 + y^5/5 … until a term rounds to
		// zero or i passes 199; x must be positive, and x = 2^32 (1.0) returns 0.
		final long num = x - 4294967296L;
		final long den = x + 4294967296L;
		long y = (num << 24) / (den >> 8);
		if (x == 4294967296L) {
			return 0;
		}

		long lnx = y; // ln(x)==ln((1+y)/(1-y))
		long x_power = y;

		for (long i = 3; i < 200; i += 2) {
			// Multiplies the power by y squared on each step; the operands are pre-shifted so that
			// the products stay inside a long.
			x_power = (((x_power >> 1) * (y >> 1)) >> 30 >> 1) * (y >> 1) >> 30;
			final long this_term = ((x_power << 31) / (i << 32)) << 1;
			if (this_term == 0) {
				break;
			}
			lnx += this_term;
		}

		lnx <<= 1; // ln(x) == 2 * atanh(y)
		return lnx;
	}

	public static long exp32(final long x) {
		if (x == 0) {
			return 4294967296L; // 1.0 in Q32
		}

		// Sums the Taylor series 1 + x + x²/2! + … on |x|, each term being the previous one times
		// x divided by i, adding at most 48 terms after the 1.
		long sum = 4294967296L; // Assume Q32, 1 == 2^32
		boolean negative = false;
		if (x < 0) {
			negative = true;
		}
		long px = x;
		if (negative) {
			px = -x;
		}
		long term = px / (int) 1;

		for (int i = 2; i < 50; i += 1) {

			sum = sum + term;
			term = (((px >> 8) * term) >> 24) / i;
			if (term == 0) {
				break;
			}
		}
		if (negative) {
			// For negative x the result is the reciprocal of exp(|x|) in Q32, computed as
			// Long.MAX_VALUE / (sum / 2); for example, exp(|x|) = 2.0 (2^33) gives about 2^31,
			// which is 0.5.
			sum = Long.MAX_VALUE / (sum >> 1);
		}
		return sum;
	}
}
