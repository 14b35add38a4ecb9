package com.beldario.appid1585.map_module.contact_page;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.analytics.tracking.android.MapBuilder;

class ContactPageFragment$2 implements DialogInterface.OnClickListener {
	final ContactPageFragment fragment;

	ContactPageFragment$2(ContactPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// The press is recorded before the picker opens.
		fragment.tracker.send(MapBuilder.createEvent("contact page","photo","add photo press", null).build());

		// Stored on the activity because it, not this fragment, receives the result for request
		// code 799.
		fragment.activity.photoServerId = fragment.serverId;

	    Intent intent = new Intent();
	    intent.setType("image/*");
	    intent.setAction("android.intent.action.GET_CONTENT");
	    fragment.activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 799);
	}
}
