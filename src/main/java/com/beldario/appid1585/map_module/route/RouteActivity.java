/*
 * Builds a ListView inside the drawer layout and reloads it from RouteTable on every resume, so
 * changes made on other screens show up. A tapped row's position is used as the key into the
 * routes SparseArray. That row's id and name are passed to RouteMapActivity as the extras "url"
 * and "title". The tip screen opens only while its stored preference is 0.
 */
package com.beldario.appid1585.map_module.route;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.RouteTable;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.helper.TipRightCornerActivity;

import java.util.HashMap;

/**
 * The user's day routes ("route" rows of type "user", of this app when the table has app_id),
 * listed with RouteItemAdapter. A row opens its day in RouteMapActivity; the menu sets the number
 * of days (CreateRoutesDialog), downloads a guide's routes or uploads the user's.
 * Extra "map_trigger" is handed on to the day's map screen.
 */
public class RouteActivity extends SubActivity {

    final String logTag = "RouteActivity";
    /**
     * Only id and name are read back, and openRoute looks them up in each row's map by these keys.
     */
    final String[] columns = new String[]{"id", "name"};
    ListView routeList;
    /**
     * reloadRoutes replaces this whole object, and the click listener reads the field at tap time,
     * so a tap always uses the latest load.
     */
    SparseArray<HashMap<String, String>> routes = new SparseArray<HashMap<String, String>>();
    /**
     * Stays empty until onCreate reads it from Settings, and it is used only as the app_id filter
     * when the table version is above 1.
     */
    String appId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        easyTracker.send(MapBuilder.createEvent("route activity", "routes list", "loads", null).build());
        appId = new Settings().getAppId(this);

        View content = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.standart_listview, null, false);
        // Index 0 puts the list ahead of the views already in mDrawer.
        mDrawer.addView(content, 0);

        routeList = (ListView) findViewById(R.id.standart_listview_listview);
        routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRoute(routes.get(position));
            }
        });

        if (myPreferencesManager.loadIntPreferences("tip_routes_key_generate") == 0) {
            Intent tip = new Intent(this, TipRightCornerActivity.class);
            tip.putExtra("tip_key", TipRightCornerActivity.GENERATE_NEW_ROUTE);
            startActivity(tip);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points may have been added or removed on a day's screen.
        reloadRoutes();
    }

    public void reloadRoutes() {
        RouteTable routeTable = new RouteTable(this);
        routeTable.createTableIfNotExists();
        // From version 2 on, routes are also filtered by app id, while version 1 matches every
        // user route.
        if (routeTable.getVersion() > 1) {
            routes = routeTable.select(columns, "type=? AND app_id=?", new String[]{"user", appId}, "id ASC");
        } else {
            routes = routeTable.select(columns, "type=?", new String[]{"user"}, "id ASC");
        }
        // The database is closed before the adapter is built, so the adapter works only from the
        // maps already loaded.
        routeTable.closeDatabase();
        routeList.setAdapter(new RouteItemAdapter(this, routes));
    }

    void openRoute(HashMap<String, String> route) {
        // A position with no entry in routes gives null, and the tap is ignored.
        if (route == null) {
            return;
        }
        easyTracker.send(MapBuilder.createEvent("route activity", "routes list", "route press", null).build());
        Intent intent = new Intent(this, RouteMapActivity.class);
        intent.putExtra("url", route.get("id"));
        intent.putExtra("title", route.get("name"));
        String mapTrigger = getIntent().getStringExtra("map_trigger");
        // Without an incoming trigger the day's map is told it was opened from the list, while a
        // caller's value, for example "offline_map", is passed on unchanged.
        intent.putExtra("map_trigger", mapTrigger == null ? "list" : mapTrigger);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.route_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.route_list_days:
                new CreateRoutesDialog(this).show();
                return true;
            case R.id.route_list_download:
                startActivity(new Intent(this, DownloadRouteActivity.class));
                return true;
            case R.id.route_list_upload:
                startActivity(new Intent(this, UploadRouteActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the title is set
        // only when one exists.
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.routes));
        }
    }
}
