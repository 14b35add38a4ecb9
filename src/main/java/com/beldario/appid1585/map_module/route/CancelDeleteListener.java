/*
 * Negative button of the delete dialog built by LongClickListener; it holds that listener but does
 * nothing, so the dialog just closes.
 */
package com.beldario.appid1585.map_module.route;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final LongClickListener holder;

    CancelDeleteListener(LongClickListener longClickListener) {
        this.holder = longClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
