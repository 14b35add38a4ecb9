/*
 * Passes each animated value to the drawer toggle as a slide offset on the controller's toolbar,
 * so the icon changes frame by frame; with no toggle, updates do nothing.
 */
package com.beldario.appid1585.map_module.easymap;

import android.animation.ValueAnimator;
import android.support.v7.app.ActionBarDrawerToggle;

/**
 * Moves the toolbar icon between burger (0) and arrow (1) with the animated value.
 */
class IconAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final EasyMapSearchController controller;
    final ActionBarDrawerToggle toggle;

    IconAnimationUpdateListener(EasyMapSearchController controller, ActionBarDrawerToggle toggle) {
        this.controller = controller;
        this.toggle = toggle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (toggle != null) {
            // The animated value must be a Float, as from ValueAnimator.ofFloat, or the cast
            // throws; 0.5 draws the icon halfway.
            toggle.onDrawerSlide(controller.toolbar, (Float) animation.getAnimatedValue());
        }
    }
}
