/*
 * OK handler for the missing start date alert; it does nothing, so the alert closes and the form
 * stays open.
 */
package com.beldario.appid1585.start;

import android.content.DialogInterface;

class StartDateMissingListener implements DialogInterface.OnClickListener {
    final NextButtonListener parent;

    StartDateMissingListener(NextButtonListener nextButtonListener) {
        this.parent = nextButtonListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
