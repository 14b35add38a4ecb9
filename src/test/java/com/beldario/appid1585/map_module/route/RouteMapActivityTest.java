/*
 * Checks the screen of one user day against its stored points. Each test builds the activities
 * through RouteData the way the app's own list and clicks would, then reads the rows back as
 * "order name distance" strings. The @Before data puts three points into a fresh day. Pick screens
 * are started for result, and their result is then handed back to the day by hand. Several steps
 * end in RouteData.calcStarted, which drains the services the day started and checks that a
 * distance calculation was requested for this day.
 */
package com.beldario.appid1585.map_module.route;

import static com.beldario.appid1585.map_module.route.RouteData.idle;
import static com.beldario.appid1585.map_module.route.RouteData.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.database.RouteTable;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.map_module.MapActivity;
import com.beldario.appid1585.map_module.SuperMapActivity;
import com.beldario.appid1585.map_module.contact_page.RouteContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RouteMapActivityTest {

	/**
	 * Id of the day made in data(), as the string RouteTable's insert returned; later checks
	 * compare it with the map_id and mapId extras.
	 */
	String day;

	@Before
	public void data() throws Exception {
		RouteData.installMainDb();
		day = RouteData.addDay("Day 1");
		// Points go in with my_order 2, 0, 1 rather than in list order, so the rows prove the day
		// sorts by my_order: Hermitage (0) shows first and Kunstkamera (2) last.
		RouteData.point(day, "Kunstkamera", 59.9415, 30.3046, 2, "0", 103);
		RouteData.point(day, "Hermitage", 59.9398, 30.3146, 0, "1500", 101);
		RouteData.point(day, "Russian Museum", 59.9386, 30.3322, 1, "2300", 102);
	}

	@Test
	public void dayShowsItsPointsInRouteOrderWithTotals() {
		RouteMapActivity a = RouteData.openDay(0);
		// Only the last row leaves its distance blank, even though Kunstkamera stores "0"; the
		// moves below show the same "0" as "0 m." once it is no longer last.
		assertEquals("[1 Hermitage 1500 m., 2 Russian Museum 2300 m., 3 Kunstkamera ]", rows(a).toString());
		// The 3.8 km total is the stored 1500 + 2300 m; the last point's 0 adds nothing.
		assertEquals("3.8 km. 0:05 0:45", RouteData.header(a));
		a.routeAdapter.getView(0, null, RouteData.list(a)).findViewById(R.id.route_day_order_main).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(RouteContactActivity.class.getName() + " " + day, page.getComponent().getClassName() + " " + page.getStringExtra("map_id"));
		// a new visiting order, when one is announced, recomputes the distances
		a.sendBroadcast(new Intent("com.beldario.CALC_MARKERS_ORDER_COMPLETE"));
		idle();
		assertEquals(day, RouteData.calcStarted(a).getStringExtra("mapId"));
	}

	static void press(RouteMapActivity a, int row, int button) {
		a.routeAdapter.getView(row, null, RouteData.list(a)).findViewById(button).performClick();
		// Advances the main looper's clock by one second instead of running only the tasks already
		// due, so work the click posts with a short delay also runs before the rows are read.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Test
	public void movesAndDeleteRenumberThePointsAndRecomputeDistances() {
		RouteMapActivity a = RouteData.openDay(0);
		// Row 1 (Russian Museum) moves up, giving Russian Museum, Hermitage, Kunstkamera. Each
		// point keeps its stored distance because the calculation that was started never runs
		// here.
		press(a, 1, R.id.route_day_order_up);
		assertEquals("[1 Russian Museum 2300 m., 2 Hermitage 1500 m., 3 Kunstkamera ]", rows(a).toString());
		assertEquals(day, RouteData.calcStarted(a).getStringExtra("mapId"));
		// Row 1 is now Hermitage. Moving it down swaps it with Kunstkamera, which now shows its
		// stored 0 m., while Hermitage, now last, shows none.
		press(a, 1, R.id.route_day_order_down);
		assertEquals("[1 Russian Museum 2300 m., 2 Kunstkamera 0 m., 3 Hermitage ]", rows(a).toString());

		// A long click on row 0 asks for confirmation; the positive button deletes Russian Museum,
		// and the two remaining points renumber from 1.
		a.routeAdapter.getView(0, null, RouteData.list(a)).findViewById(R.id.route_day_order_main).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[1 Kunstkamera 0 m., 2 Hermitage ]", rows(a).toString());
		assertEquals(day, RouteData.calcStarted(a).getStringExtra("mapId"));
	}

	static IntentForResult chooseSource(RouteMapActivity a, int row) {
		RouteData.menu(a, R.id.route_add);
		// In the source dialog, row 0 picks favourites and row 1 the sights catalogue, as the
		// tests below use them.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, row, 0);
		idle();
		// The pick screen is started for result, so the returned request keeps the intent that
		// addFirstRow later answers.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Shows the pick screen's list and adds its first row to the day. */
	static void addFirstRow(RouteMapActivity a, SuperMapActivity pick, IntentForResult request) {
		RouteData.list(pick).getAdapter().getView(0, null, RouteData.list(pick)).performClick();
		// The two activities were built separately, so the pick screen's result code and intent
		// are passed to the day through receiveResult, together with the original request intent.
		shadowOf(a).receiveResult(request.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		idle();
	}

	@Test
	public void sightIsPickedFromTheShippedCatalogueOfSightsByName() {
		RouteMapActivity a = RouteData.openDay(0);
		IntentForResult request = chooseSource(a, 1);
		assertEquals("4", request.intent.getStringExtra("type_id"));
		assertEquals("Saint Petersburg", request.intent.getStringExtra("title"));
		AttractionsRouteMapActivity pick = Robolectric.buildActivity(AttractionsRouteMapActivity.class, request.intent).setup().get();
		pick.findViewById(R.id.map_switch_to_list).performClick();
		idle();
		// The list starts with all four sights of type 4. The search below narrows it to one, and
		// the row added afterwards is Kazan Cathedral, so the "kazan" match ignores case.
		assertEquals(4, RouteData.list(pick).getAdapter().getCount());
		RouteData.menu(pick, R.id.map_favorite_list_action_bar_search);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("kazan");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, RouteData.list(pick).getAdapter().getCount());
		addFirstRow(a, pick, request);
		// The picked sight becomes row 4, after the three existing points, and as the last row it
		// shows no distance.
		assertEquals("4 Kazan Cathedral ", rows(a).get(3));
		// The new point is found by the sight's server id 105.
		assertEquals("3", new RoutePointsTable(a).select(new String[] {"route_id"}, "server_id=?", new String[] {"105"}).get(0).get("route_id"));
		assertEquals(day, RouteData.calcStarted(a).getStringExtra("mapId"));
	}

	@Test
	public void favouriteIsPickedOnceThereIsOne() {
		RouteMapActivity a = RouteData.openDay(0);
		chooseSource(a, 0);
		// With no favourite yet, the source choice shows this message instead of a pick screen;
		// its negative button leads on to MapActivity.
		assertEquals(a.getString(R.string.add_at_least_one_point_to_favorites), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent next;
		// Started activities are drained in order until the first MapActivity intent, which is
		// then built.
		while (!(next = shadowOf(a).getNextStartedActivity()).getComponent().getClassName().equals(MapActivity.class.getName())) {
			// the day's tip first
		}
		MapActivity sights = Robolectric.buildActivity(MapActivity.class, next).setup().get();
		assertEquals("Saint Petersburg: 4", sights.getSupportActionBar().getTitle() + ": " + sights.mapItems.size());
		// Once one favourite exists, the same source choice opens FavoriteRouteMapActivity instead
		// of the message.
		favouriteHotel();

		IntentForResult request = chooseSource(a, 0);
		FavoriteRouteMapActivity pick = Robolectric.buildActivity(FavoriteRouteMapActivity.class, request.intent).setup().get();
		pick.findViewById(R.id.map_switch_to_list).performClick();
		idle();
		addFirstRow(a, pick, request);
		assertEquals("4 Hotel ", rows(a).get(3));
	}

	/** A favourite of the user's own: the Hotel, server id 900. */
	static void favouriteHotel() {
		ContentValues hotel = new ContentValues();
		hotel.put("name", "Hotel");
		hotel.put("latitude", 59.9340);
		hotel.put("longitude", 30.3350);
		hotel.put("favorite", "1");
		hotel.put("server_id", 900);
		new UserTable(RuntimeEnvironment.getApplication()).insert(hotel);
	}

	@Test
	public void favouriteInADayOfAnotherRegionIsListedWithoutARoute() {
		favouriteHotel();
		ContentValues moscow = new ContentValues();
		moscow.put("name", "Day 1");
		moscow.put("type", "user");
		moscow.put("app_id", 1586);
		// The Hotel's only day has app_id 1586 and is added after data()'s day, so openDay(0)
		// still opens the day addDay made with 1585.
		RouteData.point(String.valueOf(new RouteTable(RuntimeEnvironment.getApplication()).insert(moscow)), "Hotel", 59.9340, 30.3350, 0, "0", 900);

		RouteMapActivity a = RouteData.openDay(0);
		FavoriteRouteMapActivity pick = Robolectric.buildActivity(FavoriteRouteMapActivity.class, chooseSource(a, 0).intent).setup().get();
		pick.findViewById(R.id.map_switch_to_list).performClick();
		idle();
		android.view.View row = RouteData.list(pick).getAdapter().getView(0, null, RouteData.list(pick));
		// The favourite's route-number field shows the no-route text in capitals, because the only
		// day holding the Hotel has another app_id.
		assertEquals(a.getString(R.string.no_route).toUpperCase(), RouteData.text(row, R.id.favorite_route_adapter_route_number));
	}
}
