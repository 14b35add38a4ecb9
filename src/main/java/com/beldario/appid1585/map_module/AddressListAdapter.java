/*
 * Binds DistanceResult rows to list rows showing a title and a locale-dependent distance, and
 * turns a tap into the hosting Activity's result. getView fills each row and attaches a listener
 * that calls select with the row and its title. select parses the coordinates and, if the row has
 * no numeric server_id, saves the place as a new user point. It then clears the saved last map
 * position, sets RESULT_OK with the place and finishes the Activity. Subclasses change only how
 * the title is chosen.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Rows of the guide's own addresses (AddressSearchTask), nearest first, with the distance. A tap
 * returns the place to the hosting SearchActivity: a row that names a point by a numeric
 * server_id is that point; any other becomes the user's own point first, as a geocoded address
 * does in SearchAddressAdapter.
 */
public class AddressListAdapter extends BaseAdapter {

	/**
	 * Must be the hosting Activity, because select casts it to set the result and finish.
	 */
	final Context context;
	/**
	 * May be null, and getCount then reports 0.
	 */
	final DistanceResult[] rows;

	public AddressListAdapter(Context context, DistanceResult[] rows) {
		this.context = context;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows == null ? 0 : rows.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's HashMap, not the DistanceResult, so the distance is not available
		// through getItem.
		return rows[position].data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row's name, or its address when it has none.
	 */
	String getTitle(HashMap<String, String> row) {
		String name = row.get("name");
		return (name == null || name.equals("")) ? row.get("msa_address") : name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_by_address_adapter, parent, false);
		}
		final DistanceResult item = rows[position];
		final String title = getTitle(item.data);
		((TextView) convertView.findViewById(R.id.search_by_address_adapter_title)).setText(title);

		TextView distanceView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_coordinate);
		// A zero distance shows empty text rather than "0.00".
		if (item.distance != 0) {
			// In the US and GB the kilometres are shown as miles, e.g. 3.218688 km / 1.609344 =
			// "2.00". String.format uses the default locale, so the decimal separator may be a
			// comma.
			if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
				distanceView.setText(String.format("%.2f", item.distance / 1.609344) + " "
						+ context.getString(R.string.default_mills));
			} else {
				distanceView.setText(String.format("%.2f", item.distance) + " "
						+ context.getString(R.string.default_kilometers));
			}
		} else {
			distanceView.setText("");
		}

		// The listener is set again on every bind, so a recycled view always selects the row it
		// currently shows.
		convertView.findViewById(R.id.search_by_address_adapter_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				select(item.data, title);
			}
		});
		return convertView;
	}

	final void select(HashMap<String, String> row, String title) {
		double latitude, longitude;
		// A missing coordinate makes parseDouble throw NullPointerException and a non-numeric one
		// throws NumberFormatException; either way the tap does nothing and the Activity stays
		// open.
		try {
			latitude = Double.parseDouble(row.get("latitude"));
			longitude = Double.parseDouble(row.get("longitude"));
		} catch (RuntimeException e) {
			return;
		}
		String serverId = row.get("server_id");
		// Integer.parseInt also throws NumberFormatException for a null id, so rows without a
		// server_id become user points as well.
		try {
			Integer.parseInt(serverId);
		} catch (NumberFormatException e) {
			// The random int, which can be negative, is both the new row's server_id and the id
			// returned as search_server_id.
			serverId = String.valueOf(new Random().nextInt());
			ContentValues values = new ContentValues();
			values.put("server_id", serverId);
			values.put("name", title);
			values.put("country", "");
			values.put("city", "");
			values.put("address", row.get("msa_address") == null ? "" : row.get("msa_address"));
			values.put("icon_url", "");
			values.put("latitude", latitude);
			values.put("longitude", longitude);
			values.put("more_info_url", "");
			values.put("favorite", 0);
			values.put("user_point", 1);
			values.put("description", "");
			// The table is opened for this one insert and closed right after it.
			UserTable userTable = new UserTable(context);
			userTable.insert(values);
			userTable.closeDatabase();
		}

		MyPreferencesManager myPref = new MyPreferencesManager(context);
		// The saved last latitude, longitude and zoom are reset to 0 before the result is
		// delivered.
		myPref.saveFloatPreferences("last_latitude", 0);
		myPref.saveFloatPreferences("last_longitude", 0);
		myPref.saveIntPreferences("last_zoom", 0);

		Intent i = new Intent();
		i.putExtra("latitude", latitude);
		i.putExtra("longitude", longitude);
		i.putExtra("name", title);
		i.putExtra("search_server_id", serverId);
		((Activity) context).setResult(Activity.RESULT_OK, i);
		((Activity) context).finish();
	}
}
