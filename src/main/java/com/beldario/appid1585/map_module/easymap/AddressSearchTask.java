/*
 * Searches stored addresses for the query off the main thread, then turns each row into a
 * SearchResult on the main thread and appends it to the helper's results list, which other search
 * tasks also write to. It uses the virtual address table when that table already exists and falls
 * back to the helper's plain address-table search otherwise. publishResults(false) runs after
 * every search, including one that found nothing.
 */
package com.beldario.appid1585.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1585.database.AddressVirtualTable;
import com.beldario.appid1585.map_module.SearchResult;

import java.util.HashMap;

class AddressSearchTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>>{
	
	final MapSearchHelper helper;
	final String query;
	
	AddressSearchTask(MapSearchHelper helper, String query){
		this.helper = helper;
		this.query = query;
	}
	
	@Override
	protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
		// This table object is opened only to check for the virtual table and to pass to the
		// helper, yet it is closed after either branch.
		AddressVirtualTable addressTable = new AddressVirtualTable(helper.activity, helper.activity.mainDbFileName);
		SparseArray<HashMap<String, String>> result;
		if(addressTable.isTableExistsWithoutCreating())
		{
			result = helper.searchAddressVirtualTable(query, addressTable);
		}
		else
			result = helper.searchAddressTable(query);
		addressTable.closeDatabase();
		return result;
	}
	
	@Override
	protected void onPostExecute(SparseArray<HashMap<String, String>> result)
	{
		if(result != null && result.size() > 0 )
	    {
	        for(int i=0; i<result.size(); i++)
	        {
	            SearchResult item = new SearchResult();
	            // Rows are read by key i, so the helper must return keys numbered 0 to size-1.
	            HashMap<String, String> item_values = result.get(i);
	            // An empty or missing name falls back to msa_address; e.g. name "" and msa_address
	            // "Main St 5" gives the name "Main St 5".
	            if(item_values.get("name") != null && !item_values.get("name").equals(""))
		            item.setName(item_values.get("name"));
		        else
		            item.setName(item_values.get("msa_address"));
	            // Text that cannot be parsed as a number leaves the coordinate at 0.
	            double latitude = 0;
	            try
	            {
	            	latitude = Double.parseDouble(item_values.get("latitude"));
	            }
	            catch(NumberFormatException e){}
	            item.setLatitude(latitude);
	            double longitude = 0;
	            try
	            {
	            	longitude = Double.parseDouble(item_values.get("longitude"));
	            }
	            catch(NumberFormatException e){}
	            item.setLongitude(longitude);
	            item.setServerId((item_values.get("server_id")));
	            item.setAddress(item_values.get("msa_address"));

	            // Results are added to what is already in the list, not swapped in for it.
	            helper.results.add(item);
	        }
	    }
		helper.publishResults(false);
	}
}
