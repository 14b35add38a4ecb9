/*
 * Writes every entry of the helper's results list into the search table inside one transaction,
 * off the main thread. Afterwards, on the main thread, it notifies the activity's onSearchSaved
 * when fromHistory is set and the helper's onResultsSaved otherwise.
 */
package com.beldario.appid1585.map_module.easymap;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1585.database.EasySearchTable;
import com.beldario.appid1585.map_module.SearchResult;

class SaveResultsTask extends AsyncTask<Void, Void, Void> {
	final MapSearchHelper helper;
    final boolean fromHistory;
	
	SaveResultsTask(MapSearchHelper helper, boolean fromHistory) {
		this.helper = helper;
        this.fromHistory = fromHistory;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		EasySearchTable searchTable = new EasySearchTable(helper.activity);
		// The table is created if missing so the inserts have a table to write to.
		searchTable.createTableIfNotExists();
		// setTransactionSuccessful is reached only after every insert. The finally block ends the
		// transaction whether the loop completes or throws.
		try {
			searchTable.beginTransaction();
			for(SearchResult item : helper.results){
				// Null text fields are stored as "" and zero coordinates as 0, so each row gets a
				// value in every column.
				ContentValues values = new ContentValues();
				//name
				if(item.getName() != null)
					values.put("name", item.getName());
					else 
						values.put("name", "");
				//address
				if(item.getAddress() != null)
					values.put("address", item.getAddress());
					else
						values.put("address", "");
				//server_id
				if(item.getServerId() != null)
				{
					Log.d("EasyMapActivity", "");
					values.put("server_id", item.getServerId());
				}
					else 
						values.put("server_id", "");
				//latitude
				if(item.getLatitude() != 0)
					values.put("latitude", item.getLatitude());
					else
						values.put("latitude", 0);
				//longitude
				if(item.getLongitude() != 0)
					values.put("longitude", item.getLongitude());
					else
						values.put("longitude", 0);
				//map_id
				if(item.getMapId() != null)
					values.put("map_id", item.getMapId());
					else 
						values.put("map_id", "");
				//is_history
				values.put("is_history", item.isHistory());
				
				searchTable.insert(values);	
				values.clear();
			}
			searchTable.setTransactionSuccessful();
		} finally {
			if (searchTable.inTransaction()) searchTable.endTransaction();
		}
		searchTable.closeDatabase();
		return null;
	}
	
	protected void onPostExecute(Void result) {
		// fromHistory alone decides which side is told that saving has finished.
		if(fromHistory) helper.activity.onSearchSaved();
		else
		helper.onResultsSaved();
    }
}
