package com.beldario.appid1585.map_module;

import java.util.HashMap;

/**
 * A point row with its distance from the user. The natural order puts the row that should be
 * listed first last, so callers sort with Collections.reverseOrder(): recommended points first,
 * then by distance (sortType 0) or by name (sortType 1).
 */
public class DistanceResult implements Comparable<DistanceResult> {

    /**
     * Preference "maplist_sort_type": 0 by distance, 1 by name.
     */
    public static int sortType = 0;

    public HashMap<String, String> data;
    /**
     * Kilometres; 0 when there was no location fix.
     */
    public float distance;
    public boolean recommended;

    public DistanceResult(HashMap<String, String> data, float distance, boolean recommended) {
        this.data = data;
        this.distance = distance;
        this.recommended = recommended;
    }

    @Override
    public int compareTo(DistanceResult other) {
        if (recommended != other.recommended) {
            return recommended ? 1 : -1;
        }
        if (sortType == 1) {
            String name = data.get("name") == null ? "" : data.get("name");
            String otherName = other.data.get("name") == null ? "" : other.data.get("name");
            return otherName.compareToIgnoreCase(name);
        }
        return Float.compare(other.distance, distance);
    }
}
