/*
 * Handles a row's down arrow: it tints the row lavender at once, then after one second posts
 * MoveDownRunnable to swap the row with the next one.
 */
package com.beldario.appid1585.map_module.route;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.beldario.appid1585.R;

class DownClickListener implements View.OnClickListener {

    final RouteDayAdapter adapter;
    final LinearLayout layout;
    /**
     * Holds the row's my_order value from getView, not its list position.
     */
    final int position;

    DownClickListener(RouteDayAdapter adapter, LinearLayout layout, int position) {
        this.adapter = adapter;
        this.layout = layout;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        layout.setBackgroundColor(adapter.context.getResources().getColor(R.color.Lavender));
        new Handler().postDelayed(new MoveDownRunnable(this), 1000);
    }
}
