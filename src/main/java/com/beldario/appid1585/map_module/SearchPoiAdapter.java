/*
 * Shows name-search results from a SparseArray of string maps as two kinds of rows. An entry that
 * has a "map_name" key is a category: it gets a large plain title and, when clicked, hands "map",
 * its map_id and name to IntentChooser. Any other entry is a point: it gets a bold name, a type
 * label looked up by map_id, a distance and a favourite icon. Clicking a point returns its
 * coordinates, name and server id to the SearchActivity and finishes it. The type lookup opens a
 * database on each bind, using the file name that Settings gives at construction.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.DbManager;
import com.beldario.appid1585.database.MainMenu;
import com.beldario.appid1585.database.MapList;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.MyPreferencesManager;
import com.beldario.appid1585.helper.Settings;

import java.util.HashMap;
import java.util.Locale;

public class SearchPoiAdapter extends BaseAdapter {
	/**
	 * Rows are read with results.get(index), which looks up by key. Keys must therefore run 0 to
	 * size-1, or the missing key returns null and that row is not filled.
	 */
	SparseArray<HashMap<String, String>> results; 
	Context context;
	TextView titleView, citeView, typeView;
	final String logTag = "SearchPoiAdapter";
	StateListDrawable backgroundDrawable;
	ShapeDrawable pressedShape, focusedShape, normalShape;
	DbManager mapDb, mainMenuDb;
	/**
	 * Set once in the constructor, and used to open both the MapList and the MainMenu helpers.
	 */
	String dbFileName = "";
    ImageView favoriteIcon;
    com.google.analytics.tracking.android.EasyTracker tracker;
	
    public SearchPoiAdapter(Context context, SparseArray<HashMap<String,String>> results) {
    	this.context = context;
    	this.results = results;
    	tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(this.context);
    	Settings settings = new Settings();
    	dbFileName = settings.getDbFileName(this.context);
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
            v = inflater.inflate(R.layout.search_poi_item, null);
        }
        // A new StateListDrawable is built on each bind: lavender when pressed or focused, white
        // otherwise. The first matching state wins and the empty state set matches anything, so it
        // must be added last.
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
        backgroundDrawable.addState(new int[]{ },
        		normalShape);
        v.setBackgroundDrawable(backgroundDrawable);
        
        titleView = (TextView) v.findViewById(R.id.search_poi_title);
        citeView = (TextView) v.findViewById(R.id.search_poi_cite);
        typeView = (TextView) v.findViewById(R.id.search_poi_type);
        favoriteIcon = (ImageView) v.findViewById(R.id.search_poi_favorite);
        final HashMap<String, String> mapSource = results.get(index);
        if (mapSource != null) {
	        final String mapName = mapSource.get("map_name");
	        // Entries without map_name are points; the else branch further down handles
	        // categories.
	        if (mapName == null) {
	        	// get type info:
	            mapDb = new MapList(context, dbFileName);
	            ColorsManager colors = new ColorsManager(context);
	            // When the MapList table exists, the label is the map_name of the map whose map_id
	            // equals this entry's map_id. Otherwise the label falls back to the MainMenu title
	            // whose button_id equals that map_id.
	            if (mapDb.isTableExists()) {
	        		Log.d(logTag, "mapId= " + mapSource.get("map_id"));
					SparseArray<HashMap<String, String>> mapTypeSource = mapDb.select(
							new String[] {"map_name"}, "map_id=?", new String[] {mapSource.get("map_id")}, 
							null, null, null, null);
					mapDb.closeDatabase();
					// Only the first matching row is used. With no match the label is hidden, so
					// recycled rows do not show a stale type.
					if (mapTypeSource != null && mapTypeSource.size() > 0) {
						typeView.setText(mapTypeSource.get(0).get("map_name"));
						typeView.setTextColor(colors.getTitleColor());
						typeView.setVisibility(View.VISIBLE);
					} else {
						typeView.setVisibility(View.GONE);
					}
	            } else {
					mainMenuDb = new MainMenu(context, dbFileName);
					SparseArray<HashMap<String, String>> typeSource = mainMenuDb.select(
						new String[] {"title"}, "button_id=?", new String[] {mapSource.get("map_id")}, 
						null, null, null, null);
					mainMenuDb.closeDatabase();
					if (typeSource != null && typeSource.size() > 0) {
						typeView.setText(typeSource.get(0).get("title"));
						typeView.setTextColor(colors.getTitleColor());
						typeView.setVisibility(View.VISIBLE);
					} else {
						typeView.setVisibility(View.GONE);
					}
	            }

		        final Object name = mapSource.get("name");
		        if (name != null) {
		        	titleView.setText(name.toString());
		        	// Size and typeface are set in both branches because a recycled view may last
		        	// have shown either kind of row.
		        	titleView.setTextSize(16);
		        	titleView.setTypeface(Typeface.DEFAULT_BOLD);
		        }

		        Object distanceObject = mapSource.get("distance");
		        // The distance string is treated as kilometres. Missing or empty clears the text,
		        // while text that is not a number makes parseFloat throw NumberFormatException.
		        if (distanceObject != null && !distanceObject.toString().equals("")) {
		        	float distance = Float.parseFloat(distanceObject.toString());
			        // Made visible again because category rows hide it.
			        citeView.setVisibility(View.VISIBLE);
			        if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) { 
			    		float miles = (float) (distance / 1.609344);
			        	citeView.setText(String.format("%.2f", miles) + " " 
			        			+ context.getString(R.string.default_mills));
					} else {
			        	citeView.setText(String.format("%.2f", distance) + " " 
			        			+ context.getString(R.string.default_kilometers));
					}
		        } else {
		        	citeView.setText("");
		        }

		        String favorite = mapSource.get("favorite");
		        // The icon shows only when the value parses to exactly 1. Null, empty, or any
		        // other number such as 0 hides it.
		        if (favorite == null || favorite.equals("") || Integer.valueOf(favorite) != 1) {
		        	favoriteIcon.setVisibility(View.GONE);
		        } else {
					favoriteIcon.setVisibility(View.VISIBLE);
		        }

				// Both keys must hold numeric strings; they are parsed at bind time, not on click.
				final double latitude = Double.valueOf(mapSource.get("latitude")),
						longitude = Double.valueOf(mapSource.get("longitude"));
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "poi search by name", "finish search object", null).build());

						Intent i = new Intent();
						i.putExtra("latitude", latitude);
						i.putExtra("longitude", longitude);
						i.putExtra("name", name.toString());
						// The stored server_id string is passed through as it is, so it may be
						// null if the entry lacks it.
						i.putExtra("search_server_id", mapSource.get("server_id"));
						((SearchActivity) context).setResult(Activity.RESULT_OK, i);
						
						MyPreferencesManager myPref = new MyPreferencesManager(context);
			            // Clears the saved last latitude, longitude and zoom, as the other search
			            // screens do.
			            myPref.saveFloatPreferences("last_latitude", 0);
			            myPref.saveFloatPreferences("last_longitude", 0);
			            myPref.saveIntPreferences("last_zoom", 0);
						
						((Activity) context).finish();
					}
				});
	        } else {
	        	titleView.setText(mapName);
	        	titleView.setTextSize(20);
	        	titleView.setTypeface(Typeface.DEFAULT);
		        // Category rows hide the distance, type and favourite views that point rows use.
		        citeView.setVisibility(View.GONE);
				typeView.setVisibility(View.GONE);
				favoriteIcon.setVisibility(View.GONE);

		        v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "poi search by name", "finish search category", null).build());
						// An IntentChooser is created with type "map", the category's map_id and
						// its name, and is not kept.
						new IntentChooser(context, "map", mapSource.get("map_id"), mapName);
					}
				});
	        }
        }
        return v;
    }
}
