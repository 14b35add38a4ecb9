/*
 * Responds to a long press on a route-day stop by asking for confirmation to delete it; the OK and
 * cancel presses go to separate dialog listeners, each of which receives this listener.
 */
package com.beldario.appid1585.map_module;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1585.R;

class DeleteLongClickListener implements View.OnLongClickListener {
    final InfoWindowHelper helper;
    /**
     * The position, marker view and map are stored on this object, which is handed to both dialog
     * listeners.
     */
    final int position;
    final View anchorView;
    final GoogleMap googleMap;

    DeleteLongClickListener(InfoWindowHelper helper, int position, View view, GoogleMap googleMap) {
        this.helper = helper;
        this.position = position;
        this.anchorView = view;
        this.googleMap = googleMap;

    }

     public boolean onLongClick(View view) {
         AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity);
         builder.setMessage(helper.activity.getString(R.string.default_delete) + "?");
         builder.setPositiveButton(helper.activity.getString(R.string.default_ok), new DeleteConfirmListener(this));
         builder.setNegativeButton(helper.activity.getString(R.string.default_cancel), new DeleteCancelListener(this));
         builder.show();
         // Returning true consumes the long press, so the view's tap listener does not also fire.
         return true;
    }

    }
