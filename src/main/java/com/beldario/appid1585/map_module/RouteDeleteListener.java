/*
 * Click handler for the routing panel: a tap sends a "delete route" analytics event, then
 * clearRoutes removes every drawn route, resets the distance and hides the panel.
 */
package com.beldario.appid1585.map_module;

import android.view.View;

class RouteDeleteListener
    implements View.OnClickListener
{
    final OfflineMapFragment offlineMapFragment;

    RouteDeleteListener(OfflineMapFragment offlineMapFragment)
    {
        this.offlineMapFragment = offlineMapFragment;
    }

    public void onClick(View v)
    {
        offlineMapFragment.activity
                .easyTracker.send(
                        com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "delete route", null).build()
        );
        offlineMapFragment.clearRoutes();
    }
}
