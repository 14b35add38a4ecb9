/*
 * Handles clicks on the favourite star in a map list item. Status 0 asks for confirmation before
 * removal, status 2 inserts the item, and any other status re-flags a row marked deleted. Each
 * step sends an analytics event when the helper has an activity. Insert and update refresh the
 * star and the count circle at once; removal does this in DeleteConfirmListener after OK.
 */
package com.beldario.appid1585.map_module;

import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

class FavoriteIconClickListener implements View.OnClickListener {
    final FavoriteHelper favoriteHelper;
    final String id;
    final HashMap data;
    final ImageView iconView;
    final CircleView circleFavView;
    final CircleSmallView marker;
    final boolean animate;

    FavoriteIconClickListener(FavoriteHelper favoriteHelper, String id, HashMap data, ImageView iconView, CircleView circleFavView, CircleSmallView marker, boolean animate) {
        this.favoriteHelper = favoriteHelper;
        this.id = id;
        this.data = data;
        this.iconView = iconView;
        this.circleFavView = circleFavView;
        this.marker = marker;
        this.animate = animate;
    }

    @Override
    public void onClick(View view) {
        if (favoriteHelper.activity!=null) {
            favoriteHelper.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "map list", "loads", null).build());
        }
        int status = favoriteHelper.getFavoriteStatus(id);

        if (status == 0) {
            if (favoriteHelper.activity!=null) {
                favoriteHelper.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "map list", "delete press", null).build());
            }
            // The same icon, circle, marker and animate flag reach DeleteConfirmListener, so the
            // refresh after OK matches the other branches.
            favoriteHelper.confirmDelete(data, iconView, circleFavView, marker, animate);
        } else if (status==2){
            if (favoriteHelper.activity!=null) {
                favoriteHelper.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "map list", "insert press", null).build());
            }
            favoriteHelper.insertFavorite(data);
            // Null map arguments make updateFavoriteIcon only swap the star image, without
            // reloading markers.
            favoriteHelper.updateFavoriteIcon(id, iconView,null,  null);
            // refreshFavoriteCircle shows the hidden marker when the count becomes 1 and animate
            // is false, and hides it at 0. For example, inserting into an empty list gives a count
            // of 1.
            favoriteHelper.refreshFavoriteCircle(circleFavView, marker, animate); // обновляем цифру рядом с иконкой фаворита
        } else {
            if (favoriteHelper.activity!=null) {
                favoriteHelper.activity.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("favorites", "map list", "update press", null).build());
            }
            favoriteHelper.updateFavorite(data);
            favoriteHelper.updateFavoriteIcon(id, iconView,null, null);
            favoriteHelper.refreshFavoriteCircle(circleFavView, marker, animate); // обновляем цифру рядом с иконкой фаворита
        }
    }
}
