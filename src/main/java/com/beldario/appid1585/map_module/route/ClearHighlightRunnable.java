/*
 * Puts the clickable block background back on a row layout, which ends the short lavender
 * highlight that RouteDayAdapter shows after a reorder.
 */
package com.beldario.appid1585.map_module.route;

import android.os.Build;
import android.widget.LinearLayout;

import com.beldario.appid1585.R;

class ClearHighlightRunnable implements Runnable {
    final RouteDayAdapter adapter;
    final LinearLayout layout;

    ClearHighlightRunnable(RouteDayAdapter adapter, LinearLayout layout) {
        this.adapter = adapter;
        this.layout = layout;
    }

    @Override
    public void run() {
        // setBackground exists only from API 16 (Jelly Bean); older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(adapter.context.getResources().getDrawable(R.drawable.background_block_clickable));
        } else {
            layout.setBackgroundDrawable(adapter.context.getResources().getDrawable(R.drawable.background_block_clickable));
        }
    }
}
