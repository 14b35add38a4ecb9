package com.beldario.appid1585.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

class ContactPageFragment$8 implements View.OnClickListener {
	final ContactPageFragment fragment;

	ContactPageFragment$8(ContactPageFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Shares the marker as plain text, e.g. "Cafe (12.5, 45.1)".
	 */
	@Override
	public void onClick(View v) {
		fragment.tracker.send(MapBuilder.createEvent("contact page", "share press", "share press", null).build());

		Intent sendIntent = new Intent();
		sendIntent.setAction("android.intent.action.SEND");
		sendIntent
				.putExtra(
						"android.intent.extra.TEXT",
						(String) (fragment.activity.markers[fragment.position].params
								.get("name"))
								+ " ("
								+ (String) (fragment.activity.markers[fragment.position].params
										.get("latitude"))
								+ ", "
								+ (String) (fragment.activity.markers[fragment.position].params
										.get("longitude")) + ")");
		sendIntent.setType("text/plain");
		fragment.activity.startActivity(sendIntent);
	}

}
