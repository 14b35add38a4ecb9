/*
 * Opens RouteContactActivity for a tapped route row, passing the row's id as an int extra and its
 * map_id as a string extra.
 */
package com.beldario.appid1585.map_module.route;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1585.map_module.contact_page.RouteContactActivity;

import java.util.HashMap;

class ItemClickListener implements View.OnClickListener {
    final RouteDayAdapter adapter;
    final HashMap<String, String> map;

    ItemClickListener(RouteDayAdapter adapter, HashMap<String, String> map) {
        this.adapter = adapter;
        this.map = map;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, RouteContactActivity.class);
        // The row stores id as text, so it is parsed here; a missing or non-numeric id throws
        // NumberFormatException.
        intent.putExtra("id", Integer.valueOf(map.get("id")));
        intent.putExtra("map_id", map.get("map_id"));
        adapter.context.startActivity(intent);
    }
}
