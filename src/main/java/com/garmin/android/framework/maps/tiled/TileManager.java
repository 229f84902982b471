package com.garmin.android.framework.maps.tiled;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.garmin.android.framework.garminonline.query.tunick.TunickQuery;
import com.garmin.android.framework.maps.tiled.query.TileFetcherDelegate;

import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Maintains a set of tiles to fetch and requests those tiles off a network thread.
 */
public class TileManager	{

	private static final int CORE_POOL_SIZE = 0;
	private static final int MAX_POOL_SIZE = 4;
	private static final int MAX_CONCURRENT_FETCHES = 3;
	private static final int MAX_FETCH_ATTEMPTS = 3;
	
	private Context mContext;
	private ThreadPoolExecutor mExecutor;
	private RenderedTileCache mRenderedCache;
	private Object mFetchLock = new Object();
	private PriorityQueue<Tile> mFetchQueue;
	private int mActiveThreads;
	private TileUpdateListener mTileListener;
	private volatile boolean mRunning = true;
	private TileDbAdapter mTileDb;
	private Thread mDatabaseCleanerThread;
	
	public void setTileUpdateListener(TileUpdateListener tileListener)	{
		this.mTileListener = tileListener;
	}
	
	TileManager(Context context)	{
		this.mContext = context;
		// Core size 0, keep-alive 0 and a SynchronousQueue mean there is no backlog: execute
		// either hands the task straight to a thread or rejects it once all four threads are busy.
		this.mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 0, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		this.mFetchQueue = new PriorityQueue<Tile>();
		this.mRenderedCache = new RenderedTileCache(context);
		this.mTileDb = TileDbAdapter.getInstance(context);
	}
	
	/**
	 * Draw the tiles currently in view to canvas.
	 * 
	 * @param c Canvas on which to draw the tiles.
	 * @param viewportInfo ViewportInfo object describing the current viewport.
	 */
	boolean drawTiles(Canvas c, ViewportInfo viewportInfo)	{
		return this.mRenderedCache.drawTiles(c, viewportInfo);
	}

	/**
	 * Set the current viewport. 
	 * 
	 * @param viewportInfo ViewportInfo referencing the current viewport.
	 * @param tileQuery If set to true, cache misses in the given viewport will be fetched (slower), if set to
	 * false, cache misses will not be fetched (faster).
	 * @param batchQuery If set to true, a single worker fetches all missing tiles in one batch.
	 */
	void updateViewport(ViewportInfo viewportInfo, boolean tileQuery, boolean batchQuery) {
		synchronized (this.mFetchLock) {
			// A fresh queue per viewport drops tiles still pending from the last one and polls the
			// tile nearest the viewport centre first. Workers pick it up because they read
			// mFetchQueue under the same lock.
			this.mFetchQueue = new PriorityQueue<Tile>(10, new DistanceComparator(viewportInfo.mRawCenterX, viewportInfo.mRawCenterY)); 
			this.mRenderedCache.updateCache(viewportInfo, tileQuery? this.mFetchQueue: null);
			// One worker per queued tile, up to three; for example, 2 misses start 2 workers.
			// Batch mode always aims for exactly one.
			int availableWorkers = Math.min(MAX_CONCURRENT_FETCHES, this.mFetchQueue.size());
			if(batchQuery) {
				availableWorkers = 1;
			}
			
			// Only one cleaner thread runs at a time; a finished one is replaced on the next
			// viewport update.
			if(mDatabaseCleanerThread == null || !mDatabaseCleanerThread.isAlive()) {
				mDatabaseCleanerThread = new Thread(new DatabaseCleaner(mContext));
				mDatabaseCleanerThread.start();
			}
			
			
			// Workers already running count toward the limit. A rejected execute leaves the count
			// unchanged and is tried again.
			while(mActiveThreads < availableWorkers) {
				try {
					mExecutor.execute(new NetworkTileFetcher(this.mContext, batchQuery));
					mActiveThreads++;
				} catch(RejectedExecutionException e) {
					Log.d("Test", "Rejected execution...");
				}
			}
		}
	}
	

	void updateViewport(ViewportInfo viewportInfo, boolean fetchData) {
		this.updateViewport(viewportInfo, fetchData, false);
	}

	
	/**
	 * Copies the head of the queue into the caller's tile and counts the attempt; returns false
	 * when the queue is empty.
	 */
	private boolean getNextTile(Tile tile) {
		synchronized (this.mFetchLock) {
			Tile requestedTile  = this.mFetchQueue.poll();
			if (requestedTile != null) {
				tile.x = requestedTile.x;
				tile.y = requestedTile.y;
				tile.z = requestedTile.z;
				tile.key = requestedTile.key;
				tile.fetchAttempts = requestedTile.fetchAttempts + 1;
				return true;
			}
		}
		return false;
	}
	
	private boolean replaceTile(Tile tile) {
		synchronized (this.mFetchLock) {
			// A tile is polled at most three times: getNextTile raises its count to 1, 2, 3, and
			// it is re-queued only below 3.
			if (tile.fetchAttempts < MAX_FETCH_ATTEMPTS) {
				this.mFetchQueue.add(tile);
				return true;
			}
		}
		return false;
	}

	protected void dispatchTilesUpdated() {
		if(this.mTileListener != null) {
			this.mTileListener.OnTilesUpdated();
		}
	}
	
	private class NetworkTileFetcher implements Runnable{
		
		private Context mContext;
		private boolean mIsBulk;
		
		public NetworkTileFetcher(Context context, boolean bulk) {
			this.mContext = context;
			this.mIsBulk = bulk;
		}

		@Override
		public void run() {
			Tile requestTile = new Tile();
			HashSet<Tile> tilesToFetch = new HashSet<Tile>();
			HashMap<Integer, Bitmap> dbTiles = new HashMap<Integer, Bitmap>();
			
			// mRunning is volatile because workers read it without the lock; it is checked before
			// each tile is taken.
			boolean counted = true;
			while (mRunning) {
				// The count drops in the same lock hold that finds the queue empty, so a viewport
				// update from then on starts a new worker.
				synchronized (mFetchLock) {
					if (!getNextTile(requestTile)) {
						mActiveThreads--;
						mFetchLock.notifyAll();
						counted = false;
						break;
					}
				}
				Bitmap image = TileManager.this.mTileDb.getImage(requestTile, mRenderedCache.getSerialNumber());
				if (image == null) {
					tilesToFetch.add(requestTile);
					// The set holds the old object, so a new one is needed before getNextTile
					// overwrites its fields.
					requestTile = new Tile();
					
					if (!this.mIsBulk) {
						performTileQuery(tilesToFetch);
						// A failed tile is back in the queue with its attempt count, so it leaves
						// the set either way.
						tilesToFetch.clear();
					} 
				} else {
					if(!this.mIsBulk) {
						TileManager.this.mRenderedCache.updateTile(requestTile.key, image);
						dispatchTilesUpdated();
						requestTile = new Tile();
					} else {
						// Bulk mode applies cached images only after the queue drains, with one
						// listener call.
						dbTiles.put(requestTile.key, image);
					}
				}
			}
			
			if(dbTiles.size() > 0) {
				for(Integer key : dbTiles.keySet()) {
					TileManager.this.mRenderedCache.updateTile(key, dbTiles.get(key));
				} 
				dispatchTilesUpdated();
			}
			
			if (tilesToFetch.size() > 0) {
				performTileQuery(tilesToFetch);
			}
			
			// Decremented under the lock so updateViewport sees an accurate count; notifyAll wakes
			// the cleaner waiting on this lock.
			if (counted) {
				synchronized (mFetchLock) {
					mActiveThreads--;
					mFetchLock.notifyAll();
				}
			}
		}	
		
		/**
		 * Performs the network query for the given tiles and stores the results.
		 * 
		 * @param tilesToQuery
		 * @return true if the query returned tiles, false otherwise.
		 */
		private boolean performTileQuery(Set<Tile> tilesToQuery) {
			TunickQuery<Set<Tile>> tileQuery = new TunickQuery<Set<Tile>>(this.mContext, new TileFetcherDelegate(this.mContext, tilesToQuery));
			
			Set<Tile> tiles = null;
			try {
				
				tiles = tileQuery.performQuery();
			} catch (Exception e) {
				Log.e("foobar", "Exception in query.", e);
				// Each failed tile is re-queued unless it has used up its attempts.
				for (Tile failedTile : tilesToQuery) {
					replaceTile(failedTile);
				}
			}
			if (tiles != null) {
                for (Tile tile : tiles) {
                	Bitmap bitmap = tile.mBitmap;
                	
                	ContentValues values = new ContentValues();
                	values.put("key", tile.key);
                	values.put("x", tile.x);
                	values.put("y", tile.y);
                	values.put("z", tile.z);
                	values.put("serialNumber", tile.mSerialNumber);
                	values.put("lastUsed", System.currentTimeMillis());
                	
                	// The capacity is only an initial size guess. PNG is lossless, so the quality
                	// argument 0 is ignored.
                	ByteArrayOutputStream baos = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight());
                	bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
                	values.put("image", baos.toByteArray());
                	
                	TileManager.this.mTileDb.insert(values);
                	mRenderedCache.updateTile(tile.key, bitmap);
                	mRenderedCache.setMapSerialNumber(tile.mSerialNumber);
                }

            	// One listener call per query result, however many tiles it held.
            	dispatchTilesUpdated();
            }
			
			return tiles != null;
		}
	}
	
	
	/**
	 * Compares two tile based on distance from a given reference point on the world map.
	 */
	private class DistanceComparator implements Comparator<Tile> {
		private int mCenterX;
		private int mCenterY;
		
		public DistanceComparator(int centerX, int centerY) {
			this.mCenterX = centerX;
			this.mCenterY = centerY;
		}
		
		@Override
		public int compare(Tile object1, Tile object2) {
			long distance1, distance2;
			// Tiles are 128 pixels wide; compare using the tile centre
			int xPixel = (object1.x * 128) + 64;
			int yPixel = (object1.y * 128) + 64;
			int xDiff = this.mCenterX - xPixel;
			int yDiff = this.mCenterY - yPixel;
			distance1 = Math.round(Math.sqrt(xDiff*xDiff + yDiff*yDiff)); 

			xPixel = (object2.x * 128) + 64;
			yPixel = (object2.y * 128) + 64;
			xDiff = this.mCenterX - xPixel;
			yDiff = this.mCenterY - yPixel;
			distance2 = Math.round(Math.sqrt(xDiff*xDiff + yDiff*yDiff)); 
			
			// Equal rounded distances give 0, so the order among such tiles is unspecified.
			return (int) (distance1 - distance2);
		}
	}

	public interface TileUpdateListener {
		public void OnTilesUpdated();
	}
	
	private class DatabaseCleaner implements Runnable {
		private boolean mIsRunning = true;
		private Context mContext;
		private long mLastCleaned;
		private boolean mHasCleaned = true;
		
		public DatabaseCleaner(Context context) {
			this.mContext = context;
		}
		
		@Override
		public void run() {
			while(this.mIsRunning) {
				synchronized(mFetchLock) {
					// Waits while tiles are queued or the last clean is under five minutes old;
					// each wait times out after five minutes plus one second.
					while(this.mIsRunning && (mFetchQueue.size() != 0 || (System.currentTimeMillis() - (5 * 60 * 1000) < mLastCleaned))) {
						try {
							mFetchLock.wait((5 * 60 * 1000) + 1000);
						} catch (InterruptedException e) {
							continue;
						}
					}
					
					this.mLastCleaned = System.currentTimeMillis();
					TileDbAdapter db = TileDbAdapter.getInstance(this.mContext);
					db.clearOldSerialNumbers(mRenderedCache.getSerialNumber());
					// 1000*60*60*48 = 172,800,000 ms, that is 48 hours.
					db.clearStaleImages(1000 * 60 * 60 * 48);
				}
			}
		}
		
	}


}
