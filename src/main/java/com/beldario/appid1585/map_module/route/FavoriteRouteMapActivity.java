/*
 * Shows the user's favourite markers, the UserTable rows with favorite = "1", on
 * SuperMapActivity's map and list. getMapItems reads the main database's sqlite version from
 * VersionTable, then loads the favourites into the inherited mapItems field. handleLocation sorts
 * them by distance from the new location and builds the FavoriteRouteAdapter returned by
 * getListAdapter. onResume re-sorts the same items by the last stored location, and marker taps
 * and reloads are passed to mapController.
 */
package com.beldario.appid1585.map_module.route;

import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.database.VersionTable;
import com.beldario.appid1585.map_module.CircleSmallView;
import com.beldario.appid1585.map_module.CircleView;
import com.beldario.appid1585.map_module.SuperMapActivity;

import java.util.HashMap;

/**
 * MapActivity, отображающий список избранных точек
 *
 */
public class FavoriteRouteMapActivity extends SuperMapActivity {

    final String logTag = "FavoriteRouteMapAc-ty";

    // поле используется в логике SuperMapActivity
    public final String inputMode = "Editable";

    /**
     * Null until handleLocation first sees a non-empty mapItems, so getListAdapter returns null
     * before that.
     */
    private FavoriteRouteAdapter adapter;
    /**
     * Null until the first location fix; it is kept for the re-sort in onResume.
     */
    private Location lastLocation;

    public FavoriteRouteMapActivity() {
        // задаем режим карты для SuperMapActivity
        mapType = inputMode;
    }

    @Override
    protected BaseAdapter getListAdapter() {
        return adapter;
    }

    @Override
    protected void handleLocation(Location newLocation, CircleView outerCircleView, CircleSmallView innerCircleView) {

        lastLocation = newLocation;

        Log.d(logTag, "data.size()= " + mapItems.size());

        if (mapItems != null && mapItems.size() > 0) {
            // скрываем все кнопки, которые были видны
            hideFloatingButtons();

            // делаем видимой кнопку для включения панели карты и списка
            layoutMapButton(1);

            // A new adapter sorted by the latest fix replaces the previous one on each update.
            adapter = new FavoriteRouteAdapter(this, listSorter.sortMarkers(newLocation, mapItems), easyTracker);

            // update list
            if (listView != null) {
                // The adapter is kept even when listView is not built yet, so getListAdapter can
                // supply it later.
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onMapItemSelected(HashMap<String, String> selectedMapItem, RelativeLayout bubble, View markerViewInfoWindow, GoogleMap googleMap) {
        // передаем выбранную интересную точку в mapController
        if (mapController != null) {
            mapController.showFavoriteInfo(selectedMapItem);
        }
    }

    @Override
    protected void reloadMapData() {
        // вызываем метод обновления у mapController
        if (mapController != null) {
            mapController.hide();
        }
    }

    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {

        int version = 0;
        String[] allMarkerFields = {};

        // запрашиваем текущую версию БД
        VersionTable versionTable = new VersionTable(this, mainDbFileName);
        SparseArray<HashMap<String, String>> version_db;

        // If the table does not exist, version stays 0.
        if (versionTable.isTableExists()) {
            version_db = versionTable.select(new String[]{"sqlite"});
            if (version_db != null && version_db.size() != 0) {
                // Takes the first row only; Integer.valueOf throws NumberFormatException if the
                // stored value is not an integer.
                version = Integer.valueOf(version_db.get(0).get("sqlite"));
            }
        }
        versionTable.closeDatabase();

        if (version > 1) {
            allMarkerFields = new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name", "descriptionAuthor", "website", "ratingPlus", "ratingMinus", "author"};
        } else {
            allMarkerFields = new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name"};
        }
        // запрашиваем все интересные точки, у которые избранные
        UserTable overlayItemsTable = new UserTable(this);
        // Favourites are matched on the string "1" and ordered by id; the distance ordering is
        // applied later by listSorter.
        mapItems = overlayItemsTable.select(new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name"}, "favorite=?", new String[]{"1"}, null, null, "id", null);
        overlayItemsTable.closeDatabase();

        return mapItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");

        // обновление данных в адаптере при возврате к странице
        if (adapter != null) {
            // Re-sorts with the last known position, so changes made while away appear when the
            // user returns.
            adapter.setMarkers(listSorter.sortMarkers(lastLocation, mapItems));
        }
    }

    @Override
    public void setActionBarTitle() {

        // Only fills in the default favourites title when no "title" extra was passed.
        if (getIntent().getStringExtra("title") == null) {
            // подключаем ActionBar
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)  {
                actionBar.setTitle(getString(R.string.default_favorite));
            }
        }
    }
}
