/*
 * Handles the routing button. It logs an analytics event, then checks external storage for routing
 * data belonging to the stored offline map. Without that data it starts car routing at once; with
 * it, it asks the user to choose walking or driving.
 */
package com.beldario.appid1585.map_module;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.io.File;

class RoutingClickListener implements View.OnClickListener {
    final InfoWindowHelper helper;
    /**
     * Kept so RoutingModeDialogListener can dismiss the choice dialog, since a click on a
     * single-choice item does not close the dialog by itself.
     */
    AlertDialog dialog;
    final MyPreferencesManager preferences;

    RoutingClickListener(InfoWindowHelper helper, MyPreferencesManager pref) {
        this.helper = helper;
        preferences = pref;
    }

    public void onClick(View view) {
        helper.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map", "info window", "routing press", null).build());
        String mapNameExtended = preferences.loadStringPreferences("offline_map_name");
        // Strips the .zip suffix from the stored name, so city.zip gives city.
        String mapName = mapNameExtended.replaceAll(".zip", "");
        // For example, mapName "city" checks mobotex/city-gh/city-gh/.
        File ghFile = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + mapName + "-gh/" + mapName + "-gh/");

        // without offline routing data only car routing is offered
        if (!ghFile.exists()) {
            helper.startRouting(preferences, "car");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity);
            String modes[] = {helper.activity.getString(R.string.default_by_foot), helper.activity.getString(R.string.default_by_car)};
            // -1 leaves no item checked; index 0 is on foot and index 1 is by car, the order
            // RoutingModeDialogListener relies on.
            builder.setSingleChoiceItems(modes, -1, new RoutingModeDialogListener(this));
            dialog = builder.show();
        }
    }

}
