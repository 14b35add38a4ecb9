/*
 * Copies a place into a route as a new route point. addPointToRoute first checks the sqlite value
 * in VersionTable of the database file named by Settings, then looks the place up by server_id in
 * MarkersTable and, if nothing is found, in UserTable. The found row is copied column by column
 * into RoutePointsTable, with its map_id moved to route_id, the route's id set as map_id and
 * my_order set one past the route's current highest.
 */
package com.beldario.appid1585.map_module.route;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.database.VersionTable;
import com.beldario.appid1585.helper.Settings;

import java.util.HashMap;

public class RoutePointSaveHelper {
    Context context;
    final String TAG = "RoutePointSaveHelper";

    public RoutePointSaveHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 for a route with no points, else the highest my_order plus one, e.g. orders 0, 1
     * and 3 give 4; unparseable orders count as 0. It opens and closes its own table handle.
     */
    private int nextOrderFor(String mapId) {
        int order = 0;

        int maxOrder = 0;
        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        SparseArray<HashMap<String, String>> list = routePointsTable.select(new String[]{ "my_order" }, "map_id=?", new String[]{ mapId });
        routePointsTable.closeDatabase();
        if (list.size() != 0) {
            // get last "my_order" + 1
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> map = list.get(i);
                int currOrder = 0;
                try {
                    currOrder = Integer.parseInt(map.get("my_order"));
                } catch (Exception e) {
                }
                if (currOrder > maxOrder) maxOrder = currOrder;
            }
            order = maxOrder + 1;
        }
        return order;
    }

    public void addPointToRoute(String serverId, String routeId) {
        Log.d(TAG, "search_server_id= " + serverId);

        // get SQLite version
        String filename = new Settings().getDbFileName(context);
        VersionTable versionTable = new VersionTable(context, filename);
        int sqliteVersion = 0;
        SparseArray<HashMap<String, String>> sqliteList;
        // The sqlite value is read from the first row only; when the table is absent or empty, the
        // version stays 0 and nothing is added.
        if (versionTable.isTableExists() && (sqliteList = versionTable.select(new String[]{"sqlite"})) != null && sqliteList.size() != 0) {
            sqliteVersion = Integer.valueOf(sqliteList.get(0).get("sqlite"));
        }
        versionTable.closeDatabase();

        // Only a sqlite value above 1 enables the copy; otherwise the call returns without
        // writing.
        if (sqliteVersion > 1) {

            // Marker columns to copy; id is not among them, so the new route point gets its own
            // id.
            String[] columns = new String[]{
                    "latitude",
                    "longitude",
                    "name",
                    "icon_url",
                    "server_id",
                    "more_info_url",
                    "favorite",
                    "map_id",
                    "author",
                    "gallery_author",
                    "gallery",
                    "user_point",
                    "address",
                    "description",
                    "tel_ext",
                    "website",
                    "email",
                    "opening_hours",
                    "descriptionAuthor",
                    "descriptionUrl",
                    "ratingPlus",
                    "ratingMinus",
            };
            MarkersTable markersTable = new MarkersTable(context, filename);
            SparseArray<HashMap<String, String>> pickedRouteItem = markersTable.select(columns,
                    "server_id=?", new String[]{serverId});
            markersTable.closeDatabase();

            // Only the first match is used if several markers share the server_id.
            if (pickedRouteItem != null && pickedRouteItem.size() > 0) {
                // insert to route table
                ContentValues v = new ContentValues();
                // Copies every selected column of the first match as a string value.
                for (String key : pickedRouteItem.get(0).keySet()) v.put(key, pickedRouteItem.get(0).get(key));
                // map_id must be read into route_id before it is overwritten with the target
                // route.
                v.put("route_id", v.getAsString("map_id")); //set old map_id to route_id
                v.put("map_id", routeId); //change map_id
                // Computed after the copy so the new point lands last, e.g. after orders 0 to 2 it
                // gets 3.
                v.put("my_order", nextOrderFor(routeId));

                RoutePointsTable routePointsTable = new RoutePointsTable(context);
                routePointsTable.insert(v);
                routePointsTable.closeDatabase();
            } else {
                // search in user places
                UserTable userTable = new UserTable(context);
                // User places are searched only when the user table version is at least 1;
                // otherwise nothing is added.
                if (userTable.getVersion() >= 1) {
                    SparseArray<HashMap<String, String>> userPlaces = userTable.select(UserTable.allUserColumns,
                            "server_id=?", new String[]{serverId});
                    if (userPlaces != null && userPlaces.size() > 0) {
                        // insert to route table
                        ContentValues v = new ContentValues();
                        for (String key : userPlaces.get(0).keySet()) v.put(key, userPlaces.get(0).get(key));
                        v.remove("id"); // the point gets its own id
                        v.put("route_id", v.getAsString("map_id")); //set old map_id to route_id
                        v.put("map_id", routeId); //change map_id
                        v.put("my_order", nextOrderFor(routeId));

                        RoutePointsTable routePointsTable = new RoutePointsTable(context);
                        routePointsTable.insert(v);
                        routePointsTable.closeDatabase();
                    }
                }
            }
        }
    }
}
