/*
 * Builds a TiledMapView the way inflation would, sizes it to 256 by 256, points Preferences at a
 * local server and draws the view into bitmaps to see which tiles arrived. Tiles are fetched in
 * the background, so the tests poll rather than wait once. draw advances the shadow clock past the
 * fade-in before every drawing, and settle waits until a counting server stops being asked. One
 * test also reads the fetched tiles back from TileDbAdapter, one answers every request with 503 to
 * check the tiles are still wanted afterwards, and one checks that a D-pad press pans by ten
 * pixels at zoom 16.
 */
package com.garmin.android.framework.maps.tiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import com.garmin.android.apps.gtu.util.Preferences;
import com.garmin.android.framework.maps.tiled.bridge.SemicirclePoint;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;

/**
 * The tiled map view as a layout makes it, fetching its tiles from the server of the app's
 * setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiledMapViewTest {

	private static final int SIZE = 256;
	private static final int ZOOM = 16;
	/** The stand-in's tile colour. */
	private static final int TILE = 0xFFE8E4D8;
	/** The colour of test_image_big, drawn where a tile has no image. */
	private static final int NO_TILE = 0xFFE0E0E0;

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void fetchesCachesAndDrawsTheTilesInView() throws Exception {
		// Port 0 is passed to StandInServer.start, and the address handed to Preferences comes
		// from server.getUrl rather than from a fixed port.
		final StandInServer server = StandInServer.start(0, new File(StandInServer.DEFAULT_DATA));
		try {
			Preferences.setServerUrl(mContext, server.getUrl());
			final int lat = 464734039;
			final int lon = -1130234007;
			final TiledMapView map = layOut(lat, lon);

			Bitmap drawn = draw(map);
			// Polls up to 100 times, 100 ms apart (about ten seconds in all), until both the
			// centre pixel and a pixel near the bottom-left corner show the tile colour; checking
			// the corner means a tile at the view's edge has to arrive too, not only the one under
			// the centre.
			for (int i = 0; i < 100 && (drawn.getPixel(SIZE / 2, SIZE / 2) != TILE || drawn.getPixel(1, SIZE - 2) != TILE); i++) {
				Thread.sleep(100);
				drawn = draw(map);
			}
			assertEquals(TILE, drawn.getPixel(SIZE / 2, SIZE / 2));
			assertEquals(TILE, drawn.getPixel(1, SIZE - 2));

			// ViewportInfo works out the range of tiles the 256-pixel view spans at this centre
			// and zoom, and every tile from the north-west corner to the south-east corner must
			// then be in the database.
			final ViewportInfo viewport = new ViewportInfo();
			viewport.configureViewport(lat, lon, SIZE, SIZE, ZOOM);
			for (int x = viewport.mNwTileX; x <= viewport.mSeTileX; x++) {
				for (int y = viewport.mNwTileY; y <= viewport.mSeTileY; y++) {
					// Only x, y and zoom come from the loop; the Tile's other two arguments and
					// the lookup's 1 are the same for every tile.
					assertNotNull(x + "," + y, TileDbAdapter.getInstance(mContext).getImage(new Tile(x, y, ZOOM, null, 0), 1));
				}
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void aRefusingServerLeavesTheTilesQueued() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		// A loopback HttpServer on a free port that counts each request and answers every one with
		// 503; a length of -1 sends no body.
		final HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", exchange -> {
			asked.incrementAndGet();
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		refusing.start();
		try {
			// The URL keeps the servlet path the app posts to, and the context on / catches any
			// path, so every tile request reaches the counting handler.
			Preferences.setServerUrl(mContext, "http://127.0.0.1:" + refusing.getAddress().getPort() + "/OBN/OBNServlet");
			final TiledMapView map = layOut(-400000000, 700000000);

			// The fetchers give up after their tries.
			final int settled = settle(asked);
			// settle returns the count once it has held still for a second; the centre pixel still
			// showing NO_TILE then means nothing from the 503 replies was drawn.
			assertEquals(NO_TILE, draw(map).getPixel(SIZE / 2, SIZE / 2));
			// The tiles are still wanted: the next viewport update asks for them again.
			map.centerOnPoint(-400000000, 700000000);
			assertTrue(settle(asked) > settled);
		} finally {
			refusing.stop(0);
		}
	}

	@Test
	public void dpadMovesTheMapTenPixels() throws Exception {
		final StandInServer server = StandInServer.start(0, new File(StandInServer.DEFAULT_DATA));
		try {
			Preferences.setServerUrl(mContext, server.getUrl());
			final TiledMapView map = layOut(464734039, -1130234007);
			final SemicirclePoint before = map.getMapCenter();
			// One right press must move the centre so that its x at zoom 16 grows by exactly 10
			// pixels; y is allowed one pixel of drift from the round trip through latitude.
			map.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			final SemicirclePoint after = map.getMapCenter();
			assertEquals(MercatorProjection.lonToX(before.getLon(), ZOOM) + 10, MercatorProjection.lonToX(after.getLon(), ZOOM));
			assertEquals(MercatorProjection.latToY(before.getLat(), ZOOM), MercatorProjection.latToY(after.getLat(), ZOOM), 1);
		} finally {
			server.stop();
		}
	}

	/** A view made as a layout makes it, laid out, then centred and zoomed. */
	private TiledMapView layOut(final int lat, final int lon) {
		// Robolectric's empty attribute set sends the view through the same constructor that a
		// layout inflater uses.
		final TiledMapView map = new TiledMapView(mContext, Robolectric.buildAttributeSet().build());
		// Measuring and laying out come first, so the centring and zooming after them act on a
		// view that already has its size.
		final int exactly = View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY);
		map.measure(exactly, exactly);
		map.layout(0, 0, SIZE, SIZE);
		map.centerOnPoint(lat, lon);
		map.setZoom(ZOOM);
		return map;
	}

	/** Draws the view once its tiles' fade-in is over. */
	private static Bitmap draw(final View view) {
		// Advancing the shadow clock 300 ms before each drawing lets the fade-in finish, so the
		// pixels show the full tile colour rather than a blend.
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		final Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Waits until the server has been asked, then asked nothing more for a second. */
	private static int settle(final AtomicInteger asked) throws InterruptedException {
		int last = -1;
		// Loops while nothing has been asked yet or the count moved in the last second, at most 30
		// times; for example, readings of 0, 4 and 9 followed by another 9 stop the loop at that
		// fourth reading.
		for (int i = 0; i < 30 && (asked.get() == 0 || asked.get() != last); i++) {
			last = asked.get();
			Thread.sleep(1000);
		}
		// If the count was still moving when the 30 tries ran out, the assert fails with this
		// message instead of returning a number that is still changing.
		assertEquals("the fetchers still ask", last, asked.get());
		return last;
	}
}
