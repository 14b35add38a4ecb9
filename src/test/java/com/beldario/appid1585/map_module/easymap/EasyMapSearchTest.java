package com.beldario.appid1585.map_module.easymap;

import static com.beldario.appid1585.map_module.SearchTests.installMainDb;
import static com.beldario.appid1585.map_module.SearchTests.mapCenter;
import static com.beldario.appid1585.map_module.SearchTests.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.EasySearchTable;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.start.MainStart;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EasyMapSearchTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is set by open() and read by rows(), search() and choose(), so open() must come first
	 * in every test.
	 */
	EasyMapActivity activity;

	@Before
	public void setUp() throws Exception {
		// The database goes in before the server starts, and tearDown stops the server, so each
		// test begins with fresh data and a running server.
		installMainDb();
		StandInServer.start();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	EasyMapActivity open() {
		// The launcher goes straight to the map once the database is current.
		new MyPreferencesManager(app).saveStringPreferences("sqlite_hash_1585", "current");
		Activity start = Robolectric.buildActivity(MainStart.class).setup().get();
		// The map is built from the intent MainStart actually fired, so it gets the same extras as
		// in the app.
		activity = Robolectric.buildActivity(EasyMapActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_bar_search);
		return activity;
	}

	List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < activity.searchResults.getChildCount(); i++) {
			rows.add(((TextView) activity.searchResults.getChildAt(i).findViewById(R.id.easy_map_search_item_name)).getText().toString());
		}
		return rows;
	}

	/** Types the query (and presses the keyboard's search key when online), then the rows' texts. */
	List<String> search(String query, boolean online) throws Exception {
		EasyMapSearchController c = activity.searchController;
		c.searchView.setText(query);
		// Typing alone runs the offline search; a hidden loader marks that it has finished.
		waitUntil(() -> c.searchLoader.getVisibility() == View.GONE);
		if (online) {
			// The search key starts the online geocoder lookup, which shows the loader again until
			// the server answers.
			c.searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			waitUntil(() -> c.searchLoader.getVisibility() == View.GONE);
		}
		return rows();
	}

	/** Taps the first row shown for the query; the search closes once the choice is saved. */
	void choose(String query) throws Exception {
		// An earlier choice closes the search, so the menu item is clicked again to reopen it
		// before typing.
		if (activity.searchController.searchClosed) {
			shadowOf(activity).clickMenuItem(R.id.action_bar_search);
		}
		search(query, false);
		activity.searchResults.getChildAt(0).performClick();
		waitUntil(() -> activity.searchController.searchClosed);
		// This runs the delayed tasks posted within 300 ms, which the closing of the search
		// container waits on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	int historySize() {
		return new EasySearchTable(app).select(new String[] {"name"}).size();
	}

	@Test
	public void toolbarSearchFindsCityPointAddressesAndShowsTheChosenPlace() throws Exception {
		installMainDb("UPDATE version SET sqlite='6'"); // below level 7 an empty search offers no cities
		open();
		assertEquals(List.of(), search("", false));
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.mDrawer.getDrawerLockMode(GravityCompat.START));
		assertEquals(List.of("Saint Petersburg"), search("Saint Petersburg", false));
		assertEquals(List.of("Hermitage"), search("hermitage", false));
		assertEquals(List.of("Sadovaya ulitsa 12"), search("Sadovaya", false));
		assertEquals(List.of("Nothing found"), search("Tverskaya", false));
		assertEquals(List.of("Nothing found"), search("Zzyzx", true));
		assertEquals(List.of("Tverskaya Street, 7, Moscow"), search("Tverskaya", true));

		// The geocoded address becomes the user's point, the history keeps it, the map shows it
		// alone and the search closes.
		activity.searchResults.getChildAt(0).performClick();
		waitUntil(() -> activity.searchController.searchClosed);
		HashMap<String, String> saved = new EasySearchTable(app).select(new String[] {"name", "server_id"}).get(0);
		assertEquals("Tverskaya Street, 7, Moscow", saved.get("name"));
		// The history row and the single map item share a server_id, so the map shows the saved
		// user point.
		assertEquals(saved.get("server_id"), activity.mapItems.get(0).get("server_id"));
		assertEquals(1, activity.mapItems.size());
		// The map centre must match the geocoded point to within 1e-4 degrees.
		assertArrayEquals(new double[] {55.7577, 37.6110}, mapCenter(activity), 1e-4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.GONE, activity.searchController.searchContainer.getVisibility());
		assertTrue(activity.optionsMenu.findItem(R.id.action_bar_search).isVisible());
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.mDrawer.getDrawerLockMode(GravityCompat.START));

		shadowOf(activity).clickMenuItem(R.id.action_bar_search);
		// Once a choice is saved, an empty query lists the history instead of cities.
		assertEquals(List.of("Tverskaya Street, 7, Moscow"), search("", false));
	}

	@Test
	public void emptyHistoryOffersCitiesFromLevel7AndTheHistoryKeepsTheTwoNewestChoicesOnce() throws Exception {
		open();
		assertEquals(List.of("Saint Petersburg"), search("", false));
		choose("Saint Petersburg");
		// Choosing a city switches the search to that city's map id, here "3".
		assertEquals("3", activity.searchMapId);
		choose("Hermitage");
		assertEquals("101", activity.mapItems.get(0).get("server_id"));
		choose("Sadovaya");
		assertEquals("Sadovaya ulitsa 12", activity.mapItems.get(0).get("name"));

		shadowOf(activity).clickMenuItem(R.id.action_bar_search);
		// The history lists the newest choice first, and it shows only two entries here.
		assertEquals(List.of("Sadovaya ulitsa 12", "Hermitage"), search("", false));
		activity.searchResults.getChildAt(1).performClick();
		waitUntil(() -> activity.searchController.searchClosed);
		assertEquals("101", activity.mapItems.get(0).get("server_id"));
		// There were four choices (Saint Petersburg, Hermitage, Sadovaya, then Hermitage again),
		// but the table holds 3 rows because the repeated Hermitage is stored once.
		assertEquals(3, historySize());
	}

	@Test
	public void withoutFullTextTablesOrForOtherLanguagesNamesAreMatchedBySubstring() throws Exception {
		Locale.setDefault(new Locale("ru"));
		open();
		assertEquals(List.of("Hermitage"), search("ermitag", false));
		// With both virtual tables dropped, the search has to fall back to substring matching, and
		// the same fragments must still find the point and the address.
		installMainDb("DROP TABLE markers_virtual", "DROP TABLE addr_search_virtual");
		assertEquals(List.of("Hermitage"), search("ermitag", false));
		assertEquals(List.of("Sadovaya ulitsa 12"), search("dovaya", false));
	}

	@Test
	public void aQueryTypedDuringASearchReplacesIt() throws Exception {
		open();
		// This starts a search without waiting for it; the next query must replace it, so only the
		// Sadovaya results remain.
		activity.searchController.searchView.setText("Hermitage");
		assertEquals(List.of("Sadovaya ulitsa 12"), search("Sadovaya", false));
	}

	@Test
	public void aFailedGeocoderRequestGoesToTheOther() throws Exception {
		open();
		// With the server down, the first geocoder request fails and the list shows "Nothing
		// found".
		StandInServer.stop();
		assertEquals(List.of("Nothing found"), search("Red Square", true));
		StandInServer.start();
		// Calling the failure handler directly, with the server back up, passes the query to the
		// other geocoder, whose answer fills the rows asynchronously.
		new BingRequestListener(activity).onRequestFailure(null);
		waitUntil(() -> rows().equals(List.of("Red Square, 1, Moscow")));
		assertEquals(List.of("Red Square, 1, Moscow"), rows());
	}
}
