/*
 * Robolectric tests of the offline (mapsforge) map screen. Before each test, data() builds the
 * main database, saves the offline map name and copies the bundled map file into external storage.
 * openOffline() opens the museums map and switches it to its offline tab. press() sends a touch
 * down and a touch up, then runs the main looper so the app can react. The tests check the drawn
 * markers, what a tap and a long press do, the zoom saved on pause, and how often a failing graph
 * load is retried. PurchaseTest, OnlineMapTest and RoutingTest reuse these static helpers.
 */
package com.beldario.appid1585.map_module;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.Model;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The offline map renders the stand-in's stubs/standin/maps/spb.map (file version 3, which mapsforge 0.6 reads),
 * made from the hand-written spb.osm beside it by Debian's osmosis with libmapsforge-java's writer:
 * osmosis --rx file=spb.osm --mapfile-writer file=spb.map bbox=59.92,30.29,59.95,30.36
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

	/**
	 * Each call makes a new manager over the test context. Values saved through one are read back
	 * through another later, so they share the stored preferences.
	 */
	static MyPreferencesManager prefs() {
		return new MyPreferencesManager(MapTestData.context());
	}

	@Before
	public void data() throws Exception {
		// PurchaseTest runs this same method, so its tests get the same database, preference and
		// map file.
		MapTestData.makeMainDb();
		prefs().saveStringPreferences("offline_map_name", "spb.zip");
		// The file goes under the shadow external storage root, at the relative path the offline
		// screen is given.
		File map = new File(Environment.getExternalStorageDirectory(), "mobotex/spb-gh/spb.map");
		// The folders are made first because Files.copy does not create missing parent
		// directories.
		map.getParentFile().mkdirs();
		try (InputStream in = OfflineMapTest.class.getResourceAsStream("/standin/maps/spb.map")) {
			// REPLACE_EXISTING lets the copy succeed when an earlier test left the file in place,
			// instead of throwing FileAlreadyExistsException.
			Files.copy(in, map.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The "Museums" map screen, as the menu opens it, switched to its offline tab. */
	static ActivityController<MapActivity> openOffline() {
		// The map is opened as the menu would open it: type "map", url "1" and the title
		// "Museums".
		ActivityController<MapActivity> screen = MapTestData.choose(MapTestData.from(), MapActivity.class, "map", "1", "Museums");
		screen.get().findViewById(R.id.map_switch_to_offline_map).performClick();
		// The click only posts work to the main looper; idling here lets the offline fragment
		// appear before callers read it.
		MapTestData.idle();
		return screen;
	}

	/** A touch held for millis (0: a tap; the clock may jump while the app's download pollers sleep). */
	static void press(View view, Point at, long millis) {
		// Both events share the down time t, so the view treats the up event as the end of this
		// same gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) at.x, (float) at.y, 0));
		// With millis 0 the up event follows at once, which makes a tap. With 1000 the looper
		// first runs a second of posted work, so a long-press timeout can fire.
		if (millis > 0) {
			ShadowLooper.idleMainLooper(millis, MILLISECONDS);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, (float) at.x, (float) at.y, 0));
		// Half a second of idling after the up event lets the posted click or selection work run
		// before the test asserts.
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
	}

	/**
	 * This is the title of the info panel that a selected point fills. OnlineMapTest reads it too.
	 */
	static String infoTitle(Activity screen) {
		return ((TextView) screen.findViewById(R.id.map_list_title)).getText().toString();
	}

	@Test
	public void offlineMapShowsPointsOpensTheTappedOneAndAddsALongPressedOne() throws Exception {
		ActivityController<MapActivity> screen = openOffline();
		OfflineMapFragment offline = screen.get().offlineMapFragment;
		// Only Marker layers are counted. The overlays, such as the location overlay, are other
		// layer types.
		int markers = 0;
		for (Layer layer : offline.mapView.getLayerManager().getLayers()) {
			markers += layer instanceof Marker ? 1 : 0;
		}
		assertEquals(View.VISIBLE, offline.mapView.getVisibility());
		// The museums map has three points, so three markers are drawn.
		assertEquals(3, markers);
		assertTrue(offline.myLocationOverlay != null);

		// Taps are read against the last frame drawn (on mapsforge's own thread).
		Model model = offline.mapView.getModel();
		// The wait ends once the frame buffer holds a frame at the view's current position.
		// Projection and hit-testing then agree on pixels.
		MapDownloadTest.waitFor(() -> model.mapViewPosition.getMapPosition().equals(model.frameBufferModel.getMapPosition()));
		// The same projection serves the tap and, later, the long-press location, so the expected
		// coordinates match what the app computes.
		MapViewProjection projection = new MapViewProjection(offline.mapView);
		Point hermitage = projection.toPixels(new LatLong(59.9398, 30.3146));
		press(offline.mapView, new Point(hermitage.x, hermitage.y - 4), 0);
		assertEquals("Hermitage", infoTitle(screen.get()));
		// The selected icon is kept here so the test can check afterwards that it was released.
		Bitmap selected = offline.selectedBitmap;
		// (20, 20) is a pixel near the top-left corner, away from the three markers.
		Point empty = new Point(20, 20);
		press(offline.mapView, empty, 0); // a tap beside it gives the marker its own icon back
		// getBitmap yields null for a bitmap that has been released.
		assertNull(AndroidGraphicFactory.getBitmap(selected)); // and releases the selected one

		// The coordinates are read before the press, from the same pixel the press uses.
		LatLong pressed = projection.fromPixels(empty.x, empty.y);
		press(offline.mapView, empty, 1000);
		// Each coordinate is formatted to four decimals with the default locale. For example, a
		// latitude of 59.94123 becomes "59.9412", and the two parts are joined with ", ".
		String name = String.format("%.4f", pressed.latitude) + ", " + String.format("%.4f", pressed.longitude);
		assertEquals(name, infoTitle(screen.get()));
		UserTable users = new UserTable(MapTestData.context());
		// A long press stores exactly one user point, with user_point=1 and that formatted name.
		assertEquals(1, users.select(new String[] {"id"}, "user_point=1 AND name=?", new String[] {name}).size());
		users.closeDatabase();

		offline.mapView.getModel().mapViewPosition.setZoomLevel((byte) 15);
		// Pausing the screen writes the current zoom to the "last_zoom" preference.
		screen.pause();
		assertEquals(15, prefs().loadIntPreferences("last_zoom"));
	}

	/**
	 * This counts the messages under the "MapOsmForgeFragment" log tag that begin with the error
	 * prefix. The test expects one per failed load.
	 */
	static long graphErrors() {
		return ShadowLog.getLogsForTag("MapOsmForgeFragment").stream().filter(log -> log.msg.startsWith("An error happend")).count();
	}

	@Test
	public void aMissingRoutingGraphIsTriedThreeTimesThenLeftAlone() throws Exception {
		OfflineMapFragment offline = openOffline().get().offlineMapFragment;
		// AsyncTask work goes into this deque instead of running. The test can then run each try
		// by hand and check the state between tries.
		Deque<Runnable> tries = new ArrayDeque<>();
		ShadowPausedAsyncTask.overrideExecutor(tries::add);
		// data() copied only the map file and built no graph, so each load of the "foot" graph
		// fails.
		offline.loadGraph("foot");
		// The loop ends when a try leaves no new task behind, that is, when no further retry was
		// queued.
		while (!tries.isEmpty()) {
			tries.poll().run();
			MapTestData.idle();
			// Between two tries too: the screens that wait for the graph would route on one that is not loaded.
			assertFalse(offline.isGraphReady());
		}
		// Three failed tries each log one error. After the third no task is queued and the loading
		// flag is cleared.
		assertEquals(3, graphErrors());
		assertFalse(offline.graphLoading);
	}
}
