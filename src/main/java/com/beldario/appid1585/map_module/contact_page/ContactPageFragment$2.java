package com.beldario.appid1585.map_module.contact_page;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.b.a.a.ak;

class ContactPageFragment$2 implements DialogInterface.OnClickListener {
	final ContactPageFragment fragment;

	ContactPageFragment$2(ContactPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// The press is recorded before the picker opens.
		fragment.tracker.a(ak.a("contact page","photo","add photo press", null).a());

		// Stored on the activity because it, not this fragment, receives the result for request
		// code 799.
		fragment.activity.photoServerId = fragment.serverId;

	    Intent intent = new Intent();
	    intent.setType("image/*");
	    intent.setAction("android.intent.action.GET_CONTENT");
	    fragment.activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 799);
	}
}
