/*
 * Uses SettingsActivity to check the shared screen behaviour: the left drawer built from the
 * LeftMenu table of the main database, its header, and the counters stored in preferences that
 * drive the rate prompt and the interstitial ad. Each test installs a fresh copy of the main
 * database. Preferences persist across opens within a test, so the order of open() calls matters.
 */
package com.beldario.appid1585.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.billing.BillingActivity;
import com.beldario.appid1585.database.LeftMenu;
import com.beldario.appid1585.map_module.FavoriteMapActivity;
import com.beldario.appid1585.preferences.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	MyPreferencesManager prefs = new MyPreferencesManager(app);

	@Before
	public void data() throws Exception {
		ShippedDb.install(app);
	}

	/**
	 * The title extra becomes the action bar title.
	 */
	private SettingsActivity open() {
		Intent intent = new Intent(app, SettingsActivity.class).putExtra("title", "Settings");
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/**
	 * Reads the title text of one drawer row as the adapter builds it.
	 */
	private static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.left_menu_item_title)).getText().toString();
	}

	@Test
	public void drawerRowsOpenTheirScreens() {
		prefs.saveStringPreferences("banner_author", "Photo: A. Author");
		SettingsActivity a = open();
		assertEquals("Settings", a.getSupportActionBar().getTitle());
		ListView list = (ListView) a.findViewById(R.id.left_drawer);
		assertEquals("Photo: A. Author", ((TextView) list.findViewById(R.id.drawer_header_for_offlinemaps_author)).getText().toString());
		String[] rows = {"Main", "Offers", "Favorites", "Routes", "Categories", "Settings", "Disable advertising"};
		// Position 0 is the header, so the count is one more than the menu rows, and the rows are
		// read from position 1.
		assertEquals(rows.length + 1, list.getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], row(list, i + 1));
		}
		// Position 3 is "Favorites". Its intent carries map_trigger=list and the row's title.
		list.performItemClick(null, 3, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FavoriteMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("list", next.getStringExtra("map_trigger"));
		assertEquals("Favorites", next.getStringExtra("title"));
		// The outside app is registered only now, so the header button's market link resolves.
		ShippedDb.addBrowser(app);
		a.findViewById(R.id.drawer_header_for_offlinemaps_button).performClick();
		assertEquals("market://details?id=com.example.cityguides", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void emptyLeftMenuKeepsOnlyThePremiumRow() {
		// With the LeftMenu table emptied, only the header and the premium row remain. Position 1
		// starts billing, and the image frame is hidden.
		LeftMenu table = new LeftMenu(app, new Settings().getDbFileName(app));
		table.delete();
		table.closeDatabase();
		SettingsActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.left_drawer);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 0);
		assertEquals(BillingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, a.findViewById(R.id.drawer_header_for_image_frame).getVisibility());
	}

	@Test
	public void ratePromptOnEverySeventhScreenUntilAccepted() {
		// Starting from a counter of 5, the first open shows nothing and the second open shows the
		// rate prompt.
		prefs.saveIntPreferences("sub_activity_counter", 5);
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.rate_the_app), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting stores 1 under is_need_ask_rate_app.
		assertEquals(1, prefs.loadIntPreferences("is_need_ask_rate_app"));
		ShadowAlertDialog.reset();
		// 13 puts the next open at the same point in the cycle as 6 did, yet no prompt appears
		// once the prompt has been accepted.
		prefs.saveIntPreferences("sub_activity_counter", 13);
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void interstitialOnEveryFifthScreenFailsQuietlyOffline() {
		// Ads are switched on, and a counter of 3 becomes 4 on the next open.
		prefs.saveStringPreferences("is_show_ads", "1");
		prefs.saveIntPreferences("ads_counter", 3);
		open();
		assertEquals(4, prefs.loadIntPreferences("ads_counter"));
		// This open is the interstitial's turn: the counter resets to 0, the offline load fails,
		// and the screen stays open.
		SettingsActivity a = open();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, prefs.loadIntPreferences("ads_counter"));
		assertFalse(a.isFinishing());
	}
}
