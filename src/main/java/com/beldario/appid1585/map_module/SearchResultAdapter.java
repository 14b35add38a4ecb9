/*
 * Shows search results from a SparseArray of string maps using the address-row layout. Each row
 * shows the result's name and its distance from a location read once in the constructor, over a
 * lavender pressed and focused background. Tapping a row returns its latitude, longitude, name and
 * server id to the SearchActivity. It then zeroes the stored last position and zoom and finishes
 * the activity, so the context must be a SearchActivity.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.util.HashMap;
import java.util.Locale;

public class SearchResultAdapter extends BaseAdapter {
	SparseArray<HashMap<String, String>> results; 
	TextView titleView, coordinateView;
	StateListDrawable backgroundDrawable;
	ShapeDrawable pressedShape, focusedShape, normalShape;
	LinearLayout rowLayout;
	Context context;
	Location currentLocation, itemLocation;
	/**
	 * Shared by all rows and assigned only when currentLocation is non-null. With no location it
	 * stays at its default 0, so no distance text is set.
	 */
	float distanceKm;
	
    public SearchResultAdapter(Context context, SparseArray<HashMap<String,String>> results, LocationHelper myLocation) {
    	this.results = results;
    	this.context = context;
    	// myLocation must be non-null. Its location is read once, so later movement does not
    	// change the shown distances.
    	currentLocation = myLocation.getLocation();
    }

    public int getCount() {
        return results.size();
    }

    public Object getItem(int index) {        
        return null;
    }

    public long getItemId(int index) {
        return 0;
    }

    public View getView(int index, View v, ViewGroup vg) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (v == null) {                                // Getting a reference to the row element
            v = inflater.inflate(R.layout.search_by_address_adapter, vg, false);
        }
        // Set colors:
        // normal state: white; Pressed state: purple
        backgroundDrawable = new StateListDrawable();
        // purple
        pressedShape = new ShapeDrawable(new RectShape());
        pressedShape.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
        backgroundDrawable.addState(new int[]{android.R.attr.state_pressed},
        		pressedShape);
        // focused
        focusedShape = new ShapeDrawable(new RectShape());
        focusedShape.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
        backgroundDrawable.addState(new int[]{android.R.attr.state_focused},
        		focusedShape);
        // normal
        normalShape = new ShapeDrawable(new RectShape());
        normalShape.getPaint().setColor(Color.WHITE);
        // The empty state set matches any state, so it is added after the pressed and focused
        // states, which are checked first.
        backgroundDrawable.addState(new int[]{ },
        		normalShape);
        v.setBackgroundDrawable(backgroundDrawable);
        
        // Getting the item's for this row
        final HashMap<String, String> result = results.get(index);
        // Each entry must hold numeric "latitude" and "longitude" strings, and the row must exist
        // under key index.
        final double latitude = Double.valueOf(result.get("latitude")), 
        		longitude = Double.valueOf(result.get("longitude"));
        
        coordinateView = (TextView) v.findViewById(R.id.search_by_address_adapter_coordinate);
        
        // Distance calculation:
        itemLocation = new Location("location");
        itemLocation.setLatitude(latitude);
        itemLocation.setLongitude(longitude);
        if (currentLocation != null) {
	        // distanceTo gives metres, so for example 12000 m becomes 12.0 km.
	        distanceKm = itemLocation.distanceTo(currentLocation);
	        distanceKm /= 1000; 
        }
        if (distanceKm != 0) {
	        if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) { 
	    		// 12 km / 1.609344 gives about 7.46 miles, shown with two decimals for US and GB
	    		// locales.
	    		float miles = (float) (distanceKm / 1.609344);
	    		coordinateView.setText(String.format("%.2f", miles) + " " 
	    				+ context.getString(R.string.default_mills));
			} else {
				coordinateView.setText(String.format("%.2f", distanceKm) + " " 
	    				+ context.getString(R.string.default_kilometers));
			}
        }
        
        titleView = (TextView) v.findViewById(R.id.search_by_address_adapter_title);
        titleView.setText(result.get("name"));
        
        rowLayout = (LinearLayout) v.findViewById(R.id.search_by_address_adapter_layout);
        rowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				Intent i = new Intent();
				i.putExtra("latitude", latitude);
				i.putExtra("longitude", longitude);
				i.putExtra("name", result.get("name"));
				// server_id goes back as the stored string, without any conversion.
				i.putExtra("search_server_id", result.get("server_id"));
				((SearchActivity) context).setResult(Activity.RESULT_OK, i);
				
				MyPreferencesManager myPref = new MyPreferencesManager(context);
	            myPref.saveFloatPreferences("last_latitude", 0);
	            myPref.saveFloatPreferences("last_longitude", 0);
	            // The stored last latitude, longitude and zoom are cleared before the activity
	            // finishes.
	            myPref.saveIntPreferences("last_zoom", 0);
				
				((Activity) context).finish();
			}
		});
        
        return v;
    }
}
