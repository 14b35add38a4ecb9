/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.BitmapDescriptor):
 * a marker image, given as a bitmap or as a drawable resource id.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
