/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.Marker): a marker
 * kept in its GoogleMap stand-in's list until removed; it is not drawn.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    final LatLng position;
    final String title;
    BitmapDescriptor icon;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        map.add(this);
    }

    public void remove() {
        map.remove(this);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
