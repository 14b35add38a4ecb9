/*
 * Tests of the region chooser (RegionBindActivity) and the related-apps list (NewBindActivity),
 * opened the way a menu row opens them. An IntentChooser built on a bare host activity starts the
 * screen, and the test builds that screen from the intent recorded on the host's shadow. setUp
 * starts the server, installs the database and binds CityChangerService, so the screens' requests
 * get a working service. Lists fill asynchronously, so each test waits for the expected number of
 * rows before it reads them. The tests then check the app id, the saved preferences and the files
 * under external storage.
 */
package com.beldario.appid1585.binder_module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.SpiceBinding;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.ShippedDb;
import com.beldario.appid1585.network.city_changer.CityChangerService;
import com.beldario.appid1585.start.StartActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {
	Application app = RuntimeEnvironment.getApplication();
	MyPreferencesManager prefs = new MyPreferencesManager(app);
	Activity host;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		ShippedDb.install(app);
		SpiceBinding.bind(CityChangerService.class);
		// A plain Activity is enough as the host, because the tests only read the intent that
		// IntentChooser starts from it.
		host = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/** The region chooser as a menu row opens it, once its list shows the given number of rows. */
	RegionBindActivity regions(int rows) throws Exception {
		// The "easy_apps_relations" type with an empty URL opens the region chooser. The
		// constructor starts the activity itself.
		new IntentChooser(host, "easy_apps_relations", "", "Regions");
		RegionBindActivity a = Robolectric.buildActivity(RegionBindActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView list = a.findViewById(R.id.standart_listview_listview);
		// Polls until exactly rows list children are laid out, so a different count keeps it
		// waiting.
		ShippedDb.waitFor(() -> list.getChildCount() == rows);
		return a;
	}

	/**
	 * getChildAt counts laid-out child views, not adapter positions, so i must be a row that is
	 * currently on screen.
	 */
	static View row(Activity a, int i) {
		return ((ListView) a.findViewById(R.id.standart_listview_listview)).getChildAt(i);
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.standart_listview_item_text)).getText().toString();
	}

	/**
	 * VISIBLE marks the preselected region and INVISIBLE the others, as the tests assert.
	 */
	static int mark(View row) {
		return row.findViewById(R.id.standart_listview_item_icon).getVisibility();
	}

	@Test
	public void tappedRegionIsSavedAndTheStartStepLoadsItsData() throws Exception {
		RegionBindActivity a = regions(3);
		assertEquals("Kazan", text(row(a, 2)));
		assertEquals(View.VISIBLE, mark(row(a, 0)));
		// Tapping Kazan switches the app id to 1587, saves the name under the key for that id,
		// records the id in region_click_id, and starts StartActivity.
		shadowOf((ListView) a.findViewById(R.id.standart_listview_listview)).performItemClick(2);
		assertEquals("1587", new Settings().getAppId(app));
		assertEquals("Kazan", prefs.loadStringPreferences("region_bind_activity_name_1587"));
		assertEquals(Collections.singleton("1587"), prefs.loadStringSet("region_click_id"));
		// StartActivity, built from the intent the chooser forwarded, saves main_json_1587 under
		// external storage. The telephone preference is checked only after that file exists.
		Robolectric.buildActivity(StartActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		File json = new File(Environment.getExternalStorageDirectory(), "mobotex/data/main_json_1587");
		ShippedDb.waitFor(json::exists);
		assertEquals("+78430000000", prefs.loadStringPreferences("telephone"));
	}

	@Test
	public void theRegionHoldingTheUserIsPreselected() throws Exception {
		// A current GPS fix at Moscow's coordinates makes row 1 the marked row instead of row 0,
		// which is marked when no location is known.
		Location moscow = new Location(LocationManager.GPS_PROVIDER);
		moscow.setLatitude(55.75);
		moscow.setLongitude(37.62);
		moscow.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, moscow);
		RegionBindActivity a = regions(3);
		assertEquals(View.INVISIBLE, mark(row(a, 0)));
		assertEquals(View.VISIBLE, mark(row(a, 1)));
	}

	@Test
	public void withoutTheServerOnlySavedRegionsWithDatabaseAndStartDataAreOffered() throws Exception {
		// With the server stopped, the list can only come from saved data. Both 1586 and 1587 are
		// saved and get a database copy, but only 1586 has a name and a main_json file, so exactly
		// one row is offered.
		StandInServer.stop();
		prefs.saveStringSet("region_click_id", new HashSet<String>(Arrays.asList("1586", "1587")));
		prefs.saveStringPreferences("region_bind_activity_name_1586", "Moscow");
		for (String id : new String[] {"1586", "1587"}) {
			// Copies the installed main1585.sqlite to main<id>.sqlite for each saved id.
			Files.copy(app.getDatabasePath("main1585.sqlite").toPath(), app.getDatabasePath("main" + id + ".sqlite").toPath());
		}
		File json = new File(Environment.getExternalStorageDirectory(), "mobotex/data/main_json_1586");
		json.getParentFile().mkdirs();
		json.createNewFile();
		RegionBindActivity a = regions(1);
		assertEquals("Moscow", text(row(a, 0)));
		shadowOf((ListView) a.findViewById(R.id.standart_listview_listview)).performItemClick(0);
		assertEquals("1586", new Settings().getAppId(app));
		assertEquals(StartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void relatedAppsShowWhetherInstalledAndATapOpensTheMarketPage() throws Exception {
		// The "apps_relations" type loads its rows from the given list address and shows them in
		// NewBindActivity.
		new IntentChooser(host, "apps_relations", "http://app-server.example/appsRelations/api/getList/module/35561/v/1/?lang=en", "Other cities");
		NewBindActivity a = Robolectric.buildActivity(NewBindActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView list = a.findViewById(R.id.binder_listview);
		ShippedDb.waitFor(() -> list.getChildCount() == 3);
		String installed = "";
		for (int i = 0; i < 3; i++) {
			ImageView icon = list.getChildAt(i).findViewById(R.id.binder_listview_item_icon);
			// An icon created from abc_cab_background_internal_bg counts as "no" (not installed),
			// and any other icon counts as "yes". The three rows build the string that is compared
			// next.
			installed += shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.abc_cab_background_internal_bg ? "no " : "yes ";
		}
		assertEquals("yes no no ", installed);
		assertEquals("Moscow", ((TextView) list.getChildAt(1).findViewById(R.id.binder_listview_item_text)).getText().toString());
		// Tapping the Moscow row must open the store page of the com.beldario.appid1586 package.
		list.getChildAt(1).performClick();
		assertEquals("market://details?id=com.beldario.appid1586", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
