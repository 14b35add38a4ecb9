/*
 * Tracks a DownloadManager download on a background thread and mirrors its percentage on a
 * progress bar, a text label and a download button. The download id is read from preferences under
 * a key chosen by map type. startProgress polls that id once a second. The loop ends on success,
 * when the id is no longer found, or once stopProgress clears the shared downloading flag.
 */
package com.beldario.appid1585.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1585.menu.DownloadButton;

public class ProgressManager {
    public boolean downloading=false;
    Activity activity;
    final String LOG_TAG="ShowProgress";
    MyPreferencesManager myPreferencesManager;
    public ProgressManager(Activity activity,MyPreferencesManager myPreferencesManager) {
        this.activity=activity;
        dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.myPreferencesManager = myPreferencesManager;
    }

    DownloadManager dm;

    /**
     * Vector and raster map types have their own keys, and any other type reads the database
     * download id.
     */
    final long getEnqueue(int type){
        long enqueue=0;
        if(type==DownloadHelper.VECTOR_MAP)  {
            enqueue=myPreferencesManager.loadLongPreferences("download_helper_enqueue_vector");
        } else if (type==DownloadHelper.RASTER_MAP) {
            enqueue=myPreferencesManager.loadLongPreferences("download_helper_enqueue_raster");
        } else{
            enqueue=myPreferencesManager.loadLongPreferences("download_helper_enqueue_db");
        }
        return enqueue;
    }
    public void startProgress(final ProgressBar progressBar, final TextView textProgress,final DownloadButton button,final int objectType){

        new Thread(new Runnable() {
            @Override
            public void run() {
                downloading=true;
                while(downloading){
                    SystemClock.sleep(1000);
                    DownloadManager.Query q = new DownloadManager.Query();
                    // The id is read again on every poll, so a new id saved to preferences
                    // mid-loop is picked up a second later.
                    long enqueue=getEnqueue(objectType);
                    Log.d(LOG_TAG, "enqueue = " + enqueue);
                    q.setFilterById(enqueue);
                    Cursor cursor = dm.query(q);
                    // No row for the id, as after a removed download, ends polling.
                    if (cursor.moveToFirst()) {
                        final int bytes_downloaded = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int bytes_total = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            downloading=false;
                        }

                        // The long cast keeps bytes times 100 from overflowing int. For 30,000,000
                        // of 60,000,000 bytes that product is 3,000,000,000 before division,
                        // giving 50. A total of zero or less, as when the size is still unknown,
                        // shows 0.
                        final int dl_progress = bytes_total > 0 ? (int) ((long)bytes_downloaded * 100 / bytes_total) : 0;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The widgets are left untouched once the downloaded bytes equal
                                // the total, so a finished download is not relabelled as cancel.
                                if (button!=null&&bytes_downloaded!=bytes_total) button.setTypeAndLabel("cancel",dl_progress);
                                if (progressBar!=null&&bytes_downloaded!=bytes_total)progressBar.setProgress(dl_progress);
                                if (textProgress!=null&&bytes_downloaded!=bytes_total)textProgress.setText(dl_progress+"%");
                            }
                        });

                    }
                    else downloading=false;
                    cursor.close();
                }}
        }).start();
    }
    public void stopProgress(){
        downloading=false;
    }
}
