/*
 * An osmdroid overlay that draws nothing and logs the map point under each touch, converted from
 * screen pixels by the projection. onTouchEvent returns false, so the touch is not consumed and
 * the map still handles it.
 */
package com.beldario.appid1585.map_module;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class ProjectionOverlay extends Overlay {
    Context context;
    final String tag = "DroidOverlay";

    public ProjectionOverlay(Context ctx) {
        super(ctx);
        this.context = ctx;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // do nothing
    }


    @Override
    public boolean onTouchEvent(MotionEvent me, MapView mapView) {
        Log.d(tag, "p= " + mapView.getProjection().fromPixels((int) me.getX(),(int) me.getY()));

        return false;
    }
}
