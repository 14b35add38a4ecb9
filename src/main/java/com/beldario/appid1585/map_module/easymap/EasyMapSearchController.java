/*
 * Runs the search mode of the EasyMapActivity toolbar, swapping between a navigation drawer and an
 * inline search field. initViews, called from the constructor, looks up the search field,
 * container and loader, hides the container and hands the clear button and toolbar navigation
 * clicks to listener objects built around this controller. setSearchVisible switches the activity
 * between the two modes, and animateNavigationIcon morphs the drawer toggle icon between its two
 * states. The searchClosed and animating fields hold the current mode and whether an icon
 * animation has been started.
 */
package com.beldario.appid1585.map_module.easymap;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1585.R;

import java.lang.reflect.Field;

/**
 * Used for:
 * ToolBar with EditText and NavigationIcon
 */
public class EasyMapSearchController {

    final String logTag = "EasyMapToolbarSearch";

    Toolbar toolbar;

    EasyMapActivity activity;

    /**
     * Starts true to match the container that initViews hides; setSearchVisible sets it false on
     * open and true on close.
     */
    protected boolean searchClosed = true;

    /**
     * Set true only in animateNavigationIcon, just before the animator starts.
     */
    boolean animating;

    LinearLayout searchContainer;

    EditText searchView;

    ProgressBar searchLoader;

    public EasyMapSearchController(EasyMapActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;

        // Runs from the constructor, so the activity's layout must already be inflated, or
        // findViewById returns null and the later setter calls fail.
        initViews();
    }

    protected void initViews() {
        searchView = (EditText) activity.findViewById(R.id.search_view);
        searchContainer = (LinearLayout) activity.findViewById(R.id.search_container);
        searchLoader = (ProgressBar) activity.findViewById(R.id.search_loader);

        final ImageView searchClear = (ImageView) activity.findViewById(R.id.search_clear);

        // Changing the cursor drawable via reflection
        try {
            // Reflection on a private TextView field. Any failure, such as the field being absent
            // or not accessible, is swallowed below and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchView, R.drawable.cursor);
        } catch (Exception ignored) {
            // Well... it doesn't matter (= do not crash)
        }

        searchClear.setOnClickListener(new SearchClearListener(this));
        // Search stays hidden until setSearchVisible(true) is called.
        searchContainer.setVisibility(View.GONE);

        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    }

    /**
     * Opening locks the drawer closed, hides the search menu item, turns the icon into an arrow
     * and shows the keyboard after 200 ms. Closing clears and hides activity.searchResults,
     * unlocks the drawer and reverses the icon.
     */
    public void setSearchVisible(boolean visible) {

        if (visible) {
            searchClosed = false;

            // Lock drawer
            activity.mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            activity.optionsMenu.findItem(R.id.action_bar_search).setVisible(false);
            searchContainer.setVisibility(View.VISIBLE);

            animateNavigationIcon(NavIconState.ARROW, activity.drawerToggle, true);

            searchView.requestFocus();

            // Show keyboard
            new Handler().postDelayed(new OpenSearchRunnable(this), 200);

        } else {
            searchClosed = true;

            activity.searchResults.removeAllViews();
            activity.searchResults.setVisibility(View.GONE);

            // Unlock drawer
            activity.mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            // Posted through the view's own queue with the same 200 ms delay, so it runs after the
            // icon animation below has started.
            searchView.postDelayed(new CloseSearchRunnable(this), 200);

            animateNavigationIcon(NavIconState.BURGER, activity.drawerToggle, true);

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is dismissed through the search field's window token, which only works
            // while the field is attached to a window.
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    /**
     * With animate true, runs a 300 ms ValueAnimator whose values go to the listener along with
     * the toggle. BURGER gives start 1 and end 0; ARROW gives start 0 and end 1. With animate
     * false, the toggle jumps straight to its end state through its drawer callbacks.
     */
    private void animateNavigationIcon(NavIconState iconState, ActionBarDrawerToggle arrowDrawable, boolean animate) {
        float start = 0f, end = 0f;
        // Changing Icon to ArrowDrawable
        if (animate) {
            start = iconState == NavIconState.BURGER ? 1f : 0f;
            // Flips 0 to 1 and 1 to 0, so the animation always runs in the direction opposite to
            // its start.
            end = Math.abs(start - 1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ValueAnimator anim = ValueAnimator.ofFloat(start, end);
                anim.setDuration(300);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());

                anim.addUpdateListener(new IconAnimationUpdateListener(this, arrowDrawable));

                anim.addListener(new IconAnimationListener(this));

                animating = true;
                anim.start();
            }
        } else {
            if (iconState == NavIconState.BURGER)
                arrowDrawable.onDrawerClosed(null);
            else
                arrowDrawable.onDrawerOpened(null);
        }
    }

}
