/*
 * A Robolectric test of the museums map on its online (Google Maps) tab. It opens the screen,
 * collects the fragment's markers by name, and checks that a marker tap opens the point's info and
 * that a map tap closes it.
 */
package com.beldario.appid1585.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.beldario.appid1585.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineMapTest {

	@Test
	public void onlineMapShowsPointsOpensTheTappedOneAndClosesItOnAMapTap() {
		MapTestData.makeMainDb();
		MapActivity screen = MapTestData.choose(MapTestData.from(), MapActivity.class, "map", "1", "Museums").get();
		screen.findViewById(R.id.map_switch_to_map).performClick();
		MapTestData.idle();
		OnlineMapFragment online = screen.onlineMapFragment;
		// The TreeMap sorts the names, so the key list compares in a fixed order whatever order
		// online.markers iterates in.
		Map<String, Marker> markers = new TreeMap<String, Marker>();
		// Each marker's data map carries the point's "name". The new map is keyed by that name so
		// a marker can be picked by it.
		for (Map.Entry<Marker, HashMap<String, String>> marker : online.markers.entrySet()) {
			markers.put(marker.getValue().get("name"), marker.getKey());
		}
		assertEquals("[Bridge, Hermitage, Kunstkamera]", markers.keySet().toString());

		// The map stand-in hands taps to the listeners the fragment set, as Google Maps does.
		online.onMarkerClick(markers.get("Hermitage"));
		assertEquals("Hermitage", OfflineMapTest.infoTitle(screen));
		assertSame(markers.get("Hermitage"), screen.selectedMarker);
		// This tap lands on no marker, so it clears the selection and hides the info title.
		online.onMapClick(new LatLng(59.93, 30.33));
		assertNull(screen.selectedMarker);
		assertFalse(screen.findViewById(R.id.map_list_title).isShown());
	}
}
