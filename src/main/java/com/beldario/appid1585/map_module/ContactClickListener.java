/*
 * Opens RouteContactActivity for the shown point, passing its id as an int extra and its map_id as
 * a string extra.
 */
package com.beldario.appid1585.map_module;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1585.map_module.contact_page.RouteContactActivity;

class ContactClickListener implements View.OnClickListener {

    final InfoWindowHelper helper;
    ContactClickListener(InfoWindowHelper helper) {
        this.helper = helper;

    }

    public void onClick(View view) {
         Intent intent = new Intent(helper.activity, RouteContactActivity.class);
         // Integer.valueOf throws when id is absent or not numeric, so the point data must carry a
         // numeric id.
         intent.putExtra("id", Integer.valueOf(helper.pointData.get("id")));
         intent.putExtra("map_id", helper.pointData.get("map_id"));
         helper.activity.startActivity(intent);

    }
}
