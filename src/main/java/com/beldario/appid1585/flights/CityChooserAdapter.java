/*
 * Fills a list or spinner with one text row per city, read from maps held in a SparseArray.
 * getCount uses the array's size and getView looks up each row by its position, reading only the
 * keys name and code.
 */
package com.beldario.appid1585.flights;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1585.R;

import java.util.HashMap;

public class CityChooserAdapter extends BaseAdapter{

	Context context;

	TextView cityLabel;

	SparseArray<HashMap<String, String>> cities;

	public CityChooserAdapter(Context context, SparseArray<HashMap<String, String>> arr) {
		super();

		this.context = context;
		this.cities = arr;

	} 
	
	@Override
	public int getCount() {
		return this.cities.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.flights_city_chooser_item, null);	
		} 
		
		cityLabel = (TextView) convertView.findViewById(R.id.flight_country_chooser_item_title);
		// SparseArray.get looks up by key, not by index, so positions 0 to size-1 must all be
		// keys. A city with name Paris and code PAR shows as "Paris (PAR)".
		cityLabel.setText(cities.get(position).get("name") + " (" + cities.get(position).get("code") + ")");

		return convertView;
	}

}
