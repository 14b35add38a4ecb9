package com.beldario.appid1585.map_module.contact_page;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.map_module.AddReviewActivity;

class ContactPageFragment$6 implements View.OnClickListener {
	final ContactPageFragment fragment;

	ContactPageFragment$6(ContactPageFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Opens the review form for this object.
	 */
	@Override
	public void onClick(View v) {
		Log.d("ContactPageFragment", "Click A");

		fragment.tracker.send(MapBuilder.createEvent("contact page","review","add review press", null).build());

		Log.d("ContactPageFragment", "Click B");
		Intent intent = new Intent(fragment.activity, AddReviewActivity.class);
		intent.putExtra("server_id", fragment.serverId);

		Log.d("ContactPageFragment", "Click C = " + fragment.serverId);

		// Started from the fragment, so the fragment itself receives the result for request code
		// 1846.
		fragment.startActivityForResult(intent, 1846);
	}
}
