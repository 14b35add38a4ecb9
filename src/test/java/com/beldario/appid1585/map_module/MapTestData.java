/*
 * Holds the shared fixtures for the map tests. makeMainDb builds the app's main tables with two
 * categories and five points and sets the last known GPS location. The helpers run single SQL
 * statements, launch screens through IntentChooser the way the app does, drain the main looper,
 * and read rows of on-screen lists. Database helpers open the file at the name Settings gives and
 * close it after use.
 */
package com.beldario.appid1585.map_module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.Settings;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test data: two categories, five points in Saint Petersburg, the user at Palace Square. */
final class MapTestData {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Museums (1): Hermitage 0.11 km, Kunstkamera 0.68, Bridge 2.05; Cafes (2): Zoom 0.34, Brew 3.88 km away. */
	static void makeMainDb() {
		// Uses the same file name the app uses, so the screens read these rows.
		SQLiteDatabase db = context().openOrCreateDatabase(new Settings().getDbFileName(context()), 0, null);
		// The tables are created without IF NOT EXISTS, so makeMainDb needs a database that does
		// not yet have them.
		db.execSQL("CREATE TABLE map_list (id INTEGER PRIMARY KEY, map_id INTEGER, map_name TEXT)");
		db.execSQL("INSERT INTO map_list (map_id, map_name) VALUES (1, 'Museums'), (2, 'Cafes')");
		db.execSQL("CREATE TABLE left_menu (id INTEGER PRIMARY KEY, item_name, item_type, item_url, button_id, button_index)");
		// The left menu holds a single Favorites entry.
		db.execSQL("INSERT INTO left_menu (item_name, item_type, item_url, button_index) VALUES ('Favorites', 'favorites', '', 1)");
		db.execSQL("CREATE TABLE markers (id INTEGER PRIMARY KEY, icon_url, name, latitude FLOAT, longitude FLOAT, more_info_url,"
				+ " favorite, map_name, map_id INTEGER, recommended, server_id INTEGER, address)");
		// The distances listed above follow from these coordinates and the location set below;
		// every point has favorite and recommended set to 0.
		db.execSQL("INSERT INTO markers (name, latitude, longitude, favorite, map_name, map_id, recommended, server_id) VALUES"
				+ " ('Hermitage', 59.9398, 30.3146, 0, 'Museums', 1, 0, 101), ('Kunstkamera', 59.9415, 30.3046, 0, 'Museums', 1, 0, 102),"
				+ " ('Bridge', 59.9560, 30.3300, 0, 'Museums', 1, 0, 103), ('Zoom', 59.9360, 30.3170, 0, 'Cafes', 2, 0, 201),"
				+ " ('Brew', 59.9050, 30.3000, 0, 'Cafes', 2, 0, 202)");
		// Sets the database's user version to 1.
		db.setVersion(1);
		db.close();
		// The user at Palace Square, stored as the last known GPS location.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.9390);
		here.setLongitude(30.3158);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	static void sql(String statement) {
		SQLiteDatabase db = context().openOrCreateDatabase(new Settings().getDbFileName(context()), 0, null);
		db.execSQL(statement);
		db.close();
	}

	/** Runs IntentChooser as the app does and starts the activity it asked for. */
	static <T extends Activity> ActivityController<T> choose(Activity from, Class<T> type, String action, String value, String title) {
		// The IntentChooser constructor starts an activity from `from`; that intent is built
		// through setup and the looper drained before the controller is returned.
		new IntentChooser(from, action, value, title);
		ActivityController<T> controller = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
		idle();
		return controller;
	}

	static void idle() {
		// Runs every task pending on the main looper, including ones the tasks themselves post.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity from() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// getView with a null convertView builds a fresh row from the adapter, so rows can be read
		// whether or not the list has been laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Titles of the rows of the point list on screen. */
	static List<String> rows(Activity activity) {
		List<String> titles = new ArrayList<String>();
		ListView list = (ListView) activity.findViewById(R.id.map_listView);
		// Reads map_list_title from each adapter position in order, so the list order is the
		// adapter's order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) row(activity, R.id.map_listView, i).findViewById(R.id.map_list_title)).getText().toString());
		}
		return titles;
	}
}
