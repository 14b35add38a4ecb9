/*
 * Checks under Robolectric that a "webview" row added to the left-menu database opens WebActivity
 * from the settings screen's drawer. WebActivity must load the row's URL into its WebView and use
 * the row's name as the action bar title. The WebView must sit two levels under the activity's
 * drawer, whose list must hold 9 entries. Driving the page client through two starts and one
 * finish must leave the WebView's child count where it began.
 */
package com.beldario.appid1585.web_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.LeftMenu;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.ShippedDb;
import com.beldario.appid1585.preferences.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void drawerRowOpensThePageOnTheDrawerScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShippedDb.install(app);
		ContentValues row = new ContentValues();
		row.put("item_name", "Tickets");
		row.put("item_type", "webview");
		row.put("item_url", "http://city.example/tickets");
		row.put("button_index", 9);
		LeftMenu table = new LeftMenu(app, new Settings().getDbFileName(app));
		table.insert(row);
		table.closeDatabase();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((ListView) settings.findViewById(R.id.left_drawer)).performItemClick(null, 7, 0);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView page = (WebView) web.findViewById(R.id.web_webView);
		// Robolectric's WebView shadow records the URL given to it without fetching it, which is
		// what this compares.
		assertEquals("http://city.example/tickets", shadowOf(page).getLastLoadedUrl());
		assertEquals("Tickets", web.getSupportActionBar().getTitle());
		// The WebView's grandparent must be the very drawer object held in mDrawer, not just an
		// equal view.
		assertSame(web.mDrawer, ((View) page.getParent()).getParent());
		assertEquals(9, ((ListView) web.findViewById(R.id.left_drawer)).getCount());

		// a redirect starts the page twice before it finishes; no spinner overlay is left over it
		int children = page.getChildCount();
		// The client the activity installed is taken from the shadow and its callbacks are invoked
		// directly to play the redirect.
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.onPageStarted(page, "http://city.example/tickets", null);
		client.onPageStarted(page, "http://city.example/tickets/", null);
		client.onPageFinished(page, "http://city.example/tickets/");
		// Equality with the count taken before the callbacks means anything added to the WebView
		// on each start has been removed by the single finish.
		assertEquals(children, page.getChildCount());
	}
}
