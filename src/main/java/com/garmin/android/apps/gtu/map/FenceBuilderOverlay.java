package com.garmin.android.apps.gtu.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.garmin.android.apps.gtu.R;
import com.garmin.android.framework.maps.tiled.bridge.DefaultOverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay for building a fence polygon by tapping map points. Points can be dragged to move them
 * or long-pressed to delete them, and add, move and clear edits go on undo and redo stacks.
 */
public class FenceBuilderOverlay extends DefaultOverlayBridge  {
	public interface FenceBuilderEventListener {
        public abstract void onPointAdded();
        public abstract void onPointDeleted();
        public abstract void onPointMoved();
        public abstract void onPointRejected();
	}
	
	/**
	 * Static, so every instance shares the density-scaled sizes set by the most recent
	 * constructor.
	 */
	private static int mScaledDotSize;
	private MapViewBridge mMapView;
	private static int mScaledPointSlop;
	private static final int MIN_POINTS = 3;
	private List<SemicirclePoint> mSemiPoints;
	private int mPaintColor;
	private FenceBuilderEventListener mListener;
	private boolean mActive;
	private static final int MIN_DOT_SIZE = 8; //in dp
	private static final int POINT_SLOP = 28;
	private static final int UNKNOWN = -1;
	private int mMaxPoints;
	private GestureDetector mGestureDetector;
	private SemicirclePoint mDragPoint;
	private List<EditAction> mUndoStack = null;
	private List<EditAction> mRedoStack = null;
	private int mLastZoomLevel = UNKNOWN;
	
	private int mMethod;
	
	public FenceBuilderOverlay(final MapViewBridge mapView, final int maxPoints, final int pointColor, final int method, final FenceBuilderEventListener listener) {
		mSemiPoints = null;
		mUndoStack = null;
		mRedoStack = null;
		mSemiPoints = new ArrayList<SemicirclePoint>();
		mUndoStack = new ArrayList<EditAction>();
		mRedoStack = new ArrayList<EditAction>();
		mMapView = mapView;
		mMaxPoints = maxPoints;
		mPaintColor = pointColor;
		
		mMethod = method;
		
		mListener = listener;
		mActive = true;
		Context context = mapView.getMapView().getContext();
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mMapView.getMapView().setHapticFeedbackEnabled(true);
		
		//Scale dot size and touch slop to device density.
		final float mDensity = context.getResources().getDisplayMetrics().density;
		// Example: at density 2.0 the dot radius is 16 px and the touch slop is 56 px each side.
		mScaledDotSize = (int)(MIN_DOT_SIZE * mDensity);
		mScaledPointSlop = (int)(POINT_SLOP * mDensity);
	}
	
	public boolean addPoint(SemicirclePoint point) {
		boolean valid = true;
		
		// The first three points are accepted untested. From the fourth on, the segment from the
		// current last point to the new one must not cross any drawn segment.
		if (!(mSemiPoints.size() < MIN_POINTS || isLineValid(point))) {
			valid = false;
		} else {
			// Records the index the point takes so undo can remove it from there. Any new edit
			// empties the redo stack.
			mUndoStack.add(new EditAction(EditAction.ADDPOINT,
		           		  					 mSemiPoints.size(),
		           		  					 point,
		           		  					 null,
		           		  					 null,
		           		  					 null));
			mRedoStack.clear();
			mSemiPoints.add(point);
		}
		
		return valid;
	}
	
	/**
	 * Removes the last point without an undo record, then adds the replacement through addPoint.
	 * If addPoint rejects it, the old point stays removed.
	 */
	public boolean replaceLastPoint(SemicirclePoint point) {
		if (mSemiPoints.size() > 0) {
			mSemiPoints.remove(mSemiPoints.size()-1);
			return addPoint(point);
		}
		
		return false;
	}
	
	public void clearPoints() {
		// The undo record holds a copy of the list, so the points survive the clear below.
		// Clearing leaves the redo stack as it is.
		mUndoStack.add(new EditAction(EditAction.CLEARPOINTS,
									  UNKNOWN,
									  null,
									  null,
									  null,
									  new ArrayList<SemicirclePoint>(mSemiPoints)));
		mSemiPoints.clear();
	}
	
	public SemicirclePoint getLastPoint() {
		if (mSemiPoints.size() > 0)
			return mSemiPoints.get(mSemiPoints.size() - 1);
		else
			return null;
	}
	
	/**
	 * The point before the last one, or null with fewer than two points.
	 */
	public SemicirclePoint getReferencePoint() {
		if (mSemiPoints.size() > 1)
			return mSemiPoints.get(mSemiPoints.size() - 2);
		else
			return null;
	}

	/**
	 * Determine if a new point is valid, i.e. the line from the last point to
	 * the new point does not cross any existing segment.
	 * @param newPoint - SemiPoint for the new user location
	 * @return true if valid, false if the new point would cause an intersection
	 */
	public boolean isLineValid(SemicirclePoint newPoint) {
		// Needs at least one existing point; addPoint calls this only once three are placed.
		int nPoints = mSemiPoints.size();
		
		Point p1 = new Point();
		Point p2 = new Point();
		Point p3 = new Point();
		Point p4 = new Point();
		
		// The test runs in screen pixels at the current zoom and projection.
		mMapView.toPixels(mSemiPoints.get(nPoints-1), p1);
		mMapView.toPixels(newPoint, p2);
		
		//Loop through the drawn segments, testing each against the new line p1-p2
		for (int i = 0; i < mSemiPoints.size()-1; ++i) {
			mMapView.toPixels(mSemiPoints.get(i), p3);
			mMapView.toPixels(mSemiPoints.get(i+1), p4);						
			if (intersects(p1, p2, p3, p4)) {
				Log.d("GoFetch", "Intersects with line " + i);
				return false;
			}
		}
	    return true;
	}
	
	public List<SemicirclePoint> getPoints() {
		return mSemiPoints;
	}
	
	public void setColor(int color) {
		mPaintColor = color;
	}
	
	/**
	 * Projects with the given mapView rather than the stored one. Fewer than three points is
	 * invalid.
	 */
	public boolean isValid(MapViewBridge mapView) {
		boolean valid = true;
		int nPoints = mSemiPoints.size();
		if (numPoints() < 3) {
			valid = false;
		} else if (numPoints() == 2) {
			;
		} else {
			Point p1 = new Point();
			Point p2 = new Point();
			Point p3 = new Point();
			Point p4 = new Point();
			
			//Loop through all points in reverse order performing intersection checks against a line:
			for (int i = nPoints-1; i >= 0; --i) {
				mapView.toPixels(mSemiPoints.get(i), p1);
				//Connect the last point to the first point, otherwise, just use point 'i+1'
				if (i == (nPoints-1)) {
					mapView.toPixels(mSemiPoints.get(0), p2);
				} else {
					mapView.toPixels(mSemiPoints.get(i+1), p2);
				}
				
				for (int idx = 0; idx < i; ++idx) {
					mapView.toPixels(mSemiPoints.get(idx), p3);
					mapView.toPixels(mSemiPoints.get(idx+1), p4);
					
					if (intersects(p1, p2, p3, p4)) {
						valid = false;
						// Leaves only the inner loop; the outer loop goes on, but valid stays
						// false.
						break;
					}
				}
			}			
		}
		
		return valid;
	}
	
	/**
	 * Given 4 points that represent two line segments, test the two for intersecting points 
	 * that are within the segment bounds.
	 *    
	 * @param pA1 - Point denoting the start of line segment #1
	 * @param pA2 - Point denoting the end of line segment #1
	 * @param pB1 - Point denoting the start of line segment #2
	 * @param pB2 - Point denoting the end of line segment #2
	 * @return true if the two segments have intersecting lines
	 */
	private boolean intersects(Point pA1, Point pA2, Point pB1, Point pB2) {
		// Each segment becomes a line a*x + b*y = c, and Cramer's rule gives the crossing point.
		// Example: (0,0)-(4,4) and (0,4)-(4,0) give det -32 and a crossing at (2,2).
		double a1 = (double) (pA2.y-pA1.y);
		double b1 = (double) (pA1.x-pA2.x);
		double c1 = a1*pA1.x+b1*pA1.y;
		    
		double a2 = (double) (pB2.y-pB1.y);
		double b2 = (double) (pB1.x-pB2.x);
		double c2 = a2*pB1.x+b2*pB1.y;
		    
		double det = a1*b2 - a2*b1;
		
		// A near-zero determinant means the lines are parallel, and dividing by it below would
		// blow up.
		if (det < .00001 && det > -.00001) { 
			//Lines are parallel or really close to it..
			double check = a1*pB1.x+b1*pB1.y;
			// Pixel coordinates are integers, so this exact test finds collinear lines. Overlap is
			// then judged on x alone, with strict bounds.
			if (check == c1) { //Same line
				if (Math.min(pA1.x, pA2.x) < pB1.x && Math.max(pA1.x, pA2.x) > pB1.x) {
					//pB1 is within these bounds
					return true;
				} else if (Math.min(pA1.x, pA2.x) < pB2.x && Math.max(pA1.x, pA2.x) > pB2.x) {
					//pB2 is within these bounds
					return true;
				}
				return false;
			} else { //Parallel, different line
				return false;
			}
		} 
			
		double x = (b2*c1 - b1*c2)/det;
		double y = (a1*c2 - a2*c1)/det;
		
		/*
		*  Ensure the intersecting point exists within the bounds of each line segment.
		*  Use min/max to determine if intersection point lies between points originally drawn.
		*/ 
		boolean valid = true;
		// Strict comparisons, so a crossing exactly at a segment endpoint is not reported. A
		// horizontal or vertical segment is bounded along its length only.
		if ((pA1.x != pA2.x && (x <= Math.min(pA1.x, pA2.x) || x >= Math.max(pA1.x, pA2.x))) ||
			(pA1.y != pA2.y && (y <= Math.min(pA1.y, pA2.y) || y >= Math.max(pA1.y, pA2.y)))) {
			valid = false;
		}
		
		if ((pB1.x != pB2.x && (x <= Math.min(pB1.x, pB2.x) || x >= Math.max(pB1.x, pB2.x))) ||
			(pB1.y != pB2.y && (y <= Math.min(pB1.y, pB2.y) || y >= Math.max(pB1.y, pB2.y)))) {
			valid = false;
		}
	
		return valid;
	}	
	
	/**
	 * Pops the newest action, reverses it and pushes it onto the redo stack.
	 */
	public void undoLastAction() {
		EditAction ea;
		if (mUndoStack.size() != 0) {
			ea = mUndoStack.remove(mUndoStack.size() - 1);
		} else { //Nothing to do..
			return;
		}
	
		switch (ea.mAction) {
			case EditAction.ADDPOINT:
				// Skips removal if the list has shrunk to or below the recorded index, for example
				// after a long-press delete. The action still moves to redo.
				if (mSemiPoints.size() > ea.mPointIndex) {
					mSemiPoints.remove(ea.mPointIndex);
				}
				break;
			
			case EditAction.MOVEPOINT: //Use "move" semantics
				// mActivePoint is the same object held in the list, so resetting its coordinates
				// moves the fence point in place.
				ea.mActivePoint.setLat(ea.mOrigin.getLat());
				ea.mActivePoint.setLon(ea.mOrigin.getLon());
				break;
				
			case EditAction.CLEARPOINTS:
				// Restored points are appended after any points added since the clear.
				mSemiPoints.addAll(ea.mClearedPoints);
				break;

			default:
				break;
		}

		mRedoStack.add(ea);
	}
	
	public void redoLastAction() {
		EditAction ea;
		if (mRedoStack.size() != 0) {
			ea = mRedoStack.remove(mRedoStack.size() - 1);
		} else { //Nothing to do..
			return;
		}

		// Reapplies the popped action and returns it to the undo stack. CLEARPOINTS instead calls
		// clearPoints(), which pushes a fresh record of the current points.
		switch (ea.mAction) {
			case EditAction.ADDPOINT:
				// An index equal to the size is still a valid position for List.add(int, E).
				if (ea.mPointIndex <= mSemiPoints.size()) {
					mSemiPoints.add(ea.mPointIndex, ea.mActivePoint);
				} else { //Would go out of bounds adding this.. just append to list
					mSemiPoints.add(ea.mActivePoint);
				}
				break;
				
			case EditAction.MOVEPOINT:
				ea.mActivePoint.setLat(ea.mPosition.getLat());
				ea.mActivePoint.setLon(ea.mPosition.getLon());
				break;
				
			case EditAction.CLEARPOINTS:
				clearPoints();
				return; //clearPoints() already pushes its own undo action
				
			default:
				break;
		}

		mUndoStack.add(ea); //Save this redo for undo-ing it later
	}
	
	public boolean hasPoints() {
		boolean ret = false;
		if (mSemiPoints.size() > 0)
			ret = true;
		return ret;
	}
	
	public boolean hasUndoActions() {
		boolean ret = false;
		if (mUndoStack.size() > 0)
			ret = true;
		return ret;
	}
	
	public boolean hasRedoActions() {
		boolean ret = false;
		if (mRedoStack.size() > 0)
			ret = true;
		return ret;
	}
	
	public int numPoints() { return mSemiPoints.size(); }
	
	public void setActive(boolean active) { mActive = active; }
	
	/**
	 * Draw/update fence based on points entered.
	 * A single point is drawn as a dot. With more points, a dot is drawn at each position,
	 * the fence area is filled and outlined, and a dashed line joins the last point to the first.
	 */		
	@Override
	public void draw(Canvas canvas, MapViewBridge mapView, boolean shadow) {	    
		super.draw(canvas, mapView, shadow);

	    // Only the shadow pass draws, so the fence is painted once per frame.
	    if (!shadow) {
	    	return;
	    }
	    
	    //Do nothing if no points
	    final int sPoints = mSemiPoints.size();
	    if (sPoints == 0)
	    	return;
	    
	    MapView map = (MapView) mapView.getMapView();
	    Projection proj = map.getProjection();
	    // Line width is 5 metres in equator pixels, but never below 4 px.
	    float pixels = proj.metersToEquatorPixels(5.0F);
	    
	    float mStrokeWidth = ( pixels < 4.0F ) ?  4.0F : pixels;

	    final Paint buttonFill = new Paint();
	    buttonFill.setStyle(Paint.Style.FILL);
	    buttonFill.setStrokeWidth(mStrokeWidth);
	    buttonFill.setColor(mPaintColor);
	    buttonFill.setAntiAlias(true);

	    final Paint pathFill = new Paint();
	    pathFill.setStyle(Paint.Style.STROKE);
	    pathFill.setStrokeWidth(mStrokeWidth);
	    pathFill.setAntiAlias(true);
	    pathFill.setColor(mPaintColor);
	    
	    final Paint segmentFill = new Paint();
	    segmentFill.setStyle(Paint.Style.STROKE);
	    segmentFill.setStrokeWidth(mStrokeWidth);
	    segmentFill.setAntiAlias(true);
	    segmentFill.setColor(mPaintColor);
	    segmentFill.setPathEffect(new DashPathEffect(new float[] {3, 3}, 0));

	    final Paint fencePaint = new Paint();
	    fencePaint.setStrokeWidth(mStrokeWidth);
	    fencePaint.setAntiAlias(true);
	    fencePaint.setStyle(Paint.Style.FILL);
	    // The fill uses alpha 144 of 255 over the point colour's RGB, so the map shows through.
	    fencePaint.setColor(Color.argb(144, Color.red(mPaintColor), Color.green(mPaintColor), Color.blue(mPaintColor)));
	    
	    if (sPoints == 1) { //Draw single dot
        	final Point pixelPoint = new Point();
        	mapView.toPixels(mSemiPoints.get(0), pixelPoint);
        	canvas.drawCircle(pixelPoint.x, pixelPoint.y, mScaledDotSize, buttonFill);
	    } else {
		    final Path path = new Path();
		    final Path segmentPath = new Path();
		    final Path nextPathSegment = new Path();
		    Point startPoint = new Point();

		    Point pixelPoint;
		    
		    //Loop once to draw the "bullseyes" and create the path of lines between points
		    for (int i = 0; i < sPoints; ++i) {
		    	pixelPoint = new Point();
		    	mapView.toPixels(mSemiPoints.get(i), pixelPoint);
	        	canvas.drawCircle(pixelPoint.x, pixelPoint.y, mScaledDotSize, buttonFill);
	            
	            if (i == 0) {
	            	startPoint = pixelPoint;
	            	//Find our first point on the map in order to begin the path
	            	path.moveTo(pixelPoint.x, pixelPoint.y);
	            	segmentPath.moveTo(pixelPoint.x, pixelPoint.y);
	            } else {
		            // With exactly two points no solid line is drawn; only the dashed closing
		            // segment joins them.
		            if (sPoints > 2) { 
		            	//Join each point on the path that was drawn
		            	path.lineTo(pixelPoint.x, pixelPoint.y);
		            	segmentPath.lineTo(pixelPoint.x, pixelPoint.y);
		            }
		            
		            if (i == sPoints-1) {
		            	//Last point: draw the closing segment back to the first point
		            	nextPathSegment.moveTo(pixelPoint.x, pixelPoint.y);
		            	nextPathSegment.lineTo(startPoint.x, startPoint.y);
		            }
	            } 
		    }
		    
		    // The fill path always closes. The solid outline closes only once mMaxPoints points
		    // exist; before that, the dashed segment marks the open side.
		    path.close();
		    if (mSemiPoints.size() == mMaxPoints) {
		    	segmentPath.close();
		    } 
			canvas.drawPath(path, fencePaint);
		    canvas.drawPath(segmentPath, pathFill);
		    canvas.drawPath(nextPathSegment, segmentFill);
	    }
	}
	
	@Override
	public boolean onTap(SemicirclePoint geoPoint, MapViewBridge mapView) 
	{
		// A tap is consumed without adding a point when the overlay is inactive or full. If the
		// zoom level changed since ACTION_DOWN, the tap is taken as part of a zoom and passed on.
		if (!mActive || mSemiPoints.size() == mMaxPoints) {
			return true;
		} else if (mLastZoomLevel != UNKNOWN && mLastZoomLevel != mMapView.getZoomLevel()) {
			//If a user started zooming, we should skip drawing a point..
			mLastZoomLevel = UNKNOWN;
			return false;
		}
		
		if (addPoint(geoPoint)) {
			mapView.getMapView().postInvalidate();
			if (mListener != null)
				mListener.onPointAdded();
			
		} else {
			if (mListener != null)
				mListener.onPointRejected();
		}

		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e, MapViewBridge mapView) {
		// The detector sees each event first, so onScroll can set mDragPoint before ACTION_MOVE is
		// handled below.
		mGestureDetector.onTouchEvent(e);
		
		boolean bHandled = false;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recorded so onTap can tell a zoom gesture from a tap.
			mLastZoomLevel = mMapView.getZoomLevel();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragPoint != null) {
				//Calculate the new position
				SemicirclePoint newPos = mapView.getLocationFromPixels((int) e.getX(), (int) e.getY());
				mDragPoint.setLat(newPos.getLat());
				mDragPoint.setLon(newPos.getLon());
				
				bHandled = true;			
			}
			break;
		case MotionEvent.ACTION_UP:
		    if (mDragPoint != null) {
		    	// The top of the undo stack is expected to be the MOVEPOINT pushed in onScroll
		    	// when this drag began. Its target is filled in here so redo can reapply it.
		    	EditAction ea = mUndoStack.get(mUndoStack.size() - 1);
		    	ea.mPosition = new SemicirclePoint(mDragPoint.getLat(), mDragPoint.getLon());
		    	mDragPoint = null;
		    	mListener.onPointMoved();
		    	
		    	bHandled = true;
		    	break;
		    }
		    
		    //Get the x,y value, and test for point
			Point p = new Point((int)e.getX(), (int)e.getY());
			// A release on a fence point is consumed rather than passed to super.
			SemicirclePoint bullsy = onFencePoint(p);
			
			if (bullsy != null) {
			bHandled = true;
		    }
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragPoint != null) {
		    	mDragPoint = null;
               	// A cancelled drag drops the MOVEPOINT record pushed for it.
               	mUndoStack.remove(mUndoStack.size() - 1); //consume the move event
			}
			mLastZoomLevel = UNKNOWN;
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		}
		
		if (!bHandled) {
			bHandled = super.onTouchEvent(e, mapView);
		}
		
		return bHandled;
	}
		
	/**
	 * Returns the first point whose square hit box, mScaledPointSlop px each side, contains p.
	 * Earlier points win where boxes overlap.
	 */
	private SemicirclePoint onFencePoint(Point p) {
		Point drawnPoint = new Point();
		for (SemicirclePoint bullsy : mSemiPoints) {
			mMapView.toPixels(bullsy, drawnPoint);
			if (p.x >= (drawnPoint.x - mScaledPointSlop) && p.x <= (drawnPoint.x + mScaledPointSlop) &&
				p.y >= (drawnPoint.y - mScaledPointSlop) && p.y <= (drawnPoint.y + mScaledPointSlop)) {
				return bullsy;
			}
		}
		
		return null;
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (e1 != null && e2 != null) {
				// e1 is the down event, so the drag takes the point under the first touch.
				Point p = new Point((int)e1.getX(), (int)e1.getY());
				final SemicirclePoint fencePoint = onFencePoint(p);
				if (fencePoint != null) {
					if (mDragPoint == null) {
		        		// Only the first scroll of a drag pushes a record. The origin is a copy,
		        		// since the point itself will move.
		        		mUndoStack.add(new EditAction(EditAction.MOVEPOINT, 
		        				  -1, //not necessary
		        				  fencePoint, 
		        				  fencePoint,
		        				  new SemicirclePoint(fencePoint.getLat(), fencePoint.getLon()),
		        				  null));
		        	}

					mDragPoint = fencePoint;
		        	return true;
				}
			}
        	
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

        @Override
        public void onShowPress(MotionEvent e) {
        	super.onShowPress(e);
       }
        @Override
        public void onLongPress(MotionEvent e) {
        	// A long press on a point asks before deleting it; the point is removed only if the
        	// user confirms.
        	Point p = new Point((int)e.getX(), (int)e.getY());
			final SemicirclePoint fencePoint = onFencePoint(p);
			if (fencePoint != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mMapView.getMapView().getContext());
				builder.setMessage(R.string.fence_delete_point_message);
				builder.setTitle(R.string.fence_delete_point_title);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSemiPoints.remove(fencePoint);
						mListener.onPointDeleted();
						dialog.dismiss();
					}
				});
				
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				mMapView.getMapView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				builder.show();

			} else {
				super.onLongPress(e);
			}
        }        
    }
	
    /**
     * Provides an undo/redo stack 
     */
    private class EditAction {
        public static final int ADDPOINT = 1;
        public static final int MOVEPOINT = 2;
        public static final int CLEARPOINTS = 3;

        public int mAction;
        public int mPointIndex;

        //A moved point stores the position it moved to and the position it came from
        public SemicirclePoint mActivePoint; //A point in mSemiPoints
        public SemicirclePoint mPosition;
        public SemicirclePoint mOrigin;

        //Only set this when we want to clear a list of points
        public List<SemicirclePoint> mClearedPoints;
        
        public EditAction( int actionValue,
                           int pointNum, 
                           SemicirclePoint activePoint,
                           SemicirclePoint position,
                           SemicirclePoint origin,
                           List<SemicirclePoint> clearedPoints) {
            mAction = actionValue;
            mPointIndex = pointNum;
            mActivePoint = activePoint;
            mPosition = position;
            mOrigin = origin;
            mClearedPoints = clearedPoints;
        }
    }
}
