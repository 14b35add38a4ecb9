/*
 * Robolectric tests of MainActivity, the main menu screen. Each test seeds preferences and the
 * database through ShippedDb and MyPreferencesManager, builds the activity with open, and then
 * checks its views and the intents it starts, read back from the shadow activity. The screen fills
 * some views asynchronously, so the test that needs server replies starts StandInServer and polls
 * with ShippedDb.waitFor before it asserts. stopServer calls StandInServer.stop after every test,
 * including tests that never started it. Without the installed menu table, the screen hands
 * control back to StartActivity instead of showing the menu.
 */
package com.beldario.appid1585;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.ShippedDb;
import com.beldario.appid1585.map_module.MapActivity;
import com.beldario.appid1585.map_module.route.RouteActivity;
import com.beldario.appid1585.start.StartActivity;
import com.beldario.appid1585.weather.WeatherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * These are instance fields, so JUnit creates them again for each test. prefs writes the same
	 * preferences that the activity reads when it opens, such as the banner author and the region
	 * title.
	 */
	Application app = RuntimeEnvironment.getApplication();
	MyPreferencesManager prefs = new MyPreferencesManager(app);

	@After
	public void stopServer() {
		StandInServer.stop();
	}

	/**
	 * setup() runs the lifecycle through resume and visible, so the action bar, the menu rows and
	 * any dialog exist before the assertions run.
	 */
	private MainActivity open(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Casts whatever the id finds under v, so it throws when the id does not name a TextView
	 * inside v.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void menuRowsOpenTheirScreens() throws Exception {
		// The database must be installed before open. Without it the activity starts StartActivity
		// instead, as the last test shows.
		ShippedDb.install(app);
		ShippedDb.addBrowser(app);
		prefs.saveStringPreferences("banner_author", "Photo: A. Author");
		prefs.saveStringPreferences("region_bind_activity_name_1585", "Saint Petersburg");
		MainActivity a = open(new Intent(app, MainActivity.class));
		assertEquals("Saint Petersburg", a.getSupportActionBar().getTitle());
		assertEquals("Photo: A. Author", text(a.getWindow().getDecorView(), R.id.main_banner_author));
		LinearLayout menu = (LinearLayout) a.findViewById(R.id.main_center_menu);
		// The expected titles follow the child order of the menu. The third row has an empty
		// title. Plain TextView rows are read directly, and composite rows are read through their
		// main_menu_item_type1_title child.
		String[] rows = {"Museums", "Restaurants", "", "Routes", "Settings", "Facebook"};
		assertEquals(rows.length, menu.getChildCount());
		for (int i = 0; i < rows.length; i++) {
			View row = menu.getChildAt(i);
			assertEquals(rows[i], row instanceof TextView ? ((TextView) row).getText().toString() : text(row, R.id.main_menu_item_type1_title));
		}
		// Child 3 is the Routes row. Its click must start RouteActivity and pass the row's title
		// as the "title" extra.
		menu.getChildAt(3).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Routes", next.getStringExtra("title"));
		// Child 5 is the last row. Its click starts an intent whose data string is the page
		// address that is asserted.
		menu.getChildAt(5).performClick();
		assertEquals("https://www.facebook.com/example_page", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void bannersAndWeatherComeFromTheServerAndOpenFiveDays() throws Exception {
		StandInServer.start();
		// Writes an 8x4 PNG into the server's files directory under the name that top_banner_url
		// points to, so the banner download gets a real decodable image.
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", new File(StandInServer.filesDir(), "banner14.png"));
		ShippedDb.install(app);
		prefs.saveStringPreferences("top_banner_url", "http://app-server.example/files/banner14.png");
		prefs.saveStringPreferences("latitude_center", "59.93");
		prefs.saveStringPreferences("longitude_center", "30.31");
		MainActivity a = open(new Intent(app, MainActivity.class));
		final TextView temperature = (TextView) a.findViewById(R.id.main_current_temperature);
		final ImageView banner = (ImageView) a.findViewById(R.id.main_banner);
		final ImageView drawerBanner = (ImageView) a.findViewById(R.id.drawer_header_for_offlinemaps_image);
		// The temperature and both banners arrive after open returns. Asserting before this wait
		// would race the network replies.
		ShippedDb.waitFor(() -> temperature.length() > 0 && banner.getDrawable() != null && drawerBanner.getDrawable() != null);
		assertEquals("12°C | 54°F", temperature.getText().toString());
		assertNotNull(banner.getDrawable());
		assertNotNull(drawerBanner.getDrawable());
		a.findViewById(R.id.main_weather_forecast).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The shadow only records the forecast intent and does not launch it, so the test builds
		// WeatherActivity from that intent.
		ListView days = (ListView) Robolectric.buildActivity(WeatherActivity.class, next).setup().get().findViewById(R.id.listView);
		assertEquals(5, days.getAdapter().getCount());
		// Position 4 is the fifth and last day. A null convertView makes the adapter inflate a
		// fresh row.
		View day = days.getAdapter().getView(4, null, days);
		assertEquals("17°C | 62°F", text(day, R.id.weather_adapter_max));
		assertEquals("9°C | 48°F", text(day, R.id.weather_adapter_min));
	}

	@Test
	public void updateDialogAndSearchAction() throws Exception {
		ShippedDb.install(app);
		ShippedDb.addBrowser(app);
		String update = "market://details?id=com.beldario.appid1585";
		// The update_url and account_version extras make the activity show the update dialog as
		// soon as it opens.
		MainActivity a = open(new Intent(app, MainActivity.class).putExtra("update_url", update).putExtra("account_version", 3));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.start_have_update), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the button click posted, so the saved version and the started intent
		// can be checked afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, prefs.loadIntPreferences("account_version"));
		assertEquals(update, shadowOf(a).getNextStartedActivity().getDataString());
		// The search item must start MapActivity with isNeedShowSearch set. The default of false
		// makes a missing extra fail the check.
		shadowOf(a).clickMenuItem(R.id.map_action_search);
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), search.getComponent().getClassName());
		assertTrue(search.getBooleanExtra("isNeedShowSearch", false));
	}

	@Test
	public void missingMenuTableRestartsThroughStartActivity() {
		// No ShippedDb.install runs here, so the menu table is missing. The activity starts
		// StartActivity and sets is_db_need_update to 1.
		MainActivity a = open(new Intent(app, MainActivity.class));
		assertEquals(StartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, prefs.loadIntPreferences("is_db_need_update"));
	}
}
