package com.beldario.appid1585.map_module;

import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FavoriteHelper outer;
    final HashMap data;
    final View view;
    final CircleView circleFavView;
    final CircleSmallView marker;
    final boolean animate;

    DeleteConfirmListener(FavoriteHelper outer, HashMap data, View view, CircleView circleFavView, CircleSmallView marker, boolean animate) {
        this.outer = outer;
        this.data = data;
        this.view = view;
        this.circleFavView = circleFavView;
        this.marker = marker;
        this.animate = animate;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The row is removed before the icon and the count are refreshed, since both read the
        // database. A count of 0 then slides the small marker away.
        outer.removeFavorite(data);
        String id = (String)data.get("server_id");
        outer.updateFavoriteIcon(id, view,null, null);
        outer.refreshFavoriteCircle(circleFavView, marker, animate); // обновляем цифру рядом с иконкой фаворита
    }
}
