/*
 * Helps the map screens with marker data by reading coordinates out of row maps, looking up a
 * map's name through two database tables, and ranking markers for a list. The name lookup goes
 * from a marker's server id to its map id in the markers table, then to the map name in the map
 * list table, closing both before returning. Sorting reads the sort mode from preferences when a
 * preferences manager was given, otherwise it uses mode 0, and hands that mode to DistanceResult
 * through a static field before comparing.
 */
package com.beldario.appid1585.map_module;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1585.database.MapList;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class MapHelper {

    MyPreferencesManager preferencesManager;

    public MapHelper() {

    }

    public MapHelper(MyPreferencesManager preferencesManager) {
        this.preferencesManager = preferencesManager;
    }

    /**
     * Returns 0.0 when the map is null, has no "latitude" entry, or holds text that is not a
     * number, so a bad value looks the same as a real latitude of zero.
     */
    protected double parseLatitude(HashMap<String, String> hashMap) {
        double coordinate = 0.0D;
        if (hashMap != null) {
            String value = hashMap.get("latitude");
            if (value != null) {
                try {
                    coordinate = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                }
            }
        }
        return coordinate;
    }

    /**
     * Same fallback rules as parseLatitude: a missing or unparsable longitude gives 0.0.
     */
    protected double parseLongitude(HashMap<String, String> hashMap) {
        double coordinate = 0.0D;
        if (hashMap != null) {
            String value = hashMap.get("longitude");
            if (value != null) {
                try {
                    coordinate = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                }
            }
        }
        return coordinate;
    }

    /**
     * Returns an empty string if the server id is null or empty, no marker matches, the marker's
     * map id is empty, the map list table does not exist, or no map row matches; only the first
     * row of each query is used.
     */
    public String getMapName(Context context, String serverId) {
        String mapName = "";
        String dbFileName = new Settings().getDbFileName(context);
        // The markers table is created on every path, including an empty server id, and is closed
        // once at the end.
        MarkersTable markersTable = new MarkersTable(context, dbFileName);
        if (serverId != null && !serverId.equals("")) {
            String mapId;
            SparseArray<HashMap<String, String>> rows = markersTable.select(
                    new String[] {
                            "map_id"
                    }, "server_id=?", new String[] {
                            serverId
                    });

            if (rows.size() > 0) {
                mapId = rows.get(0).get("map_id");
                if (!mapId.equals("")) {
                    MapList maplist = new MapList(context, dbFileName);
                    if (maplist.isTableExists()) {
                        rows = maplist.select(new String[] {
                                "map_name"
                        }, "map_id=?", new String[] {
                                mapId
                        }, null, null, null, null);
                        if (rows.size() > 0) {
                            mapName = rows.get(0).get("map_name");
                        }
                    }
                    // Closed whenever the map list was created, even when its table does not
                    // exist.
                    maplist.closeDatabase();
                }
            }
        }
        markersTable.closeDatabase();

        return mapName;
    }

    /**
     * Returns null for null markers, otherwise one result per marker. Distance is in kilometres,
     * so a marker 2500 m from the location gives 2.5; it stays 0 when no location is known.
     */
    public DistanceResult[] sortMarkers(Location location, SparseArray<HashMap<String, String>> markers) {
        int sortType = 0;
        if (preferencesManager != null) {
            sortType = preferencesManager.loadIntPreferences("maplist_sort_type");
            Log.d("MapHelper", "sortType = " + sortType);
        }
        DistanceResult results[] = null;
        if (markers != null) {
            results = new DistanceResult[markers.size()];
            // Set before the loop and the sort so that the comparisons made by Arrays.sort use the
            // current preference; being static, it applies to every DistanceResult at once.
            DistanceResult.sortType = sortType;
            for (int i = 0; i < markers.size(); i++) {
                HashMap<String, String> marker = markers.get(i);
                Location markerLocation = new Location("itemLocation");
                
                // Each marker must carry numeric latitude and longitude strings; unlike
                // parseLatitude there is no fallback to 0 here.
                markerLocation.setLatitude(Float.valueOf(marker.get("latitude")).floatValue());
                markerLocation.setLongitude(Float.valueOf(marker.get("longitude")).floatValue());
                float distance = 0.0F;
                if (location != null) 
                    distance = location.distanceTo(markerLocation) / 1000.0F;
                String recommendedValue = marker.get("recommended");
                boolean recommended = false;
                // Only the exact string "1" marks a marker as recommended; an absent key or any
                // other value means false.
                if (recommendedValue != null)
                    recommended = marker.get("recommended").equals("1");
                results[i] = new DistanceResult(marker, distance, recommended);
            }
            // Reversing the natural order sorts results from greatest to least according to
            // DistanceResult's own comparison.
            Arrays.sort(results, Collections.reverseOrder());
        }
        return results;
    }
}
