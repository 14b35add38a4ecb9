/*
 * Closes the host activity without setting a result, so a caller waiting for one receives
 * RESULT_CANCELED.
 */
package com.beldario.appid1585.map_module;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final InfoWindowHelper helper;

    CancelClickListener(InfoWindowHelper helper) {
        this.helper = helper;
    }

    public void onClick(View view) {
        helper.activity.finish();
    }
}
