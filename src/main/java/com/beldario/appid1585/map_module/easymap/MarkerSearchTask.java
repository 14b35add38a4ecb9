/*
 * Searches markers for the query off the main thread. If the virtual markers table exists, it uses
 * a localized search for device languages outside a fixed set of six and the regular virtual
 * search for the rest. Without that table it searches the plain markers table. On the main thread
 * each row becomes a SearchResult with name, coordinates and server id in the helper's results
 * list, and then afterMarkerSearch runs.
 */
package com.beldario.appid1585.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.database.MarkersVirtualTable;
import com.beldario.appid1585.map_module.SearchResult;

import java.util.HashMap;
import java.util.Locale;

class MarkerSearchTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>>{

	final MapSearchHelper helper;
	final String query;

	MarkerSearchTask(MapSearchHelper helper, String query){
		this.helper = helper;
		this.query = query;
	}

	@Override
	protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
		MarkersVirtualTable virtualTable = new MarkersVirtualTable(helper.activity, helper.activity.mainDbFileName);
		SparseArray<HashMap<String, String>> result;
		if(virtualTable.isTableExistsWithoutCreating())
		{
			// Only the language code is compared, e.g. "ru" takes the localized search and "de"
			// the regular one.
			String current_lang = Locale.getDefault().getLanguage();
			if(!current_lang.equals("en") 
					&& !current_lang.equals("de") 
					&& !current_lang.equals("es") 
					&& !current_lang.equals("fr") 
					&& !current_lang.equals("pt")
					&& !current_lang.equals("it"))
				result = helper.searchMarkersVirtualTableLocalized(query, virtualTable);
			else
				result = helper.searchMarkersVirtualTable(query, virtualTable);
			}
		else
		{
			// The plain table is opened and closed only in this branch; the virtual table is
			// closed after either branch.
			MarkersTable markersTable = new MarkersTable(helper.activity, helper.activity.mainDbFileName);
			result = helper.searchMarkersTable(query, markersTable);
			markersTable.closeDatabase();
		}
		virtualTable.closeDatabase();

		return result;
	}

	@Override
	protected void onPostExecute(SparseArray<HashMap<String, String>> result)
	{
		if(result != null && result.size() > 0)
	    {
	        for(int i=0; i<result.size(); i++)
	        {
	            SearchResult item = new SearchResult();
	            HashMap<String, String> item_values = result.get(i);
	            item.setName(item_values.get("name"));
	            // Text that cannot be parsed as a number leaves the coordinate at 0.
	            double latitude = 0;
	            try
	            {
	            	latitude = Double.parseDouble(item_values.get("latitude"));
	            }
	            catch(NumberFormatException nfe)
	            {
	            }
	            item.setLatitude(latitude);
	            double longitude = 0;
	            try
	            {
	            	longitude = Double.parseDouble(item_values.get("longitude"));
	            }
	            catch(NumberFormatException nfe)
	            {
	            }
	            item.setLongitude(longitude);
	            item.setServerId((item_values.get("server_id"))); // prop server_id
	            helper.results.add(item);
	        }
	    }

		// The query is passed on even when nothing was found, so the helper can go on to its next
		// step.
		helper.afterMarkerSearch(query);
	}
}
