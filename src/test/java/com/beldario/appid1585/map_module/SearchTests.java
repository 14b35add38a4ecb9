package com.beldario.appid1585.map_module;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.ShippedDb;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.mapsforge.core.model.LatLong;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the search tests: the shipped main database with changes, the shown map's centre, and
 * a bounded wait for the app's background tasks and geocoder replies.
 */
public final class SearchTests {

	public static void installMainDb(String... sql) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShippedDb.install(context);
		SQLiteDatabase db = context.openOrCreateDatabase(new Settings().getDbFileName(context), 0, null);
		for (String statement : sql) {
			db.execSQL(statement);
		}
		db.close();
	}

	/** Centre of the shown map: the offline (mapsforge) view, or the camera of the Google Maps stand-in. */
	public static double[] mapCenter(SuperMapActivity activity) throws Exception {
		if (activity.offlineMapFragment.isVisible()) {
			LatLong c = activity.offlineMapFragment.mapView.getModel().mapViewPosition.getCenter();
			return new double[] {c.latitude, c.longitude};
		}
		Field camera = GoogleMap.class.getDeclaredField("cameraTarget");
		camera.setAccessible(true);
		LatLng c = (LatLng) camera.get(activity.onlineMapFragment.googleMap);
		return new double[] {c.latitude, c.longitude};
	}

	/** Runs the main looper until done, for at most 8 s. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
