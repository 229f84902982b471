/*
 * Represents one map tile: its x, y and zoom position, a stored int key, and the bitmap, fade and
 * fetch state that RenderedTileCache reads and writes. equals compares position only, while
 * hashCode returns the stored key.
 */
package com.garmin.android.framework.maps.tiled;

import android.graphics.Bitmap;

public class Tile implements Comparable<Tile> {

	int x;
	int y;
	int z;
	int key;

	Bitmap mBitmap;
	/**
	 * True by default so that a tile is not faded; RenderedTileCache clears it when a bitmap
	 * arrives and sets it again once the fade ends.
	 */
	boolean mIsLoaded = true;
	long mStartTime = 0;

	int mSerialNumber;

	int fetchAttempts;

	public Tile() {
		// Defaults apply.
	}

	public Tile(final int x, final int y, final int z, final Bitmap bitmap, final int serialNumber) {
		this.x = x;
		this.y = y;
		this.z = z;
		key = getKey(x, y, z);
		mBitmap = bitmap;
		mSerialNumber = serialNumber;
	}

	public static int getKey(final int x, final int y, final int z) {
		// Mixes the three coordinates with a factor of 31: getKey(1, 2, 3) = (32·31 + 2)·31 + 3 =
		// 30817.
		final int key = ((((x + 31) * 31) + y) * 31) + z;
		return key;
	}

	@Override
	public int compareTo(final Tile other) {
		// Every pair of tiles compares equal, so ordered collections keep no order among them.
		return 0;
	}

	public static void main(final String args[]) {
		final int key1 = Tile.getKey(7000, 20, 2);
		final int key2 = Tile.getKey(7000 - 1, 31, 2);
		System.out.println("Key1: " + key1 + ", Key2: " + key2);
	}

	public boolean equals(final int x, final int y, final int z) {
		return ((this.x == x) && (this.y == y) && (this.z == z));
	}

	public void setBitmap(final Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	@Override
	public int hashCode() {
		// Returns the stored key, which matches getKey(x, y, z) only when whoever sets the
		// coordinates also sets key, as the constructor and RenderedTileCache do.
		return key;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Tile other = (Tile) obj;
		if ((x != other.x) || (y != other.y) || (z != other.z)) {
			return false;
		}
		return true;
	}

}
