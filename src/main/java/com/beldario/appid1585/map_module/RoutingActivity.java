/*
 * Lets the user pick a route's start and destination, each through a SearchActivity opened for a
 * result under its own request code, and hands both back to the caller. The click listeners set up
 * in onCreate lead to choosePlace, to the my-location reset and to returnRoute. onActivityResult
 * fills from or to from the returned extras, and only a destination enables the build button.
 * returnRoute turns a null start into the current fix from LocationHelper at the moment of the
 * tap, and onDestroy stops that helper's updates.
 */
package com.beldario.appid1585.map_module;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.IntentChooser;
import com.beldario.appid1585.helper.SubActivity;

/**
 * Chooses the two ends of an offline route. The start is the user's position unless a place is
 * chosen; both places are chosen through SearchActivity in "routing" mode. The route comes back
 * as RESULT_OK with the doubles "from_latitude", "from_longitude", "to_latitude" and
 * "to_longitude". Extra "backToMainMenu": Back leaves for the main screen.
 */
public class RoutingActivity extends SubActivity {

	/**
	 * Request codes that tell onActivityResult which end a search result fills; a result with any
	 * other code changes nothing.
	 */
	static final int REQUEST_FROM = 1;
	static final int REQUEST_TO = 2;

	final String logTag = "RoutingActivity";
	LocationHelper locationProvider;
	TextView fromText, toText;
	Button buildButton;
	/**
	 * Null while the start is the user's position.
	 */
	double[] from;
	/**
	 * Set only by a REQUEST_TO result, which is also the only place the build button is enabled,
	 * so returnRoute can read it without a null check.
	 */
	double[] to;
	boolean backToMainMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backToMainMenu = getIntent().getBooleanExtra("backToMainMenu", false);
		locationProvider = new LocationHelper(this, logTag);
		easyTracker.send(MapBuilder.createEvent("routing", "choose points", "loads", null).build());

		View content = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.routing, null, false);
		mDrawer.addView(content, 0);

		fromText = (TextView) findViewById(R.id.routing_from);
		toText = (TextView) findViewById(R.id.routing_to);
		buildButton = (Button) findViewById(R.id.routing_build);
		buildButton.setBackgroundColor(new ColorsManager(this).getTitleColor());

		fromText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePlace(REQUEST_FROM);
			}
		});
		toText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePlace(REQUEST_TO);
			}
		});
		findViewById(R.id.routing_from_my_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				from = null;
				fromText.setText(getString(R.string.routing_my_location));
			}
		});
		buildButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnRoute();
			}
		});
		// The start label matches from being null, the initial my-location state.
		fromText.setText(getString(R.string.routing_my_location));
		buildButton.setEnabled(false);
	}

	void choosePlace(int request) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("mode", "routing");
		startActivityForResult(intent, request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search, or one without data, leaves both ends and their labels as they were.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// A missing extra falls back to 0.
		double[] place = {data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)};
		String name = data.getStringExtra("name");
		// Without a name the label is built from the coordinates, e.g. 55.75 and 37.61 give
		// "55.75, 37.61".
		if (name == null) {
			name = place[0] + ", " + place[1];
		}
		if (requestCode == REQUEST_FROM) {
			from = place;
			fromText.setText(name);
		} else if (requestCode == REQUEST_TO) {
			to = place;
			toText.setText(name);
			buildButton.setEnabled(true);
		}
	}

	void returnRoute() {
		double[] start = from;
		// The position is read only now, at the build press, so a my-location start uses the
		// latest fix; without a fix a toast is shown and nothing is returned.
		if (start == null) {
			Location location = locationProvider.getLocation();
			if (location == null) {
				Toast.makeText(this, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
				return;
			}
			start = new double[] {location.getLatitude(), location.getLongitude()};
		}
		easyTracker.send(MapBuilder.createEvent("routing", "choose points", "build press", null).build());
		Intent result = new Intent();
		result.putExtra("from_latitude", start[0]);
		result.putExtra("from_longitude", start[1]);
		result.putExtra("to_latitude", to[0]);
		result.putExtra("to_longitude", to[1]);
		setResult(RESULT_OK, result);
		finish();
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
		// Ends the helper's location updates along with the screen.
		locationProvider.stopUpdates();
		super.onDestroy();
	}

	@Override
	public void setActionBarTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.easy_map_routing));
		}
	}
}
