/*
 * Shows the markers of one map, picked through the "type_id" intent extra, on SuperMapActivity's
 * map and list, optionally filtered by a name search. getMapItems resolves type_id to a map_id
 * through MapList and loads that map's markers from MarkersTable into the inherited mapItems
 * field. handleLocation then sorts them by distance from the new location and builds the
 * FavoriteRouteAdapter that getListAdapter returns. onResume re-sorts the same items by the last
 * stored location, and marker taps and reloads are passed to mapController.
 */
package com.beldario.appid1585.map_module.route;

import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.MapList;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.map_module.CircleSmallView;
import com.beldario.appid1585.map_module.CircleView;
import com.beldario.appid1585.map_module.SuperMapActivity;

import java.util.HashMap;

/**
 * MapActivity, отображающий интересные точки карты выбранного типа
 *
 */
public class AttractionsRouteMapActivity extends SuperMapActivity {

    final String logTag = "AttractionsRouteMapA";

    // поле используется в логике SuperMapActivity
    public final String inputMode = "Editable";

    public final boolean searchEnabled = true;
    /**
     * Null or empty means no filter. Any other value makes getMapItems show the query banner and
     * run a LIKE search on marker names.
     */
    public String searchQuery = null;

    /**
     * Null until the first handleLocation call; it is kept so onResume can re-sort with the most
     * recent fix.
     */
    private Location lastLocation;

    public FavoriteRouteAdapter adapter;

    public AttractionsRouteMapActivity() {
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

            // A new adapter is built on every location update and replaces the old one, so
            // getListAdapter always returns the one sorted by the latest fix.
            adapter = new FavoriteRouteAdapter(this, listSorter.sortMarkers(newLocation, mapItems), easyTracker);

            // update list
            if (listView != null) {
                // The adapter is stored even when listView is not yet built, so it can be attached
                // later through getListAdapter.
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

        boolean isSearchQuery = false;
        String typeId = null;
        MapList mapList;
        SparseArray<HashMap<String, String>> maps;
        String mapId = "";
        MarkersTable overlayItemsTable;
        // The same columns are requested by both the search query and the plain query below.
        String[] allMarkerFields = {"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name"};

        // если поле searchQuery не пустое, пытаемся получить интересные точки, отвечающие заданному поисковому запросу
        if (searchQuery != null && !searchQuery.equals("")) {
            isSearchQuery = true;
            // The banner is only filled when both views exist, and it is brought to the front so
            // the map does not cover it.
            if (textQuery != null && textQueryLayout != null) {
                textQuery.setText(searchQuery);
                textQueryLayout.setVisibility(View.VISIBLE);
                textQueryLayout.bringToFront();
            }
        } else {
            if (textQueryLayout != null) textQueryLayout.setVisibility(View.GONE);
        }

        // получаем id типа карт, переданный при запуске активити
        typeId = getIntent().getStringExtra("type_id");

        // формируем запрос к базе данных
        mapList = new MapList(this, mainDbFileName);
        maps = mapList.select(new String[]{"map_id"}, "type_id=?", new String[]{typeId});
        mapList.closeDatabase();

        // Only the first matching row's map_id is used when several maps share the type.
        if (maps.size() > 0) {
            mapId = maps.get(0).get("map_id");
        }

        overlayItemsTable = new MarkersTable(this, mainDbFileName);

        if (isSearchQuery) { // ищем точки, в названии которых встречается запрос (как есть или с заглавной буквы)
            // Safe because the check above guarantees at least one character. For example, "park"
            // gives "Park", and the patterns "%park%" and "%Park%". SQLite LIKE ignores case only
            // for ASCII letters, so the second pattern also catches names whose match starts with
            // a capital non-ASCII letter.
            String capitalizedQuery = searchQuery.substring(0, 1).toUpperCase() + searchQuery.substring(1);
            mapItems = overlayItemsTable.select(allMarkerFields, "map_id=? AND (name LIKE ? OR name LIKE ?)", new String[]{mapId, "%" + searchQuery + "%", "%" + capitalizedQuery + "%"}, null, null, "id", null);
        } else {
            // Results are ordered by id in both branches; the distance ordering is applied later
            // by listSorter.
            mapItems = overlayItemsTable.select(allMarkerFields, "map_id=?", new String[]{mapId}, null, null, "id", null);
        }

        overlayItemsTable.closeDatabase();
        return mapItems;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_listview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.map_favorite_list_action_bar_search:
                // The search menu item opens SuperMapActivity's text search dialog instead of
                // passing on to the superclass handler.
                super.showTextSearchDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setActionBarTitle() {

        // The default title is only set when the launch intent has no "title" extra.
        if (getIntent().getStringExtra("title") == null) {
            // подключаем ActionBar
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)  {
                actionBar.setTitle(getString(R.string.default_favorite));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");

        // обновление данных в адаптере при возврате к странице
        if (adapter != null) {
            // Re-sorts the current mapItems by the last known position, which picks up changes
            // made while the activity was away.
            adapter.setMarkers(listSorter.sortMarkers(lastLocation, mapItems));
        }
    }
}
