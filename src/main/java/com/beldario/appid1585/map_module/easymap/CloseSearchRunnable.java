package com.beldario.appid1585.map_module.easymap;

import android.view.MenuItem;
import android.view.View;

import com.beldario.appid1585.R;

/**
 * Finishes closing the search: hides and empties the box and brings back the search menu item
 * that opening it hid.
 */
class CloseSearchRunnable implements Runnable {
    final EasyMapSearchController controller;

    CloseSearchRunnable(EasyMapSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Reopened within the delay: leave it open.
        if (!controller.searchClosed) {
            return;
        }
        controller.searchContainer.setVisibility(View.GONE);
        controller.searchView.setText("");
        controller.searchLoader.setVisibility(View.GONE);
        if (controller.activity.optionsMenu != null) {
            MenuItem item = controller.activity.optionsMenu.findItem(R.id.action_bar_search);
            if (item != null) {
                item.setVisible(true);
            }
        }
    }
}
