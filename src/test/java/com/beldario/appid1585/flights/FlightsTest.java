package com.beldario.appid1585.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.SpiceBinding;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.ShippedDb;
import com.beldario.appid1585.network.FlightsGetResultsService;
import com.beldario.appid1585.network.JsonSpiceService;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FlightsTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * The server is cleared so that posted().get(0) is this test's request. The main database and
	 * both request services are set up before any activity is built.
	 */
	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		StandInServer.clear();
		ShippedDb.install(app);
		SpiceBinding.bind(JsonSpiceService.class);
		SpiceBinding.bind(FlightsGetResultsService.class);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/** The search form as the "flights" menu row opens it, once the user's city is known (or not). */
	FlightsSearchActivity open() throws Exception {
		// A plain host activity lets IntentChooser start the search screen. That started intent is
		// then built into the real activity.
		Activity host = Robolectric.setupActivity(Activity.class);
		new IntentChooser(host, "flights", "", "Flights");
		FlightsSearchActivity a = Robolectric.buildActivity(FlightsSearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		Spinner origin = a.findViewById(R.id.flights_search_origin);
		// Position 2 of the origin spinner is taken as the user's city having been filled in.
		ShippedDb.waitFor(() -> origin.getSelectedItemPosition() == 2);
		return a;
	}

	/**
	 * Months are zero-based, so updateDate(2030, 4, 1) means 1 May 2030, which is sent as
	 * "2030-05-01". Idling the looper lets the dialog's listener write the date before the next
	 * step.
	 */
	static void pick(Activity a, int button, int day) {
		a.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.updateDate(2030, 4, day);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Searches, follows to the results and waits for the given number of rows. */
	ListView search(FlightsSearchActivity a, int rows) throws Exception {
		// peekNextStartedActivity does not consume the intent, so the same intent can still be
		// taken by getNextStartedActivity.
		a.findViewById(R.id.flights_search_button).performClick();
		ShippedDb.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		ListView list = Robolectric.buildActivity(FlightsResultActivity.class, next).setup().get().findViewById(R.id.flights_result_listview);
		ShippedDb.waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/** Row i as the list shows it. */
	static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate and fill a fresh row.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String md5(String s) throws Exception {
		// The signum of 1 makes the digest read as unsigned, and %032x pads the hash back to 32
		// hex digits when it has leading zeros.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	@Test
	public void searchFromTheUsersCityPostsTheSignedRequestAndShowsTheFlights() throws Exception {
		FlightsSearchActivity a = open();
		pick(a, R.id.flights_search_departure_date, 1);
		ListView list = search(a, 2);
		StandInServer.Posted sent = StandInServer.posted().get(0);
		// The signature ends with the caller's IP as the server saw it, so the expected hash is
		// built from that same value.
		String ip = sent.remoteIp;
		assertTrue(sent.body, sent.body.contains("\"segments\":[{\"date\":\"2030-05-01\",\"destination\":\"MOW\",\"origin\":\"LED\"}]"));
		// The signed string joins token, host, locale, marker, the numeric fields, date,
		// destination, origin and trip class with colons. Date, destination and origin come in the
		// same order as the keys of the segments JSON.
		assertTrue(sent.body, sent.body.contains("\"signature\":\""
				+ md5("YOUR_API_TOKEN:partner-site.example:en:YOUR_MARKER:1:0:0:2030-05-01:MOW:LED:Y:" + ip) + "\""));
		View first = row(list, 0), second = row(list, 1);
		// The first row joins its price, title and first departure name.
		assertEquals("3600 RUB S7 Airlines Saint Petersburg", text(first, R.id.flights_result_item_price_value) + " "
				+ text(first, R.id.flights_result_item_title) + " " + text(first, R.id.flights_result_item_departure_name_1));
		assertEquals("4200 RUB Aeroflot", text(second, R.id.flights_result_item_price_value) + " " + text(second, R.id.flights_result_item_title));
	}

	@Test
	public void roundTripInBusinessIsSentAsSuchAndSortedByPrice() throws Exception {
		FlightsSearchActivity a = open();
		pick(a, R.id.flights_search_departure_date, 1);
		// Adding a return date on day 8 (2030-05-08) makes a round trip, which yields four result
		// rows here.
		pick(a, R.id.flights_search_return_date, 8);
		((Spinner) a.findViewById(R.id.flights_search_class)).setSelection(1);
		ListView list = search(a, 4);
		assertTrue(StandInServer.posted().get(0).body.contains("\"trip_class\":\"C\""));
		String prices = "";
		// The prices are joined with ';' so that one assertion checks both the values and their
		// ascending order.
		for (int i = 0; i < 4; i++) prices += text(row(list, i), R.id.flights_result_item_price_value) + ";";
		assertEquals("21300 RUB;23100 RUB;23700 RUB;25500 RUB;", prices);
		// A round-trip row shows its second block.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.flights_result_block_2).getVisibility());
	}

	@Test
	public void failedRequestsSaySo() throws Exception {
		// The results screen is given a search id the server does not know, and that failure shows
		// network_error in the empty view.
		FlightsResultActivity results = Robolectric.buildActivity(FlightsResultActivity.class,
				new Intent(app, FlightsResultActivity.class).putExtra("search_id", "unknown")).setup().get();
		TextView empty = results.findViewById(R.id.flights_result_empty);
		ShippedDb.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.network_error), empty.getText().toString());

		// With the server stopped, the search request cannot connect, and the search screen
		// reports the failure in a toast. This half does not wait for the origin spinner.
		StandInServer.stop();
		Activity host = Robolectric.setupActivity(Activity.class);
		new IntentChooser(host, "flights", "", "Flights");
		FlightsSearchActivity a = Robolectric.buildActivity(FlightsSearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		pick(a, R.id.flights_search_departure_date, 1);
		a.findViewById(R.id.flights_search_button).performClick();
		ShippedDb.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
