/*
 * Provides a form for latitude and longitude, each split into a whole-number field and a
 * fractional field. On a search press it builds the two doubles and stores a user point named
 * "lat, lon" under a random server id. It then zeroes the saved last map position and returns the
 * coordinates and id to the host SearchActivity, which it finishes. Analytics events go out on
 * each view creation and each press. onAttach must run before onCreateView because it sets the
 * activity used everywhere else, and onPause forwards to that activity's onFragmentPause.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.DbManager;
import com.beldario.appid1585.database.UserTable;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.util.Random;

public class SearchCoordinatesFragment extends Fragment {
	SearchActivity activity;
	View rootView;
	final String logTag = "SearchCoordinates";
    com.google.analytics.tracking.android.EasyTracker tracker;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(logTag, "onAttach");
		// The host must be a SearchActivity, or this cast fails. The stored reference is later
		// used for the tracker, the colors, the database and the result.
		this.activity = (SearchActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(logTag, "onCreateView");
		// rootView survives across onCreateView calls, so it is first detached from any previous
		// parent so that the same view is not attached twice.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		try {
			// If inflation throws InflateException, rootView keeps its earlier value, which is
			// null on the first call, and the null check below then skips all wiring.
			rootView = inflater.inflate(R.layout.search_coordinates, container, false);
		} catch (InflateException e) {
		}
		tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(activity);

		// This "loads" event is sent on every onCreateView, not only the first.
		tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "coordinates search", "loads", null).build());
		
		if (rootView != null) {
			final EditText latitudeStart = (EditText) rootView.findViewById(R.id.search_coordinates_latitude_start1),
					latitudeEnd = (EditText) rootView.findViewById(R.id.search_coordinates_latitude_end1), 
					longitudeStart = (EditText) rootView.findViewById(R.id.search_coordinates_longitude_start1), 
					longitudeEnd = (EditText) rootView.findViewById(R.id.search_coordinates_longitude_end1);
			Button searchButton = (Button) rootView.findViewById(R.id.search_coordinates_search);
			ColorsManager color = new ColorsManager(activity);
			// The button's background takes the title color from ColorsManager.
			searchButton.setBackgroundColor(color.getTitleColor());
			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "coordinates search", "search press", null).build());
					
					// integer and fractional parts are entered in separate fields
					double latitude, longitude;
					try {
						latitude = Double.valueOf(
								latitudeStart.getText().toString() + "." + latitudeEnd.getText().toString())
								.doubleValue();
						longitude = Double.valueOf(
								longitudeStart.getText().toString() + "." + longitudeEnd.getText().toString())
								.doubleValue();
					} catch (NumberFormatException e) {
						// Fields that make no number, e.g. all empty, leave the form as it is.
						return;
					}
					// "12" and "345" give 12.345. An empty fraction gives "12.", which parses as 12.0.
					DbManager db = new UserTable(activity);
					ContentValues values = new ContentValues();
					Random rnd = new Random();
					int searchServerId = rnd.nextInt();
					values.put("server_id", searchServerId);
					// The name joins the two doubles with ", ", so 12.345 and 6.7 give "12.345,
					// 6.7".
					values.put("name", latitude + ", " + longitude);
					values.put("country", "");
					values.put("city", "");
					values.put("address", "");
					values.put("icon_url", "");
					values.put("latitude", latitude);
					values.put("longitude", longitude);
					values.put("more_info_url", "");
					values.put("favorite", 0);
					values.put("user_point", 1);
					values.put("description", "");
					db.insert(values);
					db.closeDatabase();
	 
					MyPreferencesManager myPref = new MyPreferencesManager(activity);
					myPref.saveFloatPreferences("last_latitude", 0);
					myPref.saveFloatPreferences("last_longitude", 0);
					myPref.saveIntPreferences("last_zoom", 0);
					
					Intent i = new Intent();
					i.putExtra("latitude", latitude);
					i.putExtra("longitude", longitude);
					// Unlike the address search, no "name" extra is put; only coordinates and the
					// id as a string are returned.
					i.putExtra("search_server_id", String.valueOf(searchServerId));
					activity.setResult(Activity.RESULT_OK, i);
					activity.finish();
				}
			});
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// This relies on activity having been set in onAttach.
		activity.onFragmentPause();
	}
}
