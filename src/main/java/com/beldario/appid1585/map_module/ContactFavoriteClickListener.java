package com.beldario.appid1585.map_module;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1585.R;

import java.util.HashMap;

/**
 * Handles clicks on the contact page favourite control. It reads the item's status from
 * FavoriteHelper and acts on it: status 0 opens a confirm dialog whose OK button removes the item,
 * status 2 inserts the data row, and any other status sets the favourite flag again. Insert and
 * update refresh the icon and map at once; removal refreshes only after OK.
 */
class ContactFavoriteClickListener implements View.OnClickListener {
    final FavoriteHelper favoriteHelper;
    final String id;
    final HashMap data;
    final View view;
    final GoogleMap map;

    ContactFavoriteClickListener(FavoriteHelper favoriteHelper, String id, HashMap data, View view, GoogleMap map) {
        this.favoriteHelper = favoriteHelper;
        this.id = id;
        this.data = data;
        this.view = view;
        this.map = map;
    }

    @Override
    public void onClick(View view) {
        // activity is set only when the helper's context is a SubActivity, so other hosts send no
        // analytics events.
        if (favoriteHelper.activity!=null) {
            favoriteHelper.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "contact page", "loads", null).build());
        }
        // The status is read from UserTable on every click. For example, if the table does not
        // exist yet, the status is 2 and the item is inserted.
        int status = favoriteHelper.getFavoriteStatus(id);

        if (status == 0) {
            if (favoriteHelper.activity!=null) {
                favoriteHelper.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "contact page", "delete press", null).build());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(favoriteHelper.context);
            builder.setMessage(favoriteHelper.context.getString(R.string.default_are_you_sure));
            // The confirm listener receives this listener and the clicked view, so removal uses
            // the id, data, view and map captured when the listener was set up.
            builder.setPositiveButton(favoriteHelper.context.getString(R.string.default_ok), new ContactDeleteConfirmListener(this, view));
            builder.setNegativeButton(favoriteHelper.context.getString(R.string.default_cancel), new ContactDeleteCancelListener(this));

            builder.show();
        } else if (status==2){
            if (favoriteHelper.activity!=null) {
                favoriteHelper.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "contact page", "insert press", null).build());
            }
            favoriteHelper.insertFavorite(data);
            // The clicked view gets the new icon or label. this.view and map decide whether
            // offline or online markers are rebuilt.
            favoriteHelper.updateFavoriteIcon(id, view,this.view,  this.map);
        } else {
            if (favoriteHelper.activity!=null) {
                favoriteHelper.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "contact page", "update press", null).build());
            }
            favoriteHelper.updateFavorite(data);
            favoriteHelper.updateFavoriteIcon(id, view,this.view, this.map);
        }
    }
}
