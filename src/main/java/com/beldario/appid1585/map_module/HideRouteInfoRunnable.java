/*
 * Hides the fragment's routing panel; clearRoutes posts it through runOnUiThread so the view
 * changes on the UI thread.
 */
package com.beldario.appid1585.map_module;

import android.view.View;

class HideRouteInfoRunnable implements Runnable
{
    final OfflineMapFragment offlineMapFragment;

    HideRouteInfoRunnable(OfflineMapFragment offlineMapFragment)
    {
        this.offlineMapFragment = offlineMapFragment;
    }

    public void run()
    {
        offlineMapFragment.routingInfo.setVisibility(View.GONE);
    }
}
