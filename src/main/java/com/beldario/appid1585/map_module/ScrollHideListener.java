/*
 * Slides a layout up out of view as a list scrolls down and back in as it scrolls up, comparing
 * each scroll's first visible row with the last one seen. Each slide is a 200 ms translate
 * animation by the layout's own height. When it ends, the animation is cleared and the top margin
 * is set to the final position, minus the height when hidden and zero when shown, so the layout
 * stays in place without the animation's fill. The layout's parameters must be
 * RelativeLayout.LayoutParams or the casts throw.
 */
package com.beldario.appid1585.map_module;

import android.annotation.TargetApi;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ScrollHideListener implements AbsListView.OnScrollListener {
    final String logTag = "ListViewListener";
    LinearLayout slidingLayout;
    /**
     * Row index from the previous onScroll call; it starts at 0, the top of the list.
     */
    int lastFirstVisibleItem = 0;
    /**
     * Records whether hide or show ran last, so that repeated scroll events in one direction start
     * no new animation.
     */
    boolean layoutHidden = false;

    public ScrollHideListener(LinearLayout slidingLayout) {
        this.slidingLayout = slidingLayout;
    }

    @TargetApi(11)
    public void hide() {
        // Moves on the y axis from 0 to minus one times the layout's own height, which puts it
        // fully above its current place.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

        animation.setDuration(200L);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        slidingLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slidingLayout.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingLayout.getLayoutParams();

                // A negative top margin equal to the height, e.g. -120 px for a 120 px layout,
                // keeps it off screen once the animation is cleared.
                layoutParams.setMargins(0, -slidingLayout.getHeight(), 0, 0);
                slidingLayout.setLayoutParams(layoutParams);
            }
        });
    }

    public void show() {
        // Starts from the hidden position set by hide's margin and moves down by one layout
        // height, ending where a zero margin places it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(200L);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        slidingLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slidingLayout.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingLayout.getLayoutParams();

                layoutParams.setMargins(0, 0, 0, 0);
                slidingLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Restores the shown position at once, without animation and without changing layoutHidden.
     */
    public void resetMargins() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingLayout.getLayoutParams();

        layoutParams.setMargins(0, 0, 0, 0);
        slidingLayout.setLayoutParams(layoutParams);
    }

    // Hides the layout when scrolling down the list and shows it again when scrolling up
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, moving from row 3 to row 5 hides the layout and going back to row 4 shows
        // it; an unchanged index does nothing.
        if (firstVisibleItem > lastFirstVisibleItem) {
            if (!layoutHidden) {
                layoutHidden = true;
                hide();
            }
        } else if (firstVisibleItem < lastFirstVisibleItem) {
            if (layoutHidden) {
                layoutHidden = false;
                show();
            }
        }
        lastFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
