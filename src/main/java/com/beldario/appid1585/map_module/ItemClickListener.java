/*
 * Handles taps on a list-layout info window. Inside FavoriteRouteMapActivity, it returns the
 * point's coordinates and server_id to the caller as a result and closes the activity. Elsewhere,
 * it logs an analytics event and opens the point's contact page.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beldario.appid1585.map_module.route.FavoriteRouteMapActivity;

class ItemClickListener implements View.OnClickListener {
    final InfoWindowHelper helper;

    ItemClickListener(InfoWindowHelper helper) {
        this.helper = helper;
    }


    public void onClick(View view) {
        if (helper.activity instanceof FavoriteRouteMapActivity) {
            Intent intent = new Intent();
            // Coordinates are parsed from pointData and sent as float, with the same extras that
            // AddPointClickListener returns.
            intent.putExtra("latitude", Float.valueOf(helper.pointData.get("latitude")));
            intent.putExtra("longitude", Float.valueOf(helper.pointData.get("longitude")));
            intent.putExtra("search_server_id", helper.pointData.get("server_id"));
            helper.activity.setResult(Activity.RESULT_OK, intent);
            helper.activity.finish();
        } else {
            helper.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "info window", "open details press", null).build());
            helper.activity.openContactPage(helper.pointData);
        }
    }
}
