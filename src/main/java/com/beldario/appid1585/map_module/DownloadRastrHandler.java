/*
 * A Handler that controls DownloadRastrMapService, using message codes defined in
 * DownloadVectorMapService. A finish message ends the download, leaves the foreground and calls
 * stopSelf with start id arg1. A progress message updates progress. Code 7987 stores the Messenger
 * under "receiver" as the service's receiver.
 */
package com.beldario.appid1585.map_module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

final class DownloadRastrHandler extends Handler {
    final DownloadRastrMapService service;

    public DownloadRastrHandler(DownloadRastrMapService service) {

        this.service = service;
    }

    /**
     * Messages are handled on the given Looper. The other constructor uses the current thread's
     * Looper.
     */
    public DownloadRastrHandler(DownloadRastrMapService service, Looper looper) {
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
