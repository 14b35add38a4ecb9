/*
 * Robolectric tests of offline routing. data() installs the route database and saves the offline
 * map name and borders. standAtHermitage() sets the last known GPS fix, and drawnRoute() advances
 * the clock until the expected number of polylines is drawn, then returns the distance label with
 * that count. The tests build a route from the routing screen, route by car from a point's info
 * window, drop a route that finishes after the user left the map, and draw a day's route on a
 * single loaded graph.
 */
package com.beldario.appid1585.map_module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.map_module.route.RouteData;
import com.beldario.appid1585.map_module.route.RouteMapActivity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Offline walking routes on the graph of RouteData.buildGraph; the user stands at the Hermitage. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

	@Before
	public void data() throws Exception {
		RouteData.installMainDb();
		MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());
		// Keys and values alternate in this array. The loop steps by 2, so i=0 saves
		// offline_map_name=spb.zip and i=2 saves map_border_left=30.29.
		String[] start = {"offline_map_name", "spb.zip", "map_border_left", "30.29", "map_border_right", "30.36", "map_border_bottom", "59.92", "map_border_top", "59.95"};
		for (int i = 0; i < start.length; i += 2) prefs.saveStringPreferences(start[i], start[i + 1]);
	}

	static void standAtHermitage() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.9398);
		here.setLongitude(30.3146);
		here.setTime(System.currentTimeMillis());
		// The shadow LocationManager returns this fix as the last known GPS location to the app.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Waits for the graph and the route (background threads) until the lines are drawn, then reads the distance bar. */
	static String drawnRoute(SuperMapActivity map, int lines) throws Exception {
		// A one-element array lets the lambda write the count. The last poll's count is also used
		// in the returned text.
		final int[] drawn = {0};
		RouteData.waitFor(() -> {
			// Each poll moves the main looper one second on, so the screen's periodic checks and
			// posted drawing run.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			// The count starts again at zero on every poll, so it reflects only the current
			// layers.
			drawn[0] = 0;
			for (Layer layer : map.offlineMapFragment.mapView.getLayerManager().getLayers()) drawn[0] += layer instanceof Polyline ? 1 : 0;
			return drawn[0] == lines;
		});
		return ((TextView) map.findViewById(R.id.map_osm_fragment_vector_routing_size)).getText() + ", lines " + drawn[0];
	}

	@Test
	public void routeFromHereToAChosenPlaceIsDrawnWithItsLength() throws Exception {
		// The routing graph is built at this path under storage before any screen opens.
		RouteData.buildGraph("mobotex/spb-gh/spb");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// IntentChooser starts the main screen from a plain activity, and the next started intent
		// opens it.
		new IntentChooser(from, "main", "", "Main");
		ActivityController<EasyMapActivity> screen = Robolectric.buildActivity(EasyMapActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		EasyMapActivity map = screen.get();
		map.findViewById(R.id.easy_map_right_drawer_routing).performClick();
		IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
		// The routing drawer entry starts the routing screen for a result with request code 6546.
		assertEquals(6546, request.requestCode);

		RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, request.intent).setup().get();
		routing.findViewById(R.id.routing_to).performClick();
		IntentForResult search = shadowOf(routing).getNextStartedActivityForResult();
		assertEquals("routing", search.intent.getStringExtra("mode"));
		// This plays the search screen's answer for the destination: a point named Russian Museum
		// with its coordinates.
		shadowOf(routing).receiveResult(search.intent, Activity.RESULT_OK,
				new Intent().putExtra("latitude", 59.9386).putExtra("longitude", 30.3322).putExtra("name", "Russian Museum"));
		// The first build fails with a toast because no location is known yet.
		routing.findViewById(R.id.routing_build).performClick();
		assertEquals(routing.getString(R.string.map_my_position_not_found), ShadowToast.getTextOfLatestToast());
		// With the GPS fix set, the second build goes through.
		standAtHermitage();
		routing.findViewById(R.id.routing_build).performClick();

		// The map screen goes through pause, stop and restart, as when the routing screen covered
		// it. The result is then delivered before resume, which is the platform's order.
		screen.pause().stop().restart().start();
		// The routing screen's own result code and intent are passed back to the map screen.
		shadowOf(map).receiveResult(request.intent, shadowOf(routing).getResultCode(), shadowOf(routing).getResultIntent());
		screen.resume(); // the platform's resume runs onPostResume, which starts the graph loader
		// The screen polls the loader once a second; the graph loads on a worker thread, so the clock moves on once it is ready.
		MapDownloadTest.waitFor(() -> map.offlineMapFragment.isGraphReady());
		// The walk from the Hermitage to the chosen place is one line of 0.99 km.
		assertEquals("0.99 km, lines 1", drawnRoute(map, 1));
	}

	/** The museums' offline map with the Kunstkamera's info window open; its routing button routes by car. */
	static MapActivity kunstkameraOnTheOfflineMap() throws Exception {
		// This graph is built at a different path from the one the first test uses.
		RouteData.buildGraph("mobotex/spb");
		standAtHermitage();
		new MyPreferencesManager(RuntimeEnvironment.getApplication()).saveIntPreferences("map_setting_type_user", 2); // offline maps chosen
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new IntentChooser(from, "map", "1", "Museums");
		MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		map.findViewById(R.id.map_switch_to_offline_map).performClick();
		RouteData.idle();
		// mapItems is searched for the point named Kunstkamera. Selecting it opens its info window
		// on the main layout.
		for (int i = 0; i < map.mapItems.size(); i++) {
			HashMap<String, String> point = map.mapItems.valueAt(i);
			if (point.get("name").equals("Kunstkamera")) map.onMapItemSelected(point, map.mapMainLayout, null, null);
		}
		return map;
	}

	@Test
	public void infoWindowRoutesByCarWithoutFootGraph() throws Exception {
		MapActivity map = kunstkameraOnTheOfflineMap();
		map.mapController.infoWindowView.findViewById(R.id.map_list_routing).performClick();
		// The car route from the Hermitage to the Kunstkamera is one line of 0.59 km.
		assertEquals("0.59 km, lines 1", drawnRoute(map, 1));
	}

	@Test
	public void aRouteThatEndsAfterTheUserLeftTheMapIsDropped() throws Exception {
		MapActivity map = kunstkameraOnTheOfflineMap();
		// A concurrent deque is needed because tasks are added from the screen's wait thread while
		// the test thread polls.
		Deque<Runnable> tasks = new ConcurrentLinkedDeque<>(); // the route is requested on the screen's wait thread
		// From here on, AsyncTask work is queued instead of run, so the graph and the route can be
		// run at chosen moments.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		map.mapController.infoWindowView.findViewById(R.id.map_list_routing).performClick();
		tasks.poll().run(); // the graph
		RouteData.idle();
		// The route task is only queued once the graph is ready, so the test waits for it to
		// appear.
		MapDownloadTest.waitFor(() -> !tasks.isEmpty()); // the route, requested once the graph is ready
		// Switching to the list leaves the map before the route's task runs.
		map.findViewById(R.id.map_switch_to_list).performClick();
		RouteData.idle();
		tasks.poll().run();
		RouteData.idle();
		// The route finished after the map was left, so no response is kept.
		assertEquals(0, map.offlineMapFragment.routeResponses.size());
	}

	@Test
	public void dayRouteIsDrawnOnTheOfflineMap() throws Exception {
		RouteData.buildGraph("mobotex/spb-gh/spb");
		// The day's three points are added in an order that differs from the order of their fourth
		// arguments (2, 0, 1).
		String day = RouteData.addDay("Day 1");
		RouteData.point(day, "Kunstkamera", 59.9415, 30.3046, 2, "0", 103);
		RouteData.point(day, "Hermitage", 59.9398, 30.3146, 0, "0", 101);
		RouteData.point(day, "Russian Museum", 59.9386, 30.3322, 1, "0", 102);
		RouteMapActivity a = RouteData.openDay(0);
		a.findViewById(R.id.map_switch_to_offline_map).performClick();
		RouteData.idle();
		// The fragment fills a RoboMenu so the calculate-route item can be found and selected.
		RoboMenu menu = new RoboMenu(a);
		a.offlineMapFragment.onCreateOptionsMenu(menu, a.getMenuInflater());
		Deque<Runnable> loads = new ArrayDeque<>();
		// The executor is overridden only for the menu action, then reset with null so later tasks
		// run normally.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		a.offlineMapFragment.onOptionsItemSelected(menu.findItem(R.id.map_guide_calc_route));
		ShadowPausedAsyncTask.overrideExecutor(null);
		// One graph for both segments: a load per segment would replace the graph another one routes on.
		assertEquals(1, loads.size());
		// The single queued load is run by hand; both segments then route on that graph.
		loads.poll().run();
		// The day route has two segments, drawn as two lines, 2.57 km in total.
		assertEquals("2.57 km, lines 2", drawnRoute(a, 2));
	}
}
