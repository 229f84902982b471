package com.garmin.android.framework.maps.tiled;

public interface TileConstants {
	/**
	 * Interval between database cleanups (ms)
	 */
	public static final long DATABASE_CLEAN_FREQUENCY = 300000L; // 5 minutes

	/**
	 * Maximum age of unused cached images (ms)
	 */
	public static final long DATABASE_STALENESS = 172800000L; // 48 hours

	/**
	 * Tile edge in pixels. drawTiles steps tile positions by this.
	 */
	public static final int TILE_SIZE = 128;
}
