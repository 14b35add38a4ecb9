package com.beldario.appid1585.menu;

import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * Confirm action for deleting the offline map: removes the file or directory, then refreshes
 * whichever target the click resolved.
 */
class DownloadButton$1$1 implements DialogInterface.OnClickListener {
    final DownloadButton$1 owner;
    final ProgressBar playProgress;

    DownloadButton$1$1(DownloadButton$1 owner, ProgressBar playProgress) {
        this.owner = owner;
        this.playProgress = playProgress;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 0 is View.VISIBLE; the spinner shows once the user confirms.
        this.playProgress.setVisibility(0);

        this.owner.button.deleteRecursively(this.owner.file);

        if (this.owner.mapTarget != null)
            this.owner.mapTarget.refreshDownloadState();
        else if (this.owner.settingsTarget != null) {
            // startsDownload picks the vector button, otherwise the mbtiles button.
            if (this.owner.startsDownload)
                this.owner.settingsTarget.updateVectorButton();
            else
                this.owner.settingsTarget.updateMbtilesButton();
        }
        else if (this.owner.mapFragment != null)
            this.owner.mapFragment.updateOfflineMapState();
    }
}
