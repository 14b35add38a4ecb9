/*
 * Lets the user pick a region from a list fetched from a catalog server, falling back to regions
 * already downloaded when nothing is loaded. onCreate starts the request, through the RoboSpice
 * SpiceManager with a one-week cache below Lollipop and through MyTaskGet otherwise. The parsed
 * list is handled by onRegionsLoaded, which preselects the region whose bounding box contains the
 * current location. Choosing a row goes through selectRegion, which records the region in
 * preferences ("APP_ID", its name and the "region_click_id" set) and opens StartActivity. The
 * LocationHelper follows the lifecycle: it is paused in onPause, resumed in onResume and stopped
 * in onStop.
 */
package com.beldario.appid1585.binder_module;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.map_module.LocationHelper;
import com.beldario.appid1585.network.Helper;
import com.beldario.appid1585.network.city_changer.CityChangerRequest;
import com.beldario.appid1585.network.city_changer.CityChangerService;
import com.beldario.appid1585.start.StartActivity;
import com.octo.android.robospice.persistence.DurationInMillis;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import retrofit.client.Response;

public class RegionBindActivity extends SubActivity {

	final String TAG = "RegionBindActivity";

	ListView listView;
	ProgressBar progressBar;

	LocationHelper locationProvider;

	/**
	 * Started in onCreate and asked to stop in onDestroy; its requests run in CityChangerService.
	 */
	protected com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(
			CityChangerService.class);

	// Переопределяемые методы

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate the custom layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.standart_listview, null, false);
		// mDrawer is inherited; the list layout is inserted as its first child.
		mDrawer.addView(contentView, 0);

		// Подключаем элементы
		listView = (ListView) findViewById(R.id.standart_listview_listview);
		progressBar = (ProgressBar) findViewById(R.id.standart_listview_loader);

		// Получаем объект, отвечающий за координаты
		locationProvider = new LocationHelper(this, "");

		// Запускаем фоновый сервис
		spiceManager.start(this);

		// Проверяем и при необходимости скачиваем данные
		Log.d(TAG, "Start download");

		// Показываем прогресс сразу
		progressBar.setVisibility(View.VISIBLE);

		// Below Lollipop, the list comes through RoboSpice and is cached under "city_changer" for
		// a week. On newer versions, MyTaskGet fetches the catalog URL directly and passes the
		// default language as lang.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CityChangerRequest request = new CityChangerRequest();
			// Кэш на одну неделю
			spiceManager.execute(request, "city_changer",
					DurationInMillis.ONE_WEEK, new RegionBindRequestListener(this));
		} else {
			MyTaskGet task = new MyTaskGet(this, "RegionBindActivity", progressBar);
			String url = "http://mt.catalog.example/appsRelations/api/getList/module/35561/v/1/?lang="
					+ Locale.getDefault().getLanguage();
			task.execute(url);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with spiceManager.start in onCreate.
		spiceManager.shouldStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Location
		if (locationProvider != null) {
			locationProvider.stopUpdates();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Location
		if (locationProvider != null) {
			locationProvider.pauseUpdates();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Location
		if (locationProvider != null) {
			locationProvider.resumeUpdates();
		}
	}

	@Override
	public void setActionBarTitle() {

	}

	// Вспомогательные методы

	Object parseResponse(Response response) {
		// Reads the Retrofit body as text and parses it with json-simple. An IOException or a null
		// body gives null, and a ParseException also gives null because object keeps its initial
		// value.
		Helper helper = new Helper();
		String text = null;

		try {
			text = helper.getMyBodyString(response);
		} catch (IOException e) {
			return null;
		}

		if (text != null) {
			org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
			Object object = null;

			try {
				object = parser.parse(text);
			} catch (org.json.simple.parser.ParseException ex) {

			}
			return object;
		}

		return null;
	}

	// Загружает ранее загруженные регионы
	// Нужно, чтобы повторно их не загружать - они скачаны
	// и не надо заставлять пользователя ещё раз качать
	final void loadSavedRegions() {

		// Получаем ID регионов, в которые вошёл пользователь
		Set<String> clickedRegions = myPreferencesManager.loadStringSet("region_click_id");

		// Проверяем на наличие скачанных для каждого ID файлов
		ArrayList<String> finalList = new ArrayList<String>();

		// A null set means no region was ever chosen; the list shown is then empty.
		if (clickedRegions != null) {
			for (String itemId : clickedRegions) {
				// Log
				Log.d(TAG, "itemId= " + itemId);
				Log.d(TAG, "Is id have db= " + hasDatabaseFile(itemId));
				Log.d(TAG, "Is id have save json= " + hasJsonFile(itemId));

				// A region counts as saved only when both its database file and its JSON file
				// exist; a region with only one of them is skipped.
				if (hasDatabaseFile(itemId) && hasJsonFile(itemId)) {
					finalList.add(itemId);
				}
			}
		}

		// Показываем найденные регионы
		showRegions(finalList);
	}

	// Сохраняем выбранный регион и открываем его
	final void selectRegion(String regionId, String name) {

		// Analytics
		MapBuilder mapEvent = MapBuilder.createEvent("region", "item click", "ID = " + regionId, null);
		easyTracker.send(mapEvent.build());

		// Сохраняем регион, который открываем
		MyPreferencesManager preferences = new MyPreferencesManager(this);
		// showRegions passes null for the name, so reopening a saved region keeps the name stored
		// when it was first chosen.
		if (name != null) {
			preferences.saveStringPreferences("region_bind_activity_name_" + regionId, name);
		}
		preferences.saveStringPreferences("APP_ID", regionId);

		// В то же время мы сохраняем его в Set, которым пользуемся
		Set<String> clickedRegions = (preferences.loadStringSet("region_click_id"));
		if (clickedRegions == null) {
			clickedRegions = new HashSet<String>();
		}
		// Because it is a set, choosing the same region again adds no duplicate id.
		clickedRegions.add(regionId);
		preferences.saveStringSet("region_click_id", clickedRegions);

		// Создаём Intent и запускаем одно из активити
		Intent intent = new Intent(RegionBindActivity.this, StartActivity.class);

		// Starting StartActivity
		startActivity(intent);
	}

	// Показываем все имеющиеся регионы
	final private void showRegions(final ArrayList<String> list) {
		// Rows show the names stored by selectRegion, and a tap reopens the region by its id.
		RegionListAdapter adapter = new RegionListAdapter(this, list);
		listView.setAdapter(adapter);

		// Слушатель событий
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectRegion(list.get(position), null);
			}
		});
	}

	/**
	 * Example: regionId "12" checks for the file mobotex/data/main_json_12 under external storage.
	 */
	private boolean hasJsonFile(String regionId) {
		// Путь к сохранённому json региона
		String jsonPath = Environment.getExternalStorageDirectory() + "/mobotex/data/main_json_" + regionId;

		// Проверяем, скачано ли что-либо
		File jsonFile = new File(jsonPath);
		return jsonFile.exists();
	}

	/**
	 * Region databases are looked for beside user_db.sqlite; for regionId "12" the path is that
	 * directory plus "/main12.sqlite". getDatabasePath is used only to find the directory.
	 */
	private boolean hasDatabaseFile(String regionId) {
		// Путь к папке с базами данных
		File databaseFile = getDatabasePath("user_db.sqlite");

		String databaseName = "main" + regionId + ".sqlite";
		String baseFileName = null;
		if (databaseFile != null) {
			baseFileName = databaseFile.getParent() + "/" + databaseName;
		}
		else {
			return false;
		}

		File databaseEnvironmentFile = new File(baseFileName);
		return databaseEnvironmentFile.exists();
	}


	// Listeners

	public void onRegionsLoaded(Object object) {

		// show saved items
		if (object == null) {
			// When nothing was loaded, saved regions are shown instead; the cast below then yields
			// null and the rest is skipped.
			loadSavedRegions();
		}

		// Obtain array
		final org.json.simple.JSONArray array = (org.json.simple.JSONArray) object;

		if (array != null) {
			// Try to find location
			Location location = locationProvider.getLocation();
			// Stays 0 when no location is known or no region contains it, so the first row is
			// selected.
			int activeIndex = 0;
			if (location != null) {

				// Find index of location
				for (int i = 0; i < array.size(); ++i) {
					org.json.simple.JSONObject tempObject = (org.json.simple.JSONObject) array.get(i);

					if (tempObject == null) {
						continue;
					}

					Object coordinate1 = tempObject.get("coordinate_1");
					Object coordinate2 = tempObject.get("coordinate_2");
					Object coordinate3 = tempObject.get("coordinate_3");
					Object coordinate4 = tempObject.get("coordinate_4");

					// Entries lacking any of the four coordinates cannot be matched and are
					// skipped.
					if (coordinate1 == null || coordinate2 == null || coordinate3 == null || coordinate4 == null) {
						continue;
					}

					// toString followed by Double.valueOf accepts values stored either as numbers
					// or as numeric strings.
					double left = Double.valueOf(coordinate1.toString());
					double top = Double.valueOf(coordinate2.toString());
					double right = Double.valueOf(coordinate3.toString());
					double bottom = Double.valueOf(coordinate4.toString());

					double locationLatitude = location.getLatitude();
					double locationLongitude = location.getLongitude();

					// As coded, the test is coordinate_1 < longitude < coordinate_3 and
					// coordinate_2 < latitude < coordinate_4, all strict. Example: a box of 30,
					// 59, 31, 60 and a location at latitude 59.9, longitude 30.3 match, and the
					// first matching entry wins.
					if (left < locationLongitude && right > locationLongitude && top < locationLatitude
							&& bottom > locationLatitude) {

						activeIndex = i;
						break;
					}
				}
			}

			// SelectableListAdapter receives activeIndex to mark that row, and setSelection
			// scrolls the list to it.
			SelectableListAdapter adapter = new SelectableListAdapter(this, array, activeIndex);
			listView.setAdapter(adapter);

			listView.setSelection(activeIndex);

			// Слушатель событий
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					org.json.simple.JSONObject itemObject = (org.json.simple.JSONObject) array.get(position);
					Log.d(TAG, "item= " + itemObject);

					if (itemObject != null) {
						Object value = itemObject.get("id");

						// Rows without an "id" ignore the tap; otherwise the name is passed so
						// selectRegion stores it.
						if (value != null) {
							selectRegion(value.toString(), itemObject.get("name").toString());
						}
					}
				}
			});
		}
	}

}
