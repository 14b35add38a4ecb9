/*
 * Runs one second after an up-arrow tap: it swaps the row's id with the previous one in the
 * adapter's id stack, saves the order and notifies the map activity.
 */
package com.beldario.appid1585.map_module.route;

import android.util.Log;

class MoveUpRunnable implements Runnable {
    final UpClickListener holder;

    MoveUpRunnable(UpClickListener upClickListener) {
        this.holder = upClickListener;
    }

    @Override
    public void run() {
        // UpClickListener posts this only when position > 0, so position - 1 stays in range;
        // getView then highlights the row at that new order.
        holder.adapter.highlightOrder = holder.position - 1;
        Log.d(holder.adapter.TAG, "orderChanged= " + holder.adapter.highlightOrder);
        Log.d(holder.adapter.TAG, "currentOrder= " + holder.position);
        holder.adapter.loadStack();
        Log.d(holder.adapter.TAG, "stack.length= " + holder.adapter.stack.length);
        String temp = holder.adapter.stack[holder.position - 1];
        holder.adapter.stack[holder.position - 1] = holder.adapter.stack[holder.position];
        holder.adapter.stack[holder.position] = temp;
        holder.adapter.saveOrder();

        RouteMapActivity activity = (RouteMapActivity)holder.adapter.context;
        activity.onRoutePointsChanged();
    }
}
