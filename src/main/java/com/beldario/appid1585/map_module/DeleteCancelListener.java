/*
 * Both constructors only store a reference, and the click handler is empty, so Cancel just closes
 * the dialog. The DeleteLongClickListener constructor leaves favoriteHelper null.
 */
package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

/**
 * Cancel button of the favourite and the route point delete dialogs.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
    final FavoriteHelper favoriteHelper;
    DeleteLongClickListener listener;

    DeleteCancelListener(FavoriteHelper favoriteHelper) {
        this.favoriteHelper = favoriteHelper;
    }

    DeleteCancelListener(DeleteLongClickListener deleteLongClickListener) {
        this((FavoriteHelper) null);
        listener = deleteLongClickListener;

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
