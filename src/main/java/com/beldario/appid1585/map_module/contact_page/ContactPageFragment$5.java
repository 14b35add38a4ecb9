package com.beldario.appid1585.map_module.contact_page;

import android.content.ContentValues;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.database.MarkersTable;
import com.beldario.appid1585.helper.MyTaskPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ContactPageFragment$5 implements View.OnClickListener {
	final ContactPageFragment fragment;

	ContactPageFragment$5(ContactPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// isRated is 0 until the user votes, 1 for good and -1 for bad, so only the first vote
		// counts.
		if (fragment.isRated == 0) {
			fragment.tracker
					.send(MapBuilder.createEvent("contact page", "rating", "add bad", null)
							.build());
			fragment.isRated = -1;
			// Stored per object, e.g. serverId "42" gives key "contact_page_fragment_is_rated42".
			fragment.preferences.saveIntPreferences(
					"contact_page_fragment_is_rated" + fragment.serverId, -1);
			if (fragment.activity.markersCount > 0) {
				// Shows the stored count plus this vote, e.g. ratingMinus 3 shows "4".
				fragment.ratingBadText.setText(String
						.valueOf(fragment.ratingMinus + 1));

				MarkersTable markersTable = new MarkersTable(fragment.activity,
						fragment.activity.mainDbFileName);

				ContentValues updateValues = new ContentValues();
				updateValues.put("ratingMinus", fragment.ratingMinus + 1);

				markersTable.update(updateValues, "server_id=?",
						new String[] { fragment.serverId });
				markersTable.closeDatabase();
				fragment.activity.reloadMarkers();
			} else {
				// With no markers loaded, no local row is updated and the count shows "1".
				fragment.ratingBadText.setText("1");
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("type", "rating"));
			// The server records a negative rating for this object.
			nameValuePairs.add(new BasicNameValuePair("add", "-1"));
			nameValuePairs
					.add(new BasicNameValuePair("server_id", fragment.serverId));

			MyTaskPost myTaskPost = new MyTaskPost(fragment.activity,
					"add_rating_to_object", nameValuePairs, null);
			myTaskPost.execute(new String[] { "http://api.mapservice.example/map/api/saveDataFromApp" });
		}

	}
}
