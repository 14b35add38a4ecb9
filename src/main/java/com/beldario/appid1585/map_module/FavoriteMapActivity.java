/*
 * Loads the user's favourite points from the user table, shows them as a list sorted by distance
 * from the current position, and opens a tapped one in the favourites' contact page. getMapItems
 * fills the shared mapItems field. handleLocation then builds the list adapter from those rows,
 * and onResume re-sorts the same rows against the newest fix. Map taps go to the shared info
 * window through mapController, which every method here null-checks.
 */
package com.beldario.appid1585.map_module;

import android.content.Intent;
import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.map_module.contact_page.FavoriteContactPageActivity;

import java.util.HashMap;

/**
 * The user's favourites (user_db "markers" with favorite=1) as list, online map and offline map.
 * Opened from the menu ("favorites" on the list, "map_editable" on the online map, "mymap"); a
 * point opens the favourites' own contact pages.
 */
public class FavoriteMapActivity extends SuperMapActivity {

    final String logTag3 = "FavoriteMapActivity";
    /**
     * Columns read for each favourite. openContactPage reads id, server_id, map_id and name, and
     * MapListAdapter reads name, address, map_name, icon_url and server_id.
     */
    static final String[] COLUMNS = {"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url",
            "favorite", "id", "map_id", "map_name", "recommended", "address"};

    /**
     * Null until handleLocation has run, so getListAdapter returns null before the first location
     * and onResume skips re-sorting.
     */
    protected MapListAdapter listAdapter;

    public FavoriteMapActivity() {
        mapType = "Favorite";
    }

    @Override
    protected BaseAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    protected void handleLocation(Location location, CircleView circle, CircleSmallView circleSmall) {
        hideFloatingButtons();
        layoutMapButton(1);
        // The rows are ordered by distance from this location. The two circles go to the adapter
        // so a star tap can update the favourite counters.
        listAdapter = new MapListAdapter(this, listSorter.sortMarkers(location, mapItems), circle, circleSmall);
        // The list view may not exist yet; the adapter is still kept in listAdapter, where
        // getListAdapter can hand it out later.
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    @Override
    protected void onMapItemSelected(HashMap<String, String> item, RelativeLayout infoLayout, View markerView, GoogleMap googleMap) {
        if (mapController != null) {
            mapController.showListInfo(item, infoLayout, markerView, googleMap);
        }
    }

    @Override
    protected void reloadMapData() {
        if (mapController != null) {
            mapController.hide();
        }
    }

    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {
        // Creating the table first lets the select run even before any favourite has been saved;
        // then it simply returns no rows.
        UserTable userTable = new UserTable(this);
        userTable.createTableIfNotExists();
        // Only rows with favorite equal to "1" are read, ordered by the id column. The result also
        // replaces mapItems, which handleLocation and onResume sort.
        mapItems = userTable.select(COLUMNS, "favorite=?", new String[] {"1"}, null, null, "id", null);
        userTable.closeDatabase();
        return mapItems;
    }

    /**
     * Pages through the favourites only, starting at the tapped one.
     */
    @Override
    public void openContactPage(HashMap<String, String> item) {
        if (item == null) {
            return;
        }
        // Stays -1 when the row has no id or a non-numeric one, because Integer.parseInt throws
        // NumberFormatException for both null and bad text.
        int id = -1;
        try {
            id = Integer.parseInt(item.get("id"));
        } catch (NumberFormatException e) {
        }
        Intent intent = new Intent(this, FavoriteContactPageActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("server_id", item.get("server_id"));
        intent.putExtra("map_id", item.get("map_id"));
        intent.putExtra("title", item.get("name"));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            // Re-sorts against the newest fix so that distances are current after returning from
            // another screen.
            listAdapter.setMarkers(listSorter.sortMarkers(locationTracker.getLocation(), mapItems));
        }
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.default_favorite));
        }
    }
}
