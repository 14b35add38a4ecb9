/*
 * Writes straight into the controller it was built with, and only the end and cancel callbacks
 * act, so the animating flag goes false however the animation stops.
 */
package com.beldario.appid1585.map_module.easymap;

import android.animation.Animator;

/**
 * Clears the controller's animating flag when the icon animation ends or is cancelled.
 */
class IconAnimationListener implements Animator.AnimatorListener {
    final EasyMapSearchController controller;

    IconAnimationListener(EasyMapSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        controller.animating = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancel is followed by onAnimationEnd as well, so the flag is set false twice, which
        // does no harm.
        controller.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
