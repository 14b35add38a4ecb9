/*
 * Starts and tracks DownloadManager downloads of map files and the database into the mobotex
 * folder of external storage. beginDownload may ask the user about Wi-Fi before calling
 * startDownload. startDownload deletes any old file, checks free space and has makeDownloadRequest
 * enqueue the request. The returned download id is kept in preferences under a key for its kind.
 * showProgress polls that stored id once a second on a background thread and posts percentages to
 * the UI thread. stopDownload ends the polling and removes the download. startDownloadSQLite is a
 * separate database path that requires twice the file's size to be free.
 */
package com.beldario.appid1585.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.MainMenu;
import com.beldario.appid1585.map_module.SuperMapActivity;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.menu.DownloadButton;
import com.beldario.appid1585.start.StartActivity;

import java.io.File;
import java.util.logging.Logger;

/**
 * for map download (DownloadManager)
 */
public class DownloadHelper {
    /**
     * Kinds of download. Each kind selects the preference key under which its DownloadManager id
     * is kept, and any value other than VECTOR_MAP or RASTER_MAP uses the database key.
     */
    public static final int VECTOR_MAP = 0;
    public static final int RASTER_MAP = 1;
    public static final int DB = 2;
    final String LOG_TAG = "DownloadHelper";
    /**
     * Helper.getMyLog returns one static logger shared by all classes that ask for it.
     */
    Logger log = Helper.getMyLog(DownloadHelper.class.getName());
    Activity activity;
    DownloadManager dm;
    MyPreferencesManager myPreferencesManager;
    /**
     * Loop flag for the showProgress thread, shared with stopDownload. It is cleared when the
     * download succeeds, when the query finds no row, or when stopDownload is called.
     */
    public boolean downloading;

    public DownloadHelper(Activity act) {
        this.activity = act;
        dm = (DownloadManager) activity
                .getSystemService(Context.DOWNLOAD_SERVICE);
        myPreferencesManager = new MyPreferencesManager(activity);
    }

    /**
     * Free bytes are block size times available blocks, with both widened to long so the product
     * cannot overflow int. For example, 4096-byte blocks times 100000 blocks is 409,600,000 bytes.
     * If that is less than size, an alert is shown and false is returned.
     */
    private boolean isHaveFreeSpace(float size) {
        boolean result = true;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        long bytesAvailable = (long) stat.getBlockSize()
                * (long) stat.getAvailableBlocks();

        if (bytesAvailable < size) {
            // no space on sdcard, show alert
            showNoSpaceAlert(bytesAvailable, size);
            result = false;
        }
        return result;
    }

    private void makeDownloadRequest(String url, String fileName,
                                     boolean wifiOnly, int savedEnqueue) {
        Log.d(LOG_TAG, "file url = " + url);

        // When url is null or empty, or parsing throws, uri stays null or the method returns
        // early, so nothing is enqueued and no id is saved.
        Uri uri = null;
        if (url != null && !url.equals(""))
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                return;
            }

        if (uri != null) {
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // This is the same mobotex folder whose old file startDownload deletes beforehand.
            request.setDestinationInExternalPublicDir("/mobotex/", fileName);

            // Without wifiOnly, the request keeps DownloadManager's default network types.
            if (wifiOnly)
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setTitle(activity.getString(R.string.app_name));
            // The id returned by enqueue is what getEnqueue, showProgress and stopDownload later
            // use. Saving it overwrites any earlier id of the same kind.
            long enqueue = dm.enqueue(request);

            saveEnqueue(enqueue, savedEnqueue);
        }
    }

    final void registerFragmentForRightDrawer() {
        // Does nothing unless the host activity is an EasyMapActivity.
        if (activity instanceof EasyMapActivity) {
            EasyMapActivity em = (EasyMapActivity) activity;

            em.registerRightDrawerFragment();
        }
    }

    final void registerProgressForMapButton() {
        // Acts only when the host is a SuperMapActivity that has a non-null offlineMapFragment.
        if (activity instanceof SuperMapActivity) {
            SuperMapActivity mapActivity = (SuperMapActivity) activity;
            if (mapActivity.offlineMapFragment != null) {
                mapActivity.offlineMapFragment.showDownloadProgress();
            }
        }
    }

    /**
     * The type argument is the download kind that makeDownloadRequest passes on as savedEnqueue,
     * and it selects the same keys that getEnqueue reads.
     */
    private void saveEnqueue(long value, int type) {
        if (type == VECTOR_MAP) {
            Log.d(LOG_TAG, "saved vector enqueue= " + value);
            myPreferencesManager.saveLongPreferences(
                    "download_helper_enqueue_vector", value);
        } else if (type == RASTER_MAP) {
            Log.d(LOG_TAG, "saved raster enqueue= " + value);
            myPreferencesManager.saveLongPreferences(
                    "download_helper_enqueue_raster", value);
        } else {
            Log.d(LOG_TAG, "saved db enqueue= " + value);
            myPreferencesManager.saveLongPreferences(
                    "download_helper_enqueue_db", value);
        }
    }

    private void showNoSpaceAlert(long bytesAvailable, float size) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The required size is shown with two decimals using float division, while the free space
        // uses integer division. For example, 157,286,400 bytes gives 150.00 Mb, and 104,857,599
        // bytes available gives 99 Mb.
        builder.setMessage(activity.getString(R.string.map_no_space_1)
                + String.format("%.2f", size / 1024 / 1024) + " Mb, "
                + activity.getString(R.string.map_no_space_2)
                + bytesAvailable / 1024 / 1024 + " Mb");
        // The OK button only closes the dialog.
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });

        builder.show();
    }

    final void startDownload(final float size, final String url,
                             final String fileName, final boolean wifiOnly, final int enqueueType) {
        // The existing file is deleted before the space check, so its bytes count as free. It is
        // deleted even when the check then fails and nothing is enqueued.
        File file = new File(Environment.getExternalStorageDirectory()
                + "/mobotex/" + fileName);
        if (file.exists()) {
            file.delete();
        }

        if (isHaveFreeSpace(size)) {
            makeDownloadRequest(url, fileName, wifiOnly, enqueueType);
        }
    }

    public void beginDownload(final float size, final String url,
                              final String fileName, final int enqueueType, final boolean wifiOnly) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = null;
        // If ConnectivityManager or the Wi-Fi info is null, connected stays false but the prompt
        // below is skipped.
        if (connectivityManager != null) {
            wifiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        connected = wifiNetworkInfo == null ? false : wifiNetworkInfo
                .isConnected();

        // The user is asked only when wifiOnly is set, Wi-Fi info is available and Wi-Fi is not
        // connected. In every other case the download starts at once with the caller's wifiOnly.
        if (wifiOnly && wifiNetworkInfo != null && !connected) {
            // if no wifi
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.default_no_wifi));
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing OK passes wifiOnly as false, so the download may use any
                            // network.
                            startDownload(size, url, fileName, false,
                                    enqueueType);
                            // The progress UI and drawer fragment are registered even if
                            // startDownload enqueued nothing because of low space or a bad url.
                            registerProgressForMapButton();
                            registerFragmentForRightDrawer();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel starts no download and lets a map activity refresh its
                            // offline map state.
                            if (activity instanceof SuperMapActivity) {
                                ((SuperMapActivity) activity)
                                        .updateOfflineMapState();
                            }
                        }
                    });
            builder.show();
        } else {
            startDownload(size, url, fileName, wifiOnly, enqueueType);
            registerProgressForMapButton();
            registerFragmentForRightDrawer();
        }
    }

    public DownloadManager getDownloadManager() {
        return dm;
    }

    /**
     * Reads the id last saved for that kind by saveEnqueue, or by startDownloadSQLite for the
     * database.
     */
    public long getEnqueue(int type) {
        long enqueue = 0;
        if (type == VECTOR_MAP) {
            enqueue = myPreferencesManager.loadLongPreferences(
                    "download_helper_enqueue_vector");
        } else if (type == RASTER_MAP) {
            enqueue = myPreferencesManager.loadLongPreferences(
                    "download_helper_enqueue_raster");
        } else {
            enqueue = myPreferencesManager
                    .loadLongPreferences("download_helper_enqueue_db");
        }
        return enqueue;
    }

    public Thread showProgress(final ProgressBar progressBar,
                               final TextView textProgress, final DownloadButton dbutton,
                               final int type) {
        // The thread starts at once and is returned to the caller. Every second it queries
        // DownloadManager for the stored id and posts progress to whichever views are non-null.
        // Views are updated through runOnUiThread because they must be touched on the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "START NEW THREAD");
                downloading = true;
                while (downloading) {
                    SystemClock.sleep(1000);
                    DownloadManager.Query q = new DownloadManager.Query();
                    // The id is re-read on each pass, so a new download of the same kind is picked
                    // up without a new thread.
                    long enqueue = getEnqueue(type);
                    Log.d(LOG_TAG, "enqueue = " + enqueue);
                    q.setFilterById(enqueue);
                    Cursor c = dm.query(q);
                    // When no row matches, because the id was removed or is unknown, the loop
                    // ends.
                    if (c.moveToFirst()) {

                        final int total = c.getInt(c
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int max = c
                                .getInt(c
                                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int status = c.getInt(c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // On success the loop ends after this last update has been posted.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            downloading = false;
                        }

                        // Long arithmetic keeps total * 100 from overflowing int. For example,
                        // 3,000,000 of 12,000,000 bytes gives 25. A size not yet known (0 or -1) gives 0.
                        final int progress = max > 0 ? (int) (total * 100L / max) : 0;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every update is skipped when total equals max. At completion the
                                // views therefore keep their previous value rather than showing
                                // 100.
                                if (dbutton != null && total != max) {
                                    dbutton.setTypeAndLabel("cancel", progress);
                                }
                                if (progressBar != null && total != max) {
                                    progressBar.setProgress(progress);
                                }
                                if (textProgress != null && total != max) {

                                    textProgress.setText(progress + "%");
                                }
                            }
                        });
                    } else {
                        downloading = false;
                    }
                    // The cursor is closed on each pass, whether or not it had a row.
                    c.close();
                }

            }
        });
        thread.start();
        return thread;
    }

    /**
     * Downloading the database requires free space of twice its size. Otherwise the app falls back
     * to the installed main database (Settings.getDbFileName) or finishes the activity.
     */
    public void startDownloadSQLite(final EasyTracker tracker, final float size,
                                    final String url) {
        // check free space on SD card
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        // Free bytes are computed as in isHaveFreeSpace, but without its alert. availableMB is
        // used only in the message below.
        long bytesAvailable = (long) stat.getBlockSize()
                * (long) stat.getAvailableBlocks();
        long availableMB = bytesAvailable / 1024 / 1024;
        // The required space is twice the size. For example, a 100 MB database needs 200 MB free.
        if (bytesAvailable < size * 2) {
            // no free space for db

            // 1. if a usable database already exists on the device, start with it
            String databaseFolder = activity.getDatabasePath("user_db.sqlite")
                    .getParent();

            // The existing database is looked up in the app's database folder, taken as the parent
            // directory of the user_db.sqlite path, under the name from Settings.
            String dbName = new Settings().getDbFileName(activity);
            File to = new File(databaseFolder, dbName);

            MainMenu mainMenu = new MainMenu(
                    activity, dbName);
            // The current database is used only when all four conditions hold: the file exists, it
            // is non-empty, the host is a StartActivity, and MainMenu reports its table exists.
            // Otherwise the no-space alert is shown.
            if (to.exists() && to.length() > 0
                    && activity instanceof StartActivity
                    && mainMenu.isTableExists()) {
                Log.d(LOG_TAG, "to.length()= " + to.length());
                // An analytics event records which branch was taken, and the else branch sends a
                // matching event.
                tracker.send(MapBuilder.createEvent(
                        "start",
                        "db updater",
                        "start download - no free space have database", null).build());
                ((StartActivity) activity).continueWithCurrentDatabase();
            } else {
                // 2. if no database, should be error
                tracker.send(MapBuilder.createEvent(
                        "start",
                        "db updater",
                        "start download - no free space no database", null).build());
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The size shown is the doubled requirement, so the alert reports the same figure
                // the check used.
                builder.setMessage(activity.getString(R.string.map_no_space_1)
                        + String.format("%.2f", size * 2 / 1024 / 1024)
                        + " Mb, " + activity.getString(R.string.map_no_space_2)
                        + availableMB + " Mb");
                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The StartActivity's receiver is unregistered before the activity
                                // finishes. Any other host activity is simply finished.
                                if (activity instanceof StartActivity) {
                                    activity.unregisterReceiver(((StartActivity) activity).receiver);
                                }
                                activity.finish();
                            }
                        });
                builder.show();
            }
            // The MainMenu opened for the check is closed on both branches, before the alert's OK
            // callback can run.
            mainMenu.closeDatabase();
        } else {
            // have free space for db
            // make remote request
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            // Unlike startDownload, this path deletes no old file and sets no network restriction.
            // The name is always main.sqlite, and the id goes under the same key that
            // getEnqueue(DB) reads.
            request.setDestinationInExternalPublicDir("/mobotex/",
                    "main.sqlite");
            request.setTitle(activity.getString(R.string.app_name));
            long enqueue = dm.enqueue(request);
            myPreferencesManager.saveLongPreferences(
                    "download_helper_enqueue_db", enqueue);
        }
    }

    public void stopDownload(final int type) {
        // Clearing the flag ends the showProgress loop at its next pass, and remove cancels the
        // download by its stored id.
        downloading = false;
        dm.remove(getEnqueue(type));
    }
}
