/*
 * Shows a contact list screen that, once created, posts a request to the address in the intent's
 * "url" extra through MyTaskPost and offers a map menu action. onCreate must find the progress bar
 * before it calls downloadJSON, because the bar is only made visible when it was found and is also
 * passed to the task. The map action reads the public mapInfo field, and no code in this class
 * fills it.
 */
package com.beldario.appid1585.map_module.contact_page;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ActivityInterface;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.MyTaskPost;
import com.beldario.appid1585.map_module.ContactListBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.simple.JSONObject;

public class ContactActivity extends ContactListBaseActivity implements ActivityInterface{

    public JSONObject mapInfo;
    private final String logTag="ContactActivity";
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Posted as the request body. Nothing here adds entries, so the request goes out with an empty
     * parameter list.
     */
    private List<NameValuePair> params=new ArrayList<NameValuePair>();
    public ProgressBar progressBar;
    /**
     * The progress bar is shown before the request. Both happen only when the intent carries a
     * "url" extra.
     */
    @Override
    public void downloadJSON(){
        if (progressBar!=null&&getIntent().getStringExtra("url")!=null)
            progressBar.setVisibility(View.VISIBLE);
        String url=getIntent().getStringExtra("url");
        // The task is built even without a url, but it is only run when one is present.
        MyTaskPost task=new MyTaskPost(this,"MyCurrentLocationListener",params,progressBar);
        if(url!=null)
            task.execute(url);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactslist);
        progressBar=(ProgressBar)findViewById(R.id.contactlist_loader);
        downloadJSON();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.map_menu_action_bar_map, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(logTag, "press!");

        // On Honeycomb and later, a drawer toggle, when one is set, handles the item first and
        // ends the handling if it consumes the item.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            if (drawerToggle!=null)
            {
                if (drawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
            }




        switch (item.getItemId()) {
            case R.id.map_action_show_map:
                // mapInfo stays null until the request has answered, and after a failed one.
                if (mapInfo==null)
                    return true;
                // mapInfo must hold a "map_url" entry, whose text is handed to IntentChooser under
                // the "map" type.
                new IntentChooser(this, "map", mapInfo.get("map_url").toString(), "");
                return true;



            default:
                // Every other item falls through to the base class.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");

    }
}
