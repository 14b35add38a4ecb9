/*
 * Dialog button handler that saves its fixed value for the host's current item, read at click
 * time. Unlike DismissAndSaveListener, it does not dismiss the helper's dialog.
 */
package com.beldario.appid1585.start;

import android.content.DialogInterface;

class SaveValueListener implements DialogInterface.OnClickListener {
    final DialogHelper holder;
    final String value;

    SaveValueListener(DialogHelper dialogHelper, String value) {
        this.holder = dialogHelper;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.holder.host.saveValue(this.holder.host.currentItem, this.value);
    }
}
