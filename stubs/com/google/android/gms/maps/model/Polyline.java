/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.Polyline): a line
 * kept in its GoogleMap stand-in's list until removed; it is not drawn.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    final List<LatLng> points;
    final int color;
    final float width;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        this.points = new ArrayList<LatLng>(options.points);
        this.color = options.color;
        this.width = options.width;
        map.add(this);
    }

    public void remove() {
        map.remove(this);
    }
}
