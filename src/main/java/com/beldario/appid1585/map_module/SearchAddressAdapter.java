/*
 * Shows geocoded addresses as list rows, each with the address text and its distance from the
 * device location. Tapping a row stores the address as a user point in the user table under a
 * random server id. It then clears the saved last map position and zoom, returns the coordinates,
 * address and id to the SearchActivity as RESULT_OK, and finishes that activity. The context
 * passed in must therefore be a SearchActivity.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.DbManager;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class SearchAddressAdapter extends BaseAdapter {
	/**
	 * Backs every row: getCount returns its size and getView reads it by position, so it must not
	 * be null.
	 */
	ArrayList<GeocodeResult> addresses;
	Context context;
	TextView titleView, distanceView;
	Location location, currentLocation;
	LinearLayout rowLayout;
	String placeName;
	String sourceName;
	
	public SearchAddressAdapter(Context context, ArrayList<GeocodeResult> addresses, String placeName, String sourceName, LocationHelper locationHelper) {
		this.addresses = addresses;
		this.context = context;
		this.placeName = placeName;
		this.sourceName = sourceName;
		// The device location is read once, here. A null result means there is no fix, and then
		// every distance stays 0 and no distance text is written.
		this.currentLocation = new LocationHelper(this.context, null).getLocation();
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int index) {
		// Rows do not expose their data through the adapter; each click handler uses the
		// GeocodeResult captured in getView instead.
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A row is inflated only when no recycled view is passed in, and the views found below are
		// refilled on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_by_address_adapter, parent,
					false);
		}
		final GeocodeResult address = addresses.get(position);
		
		location = new Location("location");
		location.setLatitude(address.getLatitude());
		location.setLongitude(address.getLongitude());

		float distance = 0;
		if (currentLocation != null) {
			// distanceTo gives metres, so dividing by 1000 yields kilometres; for example, 2500 m
			// becomes 2.5 km.
			distance = location.distanceTo(currentLocation);
			distance /= 1000;
		}

		titleView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_title);
		titleView.setText(address.getAddress());

		distanceView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_coordinate);
		// A distance of exactly 0, which is the no-location case, leaves the distance text as it
		// was.
		if (distance != 0) {
			if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
				// For US or GB locales kilometres are turned into miles: 2.5 km / 1.609344 gives
				// about 1.55, shown with two decimals.
				float miles = (float) (distance / 1.609344);
				distanceView.setText(String.format("%.2f", miles) + " "
						+ context.getString(R.string.default_mills));
			} else {
				distanceView
						.setText(String.format("%.2f", distance) + " "
								+ context.getString(R.string.default_kilometers));
			}
		}

		rowLayout = (LinearLayout) convertView.findViewById(R.id.search_by_address_adapter_layout);
		rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DbManager db = new UserTable(context);
				ContentValues values = new ContentValues();
				Random rnd = new Random();
				// nextInt can return any int, including negative ones. The same value is stored in
				// the row and returned as the search_server_id string, so the caller can match the
				// inserted record.
				int searchServerId = rnd.nextInt();
				values.put("server_id", searchServerId);
				values.put("name", placeName);
				values.put("country", "");
				values.put("city", "");
				values.put("address", address.getAddress());
				values.put("icon_url", "");
				values.put("latitude", address.getLatitude());
				values.put("longitude", address.getLongitude());
				values.put("more_info_url", "");
				values.put("favorite", 0);
				values.put("user_point", 1);
				values.put("description", "");
				db.insert(values);
				// Each click opens its own database helper and closes it right after the single
				// insert.
				db.closeDatabase();
 
				MyPreferencesManager myPref = new MyPreferencesManager(context);
				// The stored last latitude, longitude and zoom are set to 0 before the result is
				// returned.
				myPref.saveFloatPreferences("last_latitude", 0);
				myPref.saveFloatPreferences("last_longitude", 0);
				myPref.saveIntPreferences("last_zoom", 0);
				
				Intent i = new Intent();
				i.putExtra("latitude", address.getLatitude());
				i.putExtra("longitude", address.getLongitude());
				i.putExtra("name", address.getAddress());
				i.putExtra("search_server_id", String.valueOf(searchServerId));
				// The cast fails with ClassCastException unless the adapter was built with a
				// SearchActivity context.
				SearchActivity searchActivity = (SearchActivity) context;
				searchActivity.setResult(Activity.RESULT_OK, i);
				searchActivity.finish();
			}
		});
		return convertView;
	}
}
