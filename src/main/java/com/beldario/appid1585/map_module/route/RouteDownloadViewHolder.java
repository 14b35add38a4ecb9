/*
 * Holds the four child views of one downloadable route row for RouteDownloadAdapter.
 */
package com.beldario.appid1585.map_module.route;

import android.widget.Button;
import android.widget.TextView;

class RouteDownloadViewHolder {

    TextView title;
    TextView description;
    TextView count;
    Button openButton;
}
