/*
 * Dialog button handler that closes the helper's dialog, then saves the value fixed at
 * construction for the host's current item.
 */
package com.beldario.appid1585.start;

import android.content.DialogInterface;

class DismissAndSaveListener implements DialogInterface.OnClickListener {
    final DialogHelper holder;
    final String value;

    DismissAndSaveListener(DialogHelper dialogHelper, String value) {
        this.holder = dialogHelper;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.holder.dialog.dismiss();
        // The current item is read when the button is clicked, not when the listener is built.
        this.holder.host.saveValue(this.holder.host.currentItem, this.value);
    }
}
