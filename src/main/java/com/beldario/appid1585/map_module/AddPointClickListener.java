/*
 * Handles the add button on the favourite-route info window. It looks up the shown point's
 * server_id among saved route points. If the point is not stored yet, it returns the point's
 * coordinates and server_id to the calling activity and closes it; otherwise it shows a message
 * dialog instead.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;

import java.util.HashMap;

class AddPointClickListener implements View.OnClickListener {
    final InfoWindowHelper helper;

    AddPointClickListener(InfoWindowHelper helper) {
        this.helper = helper;

    }

     public void onClick(View view) {
         helper.activity.saveTriggerForRoute();
         RoutePointsTable pointsTable = new RoutePointsTable(helper.activity);
         // Only the id column is fetched, and the result is used just for its size, so one or more
         // matching rows count as already added.
         SparseArray<HashMap<String, String>> point = pointsTable.select(new String[]{
                 "id"}, "server_id=?", new String[]{helper.pointData.get("server_id")});
         pointsTable.closeDatabase();

         if (point.size() == 0) {
             Intent intent = new Intent();
             // Coordinates are parsed from their string form and sent as float, which keeps about
             // seven significant digits; a missing or non-numeric value throws here.
             intent.putExtra("latitude", Float.valueOf(helper.pointData.get("latitude")));
             intent.putExtra("longitude", Float.valueOf(helper.pointData.get("longitude")));
             intent.putExtra("search_server_id", helper.pointData.get("server_id"));
             helper.activity.setResult(Activity.RESULT_OK, intent);
             helper.activity.finish();
         } else {
             AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity);
             builder.setMessage(helper.activity.getString(R.string.point_already_added_to_route));
             builder.setPositiveButton(helper.activity.getString(R.string.default_ok), new AddPointDialogListener(AddPointClickListener.this));
             builder.show();
         }
    }
 }
