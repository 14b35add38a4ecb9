/*
 * Lists downloadable routes from a JSON array, showing each route's title, description and number
 * of days. Pressing a row's open button counts the routes already stored for this app. If there
 * are any, a dialog asks the user to confirm that they will be replaced; otherwise the route is
 * applied at once. Applying runs handleRouteData, then saveRoutes, then linkRoutePoints.
 * saveRoutes deletes the old routes and their orphaned points and inserts one route row per day.
 * linkRoutePoints pairs the new route ids with the days by position and adds each day's point ids
 * through RoutePointSaveHelper. When the counts match and the host is a DownloadRouteActivity,
 * that screen is finished.
 */
package com.beldario.appid1585.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.database.RouteTable;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.Settings;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.HashMap;

public class RouteDownloadAdapter extends BaseAdapter {

    Context context;
    Tracker tracker;
    /**
     * Route objects with title, description and points. points is an array of days, and each day
     * is an array of point ids.
     */
    JSONArray routes;
    /**
     * Limits RouteTable reads and deletes to this app when the schema version is above 1.
     */
    String appId = "";

    public RouteDownloadAdapter(Context context, JSONArray routes, Tracker tracker) {
        this.context = context;
        this.routes = routes;
        this.tracker = tracker;
        appId = new Settings().getAppId(context);
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * @param position Position index of element in list
     * @param convertView Recycled view for the cell, may be null
     * @param parent Parent view group
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteDownloadViewHolder holder = new RouteDownloadViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.route_download_item, parent, false);
        }

        holder.title = (TextView)convertView.findViewById(R.id.route_download_item_title);
        holder.description = (TextView)convertView.findViewById(R.id.route_download_item_desc);
        holder.count = (TextView)convertView.findViewById(R.id.route_download_item_count);
        holder.openButton = (Button)convertView.findViewById(R.id.route_download_item_open);
        // A ColorsManager is created on every bind just to colour the button.
        holder.openButton.setBackgroundColor(new ColorsManager(context).getTitleColor());
        // A null entry leaves the texts untouched, but its open button still gets a listener.
        Object item = routes.get(position);
        if (item != null) {
            JSONObject row = (JSONObject)item;
            Object titleObject = row.get("title");
            if (titleObject != null) {
                holder.title.setText(titleObject.toString());
            }
            Object descriptionObject = row.get("description");
            if (descriptionObject != null) {
                holder.description.setText(descriptionObject.toString());
            }

            Object pointsObject = row.get("points");
            if (pointsObject != null) {
                JSONArray pointArray = (JSONArray)pointsObject;

                // points holds one array per day, so its size is the day count: three inner arrays
                // show "Total days: 3".
                holder.count.setText("Total days: " + pointArray.size());
            }
        }

        // Copied to a final local so the click listener, which runs later, still refers to this
        // row's route.
        final Object finalItem = item;
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final RouteTable routeTable = new RouteTable(context);
                // Makes sure the table exists so the stored routes can be counted on first use.
                routeTable.createTableIfNotExists();
                SparseArray<HashMap<String, String>> array;
                if (routeTable.getVersion() > 1) {
                    array = routeTable.select(new String[] {"id"}, "app_id=?", new String[] {appId});
                } else {
                    array = routeTable.select(new String[] {"id"});
                }
                routeTable.closeDatabase();

                // saveRoutes would delete this app's existing routes, so the user must confirm
                // first; Cancel leaves everything in place.
                if (array.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.your_route_will_deleted));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            handleRouteData(finalItem);
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Do nothing
                        }
                    });
                    builder.show();
                } else {
                    handleRouteData(finalItem);
                }
            }
        });

        return convertView;
    }

    /**
     * Add items in route and finish activity
     */
    private void handleRouteData(Object item) {
        // The analytics label includes the package name.
        tracker.send(MapBuilder.createEvent("route activity", "download", "download press = "
                + context.getPackageName(), null).build());
        if (item != null) {
            JSONObject row = (JSONObject)item;
            Object titleObject = row.get("title");
            if (titleObject != null) {
                String title = titleObject.toString();
            }
            Object descriptionObject = row.get("description");
            if (descriptionObject != null) {
                String description = descriptionObject.toString();
            }
            JSONArray pointArray = null;
            Object pointsObject = row.get("points");
            if (pointsObject != null) {
                pointArray = (JSONArray)pointsObject;
            }
            // A missing points field passes null, which saveRoutes ignores, so the stored routes
            // stay untouched.
            saveRoutes(pointArray);
        }
    }

    /**
     * Replace the stored routes with one day per entry of the array
     * @param pointArray Array with routes
     */
    private void saveRoutes(JSONArray pointArray) {
        if (pointArray != null) {
            RouteTable routeTable = new RouteTable(context);

            // Above schema version 1, only this app's routes are removed; version 1 clears the
            // whole table.
            if (routeTable.getVersion() > 1) {
                routeTable.delete("app_id=?", new String[] {appId});
            } else {
                routeTable.delete();
            }

            RoutePointsTable pointsTable = new RoutePointsTable(context);
            if (pointsTable.isTableExists()) {
                // Only points whose route is gone (a point names its route in map_id), so the routes
                // of other apps keep theirs.
                pointsTable.delete("map_id NOT IN (SELECT id FROM route)", null);
            }
            pointsTable.closeDatabase();

            for (int i = 0; i < pointArray.size(); i++) {
                ContentValues values = new ContentValues();
                // Day names start at 1: the first array entry becomes "Day 1", the second "Day 2".
                values.put("name", "Day " + (i+1));
                values.put("type", "user");
                if (routeTable.getVersion() > 1) {
                    values.put("app_id", appId);
                }
                routeTable.insert(values);
            }
            routeTable.closeDatabase();
            // Runs after the inserts so the new route ids can be read back.
            linkRoutePoints(pointArray);
        }
    }

    private void linkRoutePoints(JSONArray pointArray) {
        final RoutePointSaveHelper saveHelper = new RoutePointSaveHelper(context);
        RouteTable routeTable = new RouteTable(context);
        SparseArray<HashMap<String, String>> array;
        if (routeTable.getVersion() > 1) {
            array = routeTable.select(new String[] {"id"}, "app_id=?", new String[] {appId});
        } else {
            array = routeTable.select(new String[] {"id"});
        }
        routeTable.closeDatabase();

        // Pairing is by position: the i-th selected route id gets the points of the i-th day. It
        // proceeds only when the route count equals the day count. On a mismatch nothing is linked
        // and the screen stays open.
        if (array.size() == pointArray.size()) {
            for (int i = 0; i < pointArray.size(); i++) {
                Object item = pointArray.get(i);
                String routeId = array.get(i).get("id");
                if (item != null) {
                    JSONArray points = (JSONArray)item;
                    for (int j = 0; j < points.size(); j++) {
                        Object pointObject = points.get(j);
                        if (pointObject != null) {
                            // Each point id is taken in its string form, so a numeric 42 becomes
                            // "42".
                            String pointId = pointObject.toString();

                            saveHelper.addPointToRoute(pointId, routeId);
                        }
                    }
                }
            }
            // Only a DownloadRouteActivity host is closed; other hosts stay on screen after
            // linking.
            if (context instanceof DownloadRouteActivity) {
                ((DownloadRouteActivity)context).finish();
            }
        }
    }
}
