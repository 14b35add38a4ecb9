/*
 * Exercises the main map screen on the test database built before each test: the list ordered by
 * distance, switching between list, online map and offline map, the category drawer, routing, the
 * sort button, the ad banner and the zoom computed from saved map borders. Screens are opened with
 * MapTestData.choose, and rows(map) gives the list's names in order.
 */
package com.beldario.appid1585.map_module;

import static com.beldario.appid1585.map_module.MapTestData.choose;
import static com.beldario.appid1585.map_module.MapTestData.from;
import static com.beldario.appid1585.map_module.MapTestData.row;
import static com.beldario.appid1585.map_module.MapTestData.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.ShippedDb;
import com.beldario.appid1585.map_module.contact_page.NormalContactPageActivity;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.views.BigCircleView;
import com.beldario.appid1585.views.SmallCircleView;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EasyMapActivityTest {

	@Before
	public void data() {
		// Rebuilds the main database before each test, so changes such as the recommended flag
		// below do not carry over.
		MapTestData.makeMainDb();
	}

	@Test
	public void circleButtonsTakeTheirColourWithoutRecolouringTheSharedCircle() {
		Context app = RuntimeEnvironment.getApplication();
		SmallCircleView sort = new SmallCircleView(app);
		sort.setPressedBackground(Color.RED);
		new BigCircleView(app).setPressedBackground(Color.GREEN);
		// The small circle's current background takes the colour set on it.
		assertEquals(Color.RED, ((GradientDrawable) sort.getBackground().getCurrent()).getColor().getDefaultColor());
		// The drawable in the resources keeps its own colour, so neither setter above changed the
		// drawable that other circles share.
		assertEquals(0xFF1E88E5, ((GradientDrawable) app.getResources().getDrawable(R.drawable.circle)).getColor().getDefaultColor());
	}

	@Test
	public void listByDistanceTabsAndRowOpensPointPage() {
		EasyMapActivity map = choose(from(), EasyMapActivity.class, "main", "", "Main").get();
		// The five points, nearest first.
		assertEquals(asList("Hermitage", "Zoom", "Kunstkamera", "Bridge", "Brew"), rows(map));
		View first = row(map, R.id.map_listView, 0);
		// With a location known, the address line shows the distance, here 0.07 miles to the
		// Hermitage.
		assertEquals("0.07 mi", ((TextView) first.findViewById(R.id.map_list_address)).getText().toString());
		first.performClick();
		Intent page = shadowOf(map).getNextStartedActivity();
		assertEquals(NormalContactPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("101", page.getStringExtra("server_id"));

		map.findViewById(R.id.map_switch_to_map).performClick();
		MapTestData.idle();
		assertTrue(map.onlineMapFragment.isVisible());
		// The online map has one marker per point, five in all.
		assertEquals(5, map.onlineMapFragment.markers.size());
		map.findViewById(R.id.map_switch_to_list).performClick();
		MapTestData.idle();
		assertEquals(View.VISIBLE, map.findViewById(R.id.easy_map_circle).getVisibility());
		// The circle button also switches to the online map.
		map.findViewById(R.id.easy_map_circle).performClick();
		MapTestData.idle();
		assertTrue(map.onlineMapFragment.isVisible());
		map.findViewById(R.id.map_switch_to_offline_map).performClick();
		MapTestData.idle();
		assertTrue(map.offlineMapFragment.isVisible());
	}

	@Test
	public void withoutALocationFixARowShowsThePointsAddress() throws Exception {
		ShippedDb.install(MapTestData.context());
		// Clears the GPS fix, so no distance can be computed.
		shadowOf((LocationManager) MapTestData.context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		EasyMapActivity map = choose(from(), EasyMapActivity.class, "main", "", "Main").get();
		// Row order is not relied on here, so the row is found by name.
		View hermitage = row(map, R.id.map_listView, rows(map).indexOf("Hermitage"));
		assertEquals("Palace Square 2", ((TextView) hermitage.findViewById(R.id.map_list_address)).getText().toString());
	}

	@Test
	public void rightDrawerCategoryAndRoutingResult() throws Exception {
		ActivityController<EasyMapActivity> controller = choose(from(), EasyMapActivity.class, "main", "", "Main");
		EasyMapActivity map = controller.get();
		// The first entry of the right drawer is the cafes category, which narrows the list to its
		// two points.
		row(map, R.id.easy_map_right_drawer_list, 0).performClick();
		MapTestData.idle();
		assertEquals(asList("Zoom", "Brew"), rows(map));
		assertEquals("Cafes", map.getSupportActionBar().getTitle());

		// What the right drawer's routing button does once the offline map is there.
		new IntentChooser(map, "routing_from_easy_map", "", "");
		Intent routing = shadowOf(map).getNextStartedActivityForResult().intent;
		// The screen goes through stop and restart, as it would while the routing picker is in
		// front of it.
		controller.pause().stop().restart().start();
		shadowOf(map).receiveResult(routing, Activity.RESULT_OK, new Intent().putExtra("from_latitude", 59.93)
				.putExtra("from_longitude", 30.31).putExtra("to_latitude", 59.94).putExtra("to_longitude", 30.32));
		Deque<Runnable> tries = new ArrayDeque<>();
		// Background tasks are queued in tries instead of running, so the test can run them one at
		// a time below.
		ShadowPausedAsyncTask.overrideExecutor(tries::add);
		controller.resume(); // the platform's resume runs onPostResume, which starts the graph loader
		MapTestData.idle();
		assertTrue(map.offlineMapFragment.isVisible());
		// The loader's three tries, one after another; the screen polls the loader once a second, also while they run
		// (the download poller's SystemClock.sleep moves Robolectric's clock on).
		while (!tries.isEmpty()) {
			tries.poll().run();
			MapTestData.idle();
		}
		// Eight seconds of main-thread time lets the once-a-second poll see that the loader
		// finished without a map and show the toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(ShadowToast.showedToast(map.getString(R.string.routing_map_not_found)));
	}

	@Test
	public void sortButtonTogglesNameOrderRecommendedFirst() {
		// Marks Brew as recommended.
		MapTestData.sql("UPDATE markers SET recommended=1 WHERE name='Brew'");
		EasyMapActivity map = choose(from(), EasyMapActivity.class, "main", "", "Main").get();
		// Brew comes first because it is recommended, and the rest stay in distance order.
		assertEquals(asList("Brew", "Hermitage", "Zoom", "Kunstkamera", "Bridge"), rows(map));
		View sort = map.findViewById(R.id.easy_map_circle_small);
		assertEquals(R.drawable.ic_az_sort, shadowOf(((ImageView) sort).getDrawable()).getCreatedFromResId());
		sort.performClick();
		// After the press the rest are sorted by name, Bridge to Zoom, with Brew still first, and
		// the icon changes.
		assertEquals(asList("Brew", "Bridge", "Hermitage", "Kunstkamera", "Zoom"), rows(map));
		assertEquals(R.drawable.ic_az_distance_mi, shadowOf(((ImageView) sort).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theBannerIsAddedOnceHoweverOftenTheScreenResumes() {
		// Key and value pairs that turn ads on and give a banner unit id.
		String[] ads = {"is_show_ads", "1", "admob_number_banner", "ca-app-pub-0000000000000000/0000000000"};
		for (int i = 0; i < ads.length; i += 2) {
			new MyPreferencesManager(MapTestData.context()).saveStringPreferences(ads[i], ads[i + 1]);
		}
		ActivityController<EasyMapActivity> controller = choose(from(), EasyMapActivity.class, "main", "", "Main");
		// Two more resumes after setup must not add more banners.
		controller.pause().resume().pause().resume();
		int banners = 0;
		for (int i = 0; i < controller.get().mapMainLayout.getChildCount(); i++) {
			banners += controller.get().mapMainLayout.getChildAt(i) instanceof AdView ? 1 : 0;
		}
		assertEquals(1, banners);
	}

	@Test
	public void borderZoomTakesTheWiderSpan() {
		EasyMapActivity map = choose(from(), EasyMapActivity.class, "main", "", "Main").get();
		// Key and value pairs: longitude 30.10 to 30.70 (span 0.60) and latitude 59.80 to 60.10
		// (span 0.30).
		String[] borders = {"map_border_left", "30.10", "map_border_right", "30.70", "map_border_bottom", "59.80", "map_border_top", "60.10"};
		for (int i = 0; i < borders.length; i += 2) {
			map.myPreferencesManager.saveStringPreferences(borders[i], borders[i + 1]);
		}
		// The wider span is longitude's 0.60, and the expected zoom is 9.
		assertEquals(9, map.computeBorderZoom());
	}
}
