/*
 * The OK click takes one of two paths. When listener is set, the route point is removed from the
 * route and from orderedIds, the order is saved and rebuilt, and RouteMapActivity is notified.
 * Otherwise the favourite in data is deleted, its icon is updated and the favourite count circle
 * is refreshed.
 */
package com.beldario.appid1585.map_module;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.beldario.appid1585.map_module.route.RouteMapActivity;

import java.util.HashMap;

/**
 * OK button of two delete dialogs: a favourite (FavoriteHelper) or a route point of the route day
 * info window (DeleteLongClickListener, which leaves the favourite fields null).
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FavoriteHelper favoriteHelper;
    final HashMap data;
    final View view;
    final CircleView circleFavView;
    final CircleSmallView marker;
    final boolean animate;
    /**
     * Set only by the route point constructor. When it is non-null, onClick takes the route path.
     */
    DeleteLongClickListener listener;

    DeleteConfirmListener(FavoriteHelper favoriteHelper, HashMap data, View view, CircleView circleFavView, CircleSmallView marker, boolean animate) {
        this.favoriteHelper = favoriteHelper;
        this.data = data;
        this.view = view;
        this.circleFavView = circleFavView;
        this.marker = marker;
        this.animate = animate;
    }

    DeleteConfirmListener(DeleteLongClickListener deleteLongClickListener) {
        // The favourite fields stay null here. onClick never reads them, because it returns right
        // after deleteRoutePoint.
        this(null, null, null, null, null, false);
        listener = deleteLongClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (listener != null) {
            deleteRoutePoint();
            return;
        }
        favoriteHelper.removeFavorite(data);
        // data must contain "server_id" as a String. It is used to read the new status for the
        // icon.
        String id = (String)data.get("server_id");
        // Null map arguments make updateFavoriteIcon skip reloading markers and only change the
        // icon.
        favoriteHelper.updateFavoriteIcon(id, view,null, null);
        favoriteHelper.refreshFavoriteCircle(circleFavView, marker, animate); // обновляем цифру рядом с иконкой фаворита
    }

    private void deleteRoutePoint() {
        // The route entry is deleted first, using the id at position before the array is replaced.
        listener.helper.deleteFromRoute(listener.helper.orderedIds[listener.position]);
        int newSize = listener.helper.orderedIds.length - 1;
        // The new array is one shorter and keeps every other id in order, so the id at position is
        // expected to occur once. For example, {"a","b","c"} with position 1 becomes {"a","c"}.
        String newOrderedIds[] = new String[newSize];
        int j = 0;

        for (int i = 0; i < listener.helper.orderedIds.length; i++) {
            String value = listener.helper.orderedIds[i];
            Log.d("InfoWindowHelper", "i= " + i);
            Log.d("InfoWindowHelper", "value= " + value);
            if (!value.equals(listener.helper.orderedIds[listener.position])) {
                Log.d("InfoWindowHelper", "new i= " + i);
                Log.d("InfoWindowHelper", "new value= " + value);
                newOrderedIds[j] = value;
                ++j;
            }
        }

        listener.helper.orderedIds = newOrderedIds;
        // The order is saved and rebuilt before onRoutePointsChanged is called. For that call,
        // helper.activity must be a RouteMapActivity.
        listener.helper.saveOrder(listener.anchorView, listener.googleMap);
        listener.helper.rebuildOrder();
        ((RouteMapActivity) listener.helper.activity).onRoutePointsChanged();
    }
}
