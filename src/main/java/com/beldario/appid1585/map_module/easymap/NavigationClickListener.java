package com.beldario.appid1585.map_module.easymap;

import android.support.v4.view.GravityCompat;
import android.view.View;

/**
 * Toolbar navigation icon: the back arrow closes an open search; the burger opens or closes the
 * left drawer. Taps during the icon animation are ignored.
 */
class NavigationClickListener implements View.OnClickListener {
    final EasyMapSearchController controller;

    NavigationClickListener(EasyMapSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (controller.animating) {
            return;
        }
        if (!controller.searchClosed) {
            controller.setSearchVisible(false);
        } else if (controller.activity.mDrawer.isDrawerOpen(GravityCompat.START)) {
            controller.activity.mDrawer.closeDrawer(GravityCompat.START);
        } else {
            controller.activity.mDrawer.openDrawer(GravityCompat.START);
        }
    }
}
