package com.beldario.appid1585.map_module.easymap;

import android.view.View;

/**
 * Clear button of the search box: empties the text, which brings the history back.
 */
class SearchClearListener implements View.OnClickListener {
    final EasyMapSearchController controller;

    SearchClearListener(EasyMapSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.searchView.setText("");
    }
}
