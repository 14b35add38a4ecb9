/*
 * Drives route upload and guide download end to end against StandInServer. The @Before starts and
 * clears the server and installs the main database fresh for each test. Replies come back on real
 * network threads and are posted to the main looper, so tests poll with RouteData.waitFor before
 * asserting. Uploads are checked by the JSON the server received; downloads are checked by the
 * route and point tables after the confirmation dialog replaces the days.
 */
package com.beldario.appid1585.map_module.route;

import static com.beldario.appid1585.map_module.route.RouteData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.ListView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.database.RouteTable;
import com.beldario.appid1585.database.UserTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RouteTransferTest {

	@Before
	public void start() throws Exception {
		StandInServer.start();
		// Clearing right after start empties the posted list; the posted().get(0) read and the
		// final isEmpty check both rely on this.
		StandInServer.clear();
		RouteData.installMainDb();
	}

	@After
	public void stop() {
		StandInServer.stop();
	}

	@Test
	public void guideRouteReplacesTheDaysAfterConfirmation() throws Exception {
		// This one-point day must be gone afterwards: day 0 below shows the guide's three points,
		// not Teplo.
		RouteData.point(RouteData.addDay("Day 1"), "Teplo", 59.9310, 30.3090, 0, "0", 202);
		ActivityController<RouteActivity> list = RouteData.openList();
		RouteData.menu(list.get(), R.id.route_list_download);
		DownloadRouteActivity d = Robolectric.buildActivity(DownloadRouteActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		final ListView guides = (ListView) d.findViewById(R.id.route_download_list);
		// The adapter appears only after the guide list reply has been posted back, and waitFor
		// gives it up to 15 s.
		RouteData.waitFor(() -> guides.getAdapter() != null);
		assertEquals(2, guides.getAdapter().getCount());
		android.view.View first = guides.getAdapter().getView(0, null, guides);
		assertEquals("Two days in the centre|Total days: 2", text(first, R.id.route_download_item_title) + "|" + text(first, R.id.route_download_item_count));

		first.findViewById(R.id.route_download_item_open).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.getString(R.string.your_route_will_deleted), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		RouteData.idle();
		// Confirming replaces the days and closes the download screen.
		assertTrue(d.isFinishing());
		// Pausing and resuming the list makes it show the downloaded days, as the row checks below
		// prove.
		list.pause().resume();
		// Only the first seven characters are compared: the day name, a bar and the point count,
		// e.g. "Day 1|3" for three points.
		assertEquals("Day 1|3", RouteActivityTest.row(list.get(), 0).substring(0, 7));
		assertEquals("Day 2|2", RouteActivityTest.row(list.get(), 1).substring(0, 7));
		// Downloaded points show 0 m. until a distance calculation runs, and the last point of
		// each day shows none.
		assertEquals("[1 Hermitage 0 m., 2 Russian Museum 0 m., 3 Kunstkamera ]", RouteData.rows(RouteData.openDay(0)).toString());
		assertEquals("[1 St Isaac's Cathedral 0 m., 2 Kazan Cathedral ]", RouteData.rows(RouteData.openDay(1)).toString());
	}

	@Test
	public void uploadedRouteDownloadedAgainKeepsOtherRegionsDaysAndEachPointsOwnMap() throws Exception {
		ContentValues moscow = new ContentValues();
		moscow.put("name", "Day 1");
		moscow.put("type", "user");
		moscow.put("app_id", 1586);
		RouteTable routes = new RouteTable(RuntimeEnvironment.getApplication());
		routes.createTableIfNotExists();
		// This point's day has app_id 1586, so replacing the 1585 days must leave it alone;
		// point() sets no route_id, hence the null below.
		RouteData.point(String.valueOf(routes.insert(moscow)), "Red Square", 55.7539, 37.6208, 0, "0", 201);
		routes.closeDatabase();
		ContentValues hotel = new ContentValues();
		hotel.put("name", "Hotel");
		hotel.put("latitude", 59.9340);
		hotel.put("longitude", 30.3350);
		hotel.put("favorite", 1);
		// The favourite's map_id 5 is what the downloaded Hotel point is expected to carry as its
		// route_id.
		hotel.put("map_id", 5);
		hotel.put("server_id", 900);
		UserTable users = new UserTable(RuntimeEnvironment.getApplication());
		users.insert(hotel);
		users.closeDatabase();
		String day1 = RouteData.addDay("Day 1");
		RouteData.point(day1, "Hermitage", 59.9398, 30.3146, 0, "0", 101);
		RouteData.point(day1, "Hotel", 59.9340, 30.3350, 1, "0", 900);
		upload("My walk", "Museums");
		// Waiting until the server holds exactly one post makes sure the upload arrived before the
		// guide list is fetched, so the list offers it.
		RouteData.waitFor(() -> StandInServer.posted().size() == 1);

		RouteActivity list = RouteData.openList().get();
		RouteData.menu(list, R.id.route_list_download);
		DownloadRouteActivity d = Robolectric.buildActivity(DownloadRouteActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		final ListView guides = (ListView) d.findViewById(R.id.route_download_list);
		RouteData.waitFor(() -> guides.getAdapter() != null);
		// Index 2 is the guide just uploaded, listed after the two the server already offers.
		guides.getAdapter().getView(2, null, guides).findViewById(R.id.route_download_item_open).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		RouteData.idle();
		RoutePointsTable points = new RoutePointsTable(RuntimeEnvironment.getApplication());
		// Ordered by id, the kept 1586 point comes first, followed by the downloaded day's points
		// in route order.
		SparseArray<HashMap<String, String>> rows = points.select(new String[] {"name", "route_id"}, null, null, "id");
		points.closeDatabase();
		List<String> kept = new ArrayList<String>();
		for (int i = 0; i < rows.size(); i++) kept.add(rows.get(i).get("name") + " " + rows.get(i).get("route_id"));
		// route_id keeps the map each point came from
		assertEquals("[Red Square null, Hermitage 1, Hotel 5]", kept.toString());
	}

	/**
	 * Opens the upload screen from the routes list menu, fills in title and description and
	 * presses send. It does not wait, so callers poll or read the dialog themselves.
	 */
	static UploadRouteActivity upload(String title, String description) {
		RouteActivity list = RouteData.openList().get();
		RouteData.menu(list, R.id.route_list_upload);
		UploadRouteActivity u = Robolectric.buildActivity(UploadRouteActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) u.findViewById(R.id.route_upload_title)).setText(title);
		((EditText) u.findViewById(R.id.route_upload_description)).setText(description);
		u.findViewById(R.id.route_upload).performClick();
		return u;
	}

	@Test
	public void daysAreUploadedWithTheirPointsInOrder() throws Exception {
		String day1 = RouteData.addDay("Day 1");
		// Russian Museum (my_order 1) is inserted before Hermitage (0), so the post's order must
		// come from my_order: "101" comes before "102".
		RouteData.point(day1, "Russian Museum", 59.9386, 30.3322, 1, "0", 102);
		RouteData.point(day1, "Hermitage", 59.9398, 30.3146, 0, "0", 101);
		RouteData.point(RouteData.addDay("Day 2"), "Kunstkamera", 59.9415, 30.3046, 0, "0", 103);
		UploadRouteActivity u = upload("My walk", "Museums");
		RouteData.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(u.getString(R.string.default_thank_you), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		StandInServer.Posted sent = StandInServer.posted().get(0);
		// The path carries the language and this app's id.
		assertEquals("/gid/api/saveNewRouter/lang/en/appId/1585", sent.path);
		Map<?, ?> route = (Map<?, ?>) new JSONParser().parse(sent.get("json"));
		// points holds one array per day, in day order, each listing server ids as strings: Day 1
		// gives ["101","102"] and Day 2 gives ["103"].
		assertEquals("My walk|Museums|[[\"101\",\"102\"],[\"103\"]]", route.get("title") + "|" + route.get("description") + "|" + route.get("points"));
	}

	@Test
	public void emptyDayOrTitleIsNotSent() {
		RouteData.point(RouteData.addDay("Day 1"), "Hermitage", 59.9398, 30.3146, 0, "0", 101);
		// There is no waitFor here: each refusal dialog is already showing when upload returns.
		UploadRouteActivity u = upload("", "Museums");
		assertEquals(u.getString(R.string.all_fields_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		upload("My walk", "");
		assertEquals(u.getString(R.string.all_fields_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Day 2 has no points, which blocks the whole upload even with both fields filled.
		RouteData.addDay("Day 2");
		u = upload("My walk", "Museums");
		assertEquals(u.getString(R.string.route_has_empty_days), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// None of the three attempts reached the server.
		assertTrue(StandInServer.posted().isEmpty());
	}
}
