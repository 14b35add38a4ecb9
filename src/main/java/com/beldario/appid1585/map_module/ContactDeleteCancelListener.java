/*
 * Cancel button of the contact page delete dialog. Its click does nothing, so the dialog closes
 * and the favourite is kept.
 */
package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

class ContactDeleteCancelListener implements DialogInterface.OnClickListener {
    final ContactFavoriteClickListener listener;

    ContactDeleteCancelListener(ContactFavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
