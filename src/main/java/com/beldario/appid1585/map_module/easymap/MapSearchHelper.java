package com.beldario.appid1585.map_module.easymap;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.AddressTable;
import com.beldario.appid1585.database.AddressVirtualTable;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.database.MarkersVirtualTable;
import com.beldario.appid1585.database.VersionTable;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.map_module.SearchResult;
import com.beldario.appid1585.network.address_search.AddressBingSearchRequest;
import com.beldario.appid1585.network.address_search.AddressBingSearchService;
import com.beldario.appid1585.network.address_search.AddressYandexSearchRequest;
import com.beldario.appid1585.network.address_search.AddressYandexSearchService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Search behind the easy map toolbar. An empty query shows the history (LoadHistoryTask); a
 * typed query runs CitySearchTask, MarkerSearchTask and AddressSearchTask one after another, each
 * adding to results; the keyboard's search key also asks the Bing geocoder, then Yandex when
 * Bing fails (RoboSpice below Lollipop, MyTaskGet from Lollipop on). A chosen row is saved to
 * the history (SaveResultsTask) and then shown by the activity.
 */
public class MapSearchHelper implements TextWatcher, TextView.OnEditorActionListener {

	final String logTag = "EasyMapActivity";
	static final String LIMIT = "5";
	static final String[] MARKER_COLUMNS = {"name", "latitude", "longitude", "server_id"};
	static final String[] ADDRESS_COLUMNS = {"name", "msa_address", "latitude", "longitude", "server_id"};

	final EasyMapActivity activity;
	final List<SearchResult> results = new ArrayList<SearchResult>();
	/**
	 * Version of the main database ("sqlite" of the version table); from 7 on, map_list carries
	 * type_id and its cities are offered when there is no history.
	 */
	int dbVersion;
	/**
	 * The row chosen last, shown by the activity once it is saved.
	 */
	SearchResult selected;

	String query = "";
	String onlineQuery = "";
	boolean chainRunning;
	boolean pending;
	int onlineRunning;

	MapSearchHelper(EasyMapActivity activity) {
		this.activity = activity;
		VersionTable versionTable = new VersionTable(activity, activity.mainDbFileName);
		if (versionTable.isTableExistsWithoutCreating()) {
			SparseArray<HashMap<String, String>> rows = versionTable.select(new String[] {"sqlite"});
			if (rows.size() > 0) {
				try {
					dbVersion = Integer.parseInt(rows.get(0).get("sqlite"));
				} catch (NumberFormatException e) {
					dbVersion = 0;
				}
			}
		}
		versionTable.closeDatabase();
	}

	/**
	 * Starts a search, or queues it until the running one has finished.
	 */
	void search(String text) {
		query = text;
		if (chainRunning) {
			pending = true;
		} else {
			startSearch();
		}
	}

	private void startSearch() {
		pending = false;
		chainRunning = true;
		results.clear();
		activity.searchController.searchLoader.setVisibility(View.VISIBLE);
		if (query.equals("")) {
			new LoadHistoryTask(this).execute();
		} else {
			new CitySearchTask(this, query).execute();
		}
	}

	void afterCitySearch(String text) {
		if (pending) {
			startSearch();
			return;
		}
		new MarkerSearchTask(this, text).execute();
	}

	void afterMarkerSearch(String text) {
		if (pending) {
			startSearch();
			return;
		}
		new AddressSearchTask(this, text).execute();
	}

	/**
	 * Shows results as rows under the toolbar. keepLoader leaves the loader turning; it also turns
	 * while a geocoder request is out.
	 */
	void publishResults(boolean keepLoader) {
		if (chainRunning) {
			chainRunning = false;
			if (pending) {
				startSearch();
				return;
			}
		}
		EasyMapSearchController controller = activity.searchController;
		if (controller == null || controller.searchClosed) {
			return;
		}
		ViewGroup container = activity.searchResults;
		container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (SearchResult item : results) {
			View row = inflater.inflate(R.layout.easy_map_search_item, container, false);
			((TextView) row.findViewById(R.id.easy_map_search_item_name)).setText(item.getName());
			((TextView) row.findViewById(R.id.easy_map_search_item_address)).setText(item.getAddress());
			((ImageView) row.findViewById(R.id.easy_map_search_item_icon)).setImageResource(item.isHistory()
					? android.R.drawable.ic_menu_recent_history : android.R.drawable.ic_menu_search);
			row.setOnClickListener(new ResultClickListener(this, item.getName(), String.valueOf(item.getLatitude()),
					String.valueOf(item.getLongitude()), item.getServerId(), item.getMapId(), item.getAddress()));
			container.addView(row);
		}
		boolean loading = keepLoader || chainRunning || onlineRunning > 0;
		if (results.isEmpty() && !query.equals("") && !loading) {
			View row = inflater.inflate(R.layout.easy_map_search_item, container, false);
			((TextView) row.findViewById(R.id.easy_map_search_item_name)).setText(R.string.easy_map_nothing_found);
			container.addView(row);
		}
		container.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		((View) container.getParent()).bringToFront();
		controller.searchLoader.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/**
	 * Full-text prefix query for the fts4 tables: every word becomes "word*".
	 */
	private String toMatchQuery(String text) {
		StringBuilder match = new StringBuilder();
		for (String word : text.replaceAll("[\"'*():^-]", " ").trim().split("\\s+")) {
			if (!word.equals("")) {
				match.append(word).append("* ");
			}
		}
		return match.toString().trim();
	}

	private String capitalize(String text) {
		return text.equals("") ? text : text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	SparseArray<HashMap<String, String>> searchMarkersVirtualTable(String text, MarkersVirtualTable table) {
		String match = toMatchQuery(text);
		if (match.equals("")) {
			return new SparseArray<HashMap<String, String>>();
		}
		return table.select(MARKER_COLUMNS, "markers_virtual MATCH ?", new String[] {match}, null, null, null, LIMIT);
	}

	/**
	 * Languages the fts tokenizer does not split well are searched by substring, as typed and
	 * capitalised.
	 */
	SparseArray<HashMap<String, String>> searchMarkersVirtualTableLocalized(String text, MarkersVirtualTable table) {
		return table.select(MARKER_COLUMNS, "name LIKE ? OR name LIKE ?",
				new String[] {"%" + text + "%", "%" + capitalize(text) + "%"}, null, null, null, LIMIT);
	}

	SparseArray<HashMap<String, String>> searchMarkersTable(String text, MarkersTable table) {
		return table.select(MARKER_COLUMNS, "name LIKE ? OR name LIKE ?",
				new String[] {"%" + text + "%", "%" + capitalize(text) + "%"}, null, null, null, LIMIT);
	}

	SparseArray<HashMap<String, String>> searchAddressVirtualTable(String text, AddressVirtualTable table) {
		String match = toMatchQuery(text);
		if (match.equals("")) {
			return new SparseArray<HashMap<String, String>>();
		}
		return table.select(ADDRESS_COLUMNS, "addr_search_virtual MATCH ?", new String[] {match}, null, null, null, LIMIT);
	}

	/**
	 * Plain address table of the main database; none when the file has no such table.
	 */
	SparseArray<HashMap<String, String>> searchAddressTable(String text) {
		SparseArray<HashMap<String, String>> rows = new SparseArray<HashMap<String, String>>();
		AddressTable table = new AddressTable(activity, activity.mainDbFileName);
		if (table.isTableExistsWithoutCreating()) {
			rows = table.select(ADDRESS_COLUMNS, "msa_address LIKE ? OR msa_address LIKE ?",
					new String[] {"%" + text + "%", "%" + capitalize(text) + "%"}, null, null, null, LIMIT);
		}
		table.closeDatabase();
		return rows;
	}

	/**
	 * Asks the geocoders for the current query; their places are added to the shown results.
	 */
	void searchOnline() {
		if (query.equals("")) {
			return;
		}
		onlineQuery = query;
		onlineRunning++;
		activity.searchController.searchLoader.setVisibility(View.VISIBLE);
		Location location = activity.getUserLocation();
		String userLocation = location == null ? null : location.getLatitude() + "," + location.getLongitude();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			activity.bingSpiceManager.execute(new AddressBingSearchRequest(onlineQuery, userLocation), new BingRequestListener(activity));
		} else {
			String[] keys = new AddressBingSearchRequest(onlineQuery, userLocation).keys;
			String url = AddressBingSearchService.BASE_URL + "/REST/v1/Locations/?query=" + encode(onlineQuery)
					+ (userLocation == null ? "" : "&userLocation=" + encode(userLocation))
					+ "&culture=" + Locale.getDefault().getLanguage()
					+ "&key=" + keys[new Random().nextInt(keys.length)] + "&maxResults=2";
			new MyTaskGet(activity, "EasyMapActivity_Bing").execute(url);
		}
	}

	/**
	 * Bing gave nothing: the same query goes to Yandex, near the user or else the map centre.
	 */
	void onBingError() {
		Location location = activity.getUserLocation();
		String latitude = location == null ? activity.myPreferencesManager.loadStringPreferences("latitude_center")
				: String.valueOf(location.getLatitude());
		String longitude = location == null ? activity.myPreferencesManager.loadStringPreferences("longitude_center")
				: String.valueOf(location.getLongitude());
		String lang = Locale.getDefault().toString();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			activity.yandexSpiceManager.execute(new AddressYandexSearchRequest(onlineQuery, latitude, longitude, lang),
					new YandexRequestListener(activity));
		} else {
			String url = AddressYandexSearchService.BASE_URL + "/1.x/?geocode=" + encode(onlineQuery)
					+ "&format=json&ll=" + longitude + "," + latitude + "&spn=5,5&lang=" + lang + "&results=2";
			new MyTaskGet(activity, "EasyMapActivity_Yandex").execute(url);
		}
	}

	/**
	 * A geocoder's raw reply (null when the request failed); provider 1 is Bing, 0 Yandex.
	 */
	public void onGeocodeResult(String raw, int provider) {
		Log.d(logTag, "geocode provider= " + provider + " ok= " + (raw != null));
		if (raw == null && provider == 1) {
			onBingError();
			return;
		}
		if (onlineRunning > 0) {
			onlineRunning--;
		}
		new GeocodeTask(this, raw, provider).execute();
	}

	private String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Values in the order ResultClickListener was given them in publishResults. A row that came
	 * from the history is not saved again.
	 */
	void onResultSelected(String name, String latitude, String longitude, String serverId, String mapId, String address) {
		SearchResult item = new SearchResult();
		item.setName(name);
		item.setLatitude(parseCoordinate(latitude));
		item.setLongitude(parseCoordinate(longitude));
		item.setServerId(serverId);
		item.setMapId(mapId);
		item.setAddress(address);
		item.setHistory(true);
		// An address without a point becomes the user's own point, so the history keeps its id.
		if ((serverId == null || serverId.equals("")) && (mapId == null || mapId.equals(""))
				&& (item.getLatitude() != 0 || item.getLongitude() != 0)) {
			item.setServerId(activity.saveUserPoint(item));
		}

		boolean fromHistory = false;
		for (SearchResult result : results) {
			if (result.isHistory() && same(result.getName(), name) && same(result.getServerId(), serverId)
					&& same(result.getMapId(), mapId)) {
				fromHistory = true;
			}
		}
		selected = item;
		results.clear();
		if (!fromHistory) {
			results.add(item);
		}
		new SaveResultsTask(this, fromHistory).execute();
	}

	void onResultsSaved() {
		results.clear();
		activity.onSearchSaved();
	}

	private double parseCoordinate(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Null and empty count as the same value.
	 */
	private boolean same(String a, String b) {
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (activity.searchController != null && !activity.searchController.searchClosed) {
			search(s.toString().trim());
		}
	}

	/**
	 * The keyboard's search key: hides the keyboard and asks the geocoders as well.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			searchOnline();
			return true;
		}
		return false;
	}
}
