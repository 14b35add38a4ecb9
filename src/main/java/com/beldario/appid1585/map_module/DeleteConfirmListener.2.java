package com.beldario.appid1585.map_module;

import android.content.DialogInterface;
import android.util.Log;

import com.beldario.appid1585.map_module.route.RouteMapActivity;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteLongClickListener listener;

    DeleteConfirmListener(DeleteLongClickListener deleteLongClickListener) {
        listener = deleteLongClickListener;
    }

    /**
     * Deletes the row, then drops its id from orderedIds and renumbers the rest. For example, ids
     * [5, 8, 2] with position 1 delete 8 and save 5→0, 2→1. The new array size assumes the id
     * occurs only once.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        listener.helper.deleteFromRoute(listener.helper.orderedIds[listener.position]);
        int newSize = listener.helper.orderedIds.length - 1;
        String newOrderedIds[] = new String[newSize];
        int j = 0;

        for (int i1 = 0; i1 < listener.helper.orderedIds.length; i1++) {
            String value = listener.helper.orderedIds[i1];
            Log.d("InfoWindowHelper", "i= " + i1);
            Log.d("InfoWindowHelper", "value= " + value);
            if (!value.equals(listener.helper.orderedIds[listener.position])) {
                Log.d("InfoWindowHelper", "new i= " + i1);
                Log.d("InfoWindowHelper", "new value= " + value);
                newOrderedIds[j] = value;
                ++j;
            }
        }

        listener.helper.orderedIds = newOrderedIds;
        listener.helper.saveOrder(listener.anchorView, listener.googleMap);
        listener.helper.rebuildOrder();
        ((RouteMapActivity) listener.helper.activity).onRoutePointsChanged();
    }


}
