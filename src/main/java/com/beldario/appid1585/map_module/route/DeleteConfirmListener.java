/*
 * Confirms a delete from the long-press dialog: it removes the route point from the database,
 * drops its id from the adapter's id stack, renumbers the rest and tells the map activity that the
 * points changed.
 */
package com.beldario.appid1585.map_module.route;

import android.content.DialogInterface;
import android.util.Log;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final LongClickListener holder;

    DeleteConfirmListener(LongClickListener longClickListener) {
        this.holder = longClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Fill the id stack from the adapter's rows if it is empty, since it is indexed by the
        // row's order value below.
        if (holder.adapter.stack == null || holder.adapter.stack.length == 0) {
            holder.adapter.loadStack();
        }
        holder.adapter.deleteItem(holder.adapter.stack[holder.position]);
        String newStack[] = new String[holder.adapter.stack.length - 1];
        int n = 0;
        for (int i = 0; i < holder.adapter.stack.length; i++) {
            String value = holder.adapter.stack[i];
            Log.d(holder.adapter.TAG, "i= " + i);
            Log.d(holder.adapter.TAG, "value= " + value);
            if (!value.equals(holder.adapter.stack[holder.position])) {
                Log.d(holder.adapter.TAG, "new i= " + i);
                Log.d(holder.adapter.TAG, "new value= " + value);
                newStack[n] = value;
                ++n;
            }
        }
        // saveOrder writes each remaining id's index as its my_order and reloads the rows;
        // loadStack then rebuilds the stack from those reloaded rows.
        holder.adapter.stack = newStack;
        holder.adapter.saveOrder();
        holder.adapter.loadStack();

        RouteMapActivity activity = (RouteMapActivity)holder.adapter.context;
        activity.onRoutePointsChanged();
    }
}
