/*
 * Puts the routing panel into its busy state, with the delete icon hidden and the loader shown;
 * recalcRoute posts it to the UI thread before requesting a new route.
 */
package com.beldario.appid1585.map_module;

import android.view.View;

class ShowRouteInfoRunnable implements Runnable
{
    final OfflineMapFragment offlineMapFragment;

    ShowRouteInfoRunnable(OfflineMapFragment offlineMapFragment)
    {
        this.offlineMapFragment = offlineMapFragment;
    }

    public void run()
    {
        offlineMapFragment.routingDeleteIcon.setVisibility(View.GONE);
        offlineMapFragment.routingLoader.setVisibility(View.VISIBLE);
        offlineMapFragment.routingInfo.setVisibility(View.VISIBLE);
    }
}
