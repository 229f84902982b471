/*
 * Holds the tiles that cover the current viewport and paints them onto a canvas. updateCache
 * rebuilds the visible set from a ViewportInfo: it reuses tiles still in view, returns the rest to
 * a TilePool and queues tiles that still lack a bitmap. updateTile(key, bitmap) then hands a
 * loaded bitmap to a waiting tile, and drawTiles paints every tile, fading new bitmaps in over
 * FADE_IN_DURATION. These three methods lock on this object around mTiles.
 */
package com.garmin.android.framework.maps.tiled;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

public class RenderedTileCache {

	private static final long FADE_IN_DURATION = 200;
	/**
	 * Map serial number; it stays -1 until setMapSerialNumber is called, and it is atomic so it
	 * can be read without the cache lock.
	 */
	AtomicInteger mSerialNumber;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// Keep two lists, so we can reuse Tile objects.
	// Lock on this to get up-to-date tiles.
	private SparseArray<Tile> mTiles = new SparseArray<Tile>();
	/**
	 * Scratch map that updateCache fills with the tiles it keeps from the previous visible set; it
	 * is cleared at the end of each rebuild.
	 */
	private SparseArray<Tile> mBuffer = new SparseArray<Tile>();

	private SparseArray<Bitmap> mNewTilesToDraw = new SparseArray<Bitmap>();

	private TilePool mTilePool = new TilePool();

	private Bitmap mBackgroundTile;

	RenderedTileCache(final Context context) {
		mBackgroundTile = BitmapFactory.decodeResource(context.getResources(), R.drawable.test_image_big);
		mSerialNumber = new AtomicInteger(-1);
	}

	void setMapSerialNumber(final int serialNumber) {
		mSerialNumber.set(serialNumber);
	}

	int getSerialNumber() {
		return mSerialNumber.get();
	}

	/**
	 * Accepts a bitmap only if the tile is still visible and has none yet, so a bitmap arriving
	 * for a tile that updateCache dropped is ignored; clearing mIsLoaded and stamping the time
	 * starts the fade in drawTiles.
	 */
	void updateTile(final int key, final Bitmap bitmap) {
		final long currentTime = System.currentTimeMillis();
		synchronized (this) {
			final Tile tile = mTiles.get(key);
			if ((tile != null) && (tile.mBitmap == null)) {
				tile.mBitmap = bitmap;
				tile.mIsLoaded = false;
				tile.mStartTime = currentTime;
			}
		}
	}

	boolean drawTiles(final Canvas canvas, final ViewportInfo viewport) {
		boolean returnValue = false;
		final int tileSize = TileConstants.TILE_SIZE;
		final int nwTileX = viewport.mNwTileX;
		final int nwTileY = viewport.mNwTileY;
		// Canvas offset of the first tile column: with nwTileX 3, 128-pixel tiles and mNwRawX 400,
		// px is 384 - 400 = -16, so the column starts 16 pixels left of the edge.
		final int px = (nwTileX * tileSize) - viewport.mNwRawX;
		final int py = (nwTileY * tileSize) - viewport.mNwRawY;

		final Bitmap backgroundTile = mBackgroundTile;

		synchronized (this) {
			final long currentTime = System.currentTimeMillis();
			final SparseArray<Tile> tiles = mTiles;

			final int size = tiles.size();
			Tile tile;
			int x;
			int y;
			Bitmap bitmap;
			for (int i = 0; i < size; i++) {
				tile = tiles.valueAt(i);
				x = tile.x - nwTileX;
				y = tile.y - nwTileY;
				x = (x * tileSize) + px;
				y = (y * tileSize) + py;
				bitmap = tile.mBitmap;
				// Tiles still waiting for a bitmap show the background image.
				if (bitmap == null) {
					canvas.drawBitmap(backgroundTile, x, y, null);
				} else if (!tile.mIsLoaded) {
					// Once more than FADE_IN_DURATION ms have passed, the tile is marked loaded
					// and is drawn opaque from then on.
					if ((currentTime - tile.mStartTime) > FADE_IN_DURATION) {
						if (!tile.mIsLoaded) {
							tile.mIsLoaded = true;
						}
						canvas.drawBitmap(bitmap, x, y, null);
					} else {
						// Alpha grows linearly with elapsed time: 100 ms gives 100 * 255 / 200 =
						// 127, drawn over the background; returning true tells the caller that at
						// least one tile is still fading.
						mPaint.setAlpha((int) (currentTime - tile.mStartTime) * 255 / (int) FADE_IN_DURATION);
						canvas.drawBitmap(backgroundTile, x, y, null);
						canvas.drawBitmap(bitmap, x, y, mPaint);
						returnValue = true;
					}
				} else {
					canvas.drawBitmap(bitmap, x, y, null);
				}
			}
		}

		return returnValue;
	}

	/**
	 * Places one tile into mTiles and reuses a buffered instance if there is one; unlike
	 * updateCache, it takes no lock of its own and clears nothing.
	 */
	protected void updateTile(final int x, final int y, final int zoom, final Queue<Tile> fetchQueue) {
		final int key = Tile.getKey(x, y, zoom);
		Tile tile = mBuffer.get(key);
		if (tile == null) {
			tile = mTilePool.checkOut();
			tile.x = x;
			tile.y = y;
			tile.z = zoom;
			tile.key = key;
		}
		final Bitmap bitmap = tile.mBitmap;
		if ((fetchQueue != null) && (bitmap == null)) {
			fetchQueue.offer(tile);
		}
		mTiles.put(key, tile);
	}

	/**
	 * Rebuilds the visible tile set for the viewport, reusing tiles that are still in view.
	 * 
	 * @param viewport
	 * @param fetchQueue may be null
	 */
	void updateCache(final ViewportInfo viewport, final Queue<Tile> fetchQueue) {
		final int zoom = viewport.mZoom;
		final int nwTileX = viewport.mNwTileX;
		final int nwTileY = viewport.mNwTileY;
		final int seTileX = viewport.mSeTileX;
		final int seTileY = viewport.mSeTileY;

		synchronized (this) {
			final SparseArray<Tile> tiles = mTiles;
			final SparseArray<Tile> buffer = mBuffer;
			final TilePool tilePool = mTilePool;
			int x;
			int y;
			int key;
			Tile tile;

			final int size = tiles.size();
			for (int i = 0; i < size; i++) {
				tile = tiles.valueAt(i);
				// A tile survives only if it lies inside the inclusive NW–SE tile range and is at
				// the current zoom; every other tile goes back to the pool.
				if ((tile.x < nwTileX) || (tile.x > seTileX) || (tile.y < nwTileY) || (tile.y > seTileY) || (tile.z != zoom)) {
					tilePool.checkIn(tile);
				} else {
					buffer.put(tile.key, tile);
				}
			}
			// mTiles is emptied before the refill, so afterwards it holds only the viewport's grid
			// cells; for example, NW (2,3) to SE (4,5) gives 3 × 3 = 9 cells.
			tiles.clear();

			for (x = nwTileX; x <= seTileX; x++) {
				for (y = nwTileY; y <= seTileY; y++) {
					key = Tile.getKey(x, y, zoom);
					tile = buffer.get(key);
					if (tile == null) {
						tile = tilePool.checkOut();
						tile.x = x;
						tile.y = y;
						tile.z = zoom;
						tile.key = key;
					}
					final Bitmap bitmap = tile.mBitmap;
					// A reused tile that is still waiting for its bitmap is offered again on every
					// call, so the queue may receive the same tile more than once.
					if ((fetchQueue != null) && (bitmap == null)) {
						fetchQueue.offer(tile);
					}
					tiles.put(key, tile);
				}
			}

			buffer.clear();
		}
	}
}
