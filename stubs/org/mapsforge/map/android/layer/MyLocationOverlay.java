/*
 * Stand-in for mapsforge 0.5's MyLocationOverlay (org.mapsforge.map.android.layer), gone in 0.6:
 * a mapsforge 0.6 layer that follows the device location from every enabled provider and draws
 * an accuracy circle and the given bitmap at it.
 */
package org.mapsforge.map.android.layer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.MapViewPosition;

public class MyLocationOverlay extends Layer implements LocationListener {
    private final Context context;
    private final MapViewPosition mapViewPosition;
    private final Circle circle;
    private final Marker marker;
    private Location lastLocation;
    private boolean snapToLocation;
    private boolean centerAtNextFix;

    public MyLocationOverlay(Context context, MapViewPosition mapViewPosition, Bitmap bitmap) {
        this.context = context;
        this.mapViewPosition = mapViewPosition;
        this.marker = new Marker(null, bitmap, 0, 0);
        this.circle = new Circle(null, 0, createPaint(0x300000ff, Style.FILL), createPaint(0xa00000ff, Style.STROKE));
    }

    private static Paint createPaint(int color, Style style) {
        Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
        paint.setColor(color);
        paint.setStyle(style);
        paint.setStrokeWidth(2);
        return paint;
    }

    /** When true, every new fix moves the map centre to it. */
    public void setSnapToLocationEnabled(boolean snapToLocation) {
        this.snapToLocation = snapToLocation;
    }

    /** Starts listening; returns false when no provider is enabled. */
    public synchronized boolean enableMyLocation(boolean centerAtFirstFix) {
        centerAtNextFix = centerAtFirstFix;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean listening = false;
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 1000, 0, this);
            listening = true;
        }
        return listening;
    }

    public synchronized void disableMyLocation() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    public synchronized Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public synchronized void setDisplayModel(DisplayModel displayModel) {
        super.setDisplayModel(displayModel);
        circle.setDisplayModel(displayModel);
        marker.setDisplayModel(displayModel);
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        if (lastLocation == null) {
            return;
        }
        circle.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
        marker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
    }

    @Override
    public void onLocationChanged(Location location) {
        LatLong latLong = new LatLong(location.getLatitude(), location.getLongitude());
        synchronized (this) {
            lastLocation = location;
            marker.setLatLong(latLong);
            circle.setLatLong(latLong);
            circle.setRadius(location.getAccuracy());
            if (centerAtNextFix || snapToLocation) {
                centerAtNextFix = false;
                mapViewPosition.setCenter(latLong);
            }
        }
        requestRedraw();
    }

    /**
     * Empty here, so a provider switched on or off later is not picked up until enableMyLocation
     * is called again; mapsforge's own overlay re-requests its providers from these two callbacks.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
