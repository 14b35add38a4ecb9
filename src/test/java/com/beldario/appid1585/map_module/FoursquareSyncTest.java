/*
 * Drives FoursquareService directly against StandInServer and checks both of its outcomes. On
 * success it sends a completion broadcast, replaces the map's synced marker rows and saves an
 * update time. On refusal it sends an error broadcast and leaves the rows and the time untouched.
 * setUp gives every test the same shipped database, launch data and last known GPS position, and
 * tearDown stops the server. The helpers read back the markers table, push one intent through the
 * service and then drain the main looper, and scan the recorded broadcasts.
 */
package com.beldario.appid1585.map_module;

import static com.beldario.appid1585.map_module.MapTestData.choose;
import static com.beldario.appid1585.map_module.MapTestData.from;
import static com.beldario.appid1585.map_module.MapTestData.rows;
import static com.beldario.appid1585.map_module.MapTestData.sql;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import com.beldario.appid1585.ApacheHttpRunner;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.ShippedDb;
import com.beldario.appid1585.start.LaunchTest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(ApacheHttpRunner.class)
public class FoursquareSyncTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reads and writes the per-map sync time; these tests use the key for map 1,
	 * "foursquare_update_time_1", where 0 means never synced.
	 */
	MyPreferencesManager prefs = new MyPreferencesManager(app);

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		ShippedDb.install(app);
		LaunchTest.launch(); // the start data: the map centre
		// This is the same position MapTestData uses, so the service's distance filter (venues
		// within 50 km of the user) is measured from here.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.9390);
		here.setLongitude(30.3158);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	List<String> foursquareRows() {
		// Opens the database file the app itself uses, as named by Settings, so rows the service
		// wrote are visible here.
		SQLiteDatabase db = app.openOrCreateDatabase(new Settings().getDbFileName(app), 0, null);
		// Only rows authored 'Foursquare' are read, sorted by name, and each is flattened to "name
		// tel_ext map_id", for example "Galeria +7 812 643-31-72 1".
		Cursor c = db.rawQuery("SELECT name, tel_ext, map_id FROM markers WHERE author = 'Foursquare' ORDER BY name", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		c.close();
		db.close();
		return rows;
	}

	void run(Intent intent) {
		// onHandleIntent is called synchronously on a freshly set-up service, so the sync has
		// finished before the looper is drained for anything it posted.
		Robolectric.setupService(FoursquareService.class).onHandleIntent(intent);
		MapTestData.idle();
	}

	boolean sent(String action) {
		// Checks every broadcast recorded since the last clearBroadcastIntents, so later phases of
		// a test clear the list first to avoid matching an earlier broadcast.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
		return false;
	}

	@Test
	public void mapSyncReplacesItsFoursquarePointsAndReloadsTheList() {
		// A stale map-1 point with the synced author; it must vanish once the sync replaces that
		// map's points.
		sql("INSERT INTO markers (name, latitude, longitude, map_id, author) VALUES ('Closed shop', 59.99, 30.40, 1, 'Foursquare')");
		MapActivity map = choose(from(), MapActivity.class, "map", "1", "Museums").get();
		assertTrue(rows(map).contains("Closed shop"));
		// Other services may have been started before the sync, so intents are taken until one
		// targets FoursquareService. An intent without a component compares as null and is
		// skipped.
		Intent sync = shadowOf(app).getNextStartedService();
		while (!FoursquareService.class.getName().equals(sync.getComponent() == null ? null : sync.getComponent().getClassName())) {
			sync = shadowOf(app).getNextStartedService();
		}

		run(sync);
		assertTrue(sent("com.beldario.SYNC_COMPLETE"));
		// Shopping malls within 50 km of the user; the Hermitage venue is in another category.
		assertEquals(asList("Galeria +7 812 643-31-72 1", "Gostiny Dvor +7 812 630-54-08 1"), foursquareRows());
		// Compared as sets: the three museums stay and the two synced venues join them, while the
		// list order is not checked.
		assertEquals(new HashSet<String>(asList("Hermitage", "Russian Museum", "Kunstkamera", "Galeria", "Gostiny Dvor")), new HashSet<String>(rows(map)));
		// A positive timestamp here is what makes a later sync within the waiting period be
		// refused.
		assertTrue(prefs.loadLongPreferences("foursquare_update_time_1") > 0);
	}

	@Test
	public void oldDatabaseRecentSyncOrNoServerEndInSyncError() throws Exception {
		// One intent serves all three phases, carrying the map id as the string extra "mapId".
		Intent sync = new Intent(app, FoursquareService.class).putExtra("mapId", "1");
		// With the database version '6' the service refuses and inserts nothing.
		sql("UPDATE version SET sqlite = '6'");
		run(sync);
		assertTrue(sent("com.beldario.SYNC_ERROR"));
		assertEquals(0, foursquareRows().size());

		// Version '7' is accepted, so in this phase the failure comes from the stopped server
		// alone, and no update time gets stored.
		sql("UPDATE version SET sqlite = '7'");
		StandInServer.stop();
		shadowOf(app).clearBroadcastIntents();
		run(sync);
		assertTrue(sent("com.beldario.SYNC_ERROR"));
		assertEquals(0L, prefs.loadLongPreferences("foursquare_update_time_1"));

		// Six days after a sync the next one is still refused, without asking the server.
		StandInServer.start();
		// 6 * 24 * 3600 * 1000 = 518,400,000 ms, so the last sync lies six days in the past.
		prefs.saveLongPreferences("foursquare_update_time_1", System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
		shadowOf(app).clearBroadcastIntents();
		run(sync);
		assertTrue(sent("com.beldario.SYNC_ERROR"));
		// No rows appear even though the server is running again, so the refusal happens before
		// any fetch.
		assertEquals(0, foursquareRows().size());
	}
}
