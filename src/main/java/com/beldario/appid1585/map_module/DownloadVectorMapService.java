package com.beldario.appid1585.map_module;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.DownloadHelper;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.io.File;

/**
 * Foreground service that downloads the offline vector map (<name>-v2.zip from pref
 * "offline_map_url" to <external storage>/mobotex/<name>.zip) through DownloadManager and then
 * has it unzipped by UnZipService. The download id is kept under DownloadHelper's key, so the map
 * screens' progress bars and cancel buttons follow it too.
 * Messages (DownloadVectorHandler): 5465 polls the progress once a second, 6544 ends the service
 * (arg1 = start id). A bound client sends 7987 with its Messenger as "receiver" and then gets
 * 5465 with arg1 = percent while loading and 6544 with arg1 = 1 (done) or 0 (failed) at the end.
 */
public class DownloadVectorMapService extends Service {

    static final int MSG_FINISH = 6544;
    static final int MSG_PROGRESS = 5465;
    static final int NOTIFICATION_ID = 7987;

    final String logTag = "DownloadMapService";

    Messenger receiver;
    Handler handler;
    HandlerThread thread;
    DownloadManager downloadManager;
    MyPreferencesManager preferences;
    long enqueue;
    int startId;
    int progress;
    boolean success;

    int getMapType() {
        return DownloadHelper.VECTOR_MAP;
    }

    Handler createHandler(Looper looper) {
        return new DownloadVectorHandler(this, looper);
    }

    /**
     * The map name without ".zip", as the map screens store it.
     */
    String getMapName() {
        return preferences.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
    }

    String getFileName() {
        return getMapName() + ".zip";
    }

    String getUrl() {
        return preferences.loadStringPreferences("offline_map_url").replace(".zip", "-v2.zip");
    }

    String getEnqueueKey() {
        return "download_helper_enqueue_vector";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new MyPreferencesManager(this);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        thread = new HandlerThread(logTag);
        thread.start();
        handler = createHandler(thread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(handler).getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        if (enqueue != 0) {
            // Already loading; the newer start id stops the service at the end.
            return START_NOT_STICKY;
        }
        String url = getUrl();
        if (url.equals("") || getMapName().equals("")) {
            Log.d(logTag, "no map url");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + getFileName());
        if (file.exists()) {
            file.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir("/mobotex/", getFileName());
        request.setTitle(getString(R.string.app_name));
        enqueue = downloadManager.enqueue(request);
        preferences.saveLongPreferences(getEnqueueKey(), enqueue);

        startForeground(NOTIFICATION_ID, buildNotification());
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
        return START_NOT_STICKY;
    }

    private android.app.Notification buildNotification() {
        return new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(true)
                .build();
    }

    private void send(int what, int arg1) {
        if (receiver != null) {
            try {
                receiver.send(Message.obtain(null, what, arg1, 0));
            } catch (RemoteException e) {
                receiver = null;
            }
        }
    }

    /**
     * Called on the service's thread by the 5465 message.
     */
    void updateProgress() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(enqueue);
        Cursor c = downloadManager.query(query);
        boolean finished = true;
        if (c != null) {
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long done = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                success = status == DownloadManager.STATUS_SUCCESSFUL;
                finished = success || status == DownloadManager.STATUS_FAILED;
                if (total > 0) {
                    progress = (int) (done * 100 / total);
                }
            }
            c.close();
        }
        if (finished) {
            handler.sendMessage(handler.obtainMessage(MSG_FINISH, startId, 0));
        } else {
            send(MSG_PROGRESS, progress);
            startForeground(NOTIFICATION_ID, buildNotification());
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
        }
    }

    /**
     * Called on the service's thread by the 6544 message, before the service stops.
     */
    void finishDownload() {
        Log.d(logTag, "finished, success= " + success);
        EasyTracker.getInstance(this).send(MapBuilder.createEvent("map",
                getMapType() == DownloadHelper.RASTER_MAP ? "raster" : "vector",
                success ? "end download success" : "end download with error", null).build());
        if (success && getMapType() == DownloadHelper.VECTOR_MAP) {
            Intent unzip = new Intent(this, UnZipService.class);
            unzip.putExtra("mapFileName", getMapName());
            startService(unzip);
        }
        send(MSG_FINISH, success ? 1 : 0);
        enqueue = 0;
    }

    @Override
    public void onDestroy() {
        thread.quit();
        super.onDestroy();
    }
}
