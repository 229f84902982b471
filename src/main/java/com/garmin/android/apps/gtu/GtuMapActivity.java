package com.garmin.android.apps.gtu;

import android.os.Handler;

import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.OverlayBridgeList;
import com.garmin.android.framework.maps.tiled.gmap.GoogleMapViewWrapper;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

/**
 * MapActivity wrapper for showing Google Maps or third party maps keeping the code base unaware of the target map provider. 
 * Whichever maps control is set in this wrapper class, will be used in all the instances. 
 */
public class GtuMapActivity extends MapActivity {
  /**
   * Handle to map controls
   */
  protected MapViewBridge mMapView;
  /**
   * Created in doOnCreate, and null until it runs.
   */
  protected Handler mHandler;
  protected OverlayBridgeList mMapOverlays;
  
  /* (non-Javadoc)
   * @see com.google.android.maps.MapActivity#isRouteDisplayed()
   */
  @Override
  protected boolean isRouteDisplayed() {
    // No route is drawn, so false is always reported.
    return false;
  }  

  /**
   * Instantiate the particular map control with a layout file, comprising the map view. 
   * All map activities will inherit this call for maps initialization.
   * 
   * @param firstlaunch   Whether the zoom controls are shown.
   */
  public void doOnCreate(boolean firstlaunch) {

    // Handler for posting to the UI thread
    mHandler = new Handler();

    // Display a Google Map by default
    MapView google = (MapView) findViewById(R.id.mapview);
    // Always wraps the Google MapView from the layout, so the layout must contain R.id.mapview.
    mMapView = new GoogleMapViewWrapper(google);
    
    // Set the properties of the controls    
    mMapView.setBuiltInZoomControls(true);
    mMapView.setZoomAutoDismissed(false);
    mMapView.setSatellite(false);
    mMapView.setReticleDrawMode(0);

    // Fetch the overlays list  
    mMapOverlays = mMapView.getOverlays();

    // Posted rather than called directly, so the zoom buttons are shown after doOnCreate returns.
    if(firstlaunch) {
      // Show the zoom controls
      mHandler.post(new Runnable() {
        public void run() {
          mMapView.setZoomButtonsVisible(true);
        }
      });
    }
  }
}
