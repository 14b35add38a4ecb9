/*
 * Shows a dialog where the user picks a number of days from 1 to 31, then makes the stored "user"
 * routes match that count. On OK it reads the current routes and does one of three things: it
 * inserts the missing "Day N" rows, it deletes surplus routes and their route points after a
 * confirmation alert, or it creates every day when no routes exist. The route table stays open
 * from OK until the dialog is dismissed. Each exit path after OK dismisses the dialog, closes the
 * table and asks a RouteActivity host to reload its routes.
 */
package com.beldario.appid1585.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.database.RouteTable;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.SubActivity;

import java.util.HashMap;

public class CreateRoutesDialog {
    /**
     * Columns read for each route; the "id" value is what the shrink path deletes by and matches
     * against route points.
     */
    final String[] columns = new String[]{"name", "type", "id"};
    final String tag = "ShowCreateRoutesDialog";
    Activity activity;
    /**
     * Last value picked on the wheel. It starts at 1 to match the picker minimum, because the
     * change listener fires only when the user moves the wheel.
     */
    int dayCount =1;
    String appId="";

    public CreateRoutesDialog(Activity activity){
        this.activity = activity;
        Settings settings = new Settings();
        appId = settings.getAppId(activity);
    }

    /**
     * Only a RouteActivity host is refreshed; other activities get no callback.
     */
    final void notifyActivity(){
        if(activity instanceof RouteActivity){
            RouteActivity routeActivity = (RouteActivity)activity;
            routeActivity.reloadRoutes();
        }
    }

    /**
     * Wires the picker and both buttons, then shows the dialog; all database work waits for the OK
     * handler.
     */
    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(activity.getString(R.string.enter_number_routes));
        dialog.setContentView(R.layout.route_dialog);

        Button bOk = (Button) dialog.findViewById(R.id.route_dialog_ok);
        Button bCancel = (Button) dialog.findViewById(R.id.route_dialog_cancel);
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.route_dialog_picker);


        picker.setMaxValue(31);
        picker.setMinValue(1);
        // Without wrapping, scrolling stops at 1 and 31 instead of jumping from one end to the
        // other.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker np, int oldVal, int newVal) {
                dayCount  = newVal;
            }
        });

        bOk.setOnClickListener(new View.OnClickListener() {
            // Held as a field so the confirmation handler can read it and replace it after each
            // deletion.
            SparseArray<HashMap<String, String>> routes;
            @Override
            public void onClick(View view) {

                // The event is sent only when the host is a SubActivity, which supplies the
                // tracker.
                if(activity instanceof SubActivity){
                    SubActivity sa = (SubActivity)activity;

                    sa.easyTracker.send(
                            MapBuilder
                                    .createEvent("route activity", "routes list", "picker ok press", null)
                                    .build());
                }

                final RouteTable routeTable = new RouteTable(activity);
                // Above table version 1 the query also filters by app_id, so only this app's user
                // routes are counted; inserts below add app_id under the same check.
                if(routeTable.getVersion()>1){
                    routes = routeTable.select(columns, "type=? AND app_id=?", new String[]{"user", appId});
                }else{
                    routes = routeTable.select(columns, "type=?", new String[]{"user"});
                }

                /** Adds missing "Day N" routes when the picked count is higher,
                 *  asks before removing surplus routes when it is lower,
                 *  and creates all days when there are no routes yet.
                 */

                if(routes.size()>0 && routes.size()<dayCount){
                    // Missing days are numbered after the existing ones. With 3 routes and 5
                    // picked, s is 2 and the rows "Day 4" and "Day 5" are inserted. The list is
                    // not re-read in this loop, so routes.size() stays 3 throughout.
                    int s = dayCount - routes.size();
                    for(int i=0;i<s;i++) {
                        ContentValues cv = new ContentValues();
                        cv.put("name", "Day " + (routes.size() + i+1));
                        cv.put("type", "user");
                        if(routeTable.getVersion()>1){
                            cv.put("app_id", appId);
                        }

                        routeTable.insert(cv);
                    }
                } else if(routes.size()>0 && routes.size()>dayCount){

                    // Shrinking needs confirmation. The dialog and database stay open until the
                    // alert is answered or cancelled.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                    // The number in the message is the number of routes the OK button will delete.
                    alertDialogBuilder.setMessage("The new number of days is less than the current one. Remove "+ (routes.size() - dayCount) +" days?");

                    alertDialogBuilder.setPositiveButton(activity.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                            // The deletion count is fixed before the loop. Each pass takes the
                            // entry keyed routes.size()-1, deletes it, then re-reads the list so
                            // the next pass sees the new last route. With 5 routes and 2 picked,
                            // three passes run.
                            int s = routes.size()-dayCount;
                            for(int i=0;i<s;i++) {

                                String id = routes.get(routes.size()-1).get("id");
                                Log.d(tag, "Route id= "+ id);

                                //delete route
                                routeTable.delete("id=?",new String[]{id});

                                //delete routepoint
                                RoutePointsTable routePointsTable = new RoutePointsTable(activity);
                                // Route points whose map_id equals the deleted route id are
                                // removed along with it.
                                routePointsTable.delete("map_id=?",new String[]{id});
                                routePointsTable.closeDatabase();
                                if(routeTable.getVersion()>1){
                                    routes = routeTable.select(columns,"type=? AND app_id=?", new String[] {"user", appId});
                                }else{
                                    routes = routeTable.select(columns,"type=?", new String[] {"user"});
                                }

                            }

                            // Dismiss, close and reload run only after all deletions, so the host
                            // reloads the reduced list.
                            dialog.dismiss();
                            routeTable.closeDatabase();
                            notifyActivity();
                        }
                    });

                    alertDialogBuilder.setNegativeButton(activity.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                            routeTable.closeDatabase();
                            notifyActivity();
                        }
                    });
                    // Back or a tap outside the alert counts as Cancel.
                    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dialog.dismiss();
                            routeTable.closeDatabase();
                            notifyActivity();
                        }
                    });
                    alertDialogBuilder.show();

                    // Returns early to skip the shared dismiss and close below, since the alert's
                    // buttons and cancel do that themselves.
                    return;

                }else if(routes.size()==0){
                    // First-time case, with days numbered from 1: picking 3 inserts "Day 1", "Day
                    // 2" and "Day 3".
                    for (int i = 0; i < dayCount; i++) {
                        ContentValues cv = new ContentValues();
                        cv.put("name", "Day " + (i + 1));
                        cv.put("type", "user");
                        if(routeTable.getVersion()>1){
                            cv.put("app_id", appId);
                        }
                        routeTable.insert(cv);
                    }
                }

                // Also reached when the route count already equals the picked value; nothing is
                // written in that case before closing.
                dialog.dismiss();
                routeTable.closeDatabase();

                notifyActivity();

            }
        });

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no table has been opened on this path.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
