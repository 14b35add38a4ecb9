/*
 * Builds the fixtures for the Robolectric tests of the point pages. It writes a main SQLite
 * database holding two markers of map 1, sets a last-known GPS location, and opens the contact
 * page activity with the intent extras it expects. makeMainDb has to run before openPage, because
 * the activity reads its rows when it is set up. The looper helpers then let the tests run posted
 * main-thread work, once or repeatedly until a condition holds.
 */
package com.beldario.appid1585.map_module.contact_page;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.beldario.appid1585.helper.Settings;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test data of the point pages: two museums of map 1 in Saint Petersburg, the user at Palace Square. */
public final class PointData {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Hermitage (server_id 101, 4 up / 1 down) with every detail, Kunstkamera (103) with few; both have more info. */
	public static void makeMainDb() {
		// The tables are made with plain CREATE TABLE, without IF NOT EXISTS, so this expects a
		// database file that has none of them yet; mode 0 is MODE_PRIVATE.
		SQLiteDatabase db = context().openOrCreateDatabase(new Settings().getDbFileName(context()), 0, null);
		db.execSQL("CREATE TABLE version (sqlite TEXT)");
		db.execSQL("INSERT INTO version VALUES ('2')");
		db.execSQL("CREATE TABLE map_list (id INTEGER PRIMARY KEY, map_id INTEGER, map_name TEXT)");
		db.execSQL("INSERT INTO map_list (map_id, map_name) VALUES (1, 'Museums')");
		db.execSQL("CREATE TABLE author (id INTEGER PRIMARY KEY, authorId, author, authorUrl, license)");
		db.execSQL("INSERT INTO author (authorId, author, license) VALUES ('1', 'City guide team', 'CC BY-SA 4.0')");
		db.execSQL("CREATE TABLE markers (id INTEGER PRIMARY KEY, icon_url, name, latitude FLOAT, longitude FLOAT, more_info_url,"
				+ " description, favorite, map_name, map_id INTEGER, recommended, user_point, server_id INTEGER, address, gallery,"
				+ " gallery_author, author, tel_ext, website, email, opening_hours, descriptionUrl, descriptionAuthor, ratingPlus, ratingMinus)");
		// Kunstkamera gets empty strings and 0/0 ratings, so its page has almost nothing beyond
		// the name, coordinates and more-info link.
		db.execSQL("INSERT INTO markers (id, name, latitude, longitude, more_info_url, description, map_id, server_id, address, tel_ext,"
				+ " website, email, opening_hours, descriptionUrl, descriptionAuthor, ratingPlus, ratingMinus) VALUES"
				+ " (1, 'Hermitage', 59.9398, 30.3146, 'http://maps-backend.example/map/api/getMoreInfo/id/101', 'Art museum.', 1, 101,"
				+ " 'Palace Square 2', '+7 812 710-90-79', 'http://hermitage.example', 'info@hermitage.example', 'Tu-Su 10:30-18; Mo closed',"
				+ " 'http://wiki.example/Hermitage', 1, 4, 1), (2, 'Kunstkamera', 59.9415, 30.3046,"
				+ " 'http://maps-backend.example/map/api/getMoreInfo/id/103', '', 1, 103, '', '', '', '', '', '', '', 0, 0)");
		// The handle is closed so that the activity can open its own connection to the same file.
		db.close();
		// The fix sits at 59.9390, 30.3158, a few hundred metres from both markers, and it is
		// stamped with the current time.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.9390);
		here.setLongitude(30.3158);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** The page of a point of map 1, opened with the extras SuperMapActivity.openContactPage gives. */
	public static NormalContactPageActivity openPage(int id, String serverId) {
		// server_id and map_id are passed as strings and id as an int, so the activity must read
		// each extra with the matching type.
		Intent intent = new Intent(context(), NormalContactPageActivity.class).putExtra("id", id)
				.putExtra("server_id", serverId).putExtra("map_id", "1");
		return start(NormalContactPageActivity.class, intent);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start and resume; the idle that follows runs
		// whatever those steps posted to the main looper.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (network replies come on real threads), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// There are at most 200 rounds of 50 ms, which makes the 10 s limit. A timeout throws
		// nothing, so the caller has to assert the state afterwards.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		// This last idle runs even when the condition held at once, so tasks queued just before it
		// are still handled.
		idle();
	}
}
