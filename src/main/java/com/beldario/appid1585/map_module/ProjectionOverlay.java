package com.beldario.appid1585.map_module;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import org.osmdroid.e.a.a_2;
import org.osmdroid.e.e;

/**
 * Overlay that draws nothing and only logs the map position under each touch.
 */
public class ProjectionOverlay extends a_2 {
    Context context;
    final String tag = "DroidOverlay";

    public ProjectionOverlay(Context ctx) {
        super(ctx);
        this.context = ctx;
    }

    @Override
    protected void a(Canvas canvas, e mapView, boolean shadow) {
        // do nothing
    }


    @Override
    public boolean a(MotionEvent me, e mapView) {
        // Touch coordinates are truncated to whole pixels before projecting.
        Log.d(tag, "p= " + mapView.getProjection_2().a((int) me.getX(),(int) me.getY()));

        return false;
    }
}
