/*
 * IntentService that, given a "mapId" extra, computes walking distances between consecutive route
 * points with GraphHopper and stores them in each point's row. onHandleIntent reads the points in
 * my_order order, calls calcDistance for each point and its successor, wrapping the last one back
 * to the first, and writes the result into the point's "distance" column. It then sets the last
 * point's distance to 0 and broadcasts a completion action. loadGraph builds the graph lazily on
 * the first calcDistance call and keeps it in graphHopper for later calls on this instance. Load
 * or routing failures give an empty distance string instead of an exception.
 */
package com.beldario.appid1585.map_module.route;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.beldario.appid1585.database.RoutePointsTable;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.io.File;
import java.util.HashMap;

public class CalcRouteService extends IntentService {

    final String logTag = "CalcRouteService";
    GraphHopper graphHopper;

    /**
     * Fixed to "Foot", while loadGraph compares against "car", so loadGraph always takes the foot
     * branch.
     */
    final String travelMode = "Foot";

    public CalcRouteService() {
        super("CalcRouteService");
    }

    /**
     * Returns GHResponse.getDistance() as a string, or "" if the graph cannot be loaded or routing
     * throws.
     */
    private String calcDistance(double fromLat, double fromLon, double toLat, double toLon) {

        String status = "";

        if (graphHopper == null) {
            try {
                loadGraph();
            } catch (Exception ex) {
                Log.d(logTag, "Неудалось подключить карту");
                return "";
            }
        }

        Log.d(logTag, "fromLat= " + fromLat);
        Log.d(logTag, "fromLon= " + fromLon);
        Log.d(logTag, "toLat= " + toLat);
        Log.d(logTag, "toLon= " + toLon);

        try {
            // Bidirectional Dijkstra. Turn instructions are switched off because only the total
            // distance is read.
            GHRequest req = new GHRequest(fromLat, fromLon, toLat, toLon).setAlgorithm("dijkstrabi");
            req.getHints().put("instructions", false);
            req.getHints().put("douglas.minprecision", 1);

            GHResponse resp = graphHopper.route(req);

            status = String.valueOf(resp.getDistance());
        } catch (Exception ex) {
            Log.d(logTag, "Ошибка при прокладке маршрута");
            status = "";
        }

        return status;
    }

    private void loadGraph() {
        MyPreferencesManager myPreferencesManager = new MyPreferencesManager(CalcRouteService.this);
        String name = myPreferencesManager.loadStringPreferences("offline_map_name");
        // Strips the archive suffix from the stored map name, for example "city.zip" becomes
        // "city".
        name = name.replaceAll(".zip", "");

        graphHopper = new GraphHopper().forMobile();
        graphHopper.setCHWeighting("fastest");

        File base;
        File mapLocation;

        // if Auto
        if (travelMode.equals("car")) {
            Log.d(logTag, "Auto");
            base = new File(Environment.getExternalStorageDirectory(), "/mobotex/");
            mapLocation = base;

        } else {
            // else Foot

            Log.d(logTag, "Foot");
            base = new File(Environment.getExternalStorageDirectory(), "/mobotex/");
            // With the name "city", the graph directory is mobotex/city-gh/ under external
            // storage, and load below is given mobotex/city-gh/city.
            mapLocation = new File(base, "/" + name + "-gh/");
        }

        graphHopper.load(new File(mapLocation, name).getAbsolutePath());

        Log.d(logTag, "found graph " + graphHopper.getGraph().toString() + ", nodes:" + graphHopper.getGraph().getNodes());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(logTag, "Начинаем расчет растояния");

        String mapId = intent.getStringExtra("mapId");

        if (mapId != null) {

            ContentValues contentValues;

            RoutePointsTable routePointsTable = new RoutePointsTable(this);
            // Sorting by my_order makes neighbouring rows neighbouring stops on the route.
            SparseArray<HashMap<String, String>> routePointsList = routePointsTable.select(new String[]{"name", "id", "latitude", "longitude"}, "map_id=?", new String[]{mapId}, "my_order ASC");

            // For points A, B and C, this stores A→B on A and B→C on B, and computes C→A for C;
            // the block after the loop then overwrites C's value with 0.
            for(int i = 0; i < routePointsList.size(); i++) {

                HashMap<String, String> point = routePointsList.get(i);
                HashMap<String, String> nextPoint;

                if ((i+1) < routePointsList.size()) {
                    nextPoint = routePointsList.get(i+1);
                } else {
                    nextPoint = routePointsList.get(0);
                }

                // Double.valueOf throws on a null or non-numeric coordinate, and that exception is
                // not caught here.
                String distance = calcDistance(Double.valueOf(point.get("latitude")), Double.valueOf(point.get("longitude")),
                        Double.valueOf(nextPoint.get("latitude")), Double.valueOf(nextPoint.get("longitude")));

                contentValues = new ContentValues();
                contentValues.put("distance", distance);

                Log.d(logTag, "От " + point.get("name"));
                Log.d(logTag, "до " + nextPoint.get("name"));
                Log.d(logTag, "расстояние равно= " + distance);

                // Each row holds the distance from its point to the next one on the route.
                routePointsTable.update(contentValues, "id=?", new String[]{point.get("id")});
            }

            // обнуляем дистанцию от последней точки до первой
            if (routePointsList.size() > 0) {
                HashMap<String, String> point = routePointsList.get(routePointsList.size()-1);
                contentValues = new ContentValues();
                contentValues.put("distance", 0);
                routePointsTable.update(contentValues, "id=?", new String[]{point.get("id")});
            }
            routePointsTable.closeDatabase();

            // Sent only when a mapId was given; without it the service does nothing and broadcasts
            // nothing.
            Intent returnIntent = new Intent("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
            sendBroadcast(returnIntent);
        }
    }
}
