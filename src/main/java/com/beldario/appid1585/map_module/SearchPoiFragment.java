/*
 * Searches points of interest in the local database. With an empty field it lists maps, or
 * map-type main menu entries when the map table is absent. Typing runs a background query over
 * markers and up to two matching map names, sorts the markers by distance from the current
 * location and shows them. In routing mode an empty field also runs the marker search. A finished
 * search updates the list only if its query still equals the field text.
 */
package com.beldario.appid1585.map_module;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.MainMenu;
import com.beldario.appid1585.database.MapList;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.MyPreferencesManager;

import java.util.HashMap;

public class SearchPoiFragment extends Fragment {

	/**
	 * Set in onAttach; the host must be a SearchActivity, as the cast requires.
	 */
	SearchActivity activity;
	View rootView;
    EditText searchEdit;
	ListView resultList;
	LinearLayout toolbar;
	TextView hintView;
	ProgressBar loader;
	
    com.google.analytics.tracking.android.EasyTracker analytics;
	final String tag = "SearchPoiFragment";

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		Log.d(tag, "onAttach");
		activity = (SearchActivity) a;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		Log.d(tag, "onCreateView");
		
		analytics = com.google.analytics.tracking.android.EasyTracker.getInstance(activity);
		analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "poi search", "loads", null).build());

		// A root view kept from an earlier call is first detached from its old parent, then
		// replaced by a new inflation.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}

		// An InflateException is dropped and rootView keeps its earlier value (null on first
		// creation), so the setup below may be skipped.
		try {
			rootView = inflater.inflate(R.layout.search_poi, container, false);
		} catch (InflateException e) {
		}

		if (rootView != null) {
			
			searchEdit = (EditText)rootView.findViewById(R.id.search_poi_edit_text);
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            boolean handled = false;
		            if (actionId == EditorInfo.IME_ACTION_DONE) {
		            	InputMethodManager imm =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		            	imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		            	
		                handled = true;
		            }
		            return handled;
		        }
		    });
			searchEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// At exactly 4 characters the text itself is logged, and at 1 character a
					// start event is logged. Every change, including deleting down to empty, calls
					// search.
					if (s.length() == 4) {
						analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "poi search by name", s.toString(), null).build());
					}
					
					if (s.length() == 1) {
						analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "poi search by name", "start search", null).build());
					}
					
					search(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			
			resultList = (ListView)rootView.findViewById(R.id.search_poi_listview);
			hintView = (TextView)rootView.findViewById(R.id.search_poi_hint);
			loader = (ProgressBar)rootView.findViewById(R.id.search_poi_loader);
			
			toolbar = (LinearLayout)rootView.findViewById(R.id.search_poi_toolbar);
			ColorsManager cm = new ColorsManager(activity);
			toolbar.setBackgroundColor(cm.getTitleColor());
			
			// Outside routing mode the screen starts with the map list; in routing mode it starts
			// with an empty-query marker search.
			if (activity.mode == null || (activity.mode != null && !activity.mode.equals("routing"))) {
				loadMaps();
			} else {
				search("");
			}
			
		}

		return rootView;
	}


	/**
	 * Picks the list source by whether the map table exists. If it does, maps sorted by name go
	 * into SearchPoiCategoryAdapter; otherwise main menu rows of type map, sorted by title, go
	 * into MarkersAdapter.
	 */
	private void loadMaps() {
		
		MapList maps = new MapList(activity, activity.mainDbFileName);
		
		if (maps.isTableExists()) {
			SparseArray<HashMap<String, String>> items = maps.select (new String[] {"map_id", "map_name"}, "map_name ASC");

			SearchPoiCategoryAdapter adapter = new SearchPoiCategoryAdapter (activity, items, false);
			maps.closeDatabase();
			resultList.setAdapter(adapter);
		} else {
			MainMenu menuTable = new MainMenu(activity, activity.mainDbFileName);
			SparseArray<HashMap<String, String>> items = menuTable.select (new String[]{"title", "button_id"}, "type=?", new String[] {"map"}, "title ASC");
			MarkersAdapter adapter = new MarkersAdapter (activity, items);
			menuTable.closeDatabase();
			resultList.setAdapter(adapter);
		}
		
	}
	
	/**
	 * Every non-empty query, and every query in routing mode, starts a new background task per
	 * keystroke; only the results for the text still in the field are shown.
	 */
	final void search(final String query) {
		
		// An empty query outside routing mode shows the map list instead of searching.
		if (query.equals("") && (activity.mode == null || (activity.mode != null && !activity.mode.equals("routing")))) {
			loadMaps();
		} else {
			AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> newTask = new AsyncTask<Void, Void, SparseArray<HashMap<String, String>>>() {

				@Override
				protected void onPreExecute() {
					Log.d(tag, "Loader is VISIBLE 1");
					loader.setVisibility(View.VISIBLE);
					Log.d(tag, "Loader is VISIBLE 2");
				};

				@Override
				protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
					
					Log.d(tag, "Start search");
					
					// newQuery is the lowercased text with its first letter capitalised. For
					// example, 'CAFE' gives the patterns 'cafe' and 'Cafe', so the two LIKE
					// clauses match both spellings.
					String newQuery = query.toLowerCase();
					
					if (!newQuery.equals("")) {
						newQuery = newQuery.substring(0,1).toUpperCase() + newQuery.substring(1);
						Log.d(tag, "newQuery= " + newQuery);
					}
					
					Log.d(tag, "Start search markers");
					
			    	MarkersTable table = new MarkersTable(activity, activity.mainDbFileName);
			    	// At most 250 markers are read.
			    	SparseArray<HashMap<String, String>> markers = table.select(new String[] {
			    			"latitude",
			    			"longitude",
			    			"name",
			    			"icon_url",
			    			"server_id", 
			    			"more_info_url",
			    			"favorite",
			    			"id",
			    			"map_id"
			    			}, "name LIKE ? OR name LIKE ?", new String[] {"%" + query.toLowerCase() + "%", "%" + newQuery + "%"}, null,null,null,"250");
			    	
			    	table.closeDatabase();
			    	
			    	// retrieve markers distance
			    	MapHelper mh = new MapHelper(new MyPreferencesManager(activity));
			    	// Each DistanceResult pairs a marker's data with its distance from the current
			    	// location.
			    	DistanceResult[] sortedMarkers = mh.sortMarkers(activity.locationProvider.getLocation(), markers);
			    	SparseArray<HashMap<String, String>> result;
			    	
			    	Log.d(tag, "Start search categories");
			    	result = new SparseArray<HashMap<String,String>>();
			    	
			    	MapList maps = new MapList(activity, activity.mainDbFileName);
			    	
			    	// Map names are searched only outside routing mode and only when the map table
			    	// exists, with at most two matches.
			    	if (maps.isTableExists() && (activity.mode == null || (activity.mode != null && !activity.mode.equals("routing")))) {
				    			result = maps.select (new String[] {"map_name", "map_id"}, "map_name LIKE ? OR map_name LIKE ?", new String[] {"%" + query.toLowerCase() + "%", "%" + newQuery + "%"}, null, null, null, "2");
			    	}
			    	
			    	maps.closeDatabase();
			    	
			    	// Matched maps take keys 0 to startIndex-1, and the sorted markers follow,
			    	// each with a distance entry added. For example, 2 maps and 3 markers give
			    	// keys 0 and 1 for maps and 2, 3 and 4 for markers. With no map match, the
			    	// markers array itself is returned instead of the sorted list.
			    	int startIndex = result.size();
			    	
			    	if (startIndex > 0) {
				    	for (int i = 0; i < sortedMarkers.length; i++) {
				    		HashMap<String, String> temp = sortedMarkers[i].data;
				    		temp.put("distance", sortedMarkers[i].distance + "");
				    		result.append(startIndex + i, temp);
				    	}
			    	} else {
			    		result = markers;
			    	}
					return result;
				}

				@Override
				protected void onPostExecute(
						SparseArray<HashMap<String, String>> result) {

					// The loader is hidden for every finished task, before the check for a changed
					// query.
					loader.setVisibility(View.GONE);

					// A search for an earlier text that ends last leaves the list as it is.
					if (!query.equals(searchEdit.getText().toString())) {
						return;
					}

					Log.d(tag, "result.size()= " + result.size());

					// An empty result clears the list by removing its adapter.
					if (result.size() > 0) {
						SearchPoiAdapter adapter = new SearchPoiAdapter(
								activity, result);
						resultList.setAdapter(adapter);
					} else {
						resultList.setAdapter(null);
					}
				}

			};
			// From Honeycomb on, tasks run on the thread pool, so per-keystroke searches run in
			// parallel instead of waiting on the serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						(Void) null);
			else
				newTask.execute();

			// An empty query reaches this point only in routing mode. The map list is shown now,
			// and the marker result replaces it on completion if the field is still empty.
			if (query.equals("")) {
				loadMaps();
			}
		}
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is hidden on pause only while an activity is attached.
		if (activity != null) {
			activity.hideKeyboard();
		}
	}
}
