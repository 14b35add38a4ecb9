/*
 * A Handler that controls DownloadVectorMapService. MSG_FINISH finishes the download, removes the
 * foreground notification and calls stopSelf with start id arg1. MSG_PROGRESS updates progress.
 * Code 7987 keeps the Messenger found under "receiver" as the reply target.
 */
package com.beldario.appid1585.map_module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

final class DownloadVectorHandler extends Handler {
    final DownloadVectorMapService service;

    public DownloadVectorHandler(DownloadVectorMapService service) {

        this.service = service;
    }

    /**
     * Binds the handler to the given Looper instead of the Looper of the creating thread.
     */
    public DownloadVectorHandler(DownloadVectorMapService service, Looper looper) {
        super(looper);
        this.service = service;
    }


    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DownloadVectorMapService.MSG_FINISH) {
            service.finishDownload();
            service.stopForeground(true);
            service.stopSelf(msg.arg1);
        } else if (msg.what == DownloadVectorMapService.MSG_PROGRESS) {
            service.updateProgress();
        } else if (msg.what == 7987) {
            service.receiver = (Messenger) msg.getData().getParcelable("receiver");
        }
    }
}
