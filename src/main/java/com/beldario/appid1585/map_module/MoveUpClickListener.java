/*
 * Moves a route-day stop one place earlier by swapping its id with the previous one in the
 * helper's orderedIds, then saves the order and notifies the RouteMapActivity host.
 */
package com.beldario.appid1585.map_module;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1585.map_module.route.RouteMapActivity;

class MoveUpClickListener implements View.OnClickListener {
    final InfoWindowHelper helper;
    final int position;
    final View anchorView;
    final GoogleMap googleMap;

    MoveUpClickListener(InfoWindowHelper helper, int position, View view, GoogleMap googleMap) {
        this.helper = helper;
        this.position = position;
        this.anchorView = view;
        this.googleMap = googleMap;
    }


    public void onClick(View view) {
        // The first stop, at position 0, is skipped; for {a,b,c} and position 2, the array becomes
        // {a,c,b}.
        if (position > 0) {
            //менять местами
            String idTmp = helper.orderedIds[position - 1];
            helper.orderedIds[position - 1] = helper.orderedIds[position];
            helper.orderedIds[position] = idTmp;
            helper.saveOrder(anchorView, googleMap);
            ((RouteMapActivity) helper.activity).onRoutePointsChanged();
        }
    }
}
