/*
 * Tests of the cart flow: BusketActivity shows the cart, CartDeliveryTypeActivity collects the
 * delivery type and address, and CartUserDataActivity collects contacts and sends the order. All
 * three read an Orders table that setUp fills with two products. The class runs under
 * ApacheHttpRunner because the order is posted with Apache HttpClient. StandInServer records each
 * post, so a test can read the sent fields, and clear empties that record before each test. Tests
 * that open CartUserDataActivity directly first set its post parameters through the static
 * setPostParams.
 */
package com.beldario.appid1585.cart_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.appid1585.ApacheHttpRunner;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.Orders;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.ShippedDb;
import com.beldario.appid1585.map_module.MapActivity;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(ApacheHttpRunner.class)
public class CartTest {
	Application app = RuntimeEnvironment.getApplication();
	Orders orders;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		StandInServer.clear();
		ShippedDb.install(app);
		// Orders opens the same database file the app uses, so the rows inserted here are the rows
		// the screens read.
		orders = new Orders(app, new Settings().getDbFileName(app));
		// Prices are strings with a currency suffix. Totals add their numbers, so these two rows
		// make 1200 + 250 = 1450.
		add("101", "Матрёшка", "1200 руб.");
		add("102", "Магнит на холодильник", "250 руб.");
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/** A cart row as ProductPageActivity.addToCart writes it. */
	void add(String id, String name, String price) {
		ContentValues values = new ContentValues();
		values.put("product_id", id);
		values.put("product_name", name);
		values.put("price", price);
		// Each new row holds one item and is not yet sent.
		values.put("amount", 1);
		values.put("sent", 0);
		values.put("icon_url", "http://app-server.example/files/product_" + id + ".png");
		orders.insert(values);
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(android.app.Activity screen, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++) ((EditText) screen.findViewById(ids[i])).setText(texts[i]);
	}

	/**
	 * Returns null until a dialog has been shown since the last reset, which lets it serve as a
	 * waitFor condition.
	 */
	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * The field order is name, telephone and email, the order that type fills them in.
	 */
	static final int[] USER = {R.id.busket_userdata_name, R.id.busket_userdata_telephone, R.id.busket_userdata_email};

	@Test
	public void cartChangesAmountsRemovesRowsAndGoesToCheckout() throws Exception {
		BusketActivity cart = Robolectric.buildActivity(BusketActivity.class).setup().get();
		// The total counts items and sums price times amount: 1 + 1 = 2 items and 1200 + 250 =
		// 1450.
		assertEquals("Всего заказов - 2 , на сумму - 1450 руб.", text(cart, R.id.busket_total));
		ListView list = cart.findViewById(R.id.busket_listview);
		ShippedDb.waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(0).findViewById(R.id.busket_item_amount).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("3");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Всего заказов - 4 , на сумму - 3850 руб.", text(cart, R.id.busket_total));
		list.getChildAt(0).findViewById(R.id.busket_item_amount).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("1.5");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Всего заказов - 4 , на сумму - 3850 руб.", text(cart, R.id.busket_total));
		// Removing row 1, the 250 product, leaves 3 × 1200 = 3600 for 3 items, and one row in the
		// table.
		list.getChildAt(1).findViewById(R.id.busket_item_remove).performClick();
		assertEquals("Всего заказов - 3 , на сумму - 3600 руб.", text(cart, R.id.busket_total));
		assertEquals(1, orders.select(new String[] {"id"}).size());

		((ViewGroup) cart.findViewById(R.id.busket_zakaz)).getChildAt(0).performClick();
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(CartDeliveryTypeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void checkoutSendsTheOrderShowsTheAnswerAndEmptiesTheCart() throws Exception {
		CartDeliveryTypeActivity delivery = Robolectric.buildActivity(CartDeliveryTypeActivity.class).setup().get();
		Spinner spinner = delivery.findViewById(R.id.cart_delivery_type_spinner);
		// The delivery types come from the server, so the test waits until the spinner holds three
		// entries.
		ShippedDb.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
		// Selecting entry 1 shows that type's info text, and that type is posted as
		// delivery_type=pickup.
		spinner.setSelection(1);
		ShippedDb.waitFor(() -> text(delivery, R.id.cart_delivery_type_delivery_info).equals("Call +78120000000"));
		assertEquals("Call +78120000000", text(delivery, R.id.cart_delivery_type_delivery_info));
		type(delivery, new int[] {R.id.cart_delivery_type_index, R.id.cart_delivery_type_city, R.id.cart_delivery_type_street,
				R.id.cart_delivery_type_house, R.id.cart_delivery_type_flat}, "191186", "Санкт-Петербург", "Невский", "28", "5");
		delivery.findViewById(R.id.cart_delivery_type_button).performClick();

		// The user-data screen is built from the delivery screen's intent, which carries the
		// collected address forward.
		CartUserDataActivity user = Robolectric.buildActivity(CartUserDataActivity.class, shadowOf(delivery).getNextStartedActivity()).setup().get();
		type(user, USER, "Анна", "+79110000000", "anna@mail.example");
		user.findViewById(R.id.busket_userdata_button).performClick();
		ShippedDb.waitFor(() -> message() != null);
		// The dialog shows the server's answer text.
		assertEquals("order 1: 2 items, 1240", message());
		StringBuilder sent = new StringBuilder();
		// Joins the recorded fields in their posted order: the address fields, then the contacts,
		// app_id and action, then one product_id=amount pair for each cart row.
		for (String[] f : StandInServer.posted().get(0).fields) sent.append(f[0]).append('=').append(f[1]).append(' ');
		assertEquals("delivery_type=pickup index=191186 city=Санкт-Петербург street=Невский house=28 flat=5 name=Анна "
				+ "telephone=+79110000000 email=anna@mail.example app_id=1585 action=send_offer 101=1 102=1 ", sent.toString());
		// After a successful send, the table is empty and the total reads zero.
		assertEquals(0, orders.select(new String[] {"id"}).size());
		assertEquals("Всего заказов - 0 , на сумму - 0 руб., без учета стоимости доставки", text(user, R.id.busket_userdata_total));
	}

	@Test
	public void noDeliveryTypesStillLeadsToTheNextStep() throws Exception {
		CartDeliveryTypeActivity delivery = Robolectric.buildActivity(CartDeliveryTypeActivity.class).setup().get();
		Spinner spinner = delivery.findViewById(R.id.cart_delivery_type_spinner);
		ShippedDb.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
		JSONObject answer = new JSONObject();
		answer.put("delivery_types", new JSONArray());
		// Feeding an empty delivery_types array replaces the server's list. The button must still
		// lead to the user-data step.
		delivery.showDeliveryTypes(answer);
		type(delivery, new int[] {R.id.cart_delivery_type_index, R.id.cart_delivery_type_city, R.id.cart_delivery_type_street,
				R.id.cart_delivery_type_house, R.id.cart_delivery_type_flat}, "191186", "Санкт-Петербург", "Невский", "28", "5");
		delivery.findViewById(R.id.cart_delivery_type_button).performClick();
		assertEquals(CartUserDataActivity.class.getName(), shadowOf(delivery).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aProductWithoutPriceCountsAtCheckout() throws Exception {
		// A row with an empty price adds to the item count, 3, but adds nothing to the sum, which
		// stays 1450.
		add("103", "Открытка", "");
		CartUserDataActivity user = Robolectric.buildActivity(CartUserDataActivity.class).setup().get();
		assertEquals("Всего заказов - 3 , на сумму - 1450 руб., без учета стоимости доставки", text(user, R.id.busket_userdata_total));
	}

	@Test
	public void noCheckoutWithAnEmptyCartOrAnEmptyField() throws Exception {
		CartDeliveryTypeActivity delivery = Robolectric.buildActivity(CartDeliveryTypeActivity.class).setup().get();
		// The flat field is left empty, so the button shows cart_delivery_type_note and starts
		// nothing.
		type(delivery, new int[] {R.id.cart_delivery_type_index, R.id.cart_delivery_type_city, R.id.cart_delivery_type_street,
				R.id.cart_delivery_type_house}, "191186", "Санкт-Петербург", "Невский", "28");
		delivery.findViewById(R.id.cart_delivery_type_button).performClick();
		assertEquals(app.getString(R.string.cart_delivery_type_note), message());
		assertNull(shadowOf(delivery).getNextStartedActivity());

		// With null post parameters, sending shows info_error, and that dialog's OK button starts
		// MapActivity.
		CartUserDataActivity.setPostParams(null);
		CartUserDataActivity user = Robolectric.buildActivity(CartUserDataActivity.class).setup().get();
		user.findViewById(R.id.busket_userdata_button).performClick();
		assertEquals(app.getString(R.string.info_error), message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MapActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		// With an empty parameter list, an empty email still stops the send with the same note.
		CartUserDataActivity.setPostParams(new ArrayList<>());
		type(user, USER, "Анна", "+79110000000", "");
		user.findViewById(R.id.busket_userdata_button).performClick();
		assertEquals(app.getString(R.string.cart_delivery_type_note), message());

		// With every row deleted, checkout shows the empty-cart message and starts no activity.
		orders.delete();
		BusketActivity cart = Robolectric.buildActivity(BusketActivity.class).setup().get();
		((ViewGroup) cart.findViewById(R.id.busket_zakaz)).getChildAt(0).performClick();
		assertEquals("Добавьте хотя бы один товар в Корзину!", message());
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void failedSendKeepsTheCartAndTheNextTapSendsEachFieldOnce() throws Exception {
		// A third row is added, so three rows must survive both sends.
		add("999", "Снятый с продажи товар", "100 руб.");
		CartUserDataActivity.setPostParams(new ArrayList<>());
		CartUserDataActivity user = Robolectric.buildActivity(CartUserDataActivity.class).setup().get();
		type(user, USER, "Анна", "+79110000000", "anna@mail.example");
		// The server is stopped before the tap, so the send fails with network_error and the cart
		// is kept.
		StandInServer.stop();
		user.findViewById(R.id.busket_userdata_button).performClick();
		ShippedDb.waitFor(() -> message() != null);
		assertEquals(app.getString(R.string.network_error), message());
		StandInServer.start();
		// Resetting clears the latest dialog, so message() returns null again and the next wait
		// sees only the new answer.
		ShadowAlertDialog.reset();
		user.findViewById(R.id.busket_userdata_button).performClick();
		ShippedDb.waitFor(() -> message() != null);
		assertEquals("missing or wrong fields", message());
		// Only the second send reaches the server. Its 8 fields are 3 contacts, app_id, action and
		// 3 product amounts, each sent once.
		assertEquals(1, StandInServer.posted().size());
		assertEquals(8, StandInServer.posted().get(0).fields.size());
		// The server rejected the order, so all three rows are still in the table.
		assertEquals(3, orders.select(new String[] {"id"}).size());
	}
}
