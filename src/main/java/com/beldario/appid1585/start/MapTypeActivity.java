/*
 * Asks the user once whether to use a vector or raster offline map and then opens the map screen.
 * onCreate stores the vector type 2 when no raster size is known, and if map_setting_type_user is
 * already nonzero it starts the map at once without showing a layout. Otherwise it shows both
 * options with sizes read from preferences. Choosing vector saves 2 and offers to download the -v2
 * zip through DownloadHelper, with a MapForgeDownloadReceiver registered for it; choosing raster
 * saves 1. onDestroy detaches the file log handler and unregisters the receiver if one was
 * created.
 */
package com.beldario.appid1585.start;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.DownloadHelper;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class MapTypeActivity extends AppCompatActivity {
    final String logTag = "MapTypeActivity";

	/**
	 * The static logger and handler are shared by all instances; a handler is attached in onCreate
	 * only when the chooser is shown.
	 */
	private static Logger logger = Logger.getLogger(MapTypeActivity.class.getName());
	String logFilePath = "/mobotex/log.txt";
	static FileHandler logFileHandler;

	/**
	 * Both are set in onCreate only on the chooser path, before either select button can call
	 * startDownload.
	 */
	String offlineMapName;
	String offlineMapUrl;

	MapForgeDownloadReceiver downloadReceiver;
	public DownloadHelper downloadHelper;

	MyPreferencesManager preferencesManager;
    EasyTracker tracker;

	/**
	 * Built in onCreate; flags are added to it only on the path that skips the chooser.
	 */
	Intent mapIntent;
	final void startMapActivity() {
		startActivity(mapIntent);
	}

	/**
	 * Получаем размер vector map из настроек
	 */
	private float getOfflineMapSize() {
		// Returns the stored vector map size in bytes, or 0 when the value is missing, empty or
		// not a number, e.g. "5242880" gives 5242880.0.
		float offlineMapSize = 0.0f;
		String value = preferencesManager.loadStringPreferences("offline_map_file_size_v2");

		if(value != null && !value.equals("")) {
			try
			{
				offlineMapSize = Float.parseFloat(value);

			} catch (NumberFormatException e) {
			}
		}

		return offlineMapSize;
	}

	/**
	 * Download offline maps
	 */
	public void startDownload() {
		// The receiver gets the same DownloadHelper and map name used for this download; keeping
		// the reference lets onDestroy unregister it.
		downloadReceiver = new MapForgeDownloadReceiver(this, downloadHelper, offlineMapName);
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		downloadFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		registerReceiver(downloadReceiver, downloadFilter);

		// Downloads offlineMapUrl, already rewritten to -v2, into <name>.zip, passing the stored
		// size, which is 0 when unknown.
		downloadHelper.beginDownload(getOfflineMapSize(), offlineMapUrl, offlineMapName + ".zip", 0, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        tracker = EasyTracker.getInstance(this);
        tracker.send(MapBuilder.createEvent("start", "db updater", "activity started", null).build());

		downloadHelper = new DownloadHelper(this);
		mapIntent = new Intent(this, EasyMapActivity.class);

		//Получаем тип
		preferencesManager = new MyPreferencesManager(this);
		String rasterSize = preferencesManager.loadStringPreferences("offline_map_file_size_mbtiles");
		// An empty or "0" raster size means there is no raster map, so vector type 2 is stored and
		// the check below skips the chooser.
		if(rasterSize.equals("") || rasterSize.equals("0")) { //нет rastor map
            preferencesManager.saveIntPreferences("map_setting_type_user", 2);
		}
		int typeUserValue = preferencesManager.loadIntPreferences("map_setting_type_user");

		// 0 means no type chosen yet; 1 (raster) or 2 (vector) opens the map directly with
		// NEW_TASK and CLEAR_TOP.
		if(typeUserValue != 0){
			mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startMapActivity();
		} else {
			tracker.send(MapBuilder.createEvent("start", "raster or vector map", "loads", null).build());

			setContentView(R.layout.map_type);

			try {
				// With a file count of 1, reaching the 1,000,000-byte limit makes the handler
				// start the same log.txt over.
				logFileHandler = new FileHandler(Environment.getExternalStorageDirectory() + logFilePath, 1_000_000, 1); //путь к файлу, размер файла(bite), количество файлов
				SimpleFormatter formatter = new SimpleFormatter();
				logFileHandler.setFormatter(formatter);
				logger.addHandler(logFileHandler);
			} catch (SecurityException e) {
				// If the log cannot be opened, the error goes through the same logger and the
				// screen still loads.
				logger.log(Level.SEVERE, "SecurityException", e);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "IOException", e);
			}

			final TextView vectorMapSize = (TextView) findViewById(R.id.map_type_vector_offline__map_size);
			final TextView vectorScale = (TextView) findViewById(R.id.map_type_vector_map_scale);
			final TextView vectorRouting = (TextView) findViewById(R.id.map_type_vector_routing);
			final TextView vectorSelectButton = (TextView) findViewById(R.id.map_type_vector_select);

            final TextView rasterMapSize = (TextView) findViewById(R.id.map_type_rast_offline_map_size);
            final TextView rasterScale = (TextView) findViewById(R.id.map_type_rast_map_scale);
            final TextView rasterRouting = (TextView) findViewById(R.id.map_type_rast_routing);
            final TextView rasterSelectButton = (TextView) findViewById(R.id.map_type_rast_select);

//Название карты без расширения .zip, URL ведёт на версию -v2
			offlineMapName = preferencesManager.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
			offlineMapUrl = preferencesManager.loadStringPreferences("offline_map_url");
			// Every ".zip" in the URL is replaced, e.g. ".../city.zip" becomes ".../city-v2.zip".
			offlineMapUrl = offlineMapUrl.replace(".zip", "-v2.zip");

			//Vector map
			String vectorSizeText = preferencesManager.loadStringPreferences("offline_map_file_size_v2");
			ColorsManager colorsManager = new ColorsManager(this);
			float vmSize = 0.0f;

			if(vectorSizeText != null && !vectorSizeText.equals("")) {
				vmSize = Float.valueOf(vectorSizeText);
			}
			// Bytes are shown as megabytes with two decimals, e.g. 5242880 gives "5.00 Mb"; the
			// decimal mark follows the default locale.
			vectorMapSize.setText(this.getString(R.string.map_type_size) + String.format("%.2f", vmSize / 1_048_576) + " Mb");
			// The vector scale shown is always the fixed number 24.
			vectorScale.setText(this.getString(R.string.map_type_scale) + 24);
			vectorRouting.setText(this.getString(R.string.map_type_get_directions_offline) + this.getString(R.string.default_yes));
			vectorSelectButton.setBackgroundColor(colorsManager.getTitleColor());
			vectorSelectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    tracker.send(MapBuilder.createEvent("start", "vector map", "select", null).build());

                    // The vector choice is saved before the dialog appears, so it stays whichever
                    // button is pressed.
                    preferencesManager.saveIntPreferences("map_setting_type_user", 2);

                    AlertDialog.Builder mapOfflineFirstUseDialog = new AlertDialog.Builder(MapTypeActivity.this);
				    mapOfflineFirstUseDialog.setMessage(MapTypeActivity.this.getString(R.string.download_map));
					mapOfflineFirstUseDialog.setPositiveButton(MapTypeActivity.this.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// OK registers the receiver, starts the download and opens the map;
							// Cancel only opens the map.
							startDownload();
							startMapActivity();
						}
					});
					mapOfflineFirstUseDialog.setNegativeButton(MapTypeActivity.this.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startMapActivity();
						}
					});
					mapOfflineFirstUseDialog.show();
                }
			});

			//Растр map
			String rastorMapFileSize = preferencesManager.loadStringPreferences("offline_map_file_size_mbtiles");
			float rastorMapFileSizeFloat = 0.0f;

			if(rastorMapFileSize != null && !rastorMapFileSize.equals("")) {
				rastorMapFileSizeFloat = Float.valueOf(rastorMapFileSize);
			}

			String scaleText = preferencesManager.loadStringPreferences("offline_map_scale_mbtiles");
			// Raster size uses the same bytes-to-megabytes display; its scale is the stored text
			// shown as is.
			rasterMapSize.setText(this.getString(R.string.map_type_size) + String.format("%.2f", rastorMapFileSizeFloat / 1_048_576) + " Mb");
			rasterScale.setText(this.getString(R.string.map_type_scale) + scaleText);
			rasterRouting.setText(this.getString(R.string.map_type_get_directions_offline) + this.getString(R.string.default_no));
			rasterSelectButton.setBackgroundColor(colorsManager.getTitleColor());
			rasterSelectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    tracker.send(MapBuilder.createEvent("start", "raster map", "select", null).build());

					// Raster saves type 1 and opens the map with no download.
					preferencesManager.saveIntPreferences("map_setting_type_user", 1);
					startMapActivity();
                }
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				Log.d(logTag, "home click");
				// Home in the action bar just finishes this screen.
				this.finish();
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(logTag, "on Resume");

		ActionBar actionBar = getSupportActionBar();
		ColorsManager colorsManager = new ColorsManager(this);

		if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The action bar gets the same title color as the two select buttons.
			actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
        // Analytics activity tracking starts and stops with the activity's visibility.
        EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (logFileHandler != null) {
			// Removing and closing the static handler keeps handlers from piling up on the shared
			// logger across instances.
			logger.removeHandler(logFileHandler);
			logFileHandler.close();
		}
		// The receiver unregisters itself after a finished download; otherwise it is removed here.
		if (downloadReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered, such as one that has already unregistered itself; that case is
				// ignored.
				unregisterReceiver(downloadReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
	}
}
