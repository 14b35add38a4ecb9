/*
 * Parses the given text with the Bing or Yandex result parser, chosen by provider, off the main
 * thread. It converts each GeocodeResult into a SearchResult and reverses the list's order. On the
 * main thread it appends the results to the helper's results list and publishes them.
 */
package com.beldario.appid1585.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1585.map_module.GeocodeResult;
import com.beldario.appid1585.map_module.SearchResult;
import com.beldario.appid1585.network.address_search.BingResultParser;
import com.beldario.appid1585.network.address_search.YandexResultParser;

import java.util.ArrayList;
import java.util.Collections;

class GeocodeTask extends AsyncTask<Void, Void, ArrayList<SearchResult>> {
	final MapSearchHelper helper;
	final String query;
	final int provider;
	
	GeocodeTask(MapSearchHelper helper, String query, int provider){
		this.helper = helper;
		this.query = query;
		this.provider = provider;
	}
	
	@Override
	protected ArrayList<SearchResult> doInBackground(Void... params) {
		ArrayList<SearchResult> search_items = null; 
		// A null query returns null, and onPostExecute then adds nothing but still publishes.
		if(query != null)
        {
          	ArrayList<GeocodeResult> results_items = null;
            // provider 1 is Bing, anything else is Yandex
            if(provider == 1)
            	results_items = new BingResultParser().parseBingAddress(query);
            else
            	results_items = new YandexResultParser().parseYandexAddress(query);
            // A null or empty parser output leaves search_items null, which is handled the same
            // way as a null query.
            if(results_items != null && results_items.size() > 0)
            {
            	search_items = new ArrayList<SearchResult>();
                for(GeocodeResult item : results_items)
                {
                    SearchResult search_item = new SearchResult();
                    // A zero coordinate is not copied, so the setter is not called and the
                    // SearchResult keeps its own starting value.
                    Double temp = item.getLatitude();
                    if(temp.doubleValue() != 0)
                    	search_item.setLatitude(temp.doubleValue()); // latitude
                    temp = item.getLongitude();
                    if(temp.doubleValue() != 0)
                    	search_item.setLongitude(temp.doubleValue()); // longitude
                    // The address serves as both address and display name; a null address leaves
                    // both unset.
                    if(item.getAddress() != null)
                    {
	                    search_item.setAddress(item.getAddress());//msa_address
	                    search_item.setName(item.getAddress());//name
                    }
                    search_items.add(search_item);
                }
                // The parser's order is reversed, e.g. A, B, C is appended as C, B, A.
                Collections.reverse(search_items);
            }
         	else Log.d("EasyMapActivity", "Parser is null");
        }
		return search_items;
	}
	
	@Override
	protected void onPostExecute(ArrayList<SearchResult> result)
	{
		if(result != null)
		{
			for(SearchResult item : result)
			{
				helper.results.add(item);
			}
		}
		// This runs whether or not anything was added.
		helper.publishResults(false);
	}
}
