/*
 * Holds the six child views of one row, filled in by FavoriteRouteAdapter.getView.
 */
package com.beldario.appid1585.map_module.route;

import android.widget.ImageView;
import android.widget.TextView;

class FavoriteRouteViewHolder {

    TextView title;
    TextView address;
    TextView type;
    ImageView icon;
    TextView addButton;
    TextView routeNumber;
}
