/*
 * Long-press handler for a route row that asks in an OK/Cancel dialog whether to delete the point;
 * OK runs DeleteConfirmListener and Cancel runs CancelDeleteListener, and both read adapter and
 * position from this object.
 */
package com.beldario.appid1585.map_module.route;

import android.app.AlertDialog;
import android.view.View;

import com.beldario.appid1585.R;

class LongClickListener implements View.OnLongClickListener {
    final RouteDayAdapter adapter;
    final int position;

    LongClickListener(RouteDayAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(adapter.context);
        alertDialogBuilder.setMessage(adapter.context.getString(R.string.default_delete) + "?");
        alertDialogBuilder.setPositiveButton(adapter.context.getString(R.string.default_ok), new DeleteConfirmListener(this));
        alertDialogBuilder.setNegativeButton(adapter.context.getString(R.string.default_cancel), new CancelDeleteListener(this));
        alertDialogBuilder.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
