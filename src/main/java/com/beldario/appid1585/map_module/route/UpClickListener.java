/*
 * Handles a row's up arrow: it tints the row lavender at once and, unless its order is 0, posts
 * MoveUpRunnable to run one second later.
 */
package com.beldario.appid1585.map_module.route;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.beldario.appid1585.R;

class UpClickListener implements View.OnClickListener {

    final RouteDayAdapter adapter;
    final LinearLayout layout;
    final int position;

    UpClickListener(RouteDayAdapter adapter, LinearLayout layout, int position) {
        this.adapter = adapter;
        this.layout = layout;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        layout.setBackgroundColor(adapter.context.getResources().getColor(R.color.Lavender));

        // At order 0 there is nothing above, so the tint is applied but no move follows.
        if (position > 0) {
            new Handler().postDelayed(new MoveUpRunnable(this), 1000);
        }
    }
}
