/*
 * Checks that the route calculation service measures walking distances between the points of one
 * day over a routing graph and follows their order. The service runs on the test thread with the
 * intent the route screen started, and its broadcast fills the screen's rows and header. Without a
 * graph, every distance stays at zero and the times stay unset.
 */
package com.beldario.appid1585.map_module.route;

import static com.beldario.appid1585.map_module.route.RouteData.rows;
import static org.junit.Assert.assertEquals;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalcRouteServiceTest {

	/** Runs the calculation the screen started; its broadcast reaches the screen. */
	static void calculate(RouteMapActivity a) {
		// handleIntent runs the service's work at once on the test thread; the idle then delivers
		// the resulting broadcast to the screen.
		Robolectric.buildIntentService(CalcRouteService.class, RouteData.calcStarted(a)).create().handleIntent();
		RouteData.idle();
	}

	@Before
	public void data() throws Exception {
		RouteData.installMainDb();
		String day = RouteData.addDay("Day 1");
		RouteData.point(day, "Hermitage", 59.9398, 30.3146, 0, null, 101);
		RouteData.point(day, "Russian Museum", 59.9386, 30.3322, 1, null, 102);
		RouteData.point(day, "Kunstkamera", 59.9415, 30.3046, 2, null, 103);
		// The preference names the offline map archive the service looks for.
		new MyPreferencesManager(RuntimeEnvironment.getApplication()).saveStringPreferences("offline_map_name", "city.zip");
	}

	@Test
	public void walkingDistancesFollowTheGraphAndTheOrder() throws Exception {
		RouteData.buildGraph("mobotex/city-gh/city");
		RouteMapActivity a = RouteData.openDay(0);
		calculate(a);
		// Each row shows the distance to the next point, so the last row has none. The total is
		// 989.36 + 1577.53 = 2566.89 m, which the header shows as 2.57 km.
		assertEquals("[1 Hermitage 989.36 m., 2 Russian Museum 1577.53 m., 3 Kunstkamera ]", rows(a).toString());
		assertEquals("2.57 km. 0:03 0:30", RouteData.header(a));

		// Moving the third row up puts Kunstkamera second. The new total is 588.18 + 1577.53 =
		// 2165.71 m, shown as 2.17 km.
		RouteMapActivityTest.press(a, 2, R.id.route_day_order_up);
		calculate(a);
		assertEquals("[1 Hermitage 588.18 m., 2 Kunstkamera 1577.53 m., 3 Russian Museum ]", rows(a).toString());
		assertEquals("2.17 km. 0:03 0:26", RouteData.header(a));
	}

	@Test
	public void withoutAGraphNoDistanceIsShown() {
		RouteMapActivity a = RouteData.openDay(0);
		calculate(a);
		assertEquals("[1 Hermitage 0 m., 2 Russian Museum 0 m., 3 Kunstkamera ]", rows(a).toString());
		assertEquals("0 km. -:-- -:--", RouteData.header(a));
	}
}
