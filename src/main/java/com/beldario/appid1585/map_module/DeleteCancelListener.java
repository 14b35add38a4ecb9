package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final FavoriteHelper outer;

    DeleteCancelListener(FavoriteHelper outer) {
        this.outer = outer;
    }

    /**
     * Cancel changes nothing. The dialog closes on its own.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
