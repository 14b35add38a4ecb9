/*
 * An Animation that raises a CircleSmallView by increasing its RelativeLayout bottom margin. For
 * startMargin 0 and distance 200, the margin is 100 at half time and 200 at the end. It does not
 * change visibility, so the caller makes the view visible first.
 */
package com.beldario.appid1585.map_module;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class ShowAnimation extends Animation {
    final int startMargin;
    final CircleSmallView owner;
    final int distance;

    ShowAnimation(CircleSmallView owner,int startMargin,int distance){
        super();
        this.owner = owner;
        this.startMargin = startMargin;
        this.distance = distance;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.getLayoutParams();
        params.bottomMargin = startMargin + (int)(distance * interpolatedTime);
        owner.setLayoutParams(params);
    }
}
