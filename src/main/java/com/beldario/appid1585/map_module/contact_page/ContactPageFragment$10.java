package com.beldario.appid1585.map_module.contact_page;

import android.view.View;

class ContactPageFragment$10 implements View.OnClickListener {
	final ContactPageFragment fragment;

	ContactPageFragment$10(ContactPageFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Opens the same license dialog as ContactPageFragment$9 does.
	 */
	@Override
	public void onClick(View v) {
		fragment.showLicenseDialog();
	}
}
