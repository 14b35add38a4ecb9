/*
 * Dialog button handler that closes the helper's dialog first and then asks the same helper to
 * cancel the current selection.
 */
package com.beldario.appid1585.start;

import android.content.DialogInterface;

class DismissAndCancelListener implements DialogInterface.OnClickListener {
    final DialogHelper holder;

    DismissAndCancelListener(DialogHelper dialogHelper) {
        this.holder = dialogHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.holder.dialog.dismiss();
        this.holder.cancelSelection();
    }
}
