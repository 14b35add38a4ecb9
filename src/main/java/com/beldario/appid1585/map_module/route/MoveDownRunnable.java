/*
 * Runs one second after a down-arrow tap: it swaps the row's id with the next one in the adapter's
 * id stack, saves the new order and notifies the map activity.
 */
package com.beldario.appid1585.map_module.route;

import android.os.Build;

import com.beldario.appid1585.R;

class MoveDownRunnable implements Runnable {
    final DownClickListener holder;

    MoveDownRunnable(DownClickListener downClickListener) {
        this.holder = downClickListener;
    }

    @Override
    public void run() {
        // When there is no next id to swap with, the whole move is skipped.
        if (holder.position + 1 < holder.adapter.stack.length) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.layout.setBackground(holder.adapter.context.getResources().getDrawable(R.drawable.background_block_clickable));
            } else {
                holder.layout.setBackgroundDrawable(holder.adapter.context.getResources().getDrawable(R.drawable.background_block_clickable));
            }

            // Set before saving so that the reload triggered by saveOrder tints the moved row at
            // its new place, e.g. order 2 moving to 3.
            holder.adapter.highlightOrder = holder.position + 1;
            holder.adapter.loadStack();
            String temp = holder.adapter.stack[holder.position + 1];
            holder.adapter.stack[holder.position + 1] = holder.adapter.stack[holder.position];
            holder.adapter.stack[holder.position] = temp;
            holder.adapter.saveOrder();

            RouteMapActivity activity = (RouteMapActivity)holder.adapter.context;
            activity.onRoutePointsChanged();
        }
    }
}
