/*
 * Loads saved search history newest first (_id descending) off the main thread. When the history
 * is empty it falls back to map rows of two type ids. On the main thread it replaces the helper's
 * results with at most two entries marked as history and publishes them.
 */
package com.beldario.appid1585.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1585.database.EasySearchTable;
import com.beldario.appid1585.database.MapList;
import com.beldario.appid1585.map_module.SearchResult;

import java.util.HashMap;

class LoadHistoryTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {
	final MapSearchHelper helper;
	
	LoadHistoryTask(MapSearchHelper helper) {
		this.helper = helper;
	}
	
	@Override
	protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
		EasySearchTable search_table = new EasySearchTable(helper.activity);
		// Creating the table if it is missing lets the select below run on a fresh database and
		// return zero rows.
		search_table.createTableIfNotExists();
		SparseArray<HashMap<String, String>> items = search_table.select(search_table.ALL_COLUMNS, "_id DESC");
		search_table.closeDatabase();
		// If no history exists and helper.dbVersion is at least 7, map rows with type_id 4 or 19 are
		// used instead.
		if(items.size() == 0)
		{
			// The map table is opened even when dbVersion is below 7. In that case items stays the
			// empty history array and is returned as is.
			MapList map_table = new MapList(helper.activity, helper.activity.mainDbFileName);
			if(helper.dbVersion >= 7)
			{
			items = map_table.select(new String[] { "map_id", "map_name" }, "type_id=? OR type_id=?", new String[] { "4", "19" });
			//format for beldario_id as name
			for(int i=0; i<items.size(); i++) {
				// onPostExecute reads only "name", so map_name is copied under that key and the
				// same map is stored back at key i.
				HashMap<String, String> temp = items.get(i);
				temp.put("name", temp.get("map_name"));
				items.append(i, temp);
			    }
			}
			map_table.closeDatabase();
		}
		return items;
	}
	
	@Override
	protected void onPostExecute(SparseArray<HashMap<String, String>> result) {

        // The list is cleared first, so unlike the search tasks this replaces any earlier results.
        helper.results.clear();
        if (result != null && result.size() > 0)
        {
        	// The count is capped at two rows, e.g. 5 rows give 2 and 1 row gives 1.
        	int history_len = result.size() < 2 ? result.size() : 2;
            for (int i=0; i<history_len; i++)
            {
                SearchResult item = new SearchResult();
                HashMap<String, String> item_values = result.get(i);
                Log.d("EasyMapActivity", "item= " + item_values);
                item.setName(item_values.get("name"));
                // Each field is set only when its column is present. Fallback map rows have no
                // coordinates, so their latitude and longitude are never set. A value that cannot
                // be parsed gives 0.
                String latitude = item_values.get("latitude");
                if(latitude != null)
                {
                    double value = 0;
                    try
                    {
                        value = Double.parseDouble(latitude);
                    }
                    catch(NumberFormatException e){}
                    item.setLatitude(value);
                }
                if(item_values.get("longitude") != null)
                {
                    double value = 0;
                    try
                    {
                        value = Double.parseDouble(item_values.get("longitude"));
                    }
                    catch(NumberFormatException e){}
                	item.setLongitude(value);
                }
                if(item_values.get("server_id") != null)
                    item.setServerId((item_values.get("server_id")));
                if(item_values.get("map_id") != null)
                	item.setMapId((item_values.get("map_id")));
                if(item_values.get("address") != null)
                	item.setAddress((item_values.get("address")));
                // SaveResultsTask writes this flag to the is_history column.
                item.setHistory(true);

                helper.results.add(item);
            }
        }
        helper.publishResults(false);

	}
}
