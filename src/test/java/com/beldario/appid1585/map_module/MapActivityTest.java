/*
 * Exercises the map and list screens reached through IntentChooser on MapTestData's database. It
 * covers filtering, searching and sorting one category's point list, the contacts list keeping its
 * map id for the map action, the add-object form posting to StandInServer, and a search result
 * shown alone on the online map. Tests that need the network start StandInServer and stop it in a
 * finally block, so a failed assertion does not leave it running.
 */
package com.beldario.appid1585.map_module;

import static com.beldario.appid1585.map_module.MapTestData.choose;
import static com.beldario.appid1585.map_module.MapTestData.from;
import static com.beldario.appid1585.map_module.MapTestData.row;
import static com.beldario.appid1585.map_module.MapTestData.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ShippedDb;
import com.beldario.appid1585.map_module.contact_page.ContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	@Before
	public void data() {
		// Builds the tables and rows each test reads from.
		MapTestData.makeMainDb();
	}

	@Test
	public void categoryRowOpensItsMapWithFilterAndSort() {
		CategoriesListActivity categories = choose(from(), CategoriesListActivity.class, "categories_list", "", "Categories").get();
		// Position 1 of the list opens the Museums map, as the expected rows show.
		row(categories, R.id.categories_list_listview, 1).performClick();
		Intent intent = shadowOf(categories).getNextStartedActivity();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		MapTestData.idle();
		// Default order is by distance from the user: 0.11, 0.68 and 2.05 km.
		assertEquals(asList("Hermitage", "Kunstkamera", "Bridge"), rows(map));

		shadowOf(map).clickMenuItem(R.id.map_favorite_list_action_bar_search);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("br");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapTestData.idle();
		// Brew (Cafes) matches too but is in the other category.
		assertEquals(asList("Bridge"), rows(map));
		assertEquals("br", ((TextView) map.findViewById(R.id.map_text_query)).getText().toString());
		// Clicking the query bar drops the filter, bringing back all three museums.
		map.findViewById(R.id.map_text_query_layout).performClick();
		assertEquals(3, rows(map).size());

		shadowOf(map).clickMenuItem(R.id.map_favorite_list_action_bar_sort_by_name);
		// Sorting by name puts the same three points in alphabetical order.
		assertEquals(asList("Bridge", "Hermitage", "Kunstkamera"), rows(map));
	}

	@Test
	public void contactsListKeepsItsMapForTheMapAction() throws Exception {
		StandInServer.start();
		try {
			// The contacts URL ends in map 1, and that id is expected to carry through to the map
			// action.
			ContactActivity contacts = choose(from(), ContactActivity.class, "contact", "http://app-server.example/api/getContacts/map/1", "Contacts").get();
			// mapInfo is filled asynchronously from the server; waitFor polls for it for up to
			// about 10 s.
			MapDownloadTest.waitFor(() -> contacts.mapInfo != null);
			shadowOf(contacts).clickMenuItem(R.id.map_action_show_list);
			ContactActivity list = Robolectric.buildActivity(ContactActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
			MapDownloadTest.waitFor(() -> list.mapInfo != null);
			shadowOf(list).clickMenuItem(R.id.map_action_show_map);
			Intent map = shadowOf(list).getNextStartedActivity();
			// The map action starts MapActivity with url "1", taken from the contacts URL the
			// first screen was opened with.
			assertEquals(MapActivity.class.getName() + " 1", map.getComponent().getClassName() + " " + map.getStringExtra("url"));
		} finally {
			StandInServer.stop();
		}
	}

	@Test
	public void addObjectFormOpensFromItsIntentAndSendsTheObject() throws Exception {
		StandInServer.start();
		// Clears posts recorded earlier, so index 0 below is this test's post.
		StandInServer.clear();
		ShippedDb.install(MapTestData.context());
		try {
			Intent open = new Intent(MapTestData.context(), AddObjectToMapActivity.class).putExtra("latitude", 59.9398).putExtra("longitude", 30.3146);
			AddObjectToMapActivity form = Robolectric.buildActivity(AddObjectToMapActivity.class, open).setup().get();
			assertFalse(form.getSupportActionBar().isShowing());
			((EditText) form.findViewById(R.id.map_object_data_fact_name)).setText("Kiosk");
			((EditText) form.findViewById(R.id.map_object_data_yur_name)).setText("Kiosk LLC");
			form.findViewById(R.id.map_object_data_send).performClick();
			// Waits until the first post is both recorded and accepted before reading its fields.
			MapDownloadTest.waitFor(() -> !StandInServer.posted().isEmpty() && StandInServer.posted().get(0).accepted);
			StandInServer.Posted sent = StandInServer.posted().get(0);
			// The coordinates from the opening intent are sent unchanged, next to the two typed
			// names.
			assertEquals("Kiosk|Kiosk LLC|59.9398|30.3146", sent.get("factName") + "|" + sent.get("yurName") + "|" + sent.get("latitude") + "|" + sent.get("longitude"));
		} finally {
			StandInServer.stop();
		}
	}

	@Test
	public void searchWithoutCategoryShowsTheChosenPointAlone() {
		// The "search" action with a null value opens a map with no category.
		ActivityController<MapActivity> controller = choose(from(), MapActivity.class, "search", null, "Search");
		MapActivity map = controller.get();
		// The map asks SearchActivity for a result at once and shows no items until one arrives.
		Intent search = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(0, map.mapItems.size());

		// Moves the activity through stop and restart before delivering the result, the way
		// returning from another screen does; resume comes after the result.
		controller.pause().stop().restart().start();
		// Server id 201 is Zoom in the Cafes category.
		shadowOf(map).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("search_server_id", "201"));
		controller.resume();
		MapTestData.idle();
		assertTrue(map.onlineMapFragment.isVisible());
		assertEquals("Zoom", map.onlineMapFragment.markers.values().iterator().next().get("name"));
		// Only the chosen point is shown, even though its category also holds Brew.
		assertEquals(1, map.onlineMapFragment.markers.size());
	}
}
