/*
 * Dialog button handler that asks the helper's host to reset, without touching the helper's dialog
 * or selection.
 */
package com.beldario.appid1585.start;

import android.content.DialogInterface;

class ResetListener implements DialogInterface.OnClickListener {
    final DialogHelper holder;

    ResetListener(DialogHelper dialogHelper) {
        this.holder = dialogHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.holder.host.reset();
    }
}
