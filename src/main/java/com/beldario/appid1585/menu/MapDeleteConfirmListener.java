/*
 * Reads everything from the owning DownloadClickListener. Its mapTarget, settingsTarget or
 * mapActivity field was set during the click that opened the alert, and at most one of them is
 * non-null.
 */
package com.beldario.appid1585.menu;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Confirm action for deleting the offline map: removes the file or directory on a worker thread,
 * then refreshes whichever target the click resolved.
 */
class MapDeleteConfirmListener implements DialogInterface.OnClickListener {
    final DownloadClickListener owner;
    final ProgressBar playProgress;

    MapDeleteConfirmListener(DownloadClickListener owner, ProgressBar playProgress) {
        this.owner = owner;
        this.playProgress = playProgress;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The spinner shows once the user confirms.
        this.playProgress.setVisibility(View.VISIBLE);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // doInBackground runs off the main thread, so deleting a large map directory does
                // not block the UI.
                owner.button.deleteRecursively(owner.file);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, where these refresh calls touch views;
                // the checks follow the same order as in DownloadClickListener.
                if (owner.mapTarget != null)
                    owner.mapTarget.refreshDownloadState();
                else if (owner.settingsTarget != null) {
                    if (owner.startsDownload)
                        owner.settingsTarget.updateVectorButton();
                    else
                        owner.settingsTarget.updateMbtilesButton();
                }
                else if (owner.mapActivity != null)
                    owner.mapActivity.updateOfflineMapState();
            }
        }.execute();
    }
}
