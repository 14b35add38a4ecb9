/*
 * Checks the info window each map screen shows for a selected point and where a click on it leads.
 * Each test seeds the database through PointData and starts the screen from an intent. It then
 * calls onMapItemSelected for the first map item, reads the text views of
 * mapController.infoWindowView and clicks a view in it. Finally it checks either the next started
 * activity or the result the screen set. Three windows are covered: a plain map point, a route day
 * point and a favourite route point.
 */
package com.beldario.appid1585.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.map_module.contact_page.NormalContactPageActivity;
import com.beldario.appid1585.map_module.contact_page.PointData;
import com.beldario.appid1585.map_module.contact_page.RouteContactActivity;
import com.beldario.appid1585.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1585.map_module.route.RouteMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoWindowTest {

	@Before
	public void setUp() {
		PointData.makeMainDb();
	}

	/**
	 * Looks a TextView up inside the given window, not in the activity, and returns its text as a
	 * plain string.
	 */
	static String text(View window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	/**
	 * The shared columns of one point row; callers add table-specific columns (map_id, my_order,
	 * distance or favorite) and may overwrite name and server_id.
	 */
	static ContentValues hermitage() {
		ContentValues point = new ContentValues();
		point.put("name", "Hermitage");
		point.put("latitude", 59.9398);
		point.put("longitude", 30.3146);
		point.put("server_id", 101);
		return point;
	}

	@Test
	public void mapPointWindowOpensThePointPage() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The IntentChooser constructor starts the screen from the plain activity; the intent it
		// started is then used to build MapActivity for map "1".
		new IntentChooser(from, "map", "1", "Museums");
		MapActivity map = PointData.start(MapActivity.class, shadowOf(from).getNextStartedActivity());
		// Selects the first map item, passing the map's own main layout and null for the last two
		// arguments.
		map.onMapItemSelected(map.mapItems.get(0), map.mapMainLayout, null, null);
		View window = map.mapController.infoWindowView;
		assertEquals(View.VISIBLE, window.getVisibility());
		// The address line shows latitude and longitude joined by ", ".
		assertEquals("Hermitage|Museums|59.9398, 30.3146", text(window, R.id.map_list_title) + "|" + text(window, R.id.map_list_type)
				+ "|" + text(window, R.id.map_list_address));
		ImageView star = (ImageView) window.findViewById(R.id.map_list_favorite_icon);
		// The grey outline star is the drawable expected for a point that is not a favourite.
		assertEquals(R.drawable.ic_star_outline_grey600_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
		window.findViewById(R.id.map_list_item_layout).performClick();
		Intent page = shadowOf(map).getNextStartedActivity();
		assertEquals(NormalContactPageActivity.class.getName(), page.getComponent().getClassName());
		// The point page gets the id as an int (1), while server_id ("101") and map_id ("1")
		// travel as strings.
		assertEquals("1 101 1", page.getIntExtra("id", -1) + " " + page.getStringExtra("server_id") + " " + page.getStringExtra("map_id"));
	}

	@Test
	public void routeDayAndFavouriteRouteWindows() {
		RoutePointsTable points = new RoutePointsTable(PointData.context());
		points.isTableExists();
		// Inserts two copies of the same point on route 7 with my_order 0 and 1, each with the
		// distance stored as the text "1234.567".
		for (int i = 0; i < 2; i++) {
			ContentValues point = hermitage();
			point.put("map_id", 7);
			point.put("my_order", i);
			point.put("distance", "1234.567");
			points.insert(point);
		}
		points.closeDatabase();
		// The route id travels as the "url" extra, here "7".
		Intent day = new Intent(PointData.context(), RouteMapActivity.class).putExtra("url", "7").putExtra("map_trigger", "list");
		RouteMapActivity route = PointData.start(RouteMapActivity.class, day);
		((SuperMapActivity) route).onMapItemSelected(route.mapItems.get(0), route.mapMainLayout, null, null);
		View window = route.mapController.infoWindowView;
		// The expected texts are order 1, the name, 1 and 2 in the from and to fields, and the
		// distance 1234.567 rounded to two decimals as "1234.57 m.".
		assertEquals("1 Hermitage 1 2 1234.57 m.", String.join(" ", text(window, R.id.route_day_order), text(window, R.id.route_day_name),
				text(window, R.id.route_day_from), text(window, R.id.route_day_to), text(window, R.id.route_day_distance)));
		window.findViewById(R.id.route_day_order_main).performClick();
		Intent page = shadowOf(route).getNextStartedActivity();
		// The route point page receives map_id "7" from the route screen.
		assertEquals(RouteContactActivity.class.getName() + " 7", page.getComponent().getClassName() + " " + page.getStringExtra("map_id"));

		UserTable users = new UserTable(PointData.context());
		users.isTableExists();
		ContentValues favourite = hermitage();
		favourite.put("name", "Kunstkamera");
		favourite.put("server_id", 103);
		// favorite = 1 is set on the only user-table row inserted here, and it is what the
		// favourites screen shows as its first item.
		favourite.put("favorite", 1);
		users.insert(favourite);
		users.closeDatabase();
		Intent add = new Intent(PointData.context(), FavoriteRouteMapActivity.class).putExtra("map_trigger", "list");
		FavoriteRouteMapActivity favourites = PointData.start(FavoriteRouteMapActivity.class, add);
		((SuperMapActivity) favourites).onMapItemSelected(favourites.mapItems.get(0), favourites.mapMainLayout, null, null);
		window = favourites.mapController.infoWindowView;
		// The add button's text is the app's default_add string.
		assertEquals("Kunstkamera " + favourites.getString(R.string.default_add), text(window, R.id.favorite_route_infowindow_title) + " "
				+ text(window, R.id.favorite_route_infowindow_add));
		window.findViewById(R.id.favorite_route_infowindow_add).performClick();
		// Clicking add ends the screen with RESULT_OK and returns the point's server_id ("103") as
		// "search_server_id".
		assertEquals(Activity.RESULT_OK, shadowOf(favourites).getResultCode());
		assertEquals("103", shadowOf(favourites).getResultIntent().getStringExtra("search_server_id"));
		assertTrue(favourites.isFinishing());
	}
}
