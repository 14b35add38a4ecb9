package com.beldario.appid1585.map_module.easymap;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the keyboard for the search box once it is on screen.
 */
class OpenSearchRunnable implements Runnable {
    final EasyMapSearchController controller;

    OpenSearchRunnable(EasyMapSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The search may have been closed again within the delay.
        if (controller.searchClosed) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) controller.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(controller.searchView, InputMethodManager.SHOW_IMPLICIT);
    }
}
