/*
 * Robolectric tests of the search screen as the map screen opens it. open() starts the map screen
 * with the "search" menu type, takes the search request it starts for a result, stops the map
 * screen and builds the search screen on the chosen tab. type() enters text and waits until the
 * loader hides, and rows() reads the list's titles. returnResult() gives the search screen's
 * result back to the map screen, so open() must run first. The tests cover point, address and
 * online geocoder searches, overlapping searches, the kinds of result, the menu's maps without a
 * map list, and a retry after a network error.
 */
package com.beldario.appid1585.map_module;

import static com.beldario.appid1585.map_module.SearchTests.installMainDb;
import static com.beldario.appid1585.map_module.SearchTests.mapCenter;
import static com.beldario.appid1585.map_module.SearchTests.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.IntentChooser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * open() sets these four fields, returnResult() and the tests read them, and each open()
	 * replaces them.
	 */
	ActivityController<MapActivity> mapScreen;
	MapActivity map;
	ShadowActivity.IntentForResult request;
	SearchActivity search;

	@Before
	public void setUp() throws Exception {
		// The extra marker has no server_id. The test where such a point leaves the map unchanged
		// uses it.
		installMainDb("INSERT INTO markers (name, latitude, longitude, map_id) VALUES ('Lighthouse', 59.95, 30.2, 1)");
		// Each test starts the local server, and tearDown stops it. One test stops and restarts it
		// partway through.
		StandInServer.start();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/** The menu's "search": the map screen opens the search screen for request 133, on the given tab. */
	void open(int tab) {
		Activity menu = Robolectric.setupActivity(Activity.class);
		new IntentChooser(menu, "search", "", "");
		mapScreen = Robolectric.buildActivity(MapActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		map = mapScreen.get();
		// On start the map screen has already launched the search screen for a result, and that
		// request is taken here.
		request = shadowOf(map).getNextStartedActivityForResult();
		// The map screen is paused and stopped, as when the search screen covers it.
		mapScreen.pause().stop();
		search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
		search.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> type(TextView edit, View loader, AbsListView list, int titleId, String text) throws Exception {
		edit.setText(text);
		// waitUntil gives up after at most 8 s. If the loader never hides, the rows are read as
		// they are.
		waitUntil(() -> loader.getVisibility() == View.GONE);
		return rows(list, titleId);
	}

	static List<String> rows(AbsListView list, int titleId) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A list without an adapter yields no rows. Each row view is built fresh with getView so
		// its title can be read.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(titleId)).getText().toString());
		}
		return rows;
	}

	static void tapFirst(AbsListView list, int id) {
		View row = list.getAdapter().getView(0, null, list);
		(id == 0 ? row : row.findViewById(id)).performClick();
	}

	/** The search screen has finished: the map screen gets its result and comes back. */
	void returnResult() {
		// The search screen must have finished with request code 133 before its result is passed
		// back.
		assertEquals(133, request.requestCode);
		assertTrue(search.isFinishing());
		// The map screen is restarted and started, given the result, and only then resumed, in the
		// platform's order.
		mapScreen.restart().start();
		shadowOf(map).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		mapScreen.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchScreenFindsPointsAndAddressesAndCentresTheMapOnTheChosenOne() throws Exception {
		open(R.id.search_activity_tab_poi);
		SearchPoiFragment poi = (SearchPoiFragment) search.fragments[0];
		assertEquals(List.of("Saint Petersburg"), type(poi.searchEdit, poi.loader, poi.resultList, R.id.search_poi_title, "Saint Petersburg"));
		// The same field is typed again, and the new search replaces the earlier rows.
		assertEquals(List.of("Hermitage"), type(poi.searchEdit, poi.loader, poi.resultList, R.id.search_poi_title, "hermitage"));

		search.findViewById(R.id.search_activity_tab_address).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AddressSearchFragment address = search.addressSearchFragment;
		int title = R.id.search_by_address_adapter_title;
		assertEquals(List.of("Sadovaya ulitsa 12"), type(address.searchEdit, address.loader, address.resultList, title, "Sadovaya"));
		// Offline, the address search finds nothing for "Tverskaya" and shows the nothing-found
		// dialog.
		assertEquals(List.of(), type(address.searchEdit, address.loader, address.resultList, title, "Tverskaya"));
		assertEquals(search.getString(R.string.search_nothing_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// This check box switches the address search to the online geocoder.
		address.onlineCheck.performClick();
		assertEquals(List.of(), type(address.searchEdit, address.loader, address.resultList, title, "Zzyzx"));
		assertEquals(List.of("Tverskaya Street, 7, Moscow"), type(address.searchEdit, address.loader, address.resultList, title, "Tverskaya"));

		tapFirst(address.resultList, R.id.search_by_address_adapter_layout);
		returnResult();
		assertEquals("Tverskaya", map.mapItems.get(0).get("name"));
		// The map centres on the chosen address, to within 1e-4 degrees.
		assertArrayEquals(new double[] {55.7577, 37.6110}, mapCenter(map), 1e-4);
	}

	@Test
	public void anEarlierSearchThatEndsLastLeavesTheResultsOfTheLaterOne() throws Exception {
		open(R.id.search_activity_tab_poi);
		SearchPoiFragment poi = (SearchPoiFragment) search.fragments[0];
		Deque<Runnable> searches = new ArrayDeque<>();
		ShadowPausedAsyncTask.overrideExecutor(searches::add);
		// The two texts queue two searches. pollLast runs the later one first, so the earlier one
		// finishes last.
		poi.searchEdit.setText("Saint Petersburg");
		poi.searchEdit.setText("hermitage");
		while (!searches.isEmpty()) {
			searches.pollLast().run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only the later search's results stay, even though the earlier one ended after it.
		assertEquals(List.of("Hermitage"), rows(poi.resultList, R.id.search_poi_title));
	}

	@Test
	public void pointsWithoutServerIdLeaveTheMapAsItIsOtherResultsBecomeUserPoints() throws Exception {
		open(R.id.search_activity_tab_poi);
		SearchPoiFragment poi = (SearchPoiFragment) search.fragments[0];
		type(poi.searchEdit, poi.loader, poi.resultList, R.id.search_poi_title, "Lighthouse");
		// The Lighthouse row is clicked as a whole (id 0).
		tapFirst(poi.resultList, 0);
		returnResult();
		// A point without a server id leaves the map on its list, as it was.
		assertEquals("list", map.mapTrigger);

		open(R.id.search_activity_tab_address);
		AddressSearchFragment address = search.addressSearchFragment;
		type(address.searchEdit, address.loader, address.resultList, R.id.search_by_address_adapter_title, "Sadovaya");
		tapFirst(address.resultList, R.id.search_by_address_adapter_layout);
		returnResult();
		// An address result becomes the map's first item, under its own name.
		assertEquals("Sadovaya ulitsa 12", map.mapItems.get(0).get("name"));
		assertArrayEquals(new double[] {59.9368, 30.3323}, mapCenter(map), 1e-4);

		open(R.id.search_activity_tab_coordinates);
		View page = search.fragments[2].getView();
		page.findViewById(R.id.search_coordinates_search).performClick(); // empty fields: the form stays
		assertFalse(search.isFinishing());
		int[] fields = {R.id.search_coordinates_latitude_start1, R.id.search_coordinates_latitude_end1,
				R.id.search_coordinates_longitude_start1, R.id.search_coordinates_longitude_end1};
		// The four fields are joined as whole and fraction. Latitude 59 and 95 give 59.95, and
		// longitude 30 and 25 give 30.25, which the map centres on.
		String[] values = {"59", "95", "30", "25"};
		for (int i = 0; i < fields.length; i++) {
			((TextView) page.findViewById(fields[i])).setText(values[i]);
		}
		page.findViewById(R.id.search_coordinates_search).performClick();
		returnResult();
		assertArrayEquals(new double[] {59.95, 30.25}, mapCenter(map), 1e-4);
	}

	@Test
	public void withoutAMapListTheMenusMapsAreListedAndOneWithoutATitleOpens() throws Exception {
		// With no map_list table and one map entry in the main menu (button 3), the point search
		// lists the menu's maps.
		installMainDb("DROP TABLE map_list", "INSERT INTO main_menu (type, button_id) VALUES ('map', 3)");
		open(R.id.search_activity_tab_poi);
		tapFirst(((SearchPoiFragment) search.fragments[0]).resultList, 0);
		Intent map = shadowOf(search).getNextStartedActivity();
		// The listed map without a title opens MapActivity with url "3".
		assertEquals(MapActivity.class.getName() + " 3", map.getComponent().getClassName() + " " + map.getStringExtra("url"));
	}

	@Test
	public void anUnreachableGeocoderOffersARetry() throws Exception {
		open(R.id.search_activity_tab_address);
		AddressSearchFragment address = search.addressSearchFragment;
		address.onlineCheck.performClick();
		// The server is stopped after the online box is checked, so the online search cannot reach
		// the geocoder.
		StandInServer.stop();
		type(address.searchEdit, address.loader, address.resultList, R.id.search_by_address_adapter_title, "Tverskaya");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(search.getString(R.string.network_error), shadowOf(dialog).getMessage());

		// The server is started again before retrying, so the retry can succeed.
		StandInServer.start();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> address.loader.getVisibility() == View.GONE);
		// The retried search returns one address.
		assertEquals(1, address.resultList.getAdapter().getCount());
	}
}
