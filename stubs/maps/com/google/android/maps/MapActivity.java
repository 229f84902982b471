/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps) that came with the
 * phone; no registry serves it. MapActivity: the Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Base of every screen that shows a MapView. It adds nothing to Activity but the question the
 * library asks of its host: whether a route is shown.
 */
public abstract class MapActivity extends Activity {

    /**
     * @return whether the screen shows route information
     */
    protected abstract boolean isRouteDisplayed();
}
