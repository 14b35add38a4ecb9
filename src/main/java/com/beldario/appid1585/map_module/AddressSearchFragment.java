/*
 * Runs the address search tab: keystrokes handled by the listener classes update query and start
 * either an offline lookup or an online geocode. Online, a Bing request goes out through MyTaskGet
 * and comes back to onAddressesLoaded. An empty or unreadable Bing reply falls through to
 * searchYandex, whose reply reaches onYandexResult. That ends in a SearchAddressAdapter list or a
 * "nothing found" dialog. Offline, AddressSearchTask uses fetchAddressesOffline or fetchAddresses,
 * which both read the shared query field. The loader view stays visible from each online request
 * until a reply hides it, and searchState limits dialogs to one until it is reset.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.AddressTable;
import com.beldario.appid1585.database.AddressVirtualTable;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.network.address_search.AddressBingSearchRequest;
import com.beldario.appid1585.network.address_search.AddressBingSearchService;
import com.beldario.appid1585.network.address_search.AddressYandexSearchService;
import com.beldario.appid1585.network.address_search.BingResultParser;
import com.beldario.appid1585.network.address_search.YandexResultParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Address tab of SearchActivity. Past three letters every change searches, offline in the guide's
 * address table (AddressSearchTask) or online: first the Bing geocoder (MyTaskGet type
 * "AddressSearchFragment", which also reports network errors), then Yandex when Bing finds
 * nothing ("AddressSearchFragment_Yandex"). Found places are listed by SearchAddressAdapter.
 */
public class AddressSearchFragment extends Fragment {

	/**
	 * Both offline queries select these columns, giving rows with the keys that AddressListAdapter
	 * reads.
	 */
	static final String[] ADDRESS_COLUMNS = {"name", "msa_address", "latitude", "longitude", "server_id"};
	/**
	 * Passed as the SQL limit string, so an offline search returns at most 50 rows.
	 */
	static final String LIMIT = "50";

	/**
	 * A search runs on every key, so a "nothing found" or network dialog is shown once; focusing
	 * the search field again allows the next one.
	 */
	static class SearchState {
		/**
		 * Set when either dialog opens; reset() clears it so a later search may show one again.
		 */
		boolean dialogShown;

		void reset() {
			dialogShown = false;
		}
	}

	final String tag = "AddressSearchFragment";
	SearchActivity activity;
	EasyTracker analytics;
	View rootView;
	EditText searchEdit;
	CompoundButton onlineCheck, offlineCheck;
	View hintView;
	View loader;
	AbsListView resultList;
	/**
	 * Every search path reads the current value: Bing, Yandex and both offline queries.
	 */
	String query = "";
	final SearchState searchState = new SearchState();

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// Throws ClassCastException if the host is not a SearchActivity. The fragment then stores
		// itself on the activity's addressSearchFragment field.
		activity = (SearchActivity) a;
		activity.addressSearchFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		analytics = EasyTracker.getInstance(activity);
		// One analytics event is sent each time the view is created, not once per search.
		analytics.send(MapBuilder.createEvent("search", "address search", "loads", null).build());

		rootView = inflater.inflate(R.layout.search_address, container, false);
		LinearLayout toolbar = (LinearLayout) rootView.findViewById(R.id.search_address_toolbar);
		toolbar.setBackgroundColor(new ColorsManager(activity).getTitleColor());
		searchEdit = (EditText) rootView.findViewById(R.id.search_address_edit_text);
		onlineCheck = (CompoundButton) rootView.findViewById(R.id.search_address_online);
		offlineCheck = (CompoundButton) rootView.findViewById(R.id.search_address_offline);
		hintView = rootView.findViewById(R.id.search_address_hint);
		loader = rootView.findViewById(R.id.search_address_loader);
		resultList = (AbsListView) rootView.findViewById(R.id.search_address_listview);

		// Each listener receives the fragment and works through its fields and methods.
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
		searchEdit.setOnFocusChangeListener(new SearchFocusChangeListener(this));
		onlineCheck.setOnClickListener(new OnlineCheckListener(this));
		offlineCheck.setOnClickListener(new OfflineCheckListener(this));

		// Offline first when the guide has its own addresses.
		boolean offline = hasOfflineAddresses();
		// The two checks start as opposites, and the checked one is highlighted in Lavender while
		// the other is white.
		offlineCheck.setChecked(offline);
		onlineCheck.setChecked(!offline);
		(offline ? offlineCheck : onlineCheck).setBackgroundColor(getResources().getColor(R.color.Lavender));
		(offline ? onlineCheck : offlineCheck).setBackgroundColor(Color.WHITE);
		return rootView;
	}

	private boolean hasOfflineAddresses() {
		// The full-text table is checked first and the plain table only when it is absent; each
		// database is closed right after its check.
		AddressVirtualTable virtualTable = new AddressVirtualTable(activity, activity.mainDbFileName);
		boolean exists = virtualTable.isTableExistsWithoutCreating();
		virtualTable.closeDatabase();
		if (!exists) {
			AddressTable table = new AddressTable(activity, activity.mainDbFileName);
			exists = table.isTableExistsWithoutCreating();
			table.closeDatabase();
		}
		return exists;
	}

	void searchOffline() {
		new AddressSearchTask(this).execute();
	}

	void searchOnline() {
		// The loader stays visible until onAddressesLoaded or a later step hides it.
		hintView.setVisibility(View.GONE);
		loader.setVisibility(View.VISIBLE);
		Location location = activity.locationProvider.getLocation();
		// Gives e.g. "52.5,13.4"; with no location fix the userLocation parameter is left out
		// entirely.
		String userLocation = location == null ? null : location.getLatitude() + "," + location.getLongitude();
		// A key is chosen at random on each search; an empty keys array would make nextInt throw
		// IllegalArgumentException.
		String[] keys = new AddressBingSearchRequest(query, userLocation).keys;
		String url = AddressBingSearchService.BASE_URL + "/REST/v1/Locations/?query=" + encode(query)
				+ (userLocation == null ? "" : "&userLocation=" + encode(userLocation))
				+ "&culture=" + Locale.getDefault().getLanguage()
				+ "&key=" + keys[new Random().nextInt(keys.length)] + "&maxResults=2";
		new MyTaskGet(activity, "AddressSearchFragment").execute(url);
	}

	/**
	 * The second geocoder, near the user or else near the guide's centre.
	 */
	private void searchYandex() {
		loader.setVisibility(View.VISIBLE);
		Location location = activity.locationProvider.getLocation();
		// Without a fix, the guide's stored centre strings are used instead of the user's
		// position.
		String latitude = location == null ? activity.myPreferencesManager.loadStringPreferences("latitude_center")
				: String.valueOf(location.getLatitude());
		String longitude = location == null ? activity.myPreferencesManager.loadStringPreferences("longitude_center")
				: String.valueOf(location.getLongitude());
		// Yandex takes ll as longitude then latitude, with a 5-by-5 degree span around it. lang is
		// the full locale, e.g. "en_US", while Bing's culture uses only the language, e.g. "en".
		String url = AddressYandexSearchService.BASE_URL + "/1.x/?geocode=" + encode(query)
				+ "&format=json&ll=" + longitude + "," + latitude + "&spn=5,5&lang=" + Locale.getDefault().toString()
				+ "&results=2";
		new MyTaskGet(activity, "AddressSearchFragment_Yandex").execute(url);
	}

	private String encode(String text) {
		try {
			// Spaces become "+". UTF-8 is always supported, so the fallback to raw text is not
			// reached in practice.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * The Bing reply; errorType 0 ok, 1 unreadable, 2 no network.
	 */
	public void onAddressesLoaded(Object result, int errorType) {
		Log.d(tag, "errorType= " + errorType);
		// Only errorType 2 stops the search. Any other null result goes to Yandex, and a non-null
		// result is parsed as Bing even when errorType is 1.
		if (errorType == 2) {
			loader.setVisibility(View.GONE);
			showNetworkError();
		} else if (result == null) {
			searchYandex();
		} else {
			onBingResult(result.toString());
		}
	}

	public void onBingResult(String result) {
		ArrayList<GeocodeResult> addresses = null;
		try {
			// A parser exception is treated like an empty list, so the search falls back to
			// Yandex.
			addresses = new BingResultParser().parseBingAddress(result);
		} catch (RuntimeException e) {
			Log.d(tag, "Bing reply unreadable", e);
		}
		if (addresses != null && addresses.size() > 0) {
			showAddresses(addresses, "Bing");
		} else {
			searchYandex();
		}
	}

	public void onYandexResult(String result) {
		// The loader is hidden first because Yandex is the last online step, whatever the outcome.
		loader.setVisibility(View.GONE);
		ArrayList<GeocodeResult> addresses = null;
		try {
			addresses = new YandexResultParser().parseYandexAddress(result);
		} catch (RuntimeException e) {
			Log.d(tag, "Yandex reply unreadable", e);
		}
		if (addresses != null && addresses.size() > 0) {
			showAddresses(addresses, "Yandex");
		} else {
			showNoResults();
		}
	}

	private void showAddresses(ArrayList<GeocodeResult> addresses, String source) {
		loader.setVisibility(View.GONE);
		resultList.setAdapter(new SearchAddressAdapter(activity, addresses, query, source, activity.locationProvider));
	}

	void showNoResults() {
		// Clears the previous results so an old list does not stay under the dialog.
		resultList.setAdapter(null);
		// isAdded keeps getString and the dialog from running after the fragment is detached,
		// where getString would throw IllegalStateException.
		if (!searchState.dialogShown && isAdded()) {
			searchState.dialogShown = true;
			new AlertDialog.Builder(activity)
					.setMessage(getString(R.string.search_nothing_found))
					.setPositiveButton(getString(R.string.default_ok), new EmptyDialogListener(this))
					.show();
		}
	}

	private void showNetworkError() {
		if (!searchState.dialogShown && isAdded()) {
			// Retry and Cancel both go through listener classes that receive the fragment.
			searchState.dialogShown = true;
			new AlertDialog.Builder(activity)
					.setMessage(getString(R.string.network_error))
					.setPositiveButton(getString(R.string.search_retry), new RetryDialogListener(this))
					.setNegativeButton(getString(R.string.default_cancel), new EmptyDialogListener(this))
					.show();
		}
	}

	/**
	 * Full-text prefix query: every word becomes "word*".
	 */
	SparseArray<HashMap<String, String>> fetchAddressesOffline(AddressVirtualTable table) {
		StringBuilder match = new StringBuilder();
		// Search operator characters become spaces before splitting, e.g. "O'Neil-road" gives "O*
		// Neil* road*". An empty query splits to [""], which the check below skips.
		for (String word : query.replaceAll("[\"'*():^-]", " ").trim().split("\\s+")) {
			if (!word.equals("")) {
				match.append(word).append("* ");
			}
		}
		// A query made only of punctuation returns an empty result without touching the table.
		if (match.length() == 0) {
			return new SparseArray<HashMap<String, String>>();
		}
		// trim drops the trailing space left after the last "word* ".
		return table.select(ADDRESS_COLUMNS, "addr_search_virtual MATCH ?", new String[] {match.toString().trim()},
				null, null, null, LIMIT);
	}

	/**
	 * The plain address table, as typed and capitalised; none when the guide has no such table.
	 */
	SparseArray<HashMap<String, String>> fetchAddresses() {
		SparseArray<HashMap<String, String>> rows = new SparseArray<HashMap<String, String>>();
		String text = query.trim();
		if (text.equals("")) {
			return rows;
		}
		// Two patterns, as typed and with a capital first letter, e.g. "lenin" gives "%lenin%" and
		// "%Lenin%".
		String capitalised = text.substring(0, 1).toUpperCase() + text.substring(1);
		AddressTable table = new AddressTable(activity, activity.mainDbFileName);
		if (table.isTableExistsWithoutCreating()) {
			rows = table.select(ADDRESS_COLUMNS, "msa_address LIKE ? OR msa_address LIKE ?",
					new String[] {"%" + text + "%", "%" + capitalised + "%"}, null, null, null, LIMIT);
		}
		// The table is closed whether or not the query ran; a missing table gives an empty result.
		table.closeDatabase();
		return rows;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is hidden when the tab loses the foreground.
		activity.hideKeyboard();
	}
}
