/*
 * Finds at most two map entries whose name contains the query, off the main thread, and appends
 * them as SearchResults that carry the map id and name to the helper's results list. It then calls
 * afterCitySearch with the same query.
 */
package com.beldario.appid1585.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1585.database.MapList;
import com.beldario.appid1585.map_module.SearchResult;

import java.util.HashMap;

class CitySearchTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>>{
	final MapSearchHelper helper; 
	final String query;
	
	CitySearchTask(MapSearchHelper helper, String query){
		this.helper = helper;
		this.query = query;
	}
	
	@Override
	protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
		// A second pattern with the first letter capitalised lets "berlin" also match "Berlin". An
		// empty query keeps "" here, so both patterns become "%%" and match every name.
		String query_first_capital = "";
		if(!query.equals(""))
			query_first_capital = query.substring(0,1).toUpperCase() + query.substring(1);
		
		// If the map table is missing, this empty array is returned and onPostExecute adds
		// nothing.
		SparseArray<HashMap<String, String>> result = new SparseArray<HashMap<String, String>>();
		MapList map_table = new MapList(helper.activity, helper.activity.mainDbFileName);
		if(map_table.isTableExists()){
			// The last argument "2" caps the rows at two, whichever pattern matched.
			result = map_table.select(new String[] {"map_name", "map_id"}, "map_name LIKE ? OR map_name LIKE ?", new String[]{"%" + query_first_capital + "%", "%" + query + "%"}, null, null, null, "2");
		}
		map_table.closeDatabase();
		return result;
	}
	
	@Override
	protected void onPostExecute(SparseArray<HashMap<String, String>> result)
	{
		if(result != null && result.size() > 0 )
	    {
	        for(int i=0; i < result.size(); i++)
	        {
	            SearchResult item = new SearchResult();
	            HashMap<String, String> item_values = result.get(i);
	            item.setMapId(item_values.get("map_id")); // prop map_id
	            item.setName(item_values.get("map_name"));
	            helper.results.add(item);
	        }
	    }

		// This call runs even when nothing was found, so the search sequence still moves on.
		helper.afterCitySearch(query);
	}	
}
