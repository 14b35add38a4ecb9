/*
 * Moves a route-day stop one place later. It swaps the stop's id with the next one in the helper's
 * shared orderedIds, saves the new order and tells the RouteMapActivity host that its points
 * changed.
 */
package com.beldario.appid1585.map_module;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1585.map_module.route.RouteMapActivity;

class MoveDownClickListener implements View.OnClickListener {
    final InfoWindowHelper helper;
    final int position;
    final View anchorView;
    final GoogleMap googleMap;

    MoveDownClickListener(InfoWindowHelper helper, int position, View view, GoogleMap googleMap) {
        this.helper = helper;
        this.position = position;
        this.anchorView = view;
        this.googleMap = googleMap;
    }

    public void onClick(View view) {
        // For orderedIds {a,b,c} and position 0, the result is {b,a,c}; the last stop fails this
        // check and nothing changes.
        if ((position + 1) < helper.orderedIds.length) {
            //менять местами
            String idTmp = helper.orderedIds[position + 1];

            helper.orderedIds[position + 1] = helper.orderedIds[position];
            helper.orderedIds[position] = idTmp;
            helper.saveOrder(anchorView, googleMap);
            ((RouteMapActivity) helper.activity).onRoutePointsChanged();
        }

    }
}
