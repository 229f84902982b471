package com.garmin.android.framework.maps.tiled;

import java.util.ArrayList;

/**
 * Maintains a pool of tiles in order to minimize the number of Tile objects which need to be created.
 */
public class TilePool {

    private ArrayList<Tile> mLocked;
    private ArrayList<Tile> mUnlocked;
    
    /**
     * Creates a pool with an initial capacity of 10 tiles.
     */
    public TilePool() {
        this(10);
    }

    /**
     * Creates a pool with the given initial capacity.
     * 
     * @param poolSize The initial capacity of the pool.
     */
    public TilePool(int poolSize) {
        mLocked = new ArrayList<Tile>(poolSize);
        mUnlocked = new ArrayList<Tile>(poolSize);
    }
    
    /**
     * Retrieves a tile from the pool to use. Call checkIn(Tile) when done with this Tile, to return the tile
     * to the pool. 
     * 
     * @return A tile from the pool, or a newly created tile if the pool is empty.
     */
    public Tile checkOut() {
        // Nothing here is synchronized, so only one thread at a time may use the pool.
        ArrayList<Tile> locked = mLocked;
        ArrayList<Tile> unlocked = mUnlocked;

        Tile tile;
        
        int unlockedTiles = unlocked.size();
        if(unlockedTiles > 0) {
            // Taking the last element avoids shifting the rest of the list.
            tile = unlocked.remove(unlockedTiles - 1);
        } else {
            tile = new Tile();
        }
        
        locked.add(tile);
        
        return tile;
    }

    /**
     * Marks the given tile as unlocked, allowing it to be reused by checkOut.
     */
    public void checkIn(Tile tile) {
        // remove(Object) searches the list linearly and matches by equals.
        mLocked.remove(tile);
        // Clears per-use state so a reused tile starts without the previous bitmap or start time.
        tile.mBitmap = null;
        tile.mStartTime = 0;
        tile.mIsLoaded = true;
        mUnlocked.add(tile);
    }

    public void log()	{
    }
}
