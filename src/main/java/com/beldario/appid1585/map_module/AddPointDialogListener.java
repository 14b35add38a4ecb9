/*
 * Receives the OK press on the dialog shown when a point is already in a route; AlertDialog closes
 * itself after the press.
 */
package com.beldario.appid1585.map_module;

import android.content.DialogInterface;

class AddPointDialogListener implements DialogInterface.OnClickListener {
    final AddPointClickListener listener;

    AddPointDialogListener(AddPointClickListener addPointClickListener) {
        listener = addPointClickListener;
    }

    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
