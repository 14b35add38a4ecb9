/*
 * Handles taps on a DownloadButton by dispatching on the button's current type. Each click
 * resolves the target and activity to at most one of three: a map download target, the settings
 * screen or a map activity, checked in that order. Each branch then starts, stops or refreshes the
 * download through whichever one was found. Delete first asks for confirmation and hands the
 * removal to MapDeleteConfirmListener, which reads this listener's fields.
 */
package com.beldario.appid1585.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.DownloadHelper;
import com.beldario.appid1585.map_module.MapDownloadTarget;
import com.beldario.appid1585.map_module.SuperMapActivity;
import com.beldario.appid1585.preferences.SettingsActivity;

import java.io.File;

class DownloadClickListener implements View.OnClickListener {
    /**
     * Set during onClick and read by MapDeleteConfirmListener after deletion. Since target and
     * activity never change, each click resolves the same field.
     */
    MapDownloadTarget mapTarget;
    SettingsActivity settingsTarget;
    SuperMapActivity mapActivity;
    final DownloadButton button;
    final Object target;
    final Activity activity;
    final File file;
    /**
     * On the settings screen, true selects the vector download and false the mbtiles one.
     */
    final boolean startsDownload;
    final EasyTracker tracker;

    DownloadClickListener(DownloadButton downloadButton, Object target, Activity activity, File file, boolean startsDownload, EasyTracker tracker) {
        this.button = downloadButton;
        this.target = target;
        this.activity = activity;
        this.file = file;
        this.startsDownload = startsDownload;
        this.tracker = tracker;
    }

    @Override
    public void onClick(View view) {
        if ((this.target instanceof MapDownloadTarget)) {
            this.mapTarget = ((MapDownloadTarget) this.target);
        } else if ((this.target instanceof SettingsActivity)) {
            this.settingsTarget = ((SettingsActivity) this.target);
        }
        else if ((this.activity instanceof SuperMapActivity)) {
            this.mapActivity = ((SuperMapActivity) this.activity);
        }

        // Types come from DownloadButton.setTypeAndLabel; a type matching none of the three
        // branches does nothing.
        if (this.button.type.equals("delete")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);

            ProgressBar playProgress = new ProgressBar(this.activity);
            // The spinner stays hidden until deletion is confirmed.
            playProgress.setVisibility(View.GONE);

            alertDialogBuilder.setMessage(this.activity.getString(R.string.map_delete_offline_map));

            // The confirm listener receives this listener, so it can read the file and the
            // resolved target.
            alertDialogBuilder.setPositiveButton("OK", new MapDeleteConfirmListener(this, playProgress));

            // The hidden spinner becomes the alert's content view, so it appears inside the dialog
            // once shown.
            alertDialogBuilder.setView(playProgress);

            alertDialogBuilder.setNegativeButton(this.activity.getString(R.string.default_cancel), new MapDeleteCancelListener(this));

            alertDialogBuilder.show();
        } else if (this.button.type.equals("startDownload")) {
            // Only the map target sends an analytics event before starting.
            if (this.mapTarget != null) {
                this.tracker.send(MapBuilder.createEvent("map", "raster", "start download", null).build());
                this.mapTarget.startDownload();
            } else if (this.settingsTarget != null) {
                if (this.startsDownload)
                    this.settingsTarget.startVectorDownload();
                else {
                    this.settingsTarget.startMbtilesDownload();
                }
            }
            else if (this.mapActivity != null)
                this.mapActivity.startOfflineDownload();
        }
        else if (this.button.type.equals("cancel")) {
            // The vector download stops as VECTOR_MAP; the map target and mbtiles as RASTER_MAP.
            if (this.mapTarget != null)
                this.mapTarget.downloadHelper.stopDownload(DownloadHelper.RASTER_MAP);
            else if (this.settingsTarget != null) {
                if (this.startsDownload)
                    this.settingsTarget.downloadHelper.stopDownload(DownloadHelper.VECTOR_MAP);
                else {
                    this.settingsTarget.downloadHelper.stopDownload(DownloadHelper.RASTER_MAP);
                }
            }
            else if (this.mapActivity != null) {
                this.mapActivity.cancelDownload();
            }

            // After stopping, the same target is asked to refresh its download state or its
            // button.
            if (this.mapTarget != null)
                this.mapTarget.refreshDownloadState();
            else if (this.settingsTarget != null) {
                if (this.startsDownload)
                    this.settingsTarget.updateVectorButton();
                else {
                    this.settingsTarget.updateMbtilesButton();
                }
            }
            else if (this.mapActivity != null)
                this.mapActivity.updateOfflineMapState();
        }
    }
}
