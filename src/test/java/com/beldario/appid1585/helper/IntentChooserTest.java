/*
 * Checks how IntentChooser maps menu action names to started intents, with a cart activity as the
 * host. The setup installs the main database, adds one order row, stores a phone number and
 * registers an outside app for link schemes, so that implicit intents resolve. A single loop then
 * walks the ACTIONS table in order, taking exactly one started intent per row. An unknown action
 * must start nothing and ask for an update instead.
 */
package com.beldario.appid1585.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.beldario.appid1585.R;
import com.beldario.appid1585.cart_module.BusketActivity;
import com.beldario.appid1585.database.Orders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IntentChooserTest {
	Application app = RuntimeEnvironment.getApplication();
	BusketActivity cart;

	/** action, value, what is started (class or intent action), its data, one more extra (key=value). */
	static final String[][] ACTIONS = {
		{"link", "http://city.example/a", "VIEW", "http://city.example/a", null},
		{"static", "http://app-server.example/api/getPage/id/1", "StaticPageActivity", null, null},
		{"Search", "", "MapActivity", null, "isNeedShowSearch=true"},
		{"favorites", "", "FavoriteMapActivity", null, "map_trigger=list"},
		{"route", "", "RouteActivity", null, "map_trigger=list"},
		{"map", "4", "MapActivity", null, null},
		{"flights", "", "FlightsSearchActivity", null, null},
		{"picture", "http://city.example/p.jpg", "ImageActivity", null, null},
		{"invitation", "", "InvitationMapActivity", null, null},
		{"add_company", "", "VIEW", "http://company-signup.example/client/reg", null},
		{"map_editable", "", "FavoriteMapActivity", null, "map_trigger=online_map"},
		{"apps_relations", "", "NewBindActivity", null, null},
		{"easy_apps_relations", "", "RegionBindActivity", null, null},
		{"settings", "", "SettingsActivity", null, null},
		{"product", "http://app-server.example/p", "ProductsActivity", null, null},
		{"routing_from_easy_map", "", "RoutingActivity", null, "title=null"},
		{"routing", "", "RoutingActivity", null, null},
		{"product_page", "101", "ProductPageActivity", null, null},
		{"mymap", "", "FavoriteMapActivity", null, null},
		{"webview", "http://city.example/w", "WebActivity", null, null},
		{"categories_list", "", "CategoriesListActivity", null, null},
		{"contact", "101", "ContactActivity", null, null},
		{"main", "", "EasyMapActivity", null, null},
		{"review", "", "VIEW", "market://details?id=com.beldario.appid1585", null},
		{"link_to_single_guide", "com.example.other", "VIEW", "market://details?id=com.example.other", null},
		{"contact_us", "guide@city.example", "SENDTO", "mailto:guide%40city.example", "android.intent.extra.SUBJECT=Вопрос по гиду"},
		{"busket", null, "BusketActivity", null, null},
		{"call", "", "CALL", "tel:+78120000000", null},
		{"tel", "+78121111111", "CALL", "tel:+78121111111", null},
		{"email", "guide@city.example", "CHOOSER", null, "title=null"},
		{"site", "https://vk.com/example_group", "VIEW", "https://vk.com/example_group", null},
		{"premium_access", "", "BillingActivity", null, null},
		{"goToDeliveryType", "", "CartDeliveryTypeActivity", null, null},
	};

	/**
	 * The order row for product 101 goes into the file named by Settings, and its handle is closed
	 * before the cart activity is built.
	 */
	@Before
	public void setUp() throws Exception {
		ShippedDb.install(app);
		ContentValues order = new ContentValues();
		order.put("product_id", 101);
		order.put("icon_url", "");
		order.put("amount", 1);
		Orders orders = new Orders(app, new Settings().getDbFileName(app));
		orders.insert(order);
		orders.closeDatabase();
		// The "call" row has an empty value, so its tel: URI comes from this saved telephone
		// preference.
		new MyPreferencesManager(app).saveStringPreferences("telephone", "+78120000000");
		ShippedDb.addBrowser(app);
		cart = Robolectric.buildActivity(BusketActivity.class).setup().get();
	}

	@Test
	public void everyActionStartsItsTargetWithItsExtras() {
		for (String[] a : ACTIONS) {
			new IntentChooser(cart, a[0], a[1], "T");
			// getNextStartedActivity consumes the intent, so each row sees only the intent its own
			// call started.
			Intent started = shadowOf(cart).getNextStartedActivity();
			// Explicit intents are compared by simple class name, and implicit ones by the part of
			// the action after the last dot: android.intent.action.VIEW becomes VIEW.
			String target = started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
			assertEquals(a[0], a[2], target.substring(target.lastIndexOf('.') + 1));
			assertEquals(a[0], a[3], started.getDataString());
			// Actions that set their own title skip the common title and url checks.
			if (a[4] == null || !a[4].startsWith("title=")) {
				assertEquals(a[0], "T", started.getStringExtra("title"));
				assertEquals(a[0], a[1], started.getStringExtra("url"));
			}
			if (a[4] != null) {
				// Splitting on '=' yields key and value. A subject without '=' stays whole, and
				// the '@' in the mailto data is expected encoded as %40.
				String[] extra = a[4].split("=");
				assertEquals(a[0], extra[1], String.valueOf(started.getExtras() == null ? null : started.getExtras().get(extra[0])));
			}
		}
		// None of the table's actions may fall through to the update dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unknownActionAsksForAnUpdate() {
		// An action name missing from the table starts no intent and shows the update prompt.
		new IntentChooser(cart, "coupon_of_the_day", "", "T");
		assertNull(shadowOf(cart).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.start_update_requited), shadowOf(dialog).getMessage());
	}
}
