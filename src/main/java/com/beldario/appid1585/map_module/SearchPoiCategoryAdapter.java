/*
 * Lists map categories by their map_name. When the context is an EasyMapActivity, a click switches
 * that activity to the chosen map, either as its search map or its main map depending on
 * searchMode. In any other context a click sends an analytics event and opens the map through
 * IntentChooser.
 */
package com.beldario.appid1585.map_module;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;

import java.util.HashMap;

public class SearchPoiCategoryAdapter extends BaseAdapter {
	SparseArray<HashMap<String, String>> results; 
	TextView titleView;
	Context context;
	final String logTag = "SearchPoiCategories";
	/**
	 * True makes a selection set searchMapId and call loadSearchMap; false sets mapId and calls
	 * loadMap.
	 */
	boolean searchMode;
	
    public SearchPoiCategoryAdapter(Context context, SparseArray<HashMap<String,String>> results, boolean searchMode) {
    	this.context = context;
    	this.results = results;
    	this.searchMode = searchMode;
    }

    final void selectMap(String mapId) {
		Log.d(logTag, "mapId = " + mapId);
		EasyMapActivity easyMapActivity = (EasyMapActivity) context;
		if (easyMapActivity != null) {
			// prepareMapSelection runs before the id is assigned and the load is started.
			easyMapActivity.prepareMapSelection();
			if (searchMode) {
				easyMapActivity.searchMapId = mapId;
				easyMapActivity.loadSearchMap();
			} else {
				easyMapActivity.mapId = mapId;
				easyMapActivity.loadMap();
			}
		} 
    }
    
    public int getCount() {
        return results.size();
    }

    public Object getItem(int index) {        
        return null;
    }

    public long getItemId(int index) {
        return 0;
    }

    public View getView(int index, View v, ViewGroup vg) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (v == null) {                                // Getting a reference to the row element
            v = inflater.inflate(R.layout.search_poi_categories_item, vg, false);
        }
        titleView = (TextView) v.findViewById(R.id.search_poi_categories_item_title);
        
        // Looked up by key, so keys must run 0 to size-1; a missing key gives null and the next
        // line then throws.
        final HashMap<String, String> mapSource = results.get(index);
        final Object mapName = mapSource.get("map_name");
        
        // Without map_name the title keeps whatever a recycled view last showed.
        if (mapName != null) {
        	titleView.setText(mapName.toString());
        }
        
        v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String mapId = mapSource.get("map_id");
				// The type of the context alone decides the route: an in-activity map switch, or
				// an analytics event followed by IntentChooser.
				if (context instanceof EasyMapActivity) {
					selectMap(mapId);
				} else {
			        com.google.analytics.tracking.android.EasyTracker tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(context);

			        tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search_category", "button_press", mapSource.get("map_name"), null).build());
			        // Outside EasyMapActivity an entry with no map_name only sends the event and
			        // opens nothing.
			        if (mapName != null) {
			        	new IntentChooser(context, "map", mapId, mapName.toString());
			        }
				}
			}
		});
        
        return v;
    }
}
