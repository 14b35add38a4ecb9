/*
 * Checks favourites on the map screen, in the list, in the online map's info window and on the
 * favourites screen. A favourite is recorded twice, as a row in the user database and as a flag in
 * the main database, and state() reads both as "user/main". userPoint() adds the user's own rows
 * directly, and star() reports which star icon a row shows.
 */
package com.beldario.appid1585.map_module;

import static com.beldario.appid1585.map_module.MapTestData.choose;
import static com.beldario.appid1585.map_module.MapTestData.context;
import static com.beldario.appid1585.map_module.MapTestData.from;
import static com.beldario.appid1585.map_module.MapTestData.row;
import static com.beldario.appid1585.map_module.MapTestData.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.EasySearchTable;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.map_module.contact_page.FavoriteContactPageActivity;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Before
	public void data() {
		MapTestData.makeMainDb();
	}

	/**
	 * Adds a row to the user table and closes it; Zoom gets its own coordinates and any other name
	 * gets a second fixed pair.
	 */
	private static void userPoint(String name, String serverId, int favorite) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// Coordinates come from the name alone, so two non-Zoom points share the same place.
		values.put("latitude", name.equals("Zoom") ? 59.9360 : 59.9398);
		values.put("longitude", name.equals("Zoom") ? 30.3170 : 30.3146);
		values.put("server_id", serverId);
		values.put("favorite", favorite);
		UserTable table = new UserTable(context());
		table.insert(values);
		table.closeDatabase();
	}

	/** "1" in favourites, "0" taken out, "" not in user_db; then the main database's flag. */
	private static String state(String serverId) {
		UserTable user = new UserTable(context());
		String[] args = {serverId};
		// "" when the user table has no row for the server id, else that row's favorite value.
		String inUser = user.select(new String[] {"favorite"}, "server_id=?", args).size() == 0 ? ""
				: user.select(new String[] {"favorite"}, "server_id=?", args).get(0).get("favorite");
		user.closeDatabase();
		MarkersTable main = new MarkersTable(context(), new Settings().getDbFileName(context()));
		// The main database must hold the point, since get(0) reads its first match.
		String inMain = main.select(new String[] {"favorite"}, "server_id=?", args).get(0).get("favorite");
		main.closeDatabase();
		return inUser + "/" + inMain;
	}

	/**
	 * The resource id the star icon's drawable was made from.
	 */
	private static int star(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.map_list_favorite_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void starOnRowAddsAndRemovesTheFavourite() {
		// The user's own point holds user_db id 1, which is also the Hermitage's id in the main database.
		userPoint("Home", "-5", 0);
		// The user's own point (server id -5, not a favourite) shares id 1 with the Hermitage, so
		// a star keyed by id rather than server id would show or change the wrong point.
		EasyMapActivity map = choose(from(), EasyMapActivity.class, "main", "", "Main").get();
		View hermitage = row(map, R.id.map_listView, 0);
		assertEquals(R.drawable.ic_star_outline_grey600_24dp, star(hermitage));
		hermitage.findViewById(R.id.map_list_favorite_icon).performClick();
		// One star tap adds a user row with favorite 1 and sets the main flag to 1.
		assertEquals("1/1", state("101"));
		assertEquals(R.drawable.ic_star_grey600_24dp, star(hermitage));

		hermitage.findViewById(R.id.map_list_favorite_icon).performClick();
		// Removal asks first; confirming deletes the user row and clears the main flag, giving
		// "/0".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapTestData.idle();
		assertEquals("/0", state("101"));
		assertEquals(R.drawable.ic_star_outline_grey600_24dp, star(hermitage));

		// The count circle beside the list, for a host that hands its circles to the adapter.
		RelativeLayout bar = new RelativeLayout(map);
		// The adapter receives both circles; the small marker circle starts hidden.
		CircleView count = new CircleView(map);
		CircleSmallView marker = new CircleSmallView(map);
		bar.addView(count);
		bar.addView(marker);
		marker.setVisibility(View.GONE);
		// A second adapter over the screen's points, built with the same sorter the screen uses.
		MapListAdapter adapter = new MapListAdapter(map, map.listSorter.sortMarkers(null, map.mapItems), count, marker);
		adapter.getView(1, null, bar).findViewById(R.id.map_list_favorite_icon).performClick();
		// The count becomes 1 after starring row 1, since the Hermitage was taken out above, and
		// the hidden marker circle is shown.
		assertEquals("1", count.text.getText().toString());
		assertEquals(View.VISIBLE, marker.getVisibility());
	}

	@Test
	public void firstStarBeforeTheUsersTableExistsShowsAndAddsTheFavourite() {
		// The search history made user_db.sqlite, so its table of the user's points is not there yet.
		new EasySearchTable(context()).createTableIfNotExists();
		// The search table exists in user_db.sqlite, but the table of user points does not.
		EasyMapActivity map = choose(from(), EasyMapActivity.class, "main", "", "Main").get();
		// The list is read without the row() layout helper.
		View hermitage = ((ListView) map.findViewById(R.id.map_listView)).getChildAt(0);
		assertEquals(R.drawable.ic_star_outline_grey600_24dp, star(hermitage));
		hermitage.findViewById(R.id.map_list_favorite_icon).performClick();
		// The first star still creates the user row and sets the main flag.
		assertEquals("1/1", state("101"));
	}

	@Test
	public void eachCircleKeepsItsOwnColourBesideItsPressedOne() {
		CircleView red = new CircleView(context());
		CircleSmallView smallRed = new CircleSmallView(context());
		red.setCircleBackGround(Color.RED);
		smallRed.setCircleBackGround(Color.RED);
		// Two more circles set to green must not change the red ones' drawables.
		new CircleView(context()).setCircleBackGround(Color.GREEN);
		new CircleSmallView(context()).setCircleBackGround(Color.GREEN);
		// Each red circle's current background, the shape it shows now, is still red.
		for (View circle : asList(red.circleLayout, smallRed.circleLayout)) {
			assertEquals(Color.RED, ((GradientDrawable) circle.getBackground().getCurrent()).getColor().getDefaultColor());
		}
	}

	@Test
	public void starOnInfoWindowAddsTheFavourite() {
		EasyMapActivity map = choose(from(), EasyMapActivity.class, "main", "", "Main").get();
		map.findViewById(R.id.map_switch_to_map).performClick();
		MapTestData.idle();
		// Finds the marker whose point data is named Zoom and taps it as the map would.
		for (Marker marker : map.onlineMapFragment.markers.keySet()) {
			if (map.onlineMapFragment.markers.get(marker).get("name").equals("Zoom")) {
				map.onlineMapFragment.onMarkerClick(marker);
			}
		}
		// Tapping the marker fills the info window with Zoom's title.
		assertEquals("Zoom", ((TextView) map.findViewById(R.id.map_list_title)).getText().toString());
		map.findViewById(R.id.map_list_favorite).performClick();
		// The info window's star adds the favourite for Zoom, server id 201.
		assertEquals("1/1", state("201"));
	}

	@Test
	public void favouritesScreenListsTheUsersFavourites() {
		// Two favourites and one point that is not a favourite.
		userPoint("Zoom", "201", 1);
		userPoint("Hermitage", "101", 1);
		userPoint("Brew", "202", 0);
		EasyMapActivity map = choose(from(), EasyMapActivity.class, "main", "", "Main").get();
		ListView drawer = (ListView) map.findViewById(R.id.left_drawer);
		// The left drawer's second entry starts the favourites screen.
		drawer.performItemClick(null, 1, 0);
		FavoriteMapActivity favorites = Robolectric.buildActivity(FavoriteMapActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		MapTestData.idle();
		// Only the points whose favorite is 1 are listed; Brew, with 0, is left out.
		assertEquals(asList("Hermitage", "Zoom"), rows(favorites));
		// Row 1 is Zoom, so its page is opened with server id 201.
		row(favorites, R.id.map_listView, 1).performClick();
		Intent page = shadowOf(favorites).getNextStartedActivity();
		assertEquals(FavoriteContactPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("201", page.getStringExtra("server_id"));

		// Opened with "map_editable", the favourites screen shows the online map with a marker for
		// each favourite, two here.
		FavoriteMapActivity onMap = choose(from(), FavoriteMapActivity.class, "map_editable", "", "My map").get();
		assertTrue(onMap.onlineMapFragment.isVisible());
		assertEquals(2, onMap.onlineMapFragment.markers.size());
	}
}
