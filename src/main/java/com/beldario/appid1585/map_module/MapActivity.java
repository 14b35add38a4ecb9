/*
 * Shows the markers of one map as a list sorted by distance to the current location, and extends
 * the shared map activity. On creation it registers for SYNC_COMPLETE and starts FoursquareService
 * with the map id and the last known location. A finished sync then reloads all points through
 * refreshAll. getMapItems picks the marker rows by server id, by name search or by map id.
 * handleLocation and onResume re-sort those rows into MapListAdapter using the last location seen.
 */
package com.beldario.appid1585.map_module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1585.R;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.database.VersionTable;

import java.util.HashMap;

public class MapActivity extends SuperMapActivity {
	
	final String logTag2 = "MapActivity";
	public final String defaultMode = "Normal";
	private Location lastLocation;
	public String searchText = null;

	protected MapListAdapter adapter;
	
	{
		// An instance initializer runs before the constructor body, so mapType is already set when
		// the superclass lifecycle reads it.
		mapType = defaultMode;
	}


    /** Reloads the points when FoursquareService has replaced this map's Foursquare points. */
    final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAll();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only SYNC_COMPLETE is registered here, so a SYNC_ERROR broadcast leaves the list
        // unchanged.
        registerReceiver(syncReceiver, new IntentFilter("com.beldario.SYNC_COMPLETE"));
        Intent sync = new Intent(this, FoursquareService.class);
        sync.putExtra("mapId", mapId);
        Location location = locationTracker.getLocation();
        if (location != null) {
            sync.putExtra("latitude", location.getLatitude());
            sync.putExtra("longitude", location.getLongitude());
        }
        startService(sync);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate; leaving it
        // out would leak the receiver.
        unregisterReceiver(syncReceiver);
        super.onDestroy();
    }

    @Override
    protected BaseAdapter getListAdapter() {
        return adapter;
    }

    @Override
    protected void handleLocation(Location location, CircleView circle, CircleSmallView circleSmall) {

        // Kept so onResume can re-sort with the latest position.
        lastLocation = location;
        Log.d(logTag2, "data.size()= " + (mapItems != null ? mapItems.size() : 0));
        if (mapItems != null && mapItems.size() > 0) {

            hideFloatingButtons();
            updateMenuItems(1);

            // A fresh adapter is built on every location update; with no items, the previous
            // adapter and list stay as they were.
            adapter = new MapListAdapter(this, listSorter.sortMarkers(location, this.mapItems), circle, circleSmall);
            if (listView != null)
                listView.setAdapter(adapter);
        }
    }

    @Override
    public void setActionBarTitle() {
        // no thing to do
    }

    @Override
    protected void onMapItemSelected(HashMap<String, String> item, RelativeLayout infoLayout,
                                   View myView, GoogleMap mapGoogle) {
        if (mapController != null)
            mapController.showListInfo(item, infoLayout, myView, mapGoogle);
    }

    @Override
    protected void reloadMapData() {
        if (mapController != null)
            mapController.hide();
    }

    @Override
	protected SparseArray<HashMap<String, String>> getMapItems() {

	 	boolean searchAction = false;
		// A non-empty searchText switches the query to a name search and shows the search bar with
		// that text; otherwise the bar is hidden.
		if (searchText != null && !searchText.equals("") ) {
			searchAction = true;
			if (MapActivity.this.textQuery != null && MapActivity.this.textQueryLayout != null) {

				MapActivity.this.textQuery.setText(searchText);
				MapActivity.this.textQueryLayout.setVisibility(View.VISIBLE);
				MapActivity.this.textQueryLayout.bringToFront();
			}
		} else {
			if (textQueryLayout != null)
					textQueryLayout.setVisibility(View.GONE);
		}


		int version=0;

		//проверка версии БД
		VersionTable dbVersion = new VersionTable(this, mainDbFileName);
		if (dbVersion.isTableExists()) {
			SparseArray<HashMap<String, String>> dbVersionData = dbVersion.select(new String[] {"sqlite"});
			if (dbVersionData != null && dbVersionData.size() != 0) {
				String prevVersionStr = dbVersionData.get(0).get("sqlite");
				version = Integer.valueOf(prevVersionStr);
			}
		}
		dbVersion.closeDatabase();

		String[] columns = null;
		// Versions above 1 add the author, rating and website columns. This array is used only by
		// the serverId fallback below; the other two queries pass columnsUser.
		if (version > 1)
			columns = new String[] { "latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name",
                    "descriptionAuthor", "website",
                    "ratingPlus", "ratingMinus", "author"};
		else
			columns = new String[] { "latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name"};

		MarkersTable db = new MarkersTable(this, mainDbFileName);
        UserTable dbUser = new UserTable(this);
        String columnsUser[] = new String[] {
                "latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name", "recommended"
        };
		
        // A server id takes priority over search: the user table is tried first, and the markers
        // table only when that returns no rows.
        if (this.serverId != null) {
            this.mapItems = dbUser.select(columnsUser, "server_id=?", new String[] {this.serverId}, null, null, "id", null);
            if (this.mapItems.size() == 0)
                this.mapItems = db.select(columns, "server_id=?", new String[] {this.serverId}, null, null, "id", null);
            
        } else  if (searchAction) {
			//первую букву в UpperCase
			String capitalisedText = searchText.substring(0, 1).toUpperCase() + searchText.substring(1);
            this.mapItems = db.select(columnsUser, "map_id=? AND (name LIKE ? OR name LIKE ?)", new String[] {mapId, "%"+searchText+"%", "%"+capitalisedText+"%"}, null, null, "id", null);
		} else {
            this.mapItems = db.select(columnsUser, "map_id=?", new String[] {mapId}, null, null, "id", null);
        }

		db.closeDatabase();
        dbUser.closeDatabase();
        return this.mapItems;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_listview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.map_favorite_list_action_bar_search:
                super.showTextSearchDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag2, "onResume");

        // The adapter exists only after a location with items has arrived. lastLocation may still
        // be null if none was received in this instance.
        if (adapter != null) {
            logger.info("Refresh ListView");
            adapter.setMarkers(listSorter.sortMarkers(lastLocation, this.mapItems));
        }
    }
	
}
