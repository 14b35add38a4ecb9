/*
 * Loads address search results for AddressSearchFragment in the background and shows them. Before
 * the work starts it hides the fragment's hint and shows its loader. In the background it uses the
 * local address table if that table already exists, and otherwise the fragment's online fetch.
 * Back on the UI thread it hides the loader and either fills the result list or shows the
 * no-results view.
 */
package com.beldario.appid1585.map_module;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.beldario.appid1585.database.AddressVirtualTable;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.util.HashMap;

class AddressSearchTask extends AsyncTask<Void, Void, SparseArray<HashMap<String,String>>> {
	
	final AddressSearchFragment fragment;
	
	AddressSearchTask(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}
	
	protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
		SparseArray<HashMap<String, String>> result;
		
		// The table object is opened here and closed below on both paths, after the chosen fetch
		// has returned.
		AddressVirtualTable addr = new AddressVirtualTable(fragment.activity, fragment.activity.mainDbFileName);
		// The check does not create the table, so a database without it goes to the online fetch.
		if (addr.isTableExistsWithoutCreating()) {
			result = fragment.fetchAddressesOffline(addr);
		} else {
			result = fragment.fetchAddresses();
		}
		addr.closeDatabase();
		
		return result;
	}

	protected void onPreExecute() {
		if (fragment.hintView != null) {
			fragment.hintView.setVisibility(View.GONE);
		}
		fragment.loader.setVisibility(View.VISIBLE);
	}
	
	protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
		fragment.loader.setVisibility(View.GONE);
		MyPreferencesManager pr = new MyPreferencesManager(this.fragment.activity);
		MapHelper mh = new MapHelper(pr);
		
		// A null or empty result goes to showNoResults, and the list adapter is left unchanged.
		if (result != null && result.size() > 0) {
			HashMap<String, String> item = result.get(0);
			
			// Only the first item picks the adapter. If it has an msa_address value, the whole
			// list uses AddressMsaAdapter; otherwise it uses AddressListAdapter. Both get the
			// entries sorted from the current location.
			if (item.get("msa_address") != null) {
				Log.d("AddressSearchFragment", "result.size() = " + result.size());
				AddressMsaAdapter gridAdapter = new AddressMsaAdapter(fragment.activity,
						mh.sortMarkers(fragment.activity.locationProvider.getLocation(), result));
				fragment.resultList.setAdapter(gridAdapter);
			} else {
				AddressListAdapter gridAdapter = new AddressListAdapter(fragment.activity,
						mh.sortMarkers(fragment.activity.locationProvider.getLocation(), result));
				fragment.resultList.setAdapter(gridAdapter);
			}
		} else {
			fragment.showNoResults();
		}
	}
}
