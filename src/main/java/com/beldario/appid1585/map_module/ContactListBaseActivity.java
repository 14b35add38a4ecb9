/*
 * Base activity for the contact list screens. It reports start and stop to EasyTracker, inflates
 * the list action-bar menu, and opens ContactActivity from the show-list item. A subclass with a
 * drawer sets delegate, which then receives configuration changes, a state sync after creation,
 * and the first chance at each menu click. These delegate calls happen only from Honeycomb up and
 * only when delegate is non-null.
 */
package com.beldario.appid1585.map_module;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1585.R;
import com.beldario.appid1585.map_module.contact_page.ContactActivity;

public class ContactListBaseActivity extends AppCompatActivity {
    final String tag = "ExMapActivity";
    /**
     * Set by a subclass that has a drawer; null otherwise.
     */
    public ActionBarDrawerToggle delegate;

    Menu menu;

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The menu is cleared before it is inflated again, so its items are not duplicated.
        if(menu != null) {
            menu.clear();
            onCreateOptionsMenu(menu); // recreate menu
        }
    }

    @Override
    public void onLowMemory() {
        Log.d(tag,"onLowMemory");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && delegate!=null){
            delegate.onConfigurationChanged(newConfig);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_menu_action_bar_list,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && delegate!=null){
            delegate.syncState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(tag, "press!");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If delegate.onOptionsItemSelected(item) returns true, the event stops here and the switch below is not
            // reached.
            if (delegate != null && delegate.onOptionsItemSelected(item)) {
                return true;
            }
        }

        // Handle action buttons
        switch(item.getItemId()) {
            case R.id.map_action_show_list:
                // goto contact page (list)
                Intent intent = new Intent(this, ContactActivity.class);
                // The "url" extra is copied from this activity's intent. If it is missing, null is
                // passed on.
                intent.putExtra("url", getIntent().getStringExtra("url"));
                startActivity(intent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
