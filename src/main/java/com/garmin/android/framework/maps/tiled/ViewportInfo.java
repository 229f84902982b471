/*
 * For a center, a view size and a zoom level, computes the world-pixel center and corners and the
 * range of 128-pixel tiles that covers the view. Tile indices are clamped to the edges of the
 * world, and the raw corners are not.
 */
package com.garmin.android.framework.maps.tiled;

public class ViewportInfo
{
	public static final int TEST_ZOOM = 21;
	
	int mNwTileX;
	int mNwTileY;
	int mSeTileX;
	int mSeTileY;
	int mZoom=-1;
	int mNwRawX;
	int mNwRawY;
	int mSeRawX;
	int mSeRawY;
	int mRawCenterX;
	int mRawCenterY;
	
	/**
	 * Reused on every call to avoid an allocation each time; callers hold the viewport's lock.
	 */
	final int[] mMapCenterXYBuff=new int[2];
	
	public void configureViewport(int centerLat,int centerLon,int mapWidth,int mapHeight,int zoomLevel)
	{
		int[] mapCenterXY=mMapCenterXYBuff;
		
		mZoom=zoomLevel;
		MercatorProjection.calculateCoordinates(centerLat, centerLon, mZoom, mapCenterXY, 0);
		
		int tileWidth=128;
		int tileHeight=128;
		
		int halfW=mapWidth>>1;
		int halfH=mapHeight>>1;
		// 2^zoom - 1 is used as the last pixel index on each axis; for zoom 18 it is 262143.
		int maxW=(1<<mZoom) - 1;
		int maxH=maxW;
		
		// Tile indices use clamped pixels, the raw corners stay unclamped
		int nwRawPixX=mapCenterXY[0]-halfW;
		int nwPixX=nwRawPixX;
		if(nwPixX<0)
			nwPixX=0;
		
		int nwRawPixY=mapCenterXY[1]-halfH;
		int nwPixY=nwRawPixY;
		if(nwPixY<0)
			nwPixY=0;
		
		mNwTileX=nwPixX/tileWidth;
		mNwTileY=nwPixY/tileHeight;
		
		int seRawPixX=mapCenterXY[0]+halfW;
		int sePixX=seRawPixX;
		if(sePixX>maxW)
			sePixX=maxW;
		
		int seRawPixY=mapCenterXY[1]+halfH;
		int sePixY=seRawPixY;
		if(sePixY>maxH)
			sePixY=maxH;
		
		mSeTileX=sePixX/tileWidth;
		mSeTileY=sePixY/tileHeight;
		
		mNwRawX=nwRawPixX;
		mNwRawY=nwRawPixY;
		
		mSeRawX=seRawPixX;
		mSeRawY=seRawPixY;
		
		mRawCenterX=mapCenterXY[0];
		mRawCenterY=mapCenterXY[1];
	}
}
