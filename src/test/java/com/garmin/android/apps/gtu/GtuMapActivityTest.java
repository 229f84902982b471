package com.garmin.android.apps.gtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garmin.android.framework.maps.tiled.bridge.DefaultOverlayBridge;
import com.garmin.android.framework.maps.tiled.bridge.MapViewBridge;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The map every map screen gets from GtuMapActivity: its wrapper over the layout's MapView puts
 * points where the projection says and hands a tap to the overlay under it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until RetrieverApplication compiles
public class GtuMapActivityTest {

	/** A map screen whose layout is the map alone, 480 by 800 pixels. */
	public static class MapScreen extends GtuMapActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			final MapView google = new MapView(this, Robolectric.buildAttributeSet().build());
			google.setId(R.id.mapview);
			setContentView(google, new ViewGroup.LayoutParams(480, 800));
			doOnCreate(true);
		}
	}

	@Test
	public void centreProjectsToTheMiddleAndATapReachesTheOverlay() {
		final MapScreen screen = Robolectric.buildActivity(MapScreen.class).setup().visible().get();
		final MapViewBridge map = screen.mMapView;
		map.setZoom(15);
		final SemicirclePoint centre = new SemicirclePoint(38.85, -94.8);
		map.setCenter(centre);

		assertEquals(new Point(240, 400), map.toPixels(centre, new Point()));
		final Point east = map.toPixels(new SemicirclePoint(38.85, -94.79), new Point());
		assertTrue(east.x > 240);
		assertEquals(400, east.y);

		final SemicirclePoint[] tapped = new SemicirclePoint[1];
		screen.mMapOverlays.add(new DefaultOverlayBridge() {
			@Override
			public boolean onTap(SemicirclePoint location, MapViewBridge mapView) {
				tapped[0] = location;
				return true;
			}
		});
		final long now = SystemClock.uptimeMillis();
		map.getMapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, east.x, east.y, 0));
		map.getMapView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, east.x, east.y, 0));

		assertNotNull(tapped[0]);
		assertEquals(east, map.toPixels(tapped[0], new Point()));
	}
}
