/*
 * Turns the chosen routing mode into a startRouting call, then closes the dialog held by
 * RoutingClickListener.
 */
package com.beldario.appid1585.map_module;

import android.content.DialogInterface;
import android.util.Log;

class RoutingModeDialogListener implements DialogInterface.OnClickListener {
    final RoutingClickListener listener;

    RoutingModeDialogListener(RoutingClickListener routingClickListener) {
        listener = routingClickListener;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        Log.d("InfoWindowHelper", "i= " + i);

        // Index 0 is the on-foot entry; any other index, which here can only be 1, means car.
        if (i == 0) {
            listener.helper.startRouting(listener.preferences, "foot");
            listener.dialog.dismiss();
        } else {
            listener.helper.startRouting(listener.preferences, "car");
            listener.dialog.dismiss();
        }
    }
}
