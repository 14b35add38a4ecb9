package com.beldario.appid1585.map_module.route;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.database.RouteTable;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.IntentChooser;
import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.EncodingManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Test data and steps shared by the route and routing tests. */
public final class RouteData {

	/** As the app's start (CopyDatabaseService) leaves things: user points table made, main database in place. */
	public static void installMainDb() throws IOException {
		new UserTable(RuntimeEnvironment.getApplication()).closeDatabase();
		File to = RuntimeEnvironment.getApplication().getDatabasePath("main1585.sqlite");
		to.getParentFile().mkdirs();
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("en/main.sqlite")) {
			Files.copy(in, to.toPath());
		}
	}

	/** A footway Kunstkamera - Hermitage - Russian Museum, imported by GraphHopper into the folder (under external storage). */
	public static void buildGraph(String folder) throws IOException {
		File osm = File.createTempFile("graph", ".osm");
		Files.write(osm.toPath(), ("<osm version=\"0.6\"><node id=\"1\" lat=\"59.9398\" lon=\"30.3146\"/><node id=\"2\" lat=\"59.9386\" lon=\"30.3322\"/>"
				+ "<node id=\"3\" lat=\"59.9415\" lon=\"30.3046\"/><way id=\"1\"><nd ref=\"3\"/><nd ref=\"1\"/><nd ref=\"2\"/><tag k=\"highway\" v=\"footway\"/></way></osm>").getBytes());
		GraphHopper gh = new GraphHopper().setInMemory().setEncodingManager(new EncodingManager("foot")).setCHWeighting("fastest")
				.setGraphHopperLocation(new File(Environment.getExternalStorageDirectory(), folder).getPath()).setOSMFile(osm.getPath());
		gh.setMinNetworkSize(0, 0);
		gh.importOrLoad();
		gh.close();
	}

	/** Id of the n-th (0-based) user day route. */
	static String day(int n) {
		RouteTable table = new RouteTable(RuntimeEnvironment.getApplication());
		table.createTableIfNotExists();
		String id = table.select(new String[] {"id"}, "type=?", new String[] {"user"}, "id").get(n).get("id");
		table.closeDatabase();
		return id;
	}

	public static String addDay(String name) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("type", "user");
		v.put("app_id", 1585);
		RouteTable table = new RouteTable(RuntimeEnvironment.getApplication());
		table.createTableIfNotExists();
		return String.valueOf(table.insert(v));
	}

	/** The routes list, opened as the drawer opens it. */
	static ActivityController<RouteActivity> openList() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new IntentChooser(host, "route", null, null);
		return Robolectric.buildActivity(RouteActivity.class, shadowOf(host).getNextStartedActivity()).setup();
	}

	/** Opens the n-th day as the routes list does, by a click on its row. */
	public static RouteMapActivity openDay(int n) {
		RouteActivity list = openList().get();
		((ListView) list.findViewById(R.id.standart_listview_listview)).performItemClick(null, n, 0);
		Intent day = shadowOf(list).getNextStartedActivity(); // the latest, after the list's tip
		RouteMapActivity a = Robolectric.buildActivity(RouteMapActivity.class, day).setup().get();
		idle();
		return a;
	}

	/** The day's rows: number, name, distance to the next point. */
	static List<String> rows(RouteMapActivity a) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.routeAdapter.getCount(); i++) {
			View v = a.routeAdapter.getView(i, null, list(a));
			rows.add(text(v, R.id.route_day_order) + " " + text(v, R.id.route_day_name) + " " + text(v, R.id.route_day_distance));
		}
		return rows;
	}

	/** The latest distance calculation started, or null. */
	static Intent calcStarted(Activity a) {
		Intent calc = null;
		for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; ) {
			if (calc == null && i.getComponent() != null && i.getComponent().getClassName().equals(CalcRouteService.class.getName())) calc = i;
		}
		return calc;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.map_listView);
	}

	static String header(RouteMapActivity a) {
		return a.distanceText.getText() + " " + a.carTimeText.getText() + " " + a.footTimeText.getText();
	}

	public static void point(String day, String name, double lat, double lon, int order, String distance, int serverId) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("latitude", lat);
		v.put("longitude", lon);
		v.put("map_id", day);
		v.put("my_order", order);
		v.put("distance", distance);
		v.put("server_id", serverId);
		RoutePointsTable table = new RoutePointsTable(RuntimeEnvironment.getApplication());
		table.createTableIfNotExists();
		table.insert(v);
		table.closeDatabase();
	}

	/** Chooses an item of the activity's own options menu. */
	static void menu(Activity a, int id) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done (replies of real network threads post there), for at most 15 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
