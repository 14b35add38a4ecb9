/*
 * Reacts to DownloadManager completion broadcasts for the vector offline map. It looks up the
 * stored vector-map download id and reads that download's status, reporting each outcome to Google
 * Analytics. On success it resets the settings screen's vector button if that is the host. The
 * archive is then unzipped either by the map activity's open offline fragment or by UnZipService,
 * and after that the receiver unregisters itself.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.beldario.appid1585.helper.DownloadHelper;
import com.beldario.appid1585.preferences.SettingsActivity;

public class MapForgeDownloadReceiver extends BroadcastReceiver {

    final String logTag = "MapForgeReceiver";
    DownloadHelper downloadHelper;
    String fileName;
    Activity activity;
    com.google.analytics.tracking.android.EasyTracker tracker;


    /**
     * Leaves every field null; only the three-argument constructor sets the helper, activity and
     * tracker that onReceive uses.
     */
    public MapForgeDownloadReceiver() {
    }

    public MapForgeDownloadReceiver(Activity activity, DownloadHelper downloadHelper, String fileName) {
        this.activity = activity;
        this.downloadHelper = downloadHelper;
        this.fileName = fileName;
        this.tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(this.activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.d(logTag, "ACTION");


        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            Log.d(logTag, "Download complete");
            //обрабатываем событие загрузки
            DownloadManager.Query query = new DownloadManager.Query();
            // Every completion broadcast, whichever download it concerns, checks only the vector
            // map's stored download id.
            long enqueue = downloadHelper.getEnqueue(DownloadHelper.VECTOR_MAP);
            Log.d(logTag, "enqueue= " + enqueue);
            query.setFilterById(enqueue);
            Cursor c = downloadHelper.getDownloadManager().query(query);
            // moveToFirst is false when DownloadManager has no row for that id.
            if (c.moveToFirst()) {
                int columnIndex = c
                        .getColumnIndex(DownloadManager.COLUMN_STATUS);

                Log.d(logTag, "columnIndex= " + columnIndex);

                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                    tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "end download success", null).build());

                    if (activity instanceof SettingsActivity) {
                        SettingsActivity settingsActivity = (SettingsActivity) activity;
                        if (settingsActivity.vectorButton != null){
                            // Returns the button to its start-download state with the value 100
                            // before it is redrawn.
                            settingsActivity.vectorButton.setTypeAndLabel("startDownload", 100);
                            settingsActivity.updateVectorButton();
                        }
                    }

                    //запускаем распаковку архива
                    if (activity instanceof SuperMapActivity) {
                        SuperMapActivity mapActivity = (SuperMapActivity) activity;
                        // Unzipping through the activity is used only while its offline map
                        // fragment exists and is not stopped. Because this branch returns early,
                        // it closes the cursor and unregisters here itself.
                        if (mapActivity.offlineMapFragment != null && !mapActivity.offlineMapFragment.stopped) {
                            tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "start unzip through activity", null).build());
                            mapActivity.unzipOfflineMap();
                            activity.unregisterReceiver(this);
                            c.close();
                            return;
                        }
                    }

                    tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "start unzip through service", null).build());
                    Intent unzip = new Intent(activity, UnZipService.class);
                    unzip.putExtra("mapFileName", fileName);
                    activity.startService(unzip);
                    // The receiver unregisters only after a successful download, so after a
                    // failure it stays registered for the next completion broadcast.
                    activity.unregisterReceiver(this);
                } else {
                    tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "end download with error", null).build());
                }
            } else{
                tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "end download, cursor is null", null).build());
            }
            c.close();


        }
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {

            Log.d(logTag, "ACTION_NOTIFICATION_CLICKED");
        }

    }
}
