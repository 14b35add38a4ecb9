/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.CameraUpdate): the target
 * and zoom a GoogleMap stand-in moves its camera to. A NaN zoom keeps the current zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
