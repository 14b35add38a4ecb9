/*
 * Hosts three search pages in one container, switches between them with a row of tab views, and
 * gives them a shared LocationHelper, the mode extra and a keyboard helper. onCreate creates the
 * three fragment instances once, wires each tab to showTab with its index and opens the first
 * page. showTab then swaps the container's fragment and recolours the tabs. While the stored tip
 * preference is 0, a search tip screen is started on top.
 */
package com.beldario.appid1585.map_module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.helper.TipTabActivity;

/**
 * Search screen with three tabs: points by name (SearchPoiFragment), addresses
 * (AddressSearchFragment) and coordinates (SearchCoordinatesFragment). A chosen place comes back
 * as RESULT_OK with "latitude", "longitude" (double), "name" and "search_server_id".
 * Extras: "mode" ("routing" lists points instead of maps for an empty query) and
 * "backToMainMenu" (Back leaves for the main screen instead of the map that opened the search).
 */
public class SearchActivity extends SubActivity {

	final String logTag = "SearchActivity";

	public String mode;
	public LocationHelper locationProvider;
	public AddressSearchFragment addressSearchFragment;

	Fragment[] fragments;
	TextView[] tabs;
	int titleColor;
	/**
	 * Starts at -1 so the first showTab(0) call in onCreate is never skipped as a repeat.
	 */
	int currentTab = -1;
	boolean backToMainMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = getIntent().getStringExtra("mode");
		backToMainMenu = getIntent().getBooleanExtra("backToMainMenu", false);
		locationProvider = new LocationHelper(this, logTag);

		View content = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.search_activity, null, false);
		mDrawer.addView(content, 0);

		titleColor = new ColorsManager(this).getTitleColor();
		// The order matches the tabs array, so one index picks both a tab and its page; the same
		// instances are reused on every switch.
		fragments = new Fragment[] {new SearchPoiFragment(), new AddressSearchFragment(), new SearchCoordinatesFragment()};
		tabs = new TextView[] {
				(TextView) findViewById(R.id.search_activity_tab_poi),
				(TextView) findViewById(R.id.search_activity_tab_address),
				(TextView) findViewById(R.id.search_activity_tab_coordinates)};
		for (int i = 0; i < tabs.length; i++) {
			final int tab = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		showTab(0);

		if (myPreferencesManager.loadIntPreferences("tip_tab_key_search") == 0) {
			Intent tip = new Intent(this, TipTabActivity.class);
			tip.putExtra("tip_key", TipTabActivity.SEARCH);
			startActivity(tip);
		}
	}

	void showTab(int tab) {
		// Tapping the tab already shown does nothing, so its page is not replaced again.
		if (tab == currentTab) {
			return;
		}
		currentTab = tab;
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab is drawn inverted: white background with title-colour text, the
			// others title-colour background with white text.
			tabs[i].setBackgroundColor(i == tab ? 0xFFFFFFFF : titleColor);
			tabs[i].setTextColor(i == tab ? titleColor : 0xFFFFFFFF);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.search_activity_container, fragments[tab]).commit();
	}

	public void hideKeyboard() {
		View focus = getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * A search page leaves the screen: its keyboard goes with it.
	 */
	public void onFragmentPause() {
		hideKeyboard();
	}

	@Override
	public void onBackPressed() {
		if (backToMainMenu) {
			new IntentChooser(this, "main", null, null);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		// Ends the shared helper's location updates along with the screen.
		locationProvider.stopUpdates();
		super.onDestroy();
	}

	@Override
	public void setActionBarTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.menu_search));
		}
	}
}
