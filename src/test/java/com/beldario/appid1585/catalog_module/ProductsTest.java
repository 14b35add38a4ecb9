/*
 * Tests of the catalog. ProductsActivity lists the products of a server category, ProductsAdapter
 * draws each row, and ProductPageActivity shows one product with footer panels, a call action and
 * add-to-cart. Screens are opened the way a menu row opens them: an IntentChooser starts them from
 * a bare host activity, and the test builds them from the recorded intent. Settings.showCart is
 * static and one test sets it, so tearDown sets it back to -1 so later tests do not see that
 * value.
 */
package com.beldario.appid1585.catalog_module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.cart_module.BusketActivity;
import com.beldario.appid1585.database.Orders;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.ShippedDb;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
	Application app = RuntimeEnvironment.getApplication();
	/** The screen the list is opened from (a menu row calls IntentChooser "product"). */
	Activity host;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		ShippedDb.install(app);
		host = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		Settings.showCart = -1;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheServersProductsAndATapOpensThePage() throws Exception {
		// The "product" type with a category address opens ProductsActivity for that category.
		new IntentChooser(host, "product", "http://app-server.example/api/getProducts/category/1/lang/ru", "Сувениры");
		ProductsActivity list = Robolectric.buildActivity(ProductsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView lv = list.findViewById(R.id.products_listview);
		ShippedDb.waitFor(() -> lv.getChildCount() == 3);
		View first = lv.getChildAt(0);
		// The first product has both a price and a special price. Row 1 has no special price, so
		// that view is GONE.
		assertEquals("Матрёшка 1200 руб. 990 руб.", text(first, R.id.products_listview_title) + " "
				+ text(first, R.id.products_listview_price) + " " + text(first, R.id.products_listview_special_price));
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.products_listview_special_price).getVisibility());
		first.findViewById(R.id.products_listview_main).performClick();
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(ProductPageActivity.class.getName(), page.getComponent().getClassName());
		// The page intent carries the product address built from item id 101.
		assertEquals("http://app-server.example/api/getProduct/id/101/lang/ru", page.getStringExtra("url"));
	}

	@Test
	public void recycledRowShowsThePricesOfItsNewItem() throws Exception {
		// The first item has empty prices and the second has both prices.
		JSONArray items = (JSONArray) new JSONParser().parse("[{\"title\": \"Открытка\", \"price\": \"\", \"special_price\": \"\", \"pic_url\": \"\", \"item_url\": \"\"},"
				+ " {\"title\": \"Матрёшка\", \"price\": \"1200 руб.\", \"special_price\": \"990 руб.\", \"pic_url\": \"\", \"item_url\": \"\"}]");
		ProductsAdapter adapter = new ProductsAdapter(host, items);
		// The second item reuses the row inflated for the first item. The reused row must show
		// again the price views that the first item's empty prices left hidden.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.products_listview_price).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.products_listview_special_price).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.products_listview_line).getVisibility());
	}

	@Test
	public void pageShowsTheProductItsPanelsCallsAndAddsToTheCartOnce() throws Exception {
		// With showCart set to 1, the page shows the cart action whose badge is checked at the
		// end.
		Settings.showCart = 1;
		// The call button dials this saved number, as a tel: intent.
		new MyPreferencesManager(app).saveStringPreferences("telephone", "+78120000000");
		ShippedDb.addBrowser(app);
		new IntentChooser(host, "product_page", "http://app-server.example/api/getProduct/id/101/lang/ru", "");
		ProductPageActivity page = Robolectric.buildActivity(ProductPageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		View screen = page.getWindow().getDecorView();
		ViewGroup footer = page.findViewById(R.id.product_page_bottom_footer);
		// Once the product loads, the footer holds four controls, used here by index: parameters,
		// description, call and add to cart.
		ShippedDb.waitFor(() -> footer.getChildCount() == 4);
		assertEquals("Матрёшка 1200 руб. 990 руб.", text(screen, R.id.product_page_title) + " "
				+ text(screen, R.id.product_page_price) + " " + text(screen, R.id.product_page_special_price));
		ViewGroup panel = page.findViewById(R.id.product_page_params);
		footer.getChildAt(0).performClick();
		assertEquals("Размер: 15 cm", ((TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, panel.getVisibility());
		footer.getChildAt(1).performClick();
		assertEquals("Пять деревянных кукол, расписанных вручную.", ((TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getText().toString());
		footer.getChildAt(2).performClick();
		assertEquals("tel:+78120000000", shadowOf(page).getNextStartedActivity().getDataString());

		// The second tap finds the product already in the cart. It shows the already-added dialog
		// and stores no second row.
		footer.getChildAt(3).performClick();
		footer.getChildAt(3).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Товар уже добавлен в корзину!", shadowOf(dialog).getMessage());
		Orders orders = new Orders(app, new Settings().getDbFileName(app));
		java.util.HashMap<String, String> row = orders.select(new String[] {"product_id", "product_name", "price", "amount"}).get(0);
		assertEquals("101 Матрёшка 1200 руб. 1", row.get("product_id") + " " + row.get("product_name") + " " + row.get("price") + " " + row.get("amount"));
		assertEquals(1, orders.select(new String[] {"id"}).size());
		// The cart item's action view shows the row count in its third child. Clicking the item
		// opens BusketActivity.
		ViewGroup badge = (ViewGroup) shadowOf(page).getOptionsMenu().findItem(R.id.action_menu).getActionView();
		assertEquals("1", ((TextView) badge.getChildAt(2)).getText().toString());
		shadowOf(page).clickMenuItem(R.id.action_menu);
		assertEquals(BusketActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
