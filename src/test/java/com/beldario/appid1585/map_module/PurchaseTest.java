/*
 * Tests of the paid offline map and of the premium screen's billing. store() binds a given billing
 * service for the platform's in-app billing intent. Before each test, data() repeats
 * OfflineMapTest's setup and runs the app's launch against StandInServer, which loads the start
 * data. The tests cover the free-try countdown, a purchase the unpaid store refuses, and a store
 * that already reports the offline map as bought.
 */
package com.beldario.appid1585.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.UnpaidBillingService;
import com.beldario.appid1585.R;
import com.beldario.appid1585.billing.BillingActivity;
import com.beldario.appid1585.start.LaunchTest;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The store behind billing is the unpaid stand-in; only PaidBillingService here answers paid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/** Test only: the store stand-in for a user who owns the offline map access. */
	static class PaidBillingService extends UnpaidBillingService {
		/**
		 * The purchases from the parent service are taken, then the offline map product is
		 * appended to them.
		 */
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
			// The item list and the data list gain one entry each, at the same end, so they stay
			// aligned index by index.
			owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("offline_map_access1585");
			owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"offline_map_access1585\"}");
			return owned;
		}
	}

	@Before
	public void data() throws Exception {
		// The map database, the offline map name and the map file are the ones OfflineMapTest's
		// setup uses.
		new OfflineMapTest().data();
		// Saint Petersburg's start data: its offline map is paid for users whose language is not its own (ru).
		StandInServer.start();
		// The launch runs only while StandInServer is up, and the server is stopped again at once.
		LaunchTest.launch();
		StandInServer.stop();
	}

	/** The store the platform binds for the billing intent. */
	static void store(UnpaidBillingService service) {
		// The intent uses the billing action and package that the app's billing code binds to.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The shadow application hands this component and service to any bindService call made
		// with this intent.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), service);
	}

	/**
	 * Each step that opens a dialog is checked through the newest one.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static String text(int id) {
		return MapTestData.context().getString(id);
	}

	static ActivityController<BillingActivity> premium() {
		// The premium screen is opened with a null url and title.
		return MapTestData.choose(MapTestData.from(), BillingActivity.class, "premium_access", null, null);
	}

	@Test
	public void offlineMapOffersFreeTriesUntilTheFifthShowingThenOnlyBuyOrCancel() {
		store(new UnpaidBillingService());
		// With the counter preset to 3, this opening offers one last free try. The next opening
		// shows only the buy message.
		OfflineMapTest.prefs().saveIntPreferences("offline_map_show_calculate_counter", 3);
		MapActivity screen = OfflineMapTest.openOffline().get();
		assertEquals(text(R.string.buy_access_or_use_it_free), message());
		assertEquals("Try for free (1)", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button here is the free try, so the offline map stays shown.
		MapDownloadTest.click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.offlineMapFragment.isVisible());

		// Going to the list and back counts as a new showing of the offline map.
		screen.findViewById(R.id.map_switch_to_list).performClick();
		screen.findViewById(R.id.map_switch_to_offline_map).performClick();
		MapTestData.idle();
		assertEquals(text(R.string.click_buy), message());
		// Now the negative button only cancels, and the screen falls back to the online map.
		MapDownloadTest.click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.onlineMapFragment.isVisible());
		// The access flag stays 0 because nothing was bought.
		assertEquals(0, OfflineMapTest.prefs().loadIntPreferences("offline_map_access"));
	}

	@Test
	public void premiumPurchaseFailsAtTheUnpaidStoreAndStaysUnpaid() throws Exception {
		store(new UnpaidBillingService());
		ActivityController<BillingActivity> screen = premium();
		// The offer text is the string resource followed by ", offline map.".
		assertEquals(text(R.string.but_premium_you_will_get) + ", offline map.", message());
		MapDownloadTest.click(DialogInterface.BUTTON_POSITIVE);
		// The unpaid store's answer arrives asynchronously, so the test waits until the dialog
		// shows the billing error.
		MapDownloadTest.waitFor(() -> message().equals("Billing error!"));
		MapDownloadTest.click(DialogInterface.BUTTON_POSITIVE);
		// Confirming the error dialog ends the premium screen.
		assertTrue(screen.get().isFinishing());
		assertEquals(0, OfflineMapTest.prefs().loadIntPreferences("offline_map_access"));
	}

	@Test
	public void aPaidStoreUnlocksTheOfflineMapAndPremiumIsAlreadyOwned() {
		store(new PaidBillingService());
		OfflineMapTest.openOffline();
		// A store that lists the product unlocks the map without showing the purchase dialog, and
		// saves access as 1.
		assertFalse(dialog().isShowing());
		assertEquals(1, OfflineMapTest.prefs().loadIntPreferences("offline_map_access"));

		premium();
		// One second of main-looper time runs the screen's pending start-up work before the button
		// is clicked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		MapDownloadTest.click(DialogInterface.BUTTON_POSITIVE);
		// The paid store already reports the product, so the screen answers that premium is
		// already owned.
		assertEquals(text(R.string.you_already_premium), message());
	}
}
