/*
 * The delete alert's Cancel action adds nothing of its own; the alert closes through its own
 * button handling and the map file is left in place.
 */
package com.beldario.appid1585.menu;

import android.content.DialogInterface;

class MapDeleteCancelListener implements DialogInterface.OnClickListener {
    final DownloadClickListener owner;

    MapDeleteCancelListener(DownloadClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
