package com.beldario.appid1585.helper;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Filled rectangle with all four corners rounded by the same radius (in pixels), built the same
 * way as the CartBadgeView background.
 */
public class RoundedDrawble extends ShapeDrawable {

    public RoundedDrawble(float radius, int color) {
        // Eight values give an x/y radius pair for each of the four corners.
        super(new RoundRectShape(new float[] {radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        getPaint().setColor(color);
    }

}
