package com.beldario.appid1585.start;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.MainActivity;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.MainMenu;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.DownloadHelper;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/*
 * Стартовый экран: загружает стартовые данные приложения, при необходимости обновляет базу и
 * открывает следующий экран.
 *
 * Start data: GET Settings.getCenterMenuUrl() =
 *   http://api.app-server.example/api.php?action=getMainMenu&lang=<language>&appId=1585
 * The reply is one JSON object. Every key is optional; a key that is present is saved under the
 * preference of the same name:
 * {
 *   "sqlite_hash": "5d41402a",          hash of the server's main database; differs from pref
 *                                       sqlite_hash_1585 (or is_db_need_update=1) -> download
 *   "sqlite_url": "http://.../main.sqlite",  where the database is downloaded from
 *   "sqlite_size": 2048000,             its size in bytes (free space check)
 *   "account_version": 3,               newest app version; with "update_url" and greater than
 *   "update_url": "market://details?id=com.beldario.appid1585",   pref account_version ->
 *                                       MainActivity shows the update dialog
 *   "top_banner_url": "http://.../banner.jpg", "banner_author": "Photo: ...",
 *   "latitude_center": "59.9386", "longitude_center": "30.3141",
 *   "map_border_left": "30.10", "map_border_right": "30.55",      (west, east longitude)
 *   "map_border_bottom": "59.80", "map_border_top": "60.10",      (south, north latitude)
 *   "titleColor": [33, 150, 243],       red, green, blue of the title bar colour
 *   "is_show_ads": "1", "admob_number": "ca-app-pub-...", "admob_number_banner": "ca-app-pub-...",
 *   "telephone": "+78120000000",
 *   "showCart": 1,                      int, 1 shows the cart button
 *   "offline_map_name": "spb.zip", "offline_map_url": "http://.../spb.zip",
 *   "offline_map_file_size": "13107200", "offline_map_file_size_v2": "14889779",   (bytes)
 *   "offline_map_file_size_mbtiles": "42048307", "offline_map_scale_mbtiles": "16",
 *   "is_offline_map_paid": "0", "start_default_language": "ru",
 *   "map_setting_type_server": 2,       int, map type when the user chose none: 0 raster, other values vector
 *   "maps": [{"map_id": "4", "map_url": "http://.../map4.json"}]    -> pref map_url_<map_id>
 * }
 * The whole reply is also kept as <external storage>/mobotex/data/main_json_<appId>.
 *
 * Extra "is_need_easymap_activity" (boolean): when the current database is kept, open
 * EasyMapActivity afterwards; without it the screen just closes and returns to its caller.
 * A downloaded database is installed by CopyDatabaseService, which opens the map itself.
 */
public class StartActivity extends Activity {
	final String logTag = "StartActivity";

	static final String[] STRING_KEYS = {"top_banner_url", "banner_author", "latitude_center",
			"longitude_center", "map_border_left", "map_border_right", "map_border_top",
			"map_border_bottom", "is_show_ads", "admob_number", "admob_number_banner", "telephone",
			"offline_map_name", "offline_map_url", "offline_map_file_size",
			"offline_map_file_size_v2", "offline_map_file_size_mbtiles", "offline_map_scale_mbtiles",
			"is_offline_map_paid", "start_default_language"};

	MyPreferencesManager preferencesManager;
	Settings settings = new Settings();
	EasyTracker tracker;
	DownloadHelper downloadHelper;
	TextView statusText;

	boolean needEasyMap = false;
	String newHash = "";
	String updateUrl = "";
	int accountVersion = 0;

	public final MainDataHandler mainDataHandler = new MainDataHandler();

	/**
	 * Waits for the database download (the DB enqueue id of DownloadHelper) and hands the file to
	 * CopyDatabaseService with the server's hash.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (id != downloadHelper.getEnqueue(DownloadHelper.DB)) {
				return;
			}

			boolean successful = false;
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(id);
			Cursor cursor = downloadHelper.getDownloadManager().query(query);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					successful = status == DownloadManager.STATUS_SUCCESSFUL;
				}
				cursor.close();
			}

			if (successful) {
				tracker.send(MapBuilder.createEvent("start", "db updater", "download complete", null).build());
				Intent copyIntent = new Intent(StartActivity.this, CopyDatabaseService.class);
				copyIntent.putExtra("newHash", newHash);
				startService(copyIntent);
				finish();
			} else {
				tracker.send(MapBuilder.createEvent("start", "db updater", "download failed", null).build());
				continueWithCurrentDatabase();
			}
		}
	};

	/**
	 * Receives the parsed start data from MyTaskGet (type "StartActivity"); null after any error.
	 */
	public class MainDataHandler {
		public void onDataLoaded(Object result) {
			// An instance destroyed for a screen turn leaves the data to the one that replaced it.
			if (isFinishing() || isChangingConfigurations()) {
				return;
			}
			if (!(result instanceof Map)) {
				Log.d(logTag, "no start data");
				continueWithCurrentDatabase();
				return;
			}
			Map data = (Map) result;
			saveStartData(data);
			saveMainJson(result.toString());

			String serverHash = getString(data, "sqlite_hash");
			String sqliteUrl = getString(data, "sqlite_url");
			String localHash = preferencesManager.loadStringPreferences("sqlite_hash_" + settings.getAppId(StartActivity.this));
			boolean needUpdate = preferencesManager.loadIntPreferences("is_db_need_update") == 1
					|| !serverHash.equals(localHash);

			if (!serverHash.equals("") && !sqliteUrl.equals("") && needUpdate) {
				newHash = serverHash;
				float size = 0;
				try {
					size = Float.parseFloat(getString(data, "sqlite_size"));
				} catch (NumberFormatException e) {
					Log.d(logTag, "no database size");
				}
				tracker.send(MapBuilder.createEvent("start", "db updater", "start download", null).build());
				statusText.setText(R.string.start_downloading_database);
				downloadHelper.startDownloadSQLite(tracker, size, sqliteUrl);
			} else {
				continueWithCurrentDatabase();
			}
		}
	}

	private static String getString(Map data, String key) {
		Object value = data.get(key);
		return value == null ? "" : value.toString();
	}

	private static int getInt(Map data, String key) {
		Object value = data.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(getString(data, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Only the keys present in the reply overwrite their preferences.
	 */
	final void saveStartData(Map data) {
		for (String key : STRING_KEYS) {
			if (data.get(key) != null) {
				preferencesManager.saveStringPreferences(key, data.get(key).toString());
			}
		}
		if (data.get("showCart") != null) {
			Settings.showCart = getInt(data, "showCart");
			preferencesManager.saveIntPreferences("showCart", Settings.showCart);
		}
		if (data.get("map_setting_type_server") != null) {
			preferencesManager.saveIntPreferences("map_setting_type_server", getInt(data, "map_setting_type_server"));
		}
		Object titleColor = data.get("titleColor");
		if (titleColor instanceof List && ((List) titleColor).size() >= 3) {
			try {
				new ColorsManager(this).setTitleColor(ColorsManager.getColorByArray(titleColor, 255));
			} catch (NumberFormatException e) {
				Log.d(logTag, "wrong titleColor " + titleColor);
			}
		}
		Object maps = data.get("maps");
		if (maps instanceof List) {
			for (Object map : (List) maps) {
				if (map instanceof Map && ((Map) map).get("map_id") != null) {
					preferencesManager.saveStringPreferences("map_url_" + getString((Map) map, "map_id"),
							getString((Map) map, "map_url"));
				}
			}
		}
		updateUrl = getString(data, "update_url");
		accountVersion = getInt(data, "account_version");
	}

	/**
	 * Keeps the start data of this app id where RegionBindActivity looks for saved regions.
	 */
	final void saveMainJson(String json) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/mobotex/data");
		dir.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, "main_json_" + settings.getAppId(this)));
			out.write(json.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.d(logTag, "main json is not saved: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Keeps the database on the device. Without its tables CopyDatabaseService installs the
	 * shipped one and opens the map.
	 */
	public void continueWithCurrentDatabase() {
		tracker.send(MapBuilder.createEvent("start", "db updater", "continue with current database", null).build());
		String dbName = settings.getDbFileName(this);
		boolean hasTables = false;
		if (getDatabasePath(dbName).exists()) {
			MainMenu mainMenu = new MainMenu(this, dbName);
			hasTables = mainMenu.isTableExists();
			mainMenu.closeDatabase();
		}
		if (!hasTables) {
			startService(new Intent(this, CopyDatabaseService.class));
			finish();
			return;
		}
		openNextScreen();
	}

	private void openNextScreen() {
		Intent intent = null;
		if (!updateUrl.equals("") && accountVersion > preferencesManager.loadIntPreferences("account_version")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("update_url", updateUrl);
			intent.putExtra("account_version", accountVersion);
		} else if (needEasyMap) {
			intent = new Intent(this, EasyMapActivity.class);
			intent.putExtra("map_trigger", "offline_map");
		}
		if (intent != null) {
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		statusText = (TextView) findViewById(R.id.start_activity_status);

		preferencesManager = new MyPreferencesManager(this);
		tracker = EasyTracker.getInstance(this);
		downloadHelper = new DownloadHelper(this);
		needEasyMap = getIntent().getBooleanExtra("is_need_easymap_activity", false);

		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		new MyTaskGet(this, "StartActivity").execute(settings.getCenterMenuUrl(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// DownloadHelper may already have unregistered it before finishing.
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Log.d(logTag, "receiver is not registered");
		}
	}
}
