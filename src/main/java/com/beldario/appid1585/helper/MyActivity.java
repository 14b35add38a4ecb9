/*
 * Base activity for the app's screens. It sets a default action-bar title when the launching
 * Intent has no "title" extra, and on every resume it colours the action bar and enables the up
 * arrow. When the cart setting is non-zero it adds a cart item to the options menu, and tapping
 * that item opens the basket through IntentChooser. It reports start and stop to analytics and
 * forwards configuration, post-create and menu events to the drawer toggle, if a subclass has set
 * one.
 */
package com.beldario.appid1585.helper;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1585.R;
import com.beldario.appid1585.menu.CartBadgeView;

/**
 * Базовый Activity приложения: меню корзины, цвет ActionBar и аналитика.
 */
public class MyActivity extends AppCompatActivity {

    /**
     * Set only by a subclass that has a drawer; the callbacks below skip it while it is null.
     */
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Holds the menu last passed to onCreateOptionsMenu.
     */
    Menu menu;
    final String LOG_TAG = "MyActivity";



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // A getShowCart value of 0 leaves the menu without the cart item.
        if (new Settings().getShowCart(this) != 0) {
            getMenuInflater().inflate(R.menu.main_activity_actions, this.menu);
            MenuItem cartItem = this.menu.findItem(R.id.action_menu);
            // On HONEYCOMB and later the item shows a CartBadgeView instead of its plain form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                cartItem.setActionView(new CartBadgeView(this));
        }
        return super.onCreateOptionsMenu(this.menu);
    }

    @Override
    public void onLowMemory() {
        Log.d(LOG_TAG, "onLowMemory");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDrawerToggle != null) {
            // When a drawer exists, the toggle gets the item first, so the home button opens the
            // drawer and only other items reach the switch.
            if(mDrawerToggle.onOptionsItemSelected(item)){
                return true;
            }
        }
        switch (item.getItemId()) {
            case R.id.action_menu:
                // A null value adds no "url" extra, but the empty title is not null, so the basket
                // Intent gets a "title" extra of "".
                new IntentChooser(this, "busket", null, "");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = getSupportActionBar();
        // The colours are read again on each resume, so a changed title colour shows when the user
        // returns to the screen.
        ColorsManager colors = new ColorsManager(this);
        if(ab != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            ab.setBackgroundDrawable(new ColorDrawable(colors.getTitleColor()));
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with activityStop in onStop so that analytics sees this screen open and
        // close.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    public void setActionBarTitle()
    {
        // When a "title" extra is present nothing is set here, and the action bar keeps the title
        // it already has.
        String title = getIntent().getStringExtra("title");
        if (title == null) {
            ActionBar ab = getSupportActionBar();
            if(ab != null){
                ab.setTitle(getString(R.string.default_main));
            }
        }
    }

}
