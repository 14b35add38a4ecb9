/*
 * OK handler for the invalid date range alert; it does nothing, so the alert closes and the form
 * stays open.
 */
package com.beldario.appid1585.start;

import android.content.DialogInterface;

class InvalidRangeListener implements DialogInterface.OnClickListener {
    final NextButtonListener parent;

    InvalidRangeListener(NextButtonListener nextButtonListener) {
        this.parent = nextButtonListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
