package com.beldario.appid1585.map_module.contact_page;

import android.content.DialogInterface;

/**
 * Dialog button listener with an empty body; pressing it only closes the dialog.
 */
class ContactPageFragment$3 implements DialogInterface.OnClickListener {
	final ContactPageFragment fragment;

	ContactPageFragment$3(ContactPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {

	}
}
