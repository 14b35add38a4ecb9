/*
 * Stand-in for osmdroid bonuspack's Marker (org.osmdroid.bonuspack.overlays.Marker), which no
 * registry serves for osmdroid 4.3: an overlay that draws its icon with the bottom centre on its
 * position; a tap on the icon calls onMarkerClickDefault, which centres the map on the marker.
 */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {
    protected GeoPoint mPosition = new GeoPoint(0.0, 0.0);
    protected Drawable mIcon;
    private final Point pixels = new Point();

    public Marker(MapView mapView) {
        super(mapView.getContext());
        mIcon = mResourceProxy.getDrawable(ResourceProxy.bitmap.marker_default);
    }

    public void setPosition(GeoPoint position) {
        mPosition = position;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    /** Takes the marker off the map. */
    public void remove(MapView mapView) {
        mapView.getOverlays().remove(this);
        mapView.invalidate();
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mIcon == null) {
            return;
        }
        mapView.getProjection().toPixels(mPosition, pixels);
        int width = mIcon.getIntrinsicWidth();
        mIcon.setBounds(pixels.x - width / 2, pixels.y - mIcon.getIntrinsicHeight(), pixels.x + width / 2, pixels.y);
        mIcon.draw(canvas);
    }

    /** The tap is brought into the drawing's pixel space through its map position. */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(projection.fromPixels((int) event.getX(), (int) event.getY()), null);
        if (mIcon == null || !mIcon.getBounds().contains(tap.x, tap.y)) {
            return false;
        }
        return onMarkerClickDefault(this, mapView);
    }

    protected boolean onMarkerClickDefault(Marker marker, MapView mapView) {
        mapView.getController().animateTo(marker.mPosition);
        return true;
    }
}
