/*
 * A ShapeDrawable with no shape set, filling its bounds in the given colour.
 */
package com.beldario.appid1585.helper;

import android.graphics.drawable.ShapeDrawable;

public class RectDrawble extends ShapeDrawable {


    public RectDrawble(int color) {
        super();
        getPaint().setColor(color);

    }

}
