package com.beldario.appid1585.map_module;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1585.R;

import java.util.HashMap;

/**
 * Star click on the contact page. The view field is the page's map view passed on as cur_view,
 * while the onClick parameter is the clicked icon.
 */
class ContactFavoriteClickListener implements View.OnClickListener {
    final FavoriteHelper outer;
    final String id;
    final HashMap data;
    final View view;
    final GoogleMap map;

    ContactFavoriteClickListener(FavoriteHelper outer, String id, HashMap data, View view, GoogleMap map) {
        this.outer = outer;
        this.id = id;
        this.data = data;
        this.view = view;
        this.map = map;
    }

    @Override
    public void onClick(View view) {
        if (outer.activity!=null) {
            outer.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "contact page", "loads", null).build());
        }
        int status = outer.getFavoriteStatus(id);

        if (status == 0) {
            if (outer.activity!=null) {
                outer.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "contact page", "delete press", null).build());
            }
            // The dialog only asks. Removal and refresh run in ContactDeleteConfirmListener, which
            // receives the clicked icon.
            AlertDialog.Builder builder = new AlertDialog.Builder(outer.context);
            builder.setMessage(outer.context.getString(R.string.default_are_you_sure));
            builder.setPositiveButton(outer.context.getString(R.string.default_ok), new ContactDeleteConfirmListener(this, view));
            builder.setNegativeButton(outer.context.getString(R.string.default_cancel), new ContactDeleteCancelListener(this));

            builder.show();
        } else if (status==2){
            if (outer.activity!=null) {
                outer.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "contact page", "insert press", null).build());
            }
            outer.insertFavorite(data);
            // Passing this.view and map lets updateFavoriteIcon refresh the offline or online
            // markers. There is no count circle on this page.
            outer.updateFavoriteIcon(id, view,this.view,  this.map);
        } else {
            if (outer.activity!=null) {
                outer.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "contact page", "update press", null).build());
            }
            outer.updateFavorite(data);
            outer.updateFavoriteIcon(id, view,this.view, this.map);
        }
    }
}
