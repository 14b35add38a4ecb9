/*
 * An Animation that lowers a CircleSmallView by reducing its RelativeLayout bottom margin. For
 * startMargin 200 and distance 100, the margin is 150 at half time and 100 at the end. When
 * interpolatedTime reaches 1, the view is also set to GONE.
 */
package com.beldario.appid1585.map_module;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class HideAnimation extends Animation {
    final int startMargin;
    final CircleSmallView owner;
    final int distance;

    HideAnimation(CircleSmallView owner,int startMargin,int distance){
        super();
        this.owner = owner;
        this.startMargin = startMargin;
        this.distance = distance;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.getLayoutParams();
        params.bottomMargin = startMargin - (int)(distance * interpolatedTime);
        owner.setLayoutParams(params);

        if (interpolatedTime==1) owner.setVisibility(View.GONE);
    }
}
