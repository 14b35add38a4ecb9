package com.beldario.appid1585.map_module.contact_page;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.map_module.MapActivity;

class ContactPageFragment$7 implements View.OnClickListener {
	final ContactPageFragment fragment;

	ContactPageFragment$7(ContactPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {

		fragment.tracker.send(MapBuilder.createEvent("contact page","routing","show on map press", null).build());

		// fragment.position must be a valid index into activity.markers.
		Log.d("ContactPageFragment",
				"user_point= "
						+ fragment.activity.markers[fragment.position].params.get("user_point"));

		Intent showOnMapIntent = new Intent(fragment.activity,
				MapActivity.class);
		showOnMapIntent.putExtra("server_id",
				fragment.activity.markers[fragment.position].params.get("server_id"));
		showOnMapIntent.putExtra("url",
				fragment.activity.markers[fragment.position].params.get("map_id"));
		showOnMapIntent.putExtra("user_point",
				fragment.activity.markers[fragment.position].params.get("user_point"));
		int offlineMapAccess = fragment.preferences.loadIntPreferences("offline_map_access");
		String isOfflineMapPaid = fragment.preferences
				.loadStringPreferences("is_offline_map_paid");
		// Online only when offline access is not 1 and the paid flag is not "0". For example,
		// access 0 with paid "1" gives online_map, and access 1 always gives offline_map.
		String map_trigger = (offlineMapAccess != 1 && !isOfflineMapPaid.equals("0")) ? "online_map" : "offline_map";
		showOnMapIntent.putExtra("map_trigger", map_trigger);
		showOnMapIntent.putExtra("is_need_map_center", true);
		showOnMapIntent.setFlags(1048576);

		fragment.startActivity(showOnMapIntent);
	}
}
