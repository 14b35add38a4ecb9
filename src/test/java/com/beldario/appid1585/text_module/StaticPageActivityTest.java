/*
 * Checks under Robolectric that a "static" row added to the installed left-menu database opens
 * StaticPageActivity from the settings screen's drawer. It also checks that the page shows the
 * text served by the server from StandInServer.start, with the row's name as its title. A stored
 * order makes the cart badge read 1, and a click on the badge starts BusketActivity.
 */
package com.beldario.appid1585.text_module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.cart_module.BusketActivity;
import com.beldario.appid1585.database.LeftMenu;
import com.beldario.appid1585.database.Orders;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.ShippedDb;
import com.beldario.appid1585.menu.CartBadgeView;
import com.beldario.appid1585.preferences.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StaticPageActivityTest {

	/**
	 * JUnit runs this after the test even when an assertion fails, so the server started inside
	 * the test is always stopped.
	 */
	@After
	public void stopServer() {
		StandInServer.stop();
	}

	/**
	 * Depth-first search of the view tree that returns the first CartBadgeView found, or null when
	 * no view below v is one.
	 */
	private static CartBadgeView badge(View v) {
		if (v instanceof CartBadgeView) return (CartBadgeView) v;
		// The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
		// through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CartBadgeView found = badge(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void drawerRowOpensTheServersPageWithTheCartBadge() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		ShippedDb.install(app);
		// LeftMenu and Orders below both write into the file this name points to.
		String db = new Settings().getDbFileName(app);
		ContentValues row = new ContentValues();
		row.put("item_name", "About the city");
		row.put("item_type", "static");
		row.put("item_url", "http://app-server.example/api/getPage/id/1/lang/en");
		row.put("button_index", 9);
		new LeftMenu(app, db).insert(row);
		ContentValues order = new ContentValues();
		order.put("product_id", 101);
		order.put("icon_url", "");
		// Exactly one order row is inserted here, which is why the badge is expected to read "1"
		// further down.
		new Orders(app, db).insert(order);
		new MyPreferencesManager(app).saveIntPreferences("showCart", 1);
		Settings.showCart = -1;

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((ListView) settings.findViewById(R.id.left_drawer)).performItemClick(null, 7, 0);
		// Robolectric records the intent the click started instead of launching it, so the test
		// builds StaticPageActivity from that intent itself.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		StaticPageActivity page = Robolectric.buildActivity(StaticPageActivity.class, intent).setup().get();
		final TextView text = (TextView) page.findViewById(R.id.static_text);
		// The text view is polled until it is non-empty, because the exact-text assertion below
		// needs the loaded page text.
		ShippedDb.waitFor(() -> text.length() > 0);
		assertEquals("The city stands on the delta of the river, on more than forty islands.", text.getText().toString());
		assertEquals("About the city", ((TextView) page.findViewById(R.id.static_title)).getText().toString());

		CartBadgeView cart = badge(page.getWindow().getDecorView());
		// The badge's third child is read as its count text.
		assertEquals("1", ((TextView) cart.getChildAt(2)).getText().toString());
		cart.performClick();
		assertEquals(BusketActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
