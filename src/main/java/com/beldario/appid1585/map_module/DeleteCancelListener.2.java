package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteLongClickListener listener;

    DeleteCancelListener(DeleteLongClickListener deleteLongClickListener) {
        listener = deleteLongClickListener;

    }

    /**
     * There is nothing to undo, and the dialog closes itself.
     */
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
