package com.beldario.appid1585.menu;

import android.content.DialogInterface;

/**
 * Cancel action for the delete confirmation. It does nothing, because the dialog closes itself.
 */
class DownloadButton$1$2 implements DialogInterface.OnClickListener {
    final DownloadButton$1 owner;

    DownloadButton$1$2(DownloadButton$1 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
