package com.beldario.appid1585.map_module.contact_page;

import android.view.View;

class ContactPageFragment$9 implements View.OnClickListener {
	final ContactPageFragment fragment;

	ContactPageFragment$9(ContactPageFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Opens the same license dialog as ContactPageFragment$10 does.
	 */
	@Override
	public void onClick(View v) {
		fragment.showLicenseDialog();
	}
}
